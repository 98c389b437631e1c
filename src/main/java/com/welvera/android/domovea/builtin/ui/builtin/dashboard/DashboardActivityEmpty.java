/*
 * A dashboard activity with the empty layout and no sub-menu that still marks the dashboard menu
 * entry as selected. If a new intent arrives with "reloadConfiguration" set to true, it hands
 * reconnectAsyncTask a runnable that finishes this activity and then goes to the home activity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard;

import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;

import java.util.List;

/**
 * Empty dashboard activity.
 */
public class DashboardActivityEmpty extends MenuActivity {
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
	}
	
	@Override
	protected List<SubMenuFragment.Model> getSubMenuModelList() {
		return null;
	}
	

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.empty;
	}
	
	@Override
	protected void selectMenuItem() {
		this.setDashboardSelected();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//if a reload of the configuration is requested
		if (intent.getBooleanExtra("reloadConfiguration", false)) {
			//Reload the configuration
			reconnectAsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					// Finishing first keeps this empty dashboard from staying behind the home
					// activity.
					DashboardActivityEmpty.this.finish();
					DashboardActivityEmpty.this.gotoHomeActivity();
				}
			});
		}
	}	
}
