/*
 * Dashboard screen of the tablet UI. It hosts a DashboardFragment and listens to the
 * TimeProgramService while the manager is ready, turning calendar, week-model and time-program
 * changes into fragment refreshes. The action bar's left button acts as back and also starts a
 * server disconnect. The right button opens the settings popup, whose controller reapplies menu
 * settings and refreshes the fragment when the popup closes. An intent carrying
 * "reloadConfiguration" reconnects and then returns to the home activity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.RectHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.settings.SettingsWrapperController;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.settings.SettingsWrapperFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

public class DashboardActivity extends MenuActivity implements UiTimeProgramListener {

	private DashboardFragment fragment;
	/**
	 * Screen bounds of the right action-bar button, used as the settings popup's source. It stays
	 * null until first requested, and onCreate restores it from the saved state.
	 */
	private Rect settingsButtonRect;

	private SettingsWrapperController settingsController = new SettingsWrapperController() {

		@Override
		public void onPopupClosed() {
			DashboardActivity.this.applyMenuSettings();
			// The fragment field is assigned in onManagerReady, so this callback relies on the
			// manager being ready before the popup closes.
			DashboardActivity.this.fragment.onRestartAndManagerReady();
		}

		@Override
		public Rect getSource() {
			if (settingsButtonRect == null) {
				// Measured only on first use; later calls return the cached rect even if the
				// layout has changed.
				settingsButtonRect = RectHelper.fromView(findViewById(R.id.right_button));
			}
			return settingsButtonRect;
		}
	};
	
	
	
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		// This registration pairs with the removal in onStop. onRestartAndManagerReady adds the
		// listener again so it is active after a restart.
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
		
		fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		
	}
		

	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();	
		manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
	}
	
	
	@Override
	public void onStop() {
		// Unregisters only when the manager is ready, since the service is reached through it.
		if (isManagerReady())
			manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
		super.onStop();
	}
	
	
	/**
	 * Reconnects and goes back to the home activity when the configuration has to be reloaded
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent.getBooleanExtra("reloadConfiguration", false)) {
			// The runnable handed to the reconnect task closes this activity and opens the home
			// activity.
			reconnectAsyncTask.execute(new Runnable[]{new Runnable() {
				
				@Override
				public void run() {
					finish();
					gotoHomeActivity();
				}
			}});
		}
	}
	
	@Override
	protected void selectMenuItem() {
		menuBar.setDashboardSelected();
	}
	
	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_dashboard_dashboardactivity;
	};

	
	/**
	 * Called when dashboard is losing focus = when client has hit the button to retreat
	 */
	@Override
	public void onBackPressed() {
		// Default back handling runs first. The disconnect task then gets the application context
		// rather than this activity.
		super.onBackPressed();	
		
		DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(getApplicationContext(), manager);
		disconnectTask.execute(new Void[]{});
	}
	
	
	@Override
	public ButtonData getActionBarLeftButton() {
		final DashboardActivity activity = this;

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				
				// Goes through onBackPressed so this button also triggers the server disconnect.
				activity.onBackPressed();			
			}
		};
		
		return new ButtonData(clickListener, getString(R.string.dashboard_getout_key), false);

	}

	
	@Override
	public ImageButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				
				SettingsWrapperFragment fragment = SettingsWrapperFragment.newInstance();
				fragment.show(getSupportFragmentManager(), "settingFragment");
				
			}
		};
		
		return new ImageButtonData(R.drawable.buttons_b_energieparameter, clickListener, getString(R.string.settings_key));
	}
	
	
	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		
		if (fragment != null) {
			// Posted with runOnUiThread so the fragment is updated on the UI thread, whatever
			// thread calls this method.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					fragment.onNotificationEvent();
				}
			});
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			settingsButtonRect = savedInstanceState.getParcelable("settingsButtonRect");
		}
	}
	
	@Override
	protected void onPause() {
		// Looks the fragment up directly instead of using the field, which is only set once the
		// manager is ready.
		final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		
		if (fragment != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					fragment.onPauseComponent();
					
				}
			});
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		final DashboardFragment fragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		
		if (fragment != null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					fragment.onResumeComponent();
					
				}
			});
		}
		
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the cached button bounds across recreation; the value is null if the popup was
		// never opened.
		outState.putParcelable("settingsButtonRect", settingsButtonRect);
	}
	
	public SettingsWrapperController getSettingsController() {
		return settingsController;
	}

	@Override
	public void onCalendarChanged() {
		// All three time-program callbacks react the same way, by refreshing the fragment's
		// automatism display.
		fragment.refreshAutomatism();		
	}

	@Override
	public void onWeekModelChanged() {
		fragment.refreshAutomatism();		
	}

	@Override
	public void onTimeProgramChanged() {
		fragment.refreshAutomatism();
	}

	@Override
	protected boolean isNotificationPopupAuthorized() {
		// Refuses a new notification popup while the fragment still shows one.
		return !fragment.isNotificationPopupAlive();
	}
}
