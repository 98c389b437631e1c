/*
 * Shows a camera's archives in the CameraArchivesFragment declared in the layout, using the camera
 * and the optional begin and end dates read from the intent extras. Creation throws when the
 * intent has no "Camera" extra. Whether any date was given decides the left button label: the
 * filters view when filtered, otherwise the parent name or a plain back label.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

/**
 * Activity that displays the archives of a camera.
 * 
 */
public class CameraArchivesActivity extends DomoveaSmartphoneActionBarActivity  {

	/**
	 * True when the intent carried a begin or an end date. It is set in onCreate and read by
	 * getActionBarLeftButton.
	 */
	private boolean hasDateFilter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.mobile_smartphone_camera_cameraarchivesactivity);
		
		Bundle b = getIntent().getExtras();
		if(b != null && b.containsKey("Camera")) {
		} else {
			throw new IllegalStateException("Activity need an Intent with a Camera");
		}
		
		Camera camera = (Camera) b.getParcelable("Camera");
   		// Both dates are optional: a missing key yields null, which is passed to the fragment as
   		// it is.
   		Calendar beginDate = (Calendar) b.getSerializable("BeginDate");
		Calendar endDate = (Calendar) b.getSerializable("EndDate");
		
		this.hasDateFilter = (beginDate != null || endDate != null);
		
	    // The fragment is declared in this layout, so it can only be found after setContentView
	    // above.
	    CameraArchivesFragment fragment  = (CameraArchivesFragment) this.getSupportFragmentManager().findFragmentById(R.id.camera_archives_fragment);
	    fragment.setFilter(camera, beginDate, endDate);
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				CameraArchivesActivity.this.onBackPressed();
			}
		};

		// Both labels share one listener that acts like the system Back key. For example, coming
		// from the filter screen with dates set, the label reads as the filters view.
		return this.hasDateFilter
				?
				new ButtonData(clickListener, this.getString(R.string.filters_view), false)
				:
				new ButtonData(clickListener, parentName != null ? parentName : this.getString(R.string.back_key), false);
	}
	
	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}
	
}
