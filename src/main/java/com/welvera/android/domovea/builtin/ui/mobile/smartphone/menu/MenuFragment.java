/*
 * Builds the smartphone home menu: a grid of shortcut buttons, a search field, and a header
 * showing the server name, house status, temperature and notification count. Once the manager is
 * ready, it registers one status listener for the server, the default global alarm control and the
 * temperature sensors. It then binds status handlers that repaint the header and the security
 * button as statuses arrive. Button clicks run Runnables that the host injects through setters,
 * and the header refreshes again on availability and notification events.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends StatusListenerDomoveaFragment {
	private static final String TAG = MenuFragment.class.getSimpleName();
	/**
	 * Gates refreshStatusBar. It stays false until onManagerReady has registered the status
	 * listener and laid out the menu, and turns false again in onDestroy, so availability
	 * callbacks outside that window leave the house status untouched.
	 */
	private boolean listeningDisponibilityChanged = false;
	/**
	 * Reused buffer of HOUSE_STATUS items, cleared and refilled each time a house status arrives;
	 * only the house status handler reads it.
	 */
	private final List<DataObject> houseStatuses = new ArrayList<>();
	private TextView serverNameTextView;
	private ImageView houseStatus;
	private TextView temperatureLabel;
	private TextView offlineLabel;
	/**
	 * Lives inside the dashboard button layout, so it stays null unless the dashboard shortcut was
	 * drawn; refreshNotificationsNumber checks for that.
	 */
	private TextView notificationNumber;
	private View globalLayout;
	private ImageView logoFooter;
	private LinearLayout firstButtonsLine;
	private LinearLayout secondButtonsLine;

	private ImageButton houseStatusButton;
	private ImageButton dashboardButton;
	private ImageButton cameraButton;
	private ImageButton securityButton;
	private ImageButton favoriteButton;
	private ImageButton deviceButton;
	private ImageButton sequenceButton;
	/**
	 * Public so the host can reach the search field; its text is saved under "editTextValue" and
	 * restored in onActivityCreated.
	 */
	public AutoCompleteTextView searchTextView;

	/**
	 * Injected click targets; any of them may be null, in which case runAction only logs an error.
	 */
	private Runnable houseStatusAction;
	private Runnable dashboardAction;
	private Runnable cameraAction;
	private Runnable securityAction;
	private Runnable favoritesAction;
	private Runnable sequencesAction;
	private Runnable deviceAction;

	/**
	 * Shared by every status handler bound here; registerStatus creates it, and onManagerReady
	 * calls registerStatus before anything binds to it.
	 */
	private StatusSubsetListenerImpl statusListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root element's layout params are not resolved against a
		// container.
		return inflater.inflate(R.layout.mobile_smartphone_menu_menufragment, null);
	}

	public void setFavoritesAction(Runnable favoritesAction) {
		this.favoritesAction = favoritesAction;
	}

	public void setDeviceAction(Runnable action) {
		this.deviceAction = action;
	}

	public void setDashboardAction(Runnable action) {
		this.dashboardAction = action;
	}

	public void setCameraAction(Runnable action) {
		this.cameraAction = action;
	}

	public void setHouseStatusAction(Runnable houseStatusAction) {
		this.houseStatusAction = houseStatusAction;
	}

	public void setSecurityAction(Runnable goToSecurityAction) {
		this.securityAction = goToSecurityAction;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every later method dereferences these view fields, so they all assume this lookup has
		// already run.
		globalLayout = getView().findViewById(R.id.global_layout);
		serverNameTextView = (TextView) getView().findViewById(R.id.server_name_textview);
		offlineLabel = (TextView) getView().findViewById(R.id.offline_status);
		houseStatus = (ImageView) getView().findViewById(R.id.house_status_image);
		temperatureLabel = (TextView) getView().findViewById(R.id.temperate_text);
		logoFooter = (ImageView) getView().findViewById(R.id.logo_footer);
		this.searchTextView = (AutoCompleteTextView) getView().findViewById(R.id.searchtextview);
		firstButtonsLine = (LinearLayout) getView().findViewById(R.id.first_buttons_line);
		secondButtonsLine = (LinearLayout) getView().findViewById(R.id.second_buttons_line);

		// Populate from saved instance
		if(savedInstanceState != null && savedInstanceState.containsKey("editTextValue")) {
			searchTextView.setText(savedInstanceState.getString("editTextValue"));
			if(searchTextView.enoughToFilter()) {
				searchTextView.showDropDown();
			}
		}
	}

	@Override
	protected void onManagerReady() {
		// Demarrage du remplissage des donnees
		registerStatus();

		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		Server currentServer = connectionService.getCurrentServer();
		// Server name
		serverNameTextView.setText(currentServer.friendlyName);

		// Addition des boutons
		refreshButtons();

		// Initialisation du champ de recherche
		prepareSearchEngine();
		
		// Set only after the listener and buttons exist, so the refreshStatusBar call just below
		// is the first one that actually binds the house status.
		this.listeningDisponibilityChanged = true;

		refreshStatusBar();
		refreshTemperatureStatus();
		refreshNotificationsNumber();
	}

	private void refreshButtons() {
		// Reset de tous les boutons
		for(int i = 1; i < 8; i++) {
			ViewGroup container = (ViewGroup) getView().findViewById(getResources().getIdentifier("position_" + i, "id", getActivity().getPackageName()));
			container.removeAllViews();
		}

		// Next free slot; each drawn button takes it and advances it, so enabled shortcuts pack
		// without gaps. With only favorites and cameras enabled, favorites goes to 1, cameras to
		// 2, house status to 3 and security, if shown, to 4.
		int buttonNb = 1;

		// Creation du layout inflater
		LayoutInflater inflater = getLayoutInflater(savedInstanceState);

		// Ajout des boutons
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		if(settingsService.showDashboardShortcut()) {
			dashboardButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_dashboard, R.id.dashboard_button, buttonNb++);
			notificationNumber = (TextView) getView().findViewById(R.id.notification_number);
		}

		if(settingsService.showDevicesShortcut()) {
			deviceButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_devices, R.id.device_button, buttonNb++);
		}

		if(settingsService.showFavoritesShortcut()) {
			favoriteButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_favorites, R.id.favorite_button, buttonNb++);
		}

		if(settingsService.showAutomationsShortcut()) {
			sequenceButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_sequences, R.id.sequence_button, buttonNb++);
		}

		if(settingsService.showCamerasShortcut()) {
			cameraButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_cameras, R.id.camera_button, buttonNb++);
		}
		// The house status shortcut is always drawn after the optional ones; with all five
		// optional shortcuts on it lands in slot 6, leaving slot 7 for security.
		houseStatusButton = drawButton(inflater, R.layout.mobile_smartphone_menu_button_status, R.id.housestatus_button, buttonNb++);

		// Binding des boutons
		prepateCommonButtons();
		// Receives the slot right after house status; the incremented counter is not used
		// afterwards.
		prepareSecurityButton(buttonNb++);
	}

	/**
	 * Inflates a button layout, appends it to the slot container resolved by the name position_N,
	 * and returns the ImageButton inside it. buttonNb has to stay between 1 and 7, the only slot
	 * names refreshButtons clears.
	 */
	private ImageButton drawButton(LayoutInflater inflater, int layoutId, int buttonId, int buttonNb) {
		// Ajout des boutons
		View buttonView = inflater.inflate(layoutId, null);

		ViewGroup contentView = (ViewGroup) getView().findViewById(getResources().getIdentifier("position_" + buttonNb, "id", getActivity().getPackageName()));
		contentView.addView(buttonView);

		return (ImageButton) buttonView.findViewById(buttonId);
	}

	/**
	 * Collects every identifier that the header and the security button later bind to, so a single
	 * subset listener receives all of their status updates.
	 */
	private void registerStatus() {
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);


		List<BaseIdentifier> identifierList = new ArrayList<>();

		// Listening identifiers initialisation
		// - Server
		identifierList.add(connectionService.getCurrentServerIdentifier());
		// - Global alarm control
		Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
		// Left out when no default alarm control exists; prepareSecurityButton then skips its
		// status binding as well.
		if(globalAlarmControl != null) {
			identifierList.add(BaseIdentifier.parse(globalAlarmControl));
		}
		// - temperature sensor
		List<DataObject> temperatureSensorList = itemsService.getTemperatureSensorList();
		for(DataObject temperatureSensor : temperatureSensorList){
			identifierList.add(BaseIdentifier.parse(temperatureSensor));
		}
		
		// - registering using identifier list
		statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
		registerStatusListener(statusListener, statusService);
	}

	private void prepareSearchEngine() {
		DataObjectAction dataObjectAction = new DataObjectAction(getActivity());
		// The adapter both supplies the suggestions and handles their selection, using
		// DataObjectAction to act on the chosen item.
		SearchAdapter searchAdapter = new SearchAdapter(manager, android.R.layout.simple_dropdown_item_1line, dataObjectAction, searchTextView);
		searchTextView.setAdapter(searchAdapter);
		searchTextView.setOnItemClickListener(searchAdapter);
	}

	private void prepateCommonButtons() {
		if(dashboardButton != null) {
			// Each listener reads the action field when clicked, not when bound, so setters called
			// after the menu is built still take effect.
			dashboardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.dashboardAction);
				}
			});
		}

		if(deviceButton != null) {
			deviceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.deviceAction);
				}
			});
		}

		if(favoriteButton != null) {
			favoriteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.favoritesAction);
				}
			});
		}

		if(sequenceButton != null) {
			sequenceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.sequencesAction);
				}
			});
		}

		if(cameraButton != null) {
			cameraButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.cameraAction);
				}
			});
		}

		if(houseStatusButton != null) {
			houseStatusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.houseStatusAction);
				}
			});
		}
	}

	private void prepareSecurityButton(int buttonNb) {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// The security slot is filled only when security devices exist and the shortcut is
		// enabled; otherwise the slot stays empty and the menu uses the two-line spacing.
		if(itemsService.getSecurityDeviceList().isEmpty() == false && settingsService.showSecurityShortcut()) {
			securityButton = drawButton(getLayoutInflater(savedInstanceState), R.layout.mobile_smartphone_menu_button_security, R.id.security_button, buttonNb);
			securityButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runAction(MenuFragment.this.securityAction);
				}
			});

			securityButton.setVisibility(View.VISIBLE);
			// The security label is a separate view of the fragment layout and is made visible
			// only here.
			getView().findViewById(R.id.security_label).setVisibility(View.VISIBLE);

			Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();



			if(globalAlarmControl != null) {
				final StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>(){

					@Override
					protected void handleHolderRecycling(Void holder) {
					}

					@Override
					protected void handleStatus(Void holder, StatusGlobalAlarmControl status) {
						// Any state other than DISABLED counts as armed and shows the highlighted
						// icon.
						if(status.state != GlobalAlarmControlStateEnum.DISABLED) {
							securityButton.setImageResource(R.drawable.buttons_picmenusecurity_on);
						} else {
							securityButton.setImageResource(R.drawable.buttons_picmenusecurity);
						}
					}

					@Override
					protected void handleDefaultStatus(Void holder) {
						// Until a status arrives, the button shows the unarmed icon.
						securityButton.setImageResource(R.drawable.buttons_picmenusecurity);
					}
					
				};
				statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(globalAlarmControl));
			}

			this.ajustMargin(true);
		} else {
			this.ajustMargin(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// AutoCompleteTextView
		outState.putString("editTextValue", searchTextView.getText().toString());
	}

	/**
	 * Rebuilds the buttons from the current settings and refreshes temperature and notifications.
	 * It calls neither registerStatus nor refreshStatusBar, so the bindings made here reuse the
	 * existing statusListener.
	 */
	@Override
	public void onRestartAndManagerReady() {
		// Addition des boutons
		refreshButtons();

		// Live search
		if(searchTextView.enoughToFilter()) {
			searchTextView.showDropDown();
		}

		// Donnees statiques temperature
		refreshTemperatureStatus();
		refreshNotificationsNumber();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag stops later refreshStatusBar calls from binding after teardown.
		this.listeningDisponibilityChanged = false;

		super.onDestroy();
	}


	/**
	 * Shared click dispatch, so a missing action logs an error instead of throwing.
	 */
	private void runAction(Runnable action) {
		if(action != null) {
			action.run();
		} else {
			Log.e(TAG, "Action not set");
		}
	}

	public void setSequencesAction(Runnable sequencesAction) {
		this.sequencesAction = sequencesAction;
	}

	/**
	 * On an availability change the status bar switches between the house status icon and the
	 * offline label, and the temperature binding is redone.
	 */
	public void onDisponilibityChanged() {
		refreshStatusBar();
		refreshTemperatureStatus();
	}

	public void onNotificationEvent() {
		// Skips the refresh while disconnected, leaving the last badge on screen.
		if(isConnected()){
			this.refreshNotificationsNumber();
		}
	}

	/**
	 * Mise a jour de la barre d'etat
	 */
	private void refreshStatusBar() {
		if(this.listeningDisponibilityChanged) {
			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			final ItemsService itemService = manager.getBusinessService(ItemsService.class);
			// Online shows the house status icon and binds it to the server's status; offline
			// hides it and shows the offline label.
			if(connectionService.getCurrentServer().online) {
				houseStatus.setVisibility(View.VISIBLE);
				offlineLabel.setVisibility(View.GONE);
				
				// Demarrage du binding d'etat
				final StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>(){

					@Override
					protected void handleHolderRecycling(Void holder) {
					}

					@Override
					protected void handleStatus(Void holder, StatusHouse status) {
						try {
							// A status unknown to the item service blanks the icon with resource
							// 0; a known one is matched among the HOUSE_STATUS items so that
							// item's icon can be loaded.
							if(itemService.houseStatusExist(status.status)) {
								houseStatuses.clear();
								houseStatuses.addAll(itemService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

								for(DataObject dataHouseStatus : houseStatuses) {
									// Matches items to the incoming status by converting each
									// objectId to the enum, and passes the enum's large white
									// image id along with the item to the icon loader.
									HouseStatusEnum hs = HouseStatusEnum.getByLocalId(dataHouseStatus.objectId);
									if(hs == status.status) {
										IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
										iconUtils.asyncloadDataObjectIcon(dataHouseStatus, hs.getLargeWhiteImageId(), houseStatus);
									}
								}
							} else {
								houseStatus.setImageResource(0);
							}
						} catch (NotConnectedException e) {// Should not happen
							Log.w(TAG, "NotConnected exception ignored", e);
						}
					}

					@Override
					protected void handleDefaultStatus(Void holder) {
											
						// Unknown status (default one)
						houseStatus.setImageResource(R.drawable.housestatus_white_hs_unknown);
					}
				};
				
				StatusService statusService = manager.getBusinessService(StatusService.class);
				// Bound to the server identifier, which registerStatus placed first in the
				// listener's list.
				statusHandler.bind(statusService, statusListener, connectionService.getCurrentServerIdentifier(), houseStatus, null);
				
			} else {
				houseStatus.setVisibility(View.GONE);
				offlineLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the default temperature sensor's reading while online. Any failure while fetching or
	 * casting the sensor, or while reading its unit, hides the label instead.
	 */
	private void refreshTemperatureStatus() {
		String unit = null;

		// Recuperation du capteur core de temperature, si l'on est connecte
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		if(connectionService.getCurrentServer().online) {
			SettingsService settingsService = manager.getBusinessService(SettingsService.class);
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			try {
				// Recuperation de l'objet
				Device device = (Device) itemsService.getDataObjectById(settingsService.getDefaultTemperatureSensorId());

				// Recuperation de l'unite
				if(device.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id)) {
					// A unit taken from metadata wins over the unit carried in each status.
					unit = UnitEnum.getByKey(device.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
				}

				// Affichage 
				temperatureLabel.setVisibility(View.VISIBLE);
				offlineLabel.setVisibility(View.GONE);

				// Demarrage du binding de l'etat, maintenant que l'on sait qu'il y a un capteur et qu'on est connecte
				StatusService statusService = manager.getBusinessService(StatusService.class);
				// Copied into a final local so the anonymous handler can capture it.
				final String unitSuffix = unit;
				
				final StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>(){

					@Override
					protected void handleHolderRecycling(Void holder) {
					}

					@Override
					protected void handleStatus(Void holder, StatusTemperatureSensor status) {
						if(status.temperature == null) {
							// With no reading it shows three dashes, followed by a space and the
							// unit when one is known, so unit U gives "--- U".
							temperatureLabel.setText("---" + (unitSuffix == null ? "" : " " + unitSuffix));
						} else {
							// The unit comes from metadata, else from the status itself, else is
							// empty. The value gets one decimal and no space, so 21.46 with unit U
							// prints "21.5U". String.format uses the default locale, so the
							// decimal separator may be a comma.
							String statusUnit = (unitSuffix == null ? (status.temperatureUnit == null ? "" : status.temperatureUnit.unit) : unitSuffix);
							temperatureLabel.setText(String.format("%.1f%s", status.temperature, statusUnit));
						}
					}

					@Override
					protected void handleDefaultStatus(Void holder) {
						// Unknown status (default one)
						temperatureLabel.setText("---" + (unitSuffix == null ? "" : " " + unitSuffix));
					}
					
				};
				
				statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(device), temperatureLabel, null);
				

			} catch (Exception e) {
				temperatureLabel.setVisibility(View.GONE);
			}
		} else {
			// Offline hides both header values and shows the offline label, the same as the
			// offline branch of refreshStatusBar for the house status.
			houseStatus.setVisibility(View.GONE);
			temperatureLabel.setVisibility(View.GONE);
			offlineLabel.setVisibility(View.VISIBLE);
		}
	}

	private void refreshNotificationsNumber() {
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		int notificationCount = notificationService.getNotications().size();
		// Suppression du nombre de notifications si besoin
		if(notificationNumber != null) {
			// The badge shows the count only when it is positive: 3 notifications display "3", and
			// zero hides the badge.
			if(notificationCount > 0) {
				notificationNumber.setText(String.valueOf(notificationCount));
				notificationNumber.setVisibility(View.VISIBLE);
			} else {
				notificationNumber.setVisibility(View.GONE);
			}
		}
		// Invalidated even when no badge exists, so the layout redraws.
		globalLayout.invalidate();
	}

	/**
	 * Switches between three-line and two-line spacing, depending on whether the security button
	 * is present. Only the top margins of the server name and both button lines, and the logo's
	 * bottom margin, are replaced; every other margin keeps its current value.
	 */
	private void ajustMargin(boolean withSecurityButton) {
		MarginLayoutParams serverNameTextParams = ((MarginLayoutParams) serverNameTextView.getLayoutParams());
		MarginLayoutParams logoFooterParams = ((MarginLayoutParams) logoFooter.getLayoutParams());
		MarginLayoutParams firstButtonsLineParams = ((MarginLayoutParams) firstButtonsLine.getLayoutParams());
		MarginLayoutParams secondButtonsLineParams = ((MarginLayoutParams) secondButtonsLine.getLayoutParams());

		int menuTopMarginResource;
		int menuInterlineTopMarginResource;
		int menuLogoBottomMarginResource;

		if(withSecurityButton) {
			menuTopMarginResource = R.dimen.menu_3lines_top_margin;
			menuInterlineTopMarginResource = R.dimen.menu_3lines_interline_margin;
			menuLogoBottomMarginResource = R.dimen.menu_3lines_logo_bottom_margin;
		} else {
			menuTopMarginResource = R.dimen.menu_2lines_top_margin;
			menuInterlineTopMarginResource = R.dimen.menu_2lines_interline_margin;
			menuLogoBottomMarginResource = R.dimen.menu_2lines_logo_bottom_margin;
		}

		// Nom du serveur et lignes de boutons
		serverNameTextParams.setMargins(serverNameTextParams.leftMargin, getResources().getDimensionPixelSize(menuTopMarginResource), serverNameTextParams.rightMargin, serverNameTextParams.bottomMargin);
		firstButtonsLineParams.setMargins(firstButtonsLineParams.leftMargin, getResources().getDimensionPixelSize(menuInterlineTopMarginResource), firstButtonsLineParams.rightMargin, firstButtonsLineParams.bottomMargin);
		secondButtonsLineParams.setMargins(secondButtonsLineParams.leftMargin, getResources().getDimensionPixelSize(menuInterlineTopMarginResource), secondButtonsLineParams.rightMargin, secondButtonsLineParams.bottomMargin);

		// Logo
		logoFooterParams.setMargins(logoFooterParams.leftMargin, logoFooterParams.topMargin, logoFooterParams.rightMargin, getResources().getDimensionPixelSize(menuLogoBottomMarginResource));
	}
}
