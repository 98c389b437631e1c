/*
 * Shows the cameras in a swipeable pager of grid pages holding at most six cameras each, with
 * indicator dots when there is more than one page. With no cameras it shows an empty view, and
 * with exactly one it opens the detail screen directly. Only the visible page runs its cameras:
 * StartCameraRunnable starts or resets one page's fragment, a page change stops the old page and
 * schedules the new one, and pause and resume stop and restart the last page.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DomoveaFragmentStatePagerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends MenuActivity {


	private View emptyView;

	private List<DataObject> camerasList;

	private List<List<DataObject>> camerasPageList;

	private ViewPager camerasPager;

	private CamerasFragmentPagerAdapter adapter;

	private static final int MAX_CAMERA_BY_PAGE = 6;

	private LinearLayout pagerIndicator;

	private Handler handler = new Handler();

	/**
	 * Holds the page last started or scheduled. It stays null until the first start, which is what
	 * lets postFragmentIntanciate start only the initial visible page.
	 */
	private StartCameraRunnable lastStartCameraRunnable;

	private PagerIndicatorHolder pagerindicatorHolder;

	@Override
	protected void selectMenuItem() {
		this.menuBar.setCameraSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_cameras_cameraactivity;
	}

	@Override
	public com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData getActionBarLeftButton() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentHelper.goToActivity(CameraArchivesActivity.class);
			}
		};

		String text = getString(R.string.archive_title_key);

		return new com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData(listener, text, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.emptyView = findViewById(R.id.empty_view);
		this.camerasPager = (ViewPager) findViewById(R.id.cameras_pager);
		this.pagerIndicator = (LinearLayout) findViewById(R.id.cameras_pager_indicator);
	}


	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);

		List<DataObject> camerasList = itemsService.getCameraList();


		// With no cameras, only the empty view is shown, the archive button is disabled and the
		// pager gets no adapter.
		if (camerasList.isEmpty()) {
			this.emptyView.setVisibility(View.VISIBLE);
			setEnableActionBarLeftButton(false);
		} else if (camerasList.size() > 1) {
			this.camerasList = camerasList;

			camerasPageList = getCameraListForEachPage(this.camerasList);

			adapter = new CamerasFragmentPagerAdapter(getSupportFragmentManager(), camerasPageList);

			camerasPager.setAdapter(adapter);

			// Dots and the page listener exist only with two or more pages. For example, 14
			// cameras give three dots, while 2 to 6 cameras give one page and no indicator.
			if (camerasPageList.size() > 1) {
				pagerindicatorHolder = new PagerIndicatorHolder();

				for (int i = 0; i < camerasPageList.size(); i++) {
					View view = new View(this);


					Drawable pageIndicatorView = getResources().getDrawable(R.drawable.pagerindicator_deactivated);
					view.setBackground(pageIndicatorView);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.pager_indicator_size),
							(int) getResources().getDimension(R.dimen.pager_indicator_size));
					layoutParams.setMargins(0, 3, 10, 0);
					view.setLayoutParams(layoutParams);

					pagerIndicator.addView(view);

					pagerindicatorHolder.addPagerIndicatorView(view);
				}

				camerasPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageSelected(int position) {
						pagerindicatorHolder.activatePagerindicator(position);

						activateSelectedPage(position);
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

					public void onPageScrollStateChanged(int state) { }
				});

				pagerindicatorHolder.activatePagerindicator(camerasPager.getCurrentItem());

				if (savedInstanceState != null) {
					lastStartCameraRunnable = new StartCameraRunnable(camerasPager.getCurrentItem());
					lastStartCameraRunnable.run();
				}
			}
		} else {
			// A single camera skips the grid. The detail screen gets that camera and the full
			// list, and finish() removes this activity from the back stack.
			Intent detailedWebcam = new Intent(this, CameraDetailActivity.class);
			detailedWebcam.putExtra("Camera", camerasList.get(0));
			detailedWebcam.putParcelableArrayListExtra("CameraList", (ArrayList<DataObject>) camerasList);
			startActivity(detailedWebcam);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the page stopped in onPause; run() does nothing if that page's fragment is
		// gone.
		if (lastStartCameraRunnable != null) {
			lastStartCameraRunnable.run();
		}
	}

	@Override
	protected void onPause() {
		// Cancels a start still waiting in the handler and resets that page's cameras while the
		// activity is paused.
		if (lastStartCameraRunnable != null) {
			handler.removeCallbacks(lastStartCameraRunnable);
			lastStartCameraRunnable.stop();
		}

		super.onPause();
	}

	/**
	 * Splits the list in order into pages of MAX_CAMERA_BY_PAGE. A page is flushed only when
	 * another camera arrives, so 12 cameras give exactly two pages and 14 give 6, 6 and 2.
	 */
	private List<List<DataObject>> getCameraListForEachPage(List<DataObject> camerasList) {
		List<List<DataObject>> camList = new ArrayList<List<DataObject>>();
		int i = 0;
		ArrayList<DataObject> camerapageList = new ArrayList<DataObject>();
		for (DataObject camera : camerasList) {
			if (i == MAX_CAMERA_BY_PAGE) {
				i = 0;
				// The page is copied before clear() empties the shared buffer; otherwise every
				// page would share one list.
				camList.add(new ArrayList<DataObject>(camerapageList));
				camerapageList.clear();
			}

			camerapageList.add(camera);
			i++;
		}

		camList.add(new ArrayList<DataObject>(camerapageList));

		return camList;
	}

	private class CamerasFragmentPagerAdapter extends DomoveaFragmentStatePagerAdapter {

		private List<List<DataObject>> camerasPageList;

		private CamerasFragmentPagerAdapter(FragmentManager fm, List<List<DataObject>> camerasList) {
			super(fm);

			this.camerasPageList = camerasList;
		}

		@Override
		public Fragment getItem(int position) {
			return CameraGridFragment.newInstance(camerasList, camerasPageList.get(position), camerasList.size() );
		}

		@Override
		public void postFragmentIntanciate(Fragment fragment, int position) {
			// Starts cameras when the fragment for the shown page is created, but only while no
			// runnable exists, so later fragment creation does not start cameras.
			if (lastStartCameraRunnable == null && position == camerasPager.getCurrentItem()) {
				lastStartCameraRunnable = new StartCameraRunnable(position);
				lastStartCameraRunnable.run();
			}
		}

		@Override
		public int getCount() {
			return camerasPageList.size();
		}

	}

	/**
	 * Stops the old page and cancels its pending start, then schedules the new page 500 ms later.
	 * The runnable is stored at once so onPause can cancel it, and after fast swipes only the last
	 * page starts.
	 */
	private void activateSelectedPage(int position) {
		if (lastStartCameraRunnable != null) {
			handler.removeCallbacks(lastStartCameraRunnable);
			lastStartCameraRunnable.stop();
		}

		handler.postDelayed(lastStartCameraRunnable = new StartCameraRunnable(position), 500L);
	}

	private class StartCameraRunnable implements Runnable {
		private int position;

		public StartCameraRunnable(int position) {
			this.position = position;
		}

		public void run() {
			// Both the size and the null check guard against the adapter having no fragment at
			// this position yet, or any longer.
			if (adapter.getFragments().size() > position && adapter.getFragments().get(position) != null) {
				((CameraGridFragment) adapter.getFragments().get(position)).startCameras();
			}
		}

		public void stop() {
			if (adapter.getFragments().size() > position && adapter.getFragments().get(position) != null) {
				((CameraGridFragment) adapter.getFragments().get(position)).resetCameras();
			}
		}
	}

	private class PagerIndicatorHolder {

		private int selectedIndex = 0;

		private List<View> pagerIndicatorViews = new ArrayList<View>();

		public void addPagerIndicatorView(View pagerIndicatorView) {

			this.pagerIndicatorViews.add(pagerIndicatorView);
		}

		/**
		 * Deactivates the old dot before activating the new one, so the dot ends up activated when
		 * both indexes are equal.
		 */
		public void activatePagerindicator(int newActivateIndex) {
			View oldPagerView = pagerIndicatorViews.get(selectedIndex);
			View newPagerView = pagerIndicatorViews.get(newActivateIndex);

			selectedIndex = newActivateIndex;

			Drawable pageIndicatorDeactivatedDrawable = getResources().getDrawable(R.drawable.pagerindicator_deactivated);
			Drawable pageIndicatorActivatedDrawable = getResources().getDrawable(R.drawable.pagerindicator_activated);

			oldPagerView.setBackground(pageIndicatorDeactivatedDrawable);
			newPagerView.setBackground(pageIndicatorActivatedDrawable);
		}
	}
}
