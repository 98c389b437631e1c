/*
 * Full-screen, swipeable view of a camera's archives. The intent must carry an ArchiveList, a
 * Position and a Camera, or onCreate throws IllegalStateException. The title is set to the
 * camera's name, and a ViewPager shows one CameraArchivesDetailFragment per archive, opening at
 * the given position. The left action bar button simply goes back.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraArchivesDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.List;

public class CameraArchivesDetailActivity extends MenuActivity {

	private PagerAdapter adapter;
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();

		// Check if everything necessary informations are Saved
		if (b == null || !b.containsKey("ArchiveList") || !b.containsKey("Position")
				|| !b.containsKey("Camera")) {
			throw new IllegalStateException("Activity need an Intent with an Archive List, a Position and a Camera");
		}

		@SuppressWarnings("unchecked")
		List<Archive> archiveList = b.getParcelableArrayList("ArchiveList");
		// Zero-based index into archiveList: 0 opens on the first archive and size minus one on
		// the last.
		int position = b.getInt("Position");
		Camera camera = b.getParcelable("Camera");

		setTitle(camera.objectName);

		adapter = new ArchivesFragmentPagerAdapter(getSupportFragmentManager(), camera, archiveList);

		// ViewPager setup
		pager = (ViewPager) findViewById(R.id.camera_archives_viewpager);
		pager.setAdapter(adapter);
		// The adapter is set first, so the pager knows how many pages exist when it is moved to
		// the position.
		pager.setCurrentItem(position);
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};
		return new ButtonData(clickListener, getString(R.string.archive_title_key), true);
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setCameraSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_camera_cameraarchivesdetailactivity;
	}

	/**
	 * A state adapter creates page fragments on demand and may destroy off-screen ones, keeping
	 * only their saved state, so long lists need not keep every page in memory.
	 */
	private class ArchivesFragmentPagerAdapter extends FragmentStatePagerAdapter {

		private Camera camera;
		private List<Archive> archiveList;

		public ArchivesFragmentPagerAdapter(FragmentManager fm, Camera camera, List<Archive> archiveList) {
			super(fm);
			this.camera = camera;
			this.archiveList = archiveList;
		}

		@Override
		public Fragment getItem(int position) {
			// The pager calls this only for indexes from 0 to getCount minus one; every page
			// shares the same camera.
			return CameraArchivesDetailFragment.newInstance(archiveList.get(position), camera);
		}

		@Override
		public int getCount() {
			return archiveList.size();
		}
	}
}
