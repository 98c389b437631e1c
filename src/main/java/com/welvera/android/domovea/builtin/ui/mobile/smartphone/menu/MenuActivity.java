/*
 * Main smartphone menu screen: it hosts the MenuFragment declared in its layout and, in onCreate,
 * gives it Runnables that open the devices, cameras, dashboard, sequences or automation, status,
 * favorites and security screens. The left action-bar button either goes back, which also starts a
 * background disconnect from the server, or, on a remote connection with several houses, lays
 * MenuHousesFragment over the menu so another house can be chosen. Availability changes and
 * notification events are passed on to the menu only while the menu_fragment container resolves to
 * a MenuFragment, and interceptAction sends single data objects to DevicesActivity when tablet
 * devices mode is enabled.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard7.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.FavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings.SettingsActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.status.StatusActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.Collections;
import java.util.List;

public class MenuActivity extends DomoveaSmartphoneActionBarActivity implements DataObjectAction.DataObjectActionInterceptor {

	private static final String TAG = MenuActivity.class.getSimpleName();

	// ---------------------------------------------------
	// Runnables for button action

	private Runnable goToDeviceAction = new Runnable() {

		@Override
		public void run() {
			// Opens DevicesActivity on the root group, which is looked up in ItemsService by the
			// default group id from SettingsService and passed as the "DataObject" extra.
			Intent intent = new Intent();
			intent.setClass(MenuActivity.this, DevicesActivity.class);
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			try {
				// The cast throws ClassCastException if the default id resolves to an object that
				// is not a Group.
				Group rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
				// A missing root group raises IllegalStateException instead of starting
				// DevicesActivity with a null extra; the catch below does not handle it.
				if (rootGroup == null)
					throw new IllegalStateException("RootGroup is null. We call DevicesActivity with a null value in DataObject extra");
				intent.putExtra("DataObject", rootGroup);
				startActivity(intent);
			} catch (NotConnectedException e) {
				// When not connected, the failure is only logged and no screen is opened.
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	};

	private Runnable goToCamerasAction = new Runnable() {

		@Override
		public void run() {
			intentHelper.goToActivity(CameraActivity.class);
		}
	};

	private Runnable goToDashboardAction = new Runnable() {

		@Override
		public void run() {
			// The tabletDevicesActivated boolean resource chooses between the two
			// DashboardActivity classes of the same name in different packages; the fully
			// qualified names keep them apart.
			boolean isPhablet = getResources().getBoolean(R.bool.tabletDevicesActivated);
			if (isPhablet) {
				intentHelper.goToActivity(com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard7.DashboardActivity.class);
			} else {
				intentHelper.goToActivity(com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.DashboardActivity.class);
			}
		}
	};

	private Runnable goToSequencesAction = new Runnable() {

		@Override
		public void run() {
			TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
			// If the server has time programs the user goes to AutomationActivity, otherwise to
			// SequencesActivity.
			if (timeProgramService.hasTimePrograms())
				intentHelper.goToActivity(AutomationActivity.class);
			else
				intentHelper.goToActivity(SequencesActivity.class);
		}
	};

	private Runnable goToHouseStatusAction = new Runnable() {

		@Override
		public void run() {
			intentHelper.goToActivity(StatusActivity.class);
		}
	};

	private Runnable goToFavoritesAction = new Runnable() {

		@Override
		public void run() {
			FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
			try {
				// With no favorites yet, the user is sent straight to the editing screen rather
				// than to an empty list; when not connected, nothing opens.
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

	private Runnable goToSecurityAction = new Runnable() {

		@Override
		public void run() {
			intentHelper.goToActivity(SecurityActivity.class);
		}
	};

	// --------------------------------------------------------------
	// Cycle de vie

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_menu_menuactivity);
		// The fragment is declared in the layout, so it can only be found after setContentView,
		// and the cast expects the layout to hold a MenuFragment under that id.
		MenuFragment fragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		fragment.setDashboardAction(goToDashboardAction);
		fragment.setDeviceAction(goToDeviceAction);
		fragment.setCameraAction(goToCamerasAction);
		fragment.setSequencesAction(goToSequencesAction);
		fragment.setHouseStatusAction(goToHouseStatusAction);
		fragment.setFavoritesAction(goToFavoritesAction);
		fragment.setSecurityAction(goToSecurityAction);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "reloadConfiguration" extra triggers a reconnect whose completion Runnable finishes
		// this activity and returns to the home activity.
		if (intent.getBooleanExtra("reloadConfiguration", false)) {
			reconnectAsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					finish();
					gotoHomeActivity();
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		// The disconnect task gets the application context rather than this activity, because the
		// activity may already be finishing after super.onBackPressed.
		super.onBackPressed();
		DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(getApplicationContext(), manager);
		disconnectTask.execute();
	}

	// ---------------------------------------------------
	// Buttons

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// S'il n'y a qu'une maison, on revient vers precedent comme
				// d'habitude.
				// Sinon, on supprime le text de recherche de appartements
				// puis on affiche le fragment connextion
				if (isCurrentConnectionLocal()) {
					// A local connection goes back as usual, which also disconnects.
					onBackPressed();
				} else {
					ServerService serverService = manager.getBusinessService(ServerService.class);
					List<Server> serverList = serverService.getRemoteHouses();
					// The house picker is shown only for more than one remote house; with zero or
					// one, the button behaves like back.
					if (serverList.size() > 1) {
						// On efface le text
						MenuFragment fragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
						// The search text is cleared before the house picker covers the menu.
						fragment.searchTextView.setText("");

						// On desactive le clavir
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// The decor view's window token is used so the keyboard is hidden
						// whichever view has focus.
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

						// Creation du Fragment
						MenuHousesFragment newFragment = MenuHousesFragment.newInstance();
						// on rajoute l'action à executer a la fin de l'authentification
						newFragment.setConnectionAction(new Runnable() {

							@Override
							public void run() {
								// Once the chosen house is connected, the menu is closed and the
								// home activity is rebuilt for that house.
								finish();
								gotoHomeActivity();
							}

						});

						// Affichage du Fragment
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						// add (not replace) keeps the MenuFragment underneath in the same
						// container, so lookups by menu_fragment may then return the house
						// fragment; the instanceof checks below allow for this.
						ft.add(R.id.menu_fragment, newFragment).show(newFragment).commit();

						// Desactivation de l'ActionBar
						disableActionBar();
					} else {
						onBackPressed();
					}
				}
			}
		};
		// The left button is labeled with the houses string.
		return new ButtonData(clickListener, getString(R.string.houses_key), false);
	}

	@Override
	public ImageButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				intentHelper.goToActivity(SettingsActivity.class);
			}
		};
		// The right button opens SettingsActivity and uses the settings string as its label.
		return new ImageButtonData(R.drawable.buttons_b_energieparameter, clickListener, getString(R.string.settings_key));
	}

	@Override
	public CharSequence getActionBarTitle() {
		// The menu shows no action-bar title.
		return "";
	}

	@Override
	protected void onDisponilibityChanged() {
		super.onDisponilibityChanged();
		// The availability change is forwarded only when the container holds the menu, not the
		// house picker.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		if (fragment instanceof MenuFragment) {
			((MenuFragment) fragment).onDisponilibityChanged();
		}
	}

	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
		if (fragment instanceof MenuFragment) {
			// The fragment refresh is posted with runOnUiThread so its view updates run on the
			// main thread; the reference is final so the Runnable can capture it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((MenuFragment) fragment).onNotificationEvent();
				}
			});
		}
	}

	// ------------------------------------------------------------
	// Code quand l'utilisateur choisit un device / dataObject

	@Override
	public boolean interceptAction(final DataObject dataObject) {
		boolean intercepted = false;
		// Returns true only when it handled the selection itself: with tablet devices mode on, any
		// object that is not a Camera or Group opens DevicesActivity. A Camera, a Group, or any
		// object while the mode is off returns false and is left to the default handling.
		if (isTabletDevicesActivated() && !(dataObject instanceof Camera) && !(dataObject instanceof Group)) {
			IntentHelper.goToActivity(this, DevicesActivity.class, getTitle(), new IntentHelper.IntentPutExtra() {

				@Override
				public void putExtra(Intent intent) {
					// The object goes in as a one-element list under "DataObjectList", unlike the
					// "DataObject" extra used by the devices button.
					intent.putParcelableArrayListExtra("DataObjectList", ListHelper.toArrayList(Collections.singletonList(dataObject)));
				}
			});
			intercepted = true;
		}
		return intercepted;
	}
}
