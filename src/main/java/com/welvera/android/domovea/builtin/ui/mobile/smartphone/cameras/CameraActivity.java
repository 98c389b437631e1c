/*
 * Lists the cameras from the items service once the manager is ready. When there is exactly one
 * camera it hands that camera to a DataObjectAction and finishes; otherwise it adds a
 * DeviceListFragment with the cameras into the layout's frame. The right action bar button opens
 * CameraArchivesFilterActivity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

/**
 * Activity that displays the list of cameras.
 * 
 */
public class CameraActivity extends DomoveaSmartphoneActionBarActivity   {

	private static final String TAG = CameraActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.mobile_smartphone_camera_cameraactivity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		// This runs only on a first creation. After a restore, the fragment manager already holds
		// the list fragment added below, so adding it again would stack a second copy. The
		// one-camera redirect is not repeated either.
		if(this.savedInstanceState == null) {
			ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);
	    	
	    	// build the list of cameras
	    	List<DataObject> dataObjectList = itemsService.getCameraList();
	    	
	    	// Only a size of exactly 1 skips the list. Zero cameras and two or more both take the
	    	// list branch, so an empty camera list shows an empty list fragment.
	    	if(dataObjectList.size() == 1) {
				// if there is only one camera, go directly to the camera
				DataObjectAction dataObjectAction = new DataObjectAction(this);
				// A null entry is rejected with an exception rather than being passed on to the
				// action.
				if(dataObjectList.get(0) == null) {
					throw new IllegalStateException("dataObjectList.get(0) is null. We call DevicesActivity with a null value in DataObject extra");
				}
				dataObjectAction.run(dataObjectList.get(0));
				// Finished right after the action runs, so this activity does not stay in the back
				// stack behind what the action shows.
				finish();
			} else {
		    // create the list of device object
		    	DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(dataObjectList, true, null);
		    	
		    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    	// The container id comes from the layout set in onCreate. The tag "deviceList"
		    	// lets the fragment be found again later.
		    	ft.add(R.id.frameLayout, deviceListFragment, "deviceList");
		    	ft.show(deviceListFragment);
		    	ft.commit();
			}
		}
	}

	/**
	 * The right button carries the archive title label. Its listener opens the archive filter
	 * screen through the inherited intent helper.
	 */
	@Override
	public ButtonData getActionBarRightButton() {
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				intentHelper.goToActivity(CameraArchivesFilterActivity.class);
			}
		};
		
		return new ButtonData(
				clickListener, 
				this.getString(R.string.archive_title_key), 
				false);
	}
	
}
