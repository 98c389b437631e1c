/*
 * Shows the dashboard for one group and forwards screen events to the dashboard fragment. When the
 * manager is ready and the intent's "loadLanguage" extra is true, it reinitialises favorites on a
 * background thread and runs gotoFirstMenuItem. Otherwise it writes the stored 12/24-hour choice
 * to the system settings and applies the stored language. It then calls refresh, which resolves
 * the group and registers the time-program listener, and adds the fragment that
 * DashboardFragmentFactory builds. Pause, resume, notification and time-program events reach that
 * fragment only while it is non-null, and onStop removes the listener again.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment.DashboardFragmentFactory;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard view: the displayed dashboard fragment is built by DashboardFragmentFactory.
 */
public class DashboardActivity extends MenuActivity implements UiTimeProgramListener {

	protected static final String TAG = DashboardActivity.class.getSimpleName();
	private View rootView;
	/**
	 * Set only by refreshGroup, and stays null when the intent has no "Group" extra and the
	 * default-group lookup throws NotConnectedException.
	 */
	private Group currentGroup;
	/**
	 * Fragment opened in this view
	 */
	private AbstractBuiltinDashboardFragment dashboardFragment;
	
	/**
	 * Extract the current group from bundle
	 * @param bundle bundle extracted from Intent
	 */
	private void refreshGroup(Bundle bundle) {
		// Starts as null so a failed lookup leaves currentGroup cleared rather than holding an
		// earlier group.
		Group group = null;
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		SettingsService settingsService = this.manager.getBusinessService(SettingsService.class);
		
		//Get the group from bundle
		if (bundle != null && bundle.containsKey("Group")) {
			// A group passed in the intent takes precedence over the default group id from
			// settings.
			group = (Group) bundle.getParcelable("Group");
		} else { //If no group
			//Get the group from default id group first
			try {
				group = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
			} catch (NotConnectedException e) {
				// The exception is only logged, so group stays null and callers must cope with a
				// null currentGroup.
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
		
		this.currentGroup = group;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Looked up after super.onCreate; findViewById returns null unless a layout with
		// root_layout has been set by then, and getRootView hands out whatever was found.
		this.rootView = findViewById(R.id.root_layout);
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		if (getIntent().getBooleanExtra("loadLanguage", false)) {
			
			// Favorites are reloaded off the UI thread, and any NotConnectedException is only
			// logged. No fragment is built on this path, so dashboardFragment stays null and the
			// forwarding callbacks below do nothing.
			new Thread(new Runnable() {
				public void run() {
					FavoriteService favoriteService;
					try {
						favoriteService = manager.getBusinessService(FavoriteService.class);
						favoriteService.init();
					} catch (NotConnectedException e) {
						// The exception object is not passed to Log.e, so its stack trace is not
						// logged.
						Log.e(TAG, "Error reloading favorites after profile change");
					}
				}
			}).start();
			// Go to the first menu item
			this.gotoFirstMenuItem.run();
		} else {
			
			// Initialize the AM/PM display format
			final Boolean amPmOn = manager.getBusinessService(SettingsService.class).isAMPMFormat();
			
			// A null setting leaves the system TIME_12_24 value untouched. Writing it changes the
			// device-wide format that ClockView reads through is24HourFormat.
			if (amPmOn != null) {
				// AM/PM on => 12 hours format / AM/PM off => 24 hours format
				if (amPmOn)
					Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, "12"); //$NON-NLS-1$
				else
					Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, "24"); //$NON-NLS-1$
			}
			

			// Initialize the language
			final LanguageEnum language = manager.getBusinessService(SettingsService.class).getLanguage();
			
			if (language != null) {
				// AUTOMATIC takes the locale from Resources.getSystem(), the device configuration,
				// rather than from this app's possibly overridden resources.
				if(language == LanguageEnum.AUTOMATIC)
					changeCurrentLanguage(Resources.getSystem().getConfiguration().locale);
				else
					changeCurrentLanguage(new Locale(language.code));
			}
			

			// Must run before the factory call because it is what sets currentGroup.
			refresh();
			
			// The fragment is chosen from the group, which may be null here.
			dashboardFragment = DashboardFragmentFactory.build(this, currentGroup); 
			
			// commit is asynchronous, so the fragment is attached on a later pass of the main
			// thread, not before this method returns.
			getSupportFragmentManager().beginTransaction().add(R.id.FragmentContainer, dashboardFragment)
				.show(dashboardFragment)
				.commit();
		}
	}	
	
	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		// Re-registers the listener that onStop removed and re-reads the group from the current
		// intent extras.
		refresh();
	}
	
	/**
	 * update language
	 * @param locale
	 */
	private void changeCurrentLanguage(Locale locale) {
		// The new default also changes DateFormat and SimpleDateFormat instances built without an
		// explicit locale, such as the hour and minute formats in ClockView.
		Locale.setDefault(locale);
		// The new Configuration has only its locale set before it is passed to updateConfiguration
		// on the base context resources.
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	/**
	 * Refresh view
	 */
	private void refresh() {
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
		// getExtras can return null; refreshGroup then falls back to the default group.
		Bundle bundle = getIntent().getExtras();
		//refresh group
		refreshGroup(bundle);
		//Update menu to refresh current group
		this.setGroup(Collections.singletonList(currentGroup), imageWorker, null);
		//change background
		this.changeBackground(this.manager.getBusinessService(SettingsService.class));
	}
	
	@Override
	protected View getRootView() {
		return this.rootView;
	}
	
	@Override
	protected Group getCurrentGroup() {
		// Unlike refreshGroup, this ignores any group passed in the intent and always uses the
		// default group id. It returns null when the manager is null or the lookup throws.
		Group group = null;
		if (manager != null) {
			try {
				group = (Group) manager.getBusinessService(ItemsService.class).getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultGroupId());
			} catch (NotConnectedException e) {
			}
		}
		return group;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Guards against stopping before the manager exists, in which case refresh never
		// registered the listener.
		if (isManagerReady()) {
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
		}
	}


	
	@Override
	protected void onPause() {
		super.onPause();

		// Notifies the fragment opened that it is paused
		if (this.dashboardFragment != null)
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// runOnUiThread runs this at once when onPause is already on the UI thread,
					// and posts it otherwise.
					DashboardActivity.this.dashboardFragment.onPauseComponent();
				}
			});
	}
	@Override
	protected void onResume() {
		// Check if the asynchronous reload of configuration is terminated
		if (this.getIntent().getBooleanExtra("reloadConfiguration", false)) {
			// Show home activity view
			this.reconnectAsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					// finish is called before gotoHomeActivity, so this dashboard does not stay on
					// the back stack behind the home screen.
					DashboardActivity.this.finish();
					DashboardActivity.this.gotoHomeActivity();
				}
			});
		}

		// Notifies the fragment opened that it is resumed
		if (this.dashboardFragment != null)
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DashboardActivity.this.dashboardFragment.onResumeComponent();
				}
			});

		// super.onResume is called last, after the fragment's resume has been run or posted.
		super.onResume();
	}

	@Override
	protected List<SubMenuFragment.Model> getSubMenuModelList() {
		// No sub-menu entries for this screen.
		return null;
	}

	@Override
	protected void selectMenuItem() {
		this.setDashboardSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.builtin_dashboard_dashboard_activity;
	}

	/**
	 * Skipping super.onBackPressed means the back button never closes the dashboard.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing when back button is pressed
	}

	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		// Notifies the fragment opened that a notification event is received
		if (this.dashboardFragment != null)
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DashboardActivity.this.dashboardFragment.onNotificationEvent();
				}
			});
	}

	@Override
	public void onCalendarChanged() {
		// Calendar, week-model and time-program changes all lead to the same refreshAutomatism
		// call, which is skipped until the fragment exists.
		if (this.dashboardFragment != null) 
			this.dashboardFragment.refreshAutomatism();
		
	}

	@Override
	public void onWeekModelChanged() {
		if (this.dashboardFragment != null) 
			this.dashboardFragment.refreshAutomatism();
	}

	@Override
	public void onTimeProgramChanged() {
		if (this.dashboardFragment != null) 
			this.dashboardFragment.refreshAutomatism();
	}

	@Override
	protected boolean hideEnergyPopup() {
		return true;
	}

	@Override
	protected void onPageChangeRequested() {
		super.onPageChangeRequested();
		// Pause the dashboard components before leaving the page
		onPause();
	}

}
