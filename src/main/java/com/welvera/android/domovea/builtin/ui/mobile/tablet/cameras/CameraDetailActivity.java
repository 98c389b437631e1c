/*
 * Shows cameras one per page in a ViewPager of CameraDetailFragment pages, opening on the camera
 * passed in the intent. Only one camera plays at a time: each page change pauses the previously
 * started camera and posts a start for the new page after 500 ms. That start is tracked through
 * lastStartCameraRunnable and the shared Handler. The camera list comes from the "CameraList"
 * extra when present, and otherwise from every camera the ItemsService returns. Every page gets an
 * archive action, and also an action that returns to the camera screen when there is more than one
 * camera.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DomoveaFragmentStatePagerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.CameraDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraDetailActivity extends MenuActivity {

	private Handler handler = new Handler();
	/**
	 * The most recently scheduled or run start. activateSelectedCamera uses it to cancel and pause
	 * the previous page, and while it is null, postFragmentIntanciate starts the current page
	 * immediately.
	 */
	private StartCameraRunnable lastStartCameraRunnable;
	private ViewPager pager;
	private CameraDetailPagerAdapter adapter;
	private GotoArchivesAction gotoArchiveAction;
	private Runnable gotoCameraAction;
	
	//=========================== Overrided Methods =========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this call
		// comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		//Get the viewpager
		pager = (ViewPager) findViewById(R.id.camera_detail_viewpager);
		
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		
		//List of camera to display
		Camera camera = getIntent().getExtras().getParcelable("Camera");
		List<Camera> cameraList;
		if(getIntent().getExtras().containsKey("CameraList")){
			cameraList = getIntent().getExtras().getParcelableArrayList("CameraList");
		}else{
			cameraList = new ArrayList<Camera>();
			// In the fallback, every item from getCameraList is cast to Camera, so that list must
			// hold only Camera objects.
			for(DataObject obj : itemsService.getCameraList()){
				cameraList.add((Camera) obj);
			}
		}
		
		//Init pager
		adapter = new CameraDetailPagerAdapter(getSupportFragmentManager(), cameraList);
		pager.setAdapter(adapter);
		// indexOf relies on Camera equality with the list entries and returns -1 when the camera
		// is not in the list.
		pager.setCurrentItem(cameraList.indexOf(camera));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// Every selection is routed through the delayed start in activateSelectedCamera.
				activateSelectedCamera(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		//Action to go to archives
		gotoArchiveAction = new GotoArchivesAction(this, resourceService, itemsService, CameraArchivesActivity.class, isTablet());
		
		//Action to return to camera
		gotoCameraAction = new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(CameraDetailActivity.this, CameraActivity.class);
				// CLEAR_TOP returns to an existing CameraActivity in the back stack instead of
				// stacking a new one, and finish closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};
		
		// On restore, fragments that were not built by getItem here get both actions again,
		// following the same more-than-one-camera rule, and the selected page's camera is
		// restarted.
		if(savedInstanceState != null){
			
			for(Fragment fragment : adapter.getFragments()){
				if(cameraList.size() > 1) ((CameraDetailFragment) fragment).setGotoCameraAction(gotoCameraAction);
				((CameraDetailFragment) fragment).setGotoArchiveAction(gotoArchiveAction);
			}
			
			//Restart the camera on selected page
			activateSelectedCamera(pager.getCurrentItem());
		}
		
	}
	
	@Override
	protected void selectMenuItem() {
		menuBar.setCameraSelected();
	}
	
	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_cameras_cameradetailactivity;
	}
	//=========================== Methods =========================
	/**
	 * Start the current camera
	 * @param position
	 */
	private void activateSelectedCamera(int position){
		
		//Stop previous camera if needed
		if(lastStartCameraRunnable != null){
			// Removing the callback drops a start still waiting in its 500 ms window; stop then
			// pauses that page's camera whether or not it had started.
			handler.removeCallbacks(lastStartCameraRunnable);
			lastStartCameraRunnable.stop();
		}
		
		//Start the new camera
		handler.postDelayed(lastStartCameraRunnable = new StartCameraRunnable(position), 500);
	}

	//=========================== Inner Class =========================
	/**
	 * Adapter used to display the camera views
	 */
	private class CameraDetailPagerAdapter extends DomoveaFragmentStatePagerAdapter {
		
		private List<Camera> cameraList;

		public CameraDetailPagerAdapter(FragmentManager fm, List<Camera> cameraList) {
			super(fm);
			this.cameraList = cameraList;
		}

		@Override
		public Fragment getItem(int position) {
			//Instantiate the fragment
			CameraDetailFragment fragment = CameraDetailFragment.newInstance(cameraList.get(position));
			fragment.setGotoArchiveAction(gotoArchiveAction);
			if(cameraList.size() > 1) fragment.setGotoCameraAction(gotoCameraAction);
			return fragment;
		}
		
		@Override
		public void postFragmentIntanciate(Fragment fragment, int position) {
			//Start if needed
			if(lastStartCameraRunnable == null && position == pager.getCurrentItem()){
				lastStartCameraRunnable = new StartCameraRunnable(position);
				lastStartCameraRunnable.run();
			}
			
		}

		@Override
		public int getCount() {
			return cameraList.size();
		}
		
	}
	//=========================== Inner Class =========================
	/**
	 * Runnable used to start a camera
	 */
	private class StartCameraRunnable implements Runnable{

		/**
		 * Page index into adapter.getFragments(), fixed when the runnable is built.
		 */
		private int position;

		public StartCameraRunnable(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			//Start camera
			if(adapter.getFragments().get(position) != null) ((CameraDetailFragment) adapter.getFragments().get(position)).resumeCamera();
		}
		
		public void stop(){
			//Stop the camera
			if(adapter.getFragments().get(position) != null) ((CameraDetailFragment) adapter.getFragments().get(position)).pauseCamera();
		}
	}

	
}
