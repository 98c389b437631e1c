/*
 * Pages through a list of camera archives, one CameraArchivesDetailFragment per page, starting at
 * a given index. The intent must carry "ArchiveList", "Position" and "Camera" extras, otherwise
 * creation throws. The title is set to the camera's name. The nested adapter keeps the camera and
 * the list and builds each page's fragment on demand.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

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
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

/**
 * Activity that display a view pager of archive fragment
 * 
 */
public class CameraArchivesDetailActivity extends DomoveaSmartphoneActionBarActivity  {
	
	/**
	 * Both fields are set once in onCreate and kept for the activity's lifetime.
	 */
	private PagerAdapter adapter;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.setContentView(R.layout.mobile_smartphone_camera_cameraarchivesdetailactivity);
		
	    Bundle b = this.getIntent().getExtras();
		if(b != null 
				&& b.containsKey("ArchiveList") 
				&& b.containsKey("Position") 
				&& b.containsKey("Camera")) {
		} else {
			throw new IllegalStateException("Activity need an Intent with an Archive List, a Position and a Camera");
		}
		
		List<Archive> archiveList = b.getParcelableArrayList("ArchiveList");
		// This is the index into archiveList of the page to open first. For example, 2 with five
		// archives opens the third archive.
		int position = b.getInt("Position");
		Camera camera = (Camera) b.getParcelable("Camera");
		
		this.setTitle(camera.objectName);
		
		adapter = new ArchivesFragmentPagerAdapter(this.getSupportFragmentManager(), camera, archiveList);
		pager = (ViewPager) this.findViewById(R.id.camera_archives_viewpager);
		pager.setAdapter(adapter);
		// The adapter is attached first so the pager knows the page count when the start position
		// is applied.
		pager.setCurrentItem(position);
		
	}
	
	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				CameraArchivesDetailActivity.this.onBackPressed();
			}
		};
		
		// The left button shows the archive title and behaves like the system Back key.
		return new ButtonData(
				clickListener, 
				this.getString(R.string.archive_title_key), 
				true);
	}


	/**
	 * FragmentStatePagerAdapter can destroy off-screen pages and keep only their saved state, so
	 * getItem may be called again for a position already shown.
	 */
	private class ArchivesFragmentPagerAdapter extends FragmentStatePagerAdapter {
		
		private Camera camera;
		private List<Archive> archiveList;
		
		public ArchivesFragmentPagerAdapter(FragmentManager fm, Camera camera,
				List<Archive> archiveList) {
			super(fm);
			this.camera = camera;
			this.archiveList = archiveList;
		}

		@Override
	    public Fragment getItem(int position) {
			// A new fragment is built on each call. The pager passes positions from 0 to
			// getCount() - 1.
			return CameraArchivesDetailFragment.newInstance(this.archiveList.get(position), this.camera);
	    }

	    @Override
	    public int getCount() {
	    	// An empty list gives zero pages.
	    	return this.archiveList.size();
	    }

	}
}
