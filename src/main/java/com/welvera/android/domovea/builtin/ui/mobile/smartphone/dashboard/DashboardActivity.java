/*
 * Smartphone dashboard screen: it shows the dashboard fragment, puts a go-to-menu button on the
 * action bar, and forwards each notification event to the fragment on the UI thread.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DashboardActivity extends DomoveaSmartphoneActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_dashboard_activity);
		
	}
	
	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.dashboard_title_key);
	}

	
	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		
		final DashboardFragment dashboardFragment = (DashboardFragment)getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		if ( dashboardFragment != null ) { // The fragment may not be instantiated yet
			// Posted with runOnUiThread because the fragment updates views, which must happen on
			// the UI thread; if the call is already on that thread, the runnable runs at once.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dashboardFragment.onNotificationEvent();
				}
			});
		} 
		
	}


	
}
