/*
 * Hosts the CameraArchivesFilterFragment from its layout and gives it the intent's "Camera" extra,
 * or null when there is none.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * Activity that displays the filter of the camera archives.
 * 
 */
public class CameraArchivesFilterActivity extends DomoveaSmartphoneActionBarActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.mobile_smartphone_camera_cameraarchivesfilteractivity);
	    
		Camera camera = null;
		
		Bundle b = this.getIntent().getExtras();
		if(b != null && b.containsKey("Camera")) {
			camera = (Camera) b.getParcelable("Camera");
		}
	    
    	// setCamera runs here, before the fragment's onActivityCreated. That is where the fragment
    	// decides, from this value, whether to show the camera selection line.
    	CameraArchivesFilterFragment fragment  = (CameraArchivesFilterFragment) this.getSupportFragmentManager().findFragmentById(R.id.camera_archives_filter_fragment);
    	fragment.setCamera(camera);
	}
    
}
