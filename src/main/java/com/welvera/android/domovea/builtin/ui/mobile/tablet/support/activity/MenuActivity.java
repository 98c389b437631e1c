/*
 * Base for tablet screens that share a menu bar and host a subclass layout beneath it. onCreate
 * builds the frame, and onManagerReady wires the navigation runnables, subscribes to the default
 * global alarm control's status, then applies the menu settings. The settings are re-applied after
 * a restart and after notification events, on the UI thread. registerStatus must run before
 * applyMenuSettings, because the security button binds its status handler to the listener stored
 * by registration. The subscription is released in onDestroy.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites.FavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view.MenuBar;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuActivity extends DomoveaTabletActionBarActivity {
	private static final String TAG = MenuActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate, so it is null before that and every later method relies on onCreate
	 * having run.
	 */
	protected MenuBar menuBar;

	/**
	 * Holds the single active subscription; non-null means subscribed, and it is reused by
	 * prepareSecurityButton to bind the alarm status handler.
	 */
	private StatusSubsetListenerImpl statusListener;
	private StatusService statusService;

	private Runnable goToDashboardAction = new Runnable() {
		@Override
		public void run() {
			intentHelper.goToActivity(DashboardActivity.class, new IntentHelper.IntentPutExtra() {
				@Override
				public void putExtra(Intent i) {
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};

	/**
	 * Builds the intent by hand because it must carry the default group as the "Group" extra. If
	 * the service is not connected, the exception is only logged and no navigation happens.
	 */
	private Runnable goToDevicesAction = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent();
			i.setClass(MenuActivity.this, DevicesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);

			try {
				Group rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
				i.putExtra("Group", rootGroup);
				startActivity(i);
			} catch (NotConnectedException e) {
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	};
	/**
	 * Empty favorites lead to the editing screen instead of the list. Unlike the other actions, no
	 * CLEAR_TOP flag is added here.
	 */
	private Runnable goToFavoriteAction = new Runnable() {
		@Override
		public void run() {
			FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
			try {
				if (favoriteService.isFavoriteListEmpty()) {
					intentHelper.goToActivity(ModifyFavoritesActivity.class);
				} else {
					intentHelper.goToActivity(FavoritesActivity.class);
				}
			} catch (NotConnectedException e) {
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	};

	/**
	 * Chooses the automation screen when time programs exist and the sequences screen otherwise,
	 * both with CLEAR_TOP.
	 */
	private Runnable goToSequenceAction = new Runnable() {
		@Override
		public void run() {
			TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
			if (timeProgramService.hasTimePrograms()) {
				intentHelper.goToActivity(AutomationActivity.class, new IntentHelper.IntentPutExtra() {
					@Override
					public void putExtra(Intent i) {
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
			} else {
				intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {
					@Override
					public void putExtra(Intent i) {
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
			}
		}
	};

	private Runnable goToCameraAction = new Runnable() {
		@Override
		public void run() {
			intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {
				@Override
				public void putExtra(Intent i) {
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};

	/**
	 * Same target as the security button's action, but without the showNotification extra.
	 */
	private Runnable goToSecurityAction = new Runnable() {
		@Override
		public void run() {
			intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {
				@Override
				public void putExtra(Intent i) {
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain both the menu_bar view and the menu_activity_viewstub stub
		// looked up below.
		setContentView(R.layout.mobile_tablet_menu_menuactivity);

		menuBar = (MenuBar) findViewById(R.id.menu_bar);

		// Anything other than a local connection switches the menu bar into its remote display.
		if (isCurrentConnectionLocal() == false) {
			menuBar.showRemote();
		}

		// The layout resource must be set before inflate(), which replaces the stub with the
		// subclass layout and can only happen once.
		ViewStub viewStub = (ViewStub) findViewById(R.id.menu_activity_viewstub);
		viewStub.setLayoutResource(getFragmentLayoutResource());
		viewStub.inflate();

		// Called after inflation so the subclass can mark its own entry with its views already
		// present.
		selectMenuItem();
	}

	/**
	 * Subclasses return the layout that fills the stub area under the menu bar.
	 */
	protected abstract int getFragmentLayoutResource();

	protected abstract void selectMenuItem();

	/**
	 * Actions are attached only here because they all read services from manager, which is
	 * available at this point.
	 */
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		menuBar.setDashboardAction(goToDashboardAction);
		menuBar.setDevicesAction(goToDevicesAction);
		menuBar.setFavoriteAction(goToFavoriteAction);
		menuBar.setSequenceAction(goToSequenceAction);
		menuBar.setCameraAction(goToCameraAction);
		menuBar.setSecurityButton(goToSecurityAction);

		registerStatus();

		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		applyMenuSettings();
	}

	/**
	 * The notification count is read on the calling thread, while the shortcut visibility and
	 * security state are applied inside runOnUiThread, since they touch views.
	 */
	protected void applyMenuSettings() {
		final int notificationCount = manager.getBusinessService(NotificationService.class).getNotications().size();

		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dashboard entry also receives the notification count, for example 3 pending
				// notifications give a count of 3.
				menuBar.setDashboardVisible(settingsService.showDashboardShortcut(), notificationCount);
				menuBar.setDevicesVisible(settingsService.showDevicesShortcut());
				menuBar.setFavoritedVisible(settingsService.showFavoritesShortcut());
				menuBar.setSequenceVisible(settingsService.showAutomationsShortcut());
				menuBar.setCamerasVisible(settingsService.showCamerasShortcut());
				prepareSecurityButton();
				checkSecurityNotification();
			}
		});
	}

	/**
	 * Restart may follow settings changes made elsewhere, so the visibility is refreshed.
	 */
	@Override
	public void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		applyMenuSettings();
	}

	/**
	 * Refreshes the dashboard notification count and the security notification state after each
	 * notification event.
	 */
	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		applyMenuSettings();
	}

	/**
	 * Use this method in order to register a specific subscription
	 *
	 * @param listener
	 * 		listener to register
	 * @param statusService
	 */
	protected void registerStatusListener(StatusSubsetListenerImpl listener, StatusService statusService) {
		// Only the first registration is kept; later calls are ignored until
		// unregisterStatusListener clears the field.
		if (statusListener == null) {
			statusListener = listener;
			this.statusService = statusService;
			statusService.subcribeToDeviceStatus(listener);
		}
	}

	/**
	 * Use this method in order to unregister any open subscription
	 */
	protected void unregisterStatusListener() {
		// Clearing the field allows a new registration; the stored service is left in place.
		if (statusListener != null) {
			statusService.unsubscribeToDeviceStatus(statusListener);
			statusListener = null;
		}
	}

	@Override
	public void onDestroy() {
		// Unsubscribes before the base class tears down, while the service references are still
		// usable.
		unregisterStatusListener();
		super.onDestroy();
	}

	/**
	 * With no default global alarm control, the identifier list stays empty, yet an empty-subset
	 * listener is still registered so the field is never left null.
	 */
	private void registerStatus() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();

		Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
		if (globalAlarmControl != null) {
			identifierList.add(BaseIdentifier.parse(globalAlarmControl));
		}
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
		registerStatusListener(statusListener, statusService);
	}

	private void prepareSecurityButton() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// The button shows only when at least one security device exists and the setting allows
		// it; otherwise it is hidden and no handler is bound.
		if (itemsService.getSecurityDeviceList().isEmpty() == false && settingsService.showSecurityShortcut()) {
			menuBar.setSecurityVisible(true);
			Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
			if (globalAlarmControl != null) {
				StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {

					@Override
					protected void handleHolderRecycling(Void holder) {
						// Void holder => nothing to reset
					}

					@Override
					protected void handleStatus(Void holder, StatusGlobalAlarmControl alarmActivationDataGlobal) {
						// Any state other than DISABLED, whatever its kind, is shown as active.
						if (alarmActivationDataGlobal.state != GlobalAlarmControlStateEnum.DISABLED) {
							menuBar.setSecurityActive(true);
						} else {
							menuBar.setSecurityActive(false);
						}
					}

					@Override
					protected void handleDefaultStatus(Void holder) {
						// Without a usable status, the button falls back to inactive.
						menuBar.setSecurityActive(false);
					}

				};

				// Binds through the listener stored by registerStatus, so this step depends on
				// onManagerReady having registered first.
				statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(globalAlarmControl));
			}
		} else {
			menuBar.setSecurityVisible(false);
		}
	}
}
