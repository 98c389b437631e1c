/*
 * Hosts the smartphone dashboard screen. It inflates a layout that holds the dashboard fragment
 * and forwards lifecycle, notification and time program events to it. Once the manager is ready,
 * it registers itself with the time program service and caches the fragment. It registers again
 * after a restart and unregisters in onStop. Pause and resume reach the fragment through
 * runOnUiThread, and calendar, week model and time program changes each make the fragment refresh
 * its automatism tile.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard7;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class DashboardActivity extends DomoveaSmartphoneActionBarActivity implements UiTimeProgramListener {

	private DashboardFragment dashboardFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_dashboard_activity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
		// The fragment is cached only here, so the field stays null until the manager is ready.
		// The three time program callbacks below depend on this lookup having run, because they
		// use the field directly.
		dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
	}

	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();

		// onStop removes the listener, so it is added again here when the activity comes back from
		// a restart.
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}

	@Override
	public void onStop() {
		// Removal goes through the manager, so it is skipped while the manager is not ready yet.
		if (isManagerReady()) {
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		if (dashboardFragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.onPauseComponent();
				}
			});
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (dashboardFragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.onResumeComponent();
				}
			});
		}
		super.onResume();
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
		// Unlike pause and resume, this looks the fragment up again instead of using the cached
		// field.
		final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		if (fragment != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.onNotificationEvent();
				}
			});
		}
	}

	@Override
	public void onCalendarChanged() {
		dashboardFragment.refreshAutomatism();
	}

	@Override
	public void onWeekModelChanged() {
		dashboardFragment.refreshAutomatism();
	}

	@Override
	public void onTimeProgramChanged() {
		dashboardFragment.refreshAutomatism();
	}
}
