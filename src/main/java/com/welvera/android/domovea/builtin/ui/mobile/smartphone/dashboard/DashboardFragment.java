/*
 * Builds the smartphone dashboard as a list of summary cells for notifications, house status,
 * security, lights, shutters, thermostats and temperature. Once the manager is ready,
 * onManagerReady sets up the shortcut buttons from the settings, attaches a DashboardAdapter to
 * the list view and calls refreshData, which also runs on restart and on notification events while
 * connected. refreshData loads the default sensor, group, group children, house statuses, alarm
 * control and notifications into fields. resetModel then reads those fields to replace the status
 * listener and security notification worker and hand a fresh, ordered list of cell builders to the
 * adapter. The list view must be set in onViewCreated, and the adapter and action helper created
 * in onManagerReady, before resetModel dereferences them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.CommandButtons;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.CellViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.others.OthersMenuFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.status.StatusActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends SecurityNotificationListenerDomoveaFragment
{

   private final static String TAG = DashboardFragment.class.getSimpleName();

   /**
    * Created in onManagerReady; resetModel calls setModel on it, so a refresh before
    * onManagerReady has run would find it null.
    */
   private DashboardAdapter adapter;
   private ListView dataObjectListView;

   /**
    * Supplies the click actions of the light, shutter and thermostat cells; it needs both the
    * activity and the manager, so it is built in onManagerReady.
    */
   private DashboardActionHelper dashboardActionHelper;

   /**
    * These lists are final and are cleared and refilled in place on each refresh; the house status
    * and thermostat models keep references to these same list objects rather than to snapshots.
    */
   private final List<DataObject> houseStatuses = new ArrayList<DataObject>();

   private final List<DataObject> lights = new ArrayList<DataObject>();;
   private final List<DataObject> shutters = new ArrayList<DataObject>();;
   private final List<DataObject> thermostats = new ArrayList<DataObject>();;

   private final List<Notification> notifications = new ArrayList<Notification>();;

   /**
    * Null until a refresh assigns them; resetModel adds no identifier and no cell for a null
    * value.
    */
   private Device globalAlarmControl = null;
   private Device temperatureSensor = null;

   private Group group = null;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.mobile_smartphone_dashboard_fragment, null);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      // The list view is only stored here; the adapter is attached later in onManagerReady.
      dataObjectListView = (ListView) getView().findViewById(R.id.dashboard_list);
   }

   @Override
   protected void onManagerReady()
   {
      SettingsService settingsService =  manager.getBusinessService(SettingsService.class);

      CommandButtons commandButtons = (CommandButtons) getView().findViewById(R.id.command_buttons);
      // The favorites button gets an action only when the favorites shortcut is enabled in
      // settings.
      if(settingsService.showFavoritesShortcut())
         commandButtons.setFavoriteAction(goToFavoritesAction);

      // The others button is enabled when either the devices or the favorites shortcut is on.
      if(settingsService.showDevicesShortcut() || settingsService.showFavoritesShortcut())
         commandButtons.setOthersAction(new Runnable()
         {
            @Override
            public void run()
            {
               // The group field is read when the button is tapped, so the menu gets the group
               // from the latest refresh, or null if none has been loaded.
               OthersMenuFragment newFragment = OthersMenuFragment.newInstance(false, group,null);
               // The menu is added over the dashboard container instead of replacing it, so the
               // dashboard stays underneath, and the action bar is disabled while it is shown.
               getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.dashboard_fragment, newFragment).show(newFragment).commit();

               ((DomoveaSmartphoneActionBarActivity) getActivity()).disableActionBar();
            }
         });



      adapter = new DashboardAdapter(ctx);
      dataObjectListView.setAdapter(adapter);
      // The adapter also handles row clicks; items are made non-focusable so that a tap on a row
      // reaches this listener.
      dataObjectListView.setOnItemClickListener(adapter);
      dataObjectListView.setItemsCanFocus(false);

      dashboardActionHelper = new DashboardActionHelper(getActivity(), manager);

      // First load; without it the list stays empty until a restart or a notification event.
      refreshData();
   }

   @Override
   public void onRestartAndManagerReady()
   {
      refreshData();
   }

   public void onNotificationEvent()
   {
      // Events that arrive while disconnected are dropped, with no refresh queued for later.
      if(isConnected())
      {
         refreshData();
      }
   };

   public void refreshData()
   {
      ItemsService itemsService = manager.getBusinessService(ItemsService.class);
      SettingsService settingsService = manager.getBusinessService(SettingsService.class);

      try
      {
         // Temperature Sensor
         temperatureSensor = 
               (Device)itemsService.getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultTemperatureSensorId());

         // load default group
         group = (Group)itemsService.getDataObjectById(settingsService.getDefaultGroupId());

         // update lights, shutters and thermostats
         List<DataObject> allSpecialsDataObjects = 
                  itemsService.getAllChildrenByType(group, 
                                           ItemTypeEnum.BINARY_LIGHT,
                                           ItemTypeEnum.DIMMABLE_LIGHT,
                                           ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT,
                                           ItemTypeEnum.RGB_LIGHT,
                                           ItemTypeEnum.SHUTTER,
                                           ItemTypeEnum.EXTENDED_SHUTTER,
                                           ItemTypeEnum.EXTENDED_SHUTTER_BLIND,
                                           ItemTypeEnum.SHUTTER_BLIND,
                                           ItemTypeEnum.MIXED_SHUTTER,
                                           ItemTypeEnum.MIXED_SHUTTER_BLIND,
                                           ItemTypeEnum.OTHER_SHUTTER,
                                           ItemTypeEnum.THERMOSTAT,
                                           ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
                                           ItemTypeEnum.MIXED_COMMAND_THERMOSTAT,
                                           ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
                                           ItemTypeEnum.ATC_THERMOSTAT);


         // Clearing happens only after the query succeeds, so a NotConnectedException from the
         // query leaves the previous lights, shutters and thermostats intact, even though
         // temperatureSensor and group have already been reassigned.
         lights.clear();
         shutters.clear();
         thermostats.clear();

         // Applied to the query result before the split, so the loop sees the list as this call
         // leaves it.
         DataObject.filterGroupAggregationExclusion(allSpecialsDataObjects);

         for(DataObject dataObject : allSpecialsDataObjects)
         {
            // Each object goes into one list by its type's category; a category other than the
            // three handled raises IllegalStateException, which the NotConnectedException handler
            // below does not catch.
            switch(ItemTypeEnum.getById(dataObject.objectType).category)
            {
               case LIGHTNINGS : lights.add(dataObject);break; 
               case SHUTTER : shutters.add(dataObject);break; 
               case HVAC : thermostats.add(dataObject);break;
               default : throw new IllegalStateException("Unhandled category : " + ItemTypeEnum.getById(dataObject.objectType).category);
            }
         }

         // update house statuses
         houseStatuses.clear();
         // House statuses are fetched by type with no group filter and no ordering, unlike the
         // group-scoped child query above.
         houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

         // update security control
         globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();

         // update notifications
         notifications.clear();
         notifications.addAll(manager.getBusinessService(NotificationService.class).getNotications());

         // The model is rebuilt only when every load above succeeded.
         resetModel();
      }
      catch (NotConnectedException e)
      {
         // After a connection failure the fields assigned before the failing call keep their new
         // values, but resetModel is skipped, so the adapter keeps showing the previous cells.
         Log.w(TAG, "NotConnected exception ignored", e);
      }
   }

   private void resetModel()
   {
      ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
      CommandService commandService = manager.getBusinessService(CommandService.class);
      StatusService statusService = manager.getBusinessService(StatusService.class);
      ItemsService itemsService = manager.getBusinessService(ItemsService.class);
      NotificationService notificationService = manager.getBusinessService(NotificationService.class);
      ResourceService resourceService = manager.getBusinessService(ResourceService.class);
      SettingsService settingsService = manager.getBusinessService(SettingsService.class);
      HistoryService historyService = manager.getBusinessService(HistoryService.class);
      DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);
      
      // creates ident list (for status + notifications)
      List<BaseIdentifier> identifiers = new ArrayList<BaseIdentifier>();
      if(group != null)
         identifiers.add(BaseIdentifier.parse(group));

      if(connectionService.getCurrentServerIdentifier()!=null)
         identifiers.add(connectionService.getCurrentServerIdentifier());

      if(temperatureSensor != null)
         identifiers.add(BaseIdentifier.parse(temperatureSensor));

      if(globalAlarmControl != null)
         identifiers.add(BaseIdentifier.parse(globalAlarmControl));

      for(DataObject dataObject : lights)
         identifiers.add(BaseIdentifier.parse(dataObject));

      for(DataObject dataObject : shutters)
         identifiers.add(BaseIdentifier.parse(dataObject));

      for(DataObject dataObject : thermostats)
         identifiers.add(BaseIdentifier.parse(dataObject));

      // The listener is limited to the identifiers collected above.
      StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);

      // register to the new status listener
      unregisterStatusListener();
      registerStatusListener(statusListener, statusService);

      // register security notification listener
      unregisterSecurityNotificationWorker();
      SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

      // configure cells
      CellViewBuilderFactory viewBuilderFactory =
            new CellViewBuilderFactory(ctx.getApplicationContext().getResources(), 
                                       commandService, 
                                       statusService, 
                                       resourceService, 
                                       statusListener,
                                       null, 
                                       imageWorker, 
                                       resourceWorker, 
                                       cameraWorker, 
                                       resourceIdByNameResolver,
                                       getActivity().getSupportFragmentManager(), 
                                       itemsService, 
                                       notifWorker,
                                       intentHelper,
                                       connectionService,
                                       historyService,
                                       doorphoneSIPClientService);

      // create the viewmodels for each object
      List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();

      // showDevice decides whether the light, shutter and thermostat cells get a tap action; the
      // security cell's action is also enabled when only the devices shortcut is on.
      boolean showDevice = settingsService.showDevicesShortcut();
      boolean showSecurity = settingsService.showSecurityShortcut() || settingsService.showDevicesShortcut();

      // notifications cell
      if(notifications.size() > 0)
      {
         DashboardNotificationModel notificationModel = new DashboardNotificationModel();

         int currentSecurityNotificationNb  = 0;
         for(Notification notif : notifications)
         if(notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION)
            currentSecurityNotificationNb++;

         // The description is set only when at least one notification is a security notification;
         // otherwise the model's default is left.
         if(currentSecurityNotificationNb > 0)
         {
            // Mixed lists use the plain strings and all-security lists use the _iphone strings;
            // for example 5 notifications with 2 security select notifications_number_of_security
            // with 2, while 1 notification that is security selects
            // notifications_one_of_security_iphone.
            if(notifications.size() > currentSecurityNotificationNb)
            {
               if(currentSecurityNotificationNb == 1)
                  notificationModel.description =
                        getString(R.string.notifications_one_of_security,currentSecurityNotificationNb);
               else
                  notificationModel.description =
                        getString(R.string.notifications_number_of_security,currentSecurityNotificationNb);
            }
            else
            {
               if(currentSecurityNotificationNb == 1)
                  notificationModel.description =
                        getString(R.string.notifications_one_of_security_iphone,currentSecurityNotificationNb);
               else
                  notificationModel.description =
                        getString(R.string.notifications_number_of_security_iphone,currentSecurityNotificationNb);
            }
         }

         // The badge count is the total of all notifications, not only the security ones.
         notificationModel.currentNotificationNb = notifications.size();
         notificationModel.objectName = getString(R.string.notifications_title_key);

         dataObjectViewModelList.add(viewBuilderFactory.createNotificationCellViewBuilder(notificationModel, new Runnable()
         {
            @Override
            public void run()
            {
               intentHelper.goToActivity(NotificationListActivity.class);
            }
         }));
      }

      // house status cell
      if(houseStatuses.size() > 0)
      {
         DashboardHomeStatusModel homeStatusModel = new DashboardHomeStatusModel();
         homeStatusModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
         // The model holds the houseStatuses field itself, so the next refresh's clear and refill
         // changes the list this model points to.
         homeStatusModel.houseStatuses = houseStatuses;
         homeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);

         dataObjectViewModelList.add(viewBuilderFactory.createHomeStatusCellViewBuilder(homeStatusModel, new Runnable()
         {
            @Override
            public void run()
            {
               intentHelper.goToActivity(StatusActivity.class);
            }
         }));
      }

      // security cell 
      if(globalAlarmControl != null)
      {
         DashboardSecurityModel securityModel = new DashboardSecurityModel();
         securityModel.dataObject = globalAlarmControl;
         securityModel.objectName = getString(R.string.cat_security_key);

         // The alarm control's tap action comes from a DataObjectAction bound to the activity; it
         // is passed only when showSecurity is true.
         DataObjectAction dataObjectAction= new DataObjectAction(getActivity());

         dataObjectViewModelList.add(
            viewBuilderFactory.createSecurityViewBuilder(securityModel, showSecurity ? 
                                                            dataObjectAction.getRunnable(globalAlarmControl) : null));
      }

      // create group cell for lights
      if(lights.size() > 0)
      {
         DashboardGroupModel lightGroupModel = new DashboardGroupModel();
         lightGroupModel.objectName = getString(R.string.group_lights_title_key);
         // The lights cell model carries the group, while the action gets the collected lights and
         // the group.
         lightGroupModel.dataObject = group;

         dataObjectViewModelList.add(
               viewBuilderFactory.createLightViewBuilder(lightGroupModel, showDevice ? 
                     dashboardActionHelper.goToLightsAction(lights, group) : null));
      }

      // create group cell for shutters
      if(shutters.size() > 0)
      {
         DashboardGroupModel shutterGroupModel = new DashboardGroupModel();
         shutterGroupModel.objectName = getString(R.string.group_shutters_title_key);
         shutterGroupModel.dataObject = group;

         // Unlike the lights cell, the shutters builder also receives the shutter list directly,
         // along with the model.
         dataObjectViewModelList.add(
               viewBuilderFactory.createShutterViewBuilder(shutters, shutterGroupModel, showDevice ?
                     dashboardActionHelper.goToShuttersAction(shutters, group) : null));
      }

      // create group cell for thermostats
      if(thermostats.size() > 0)
      {
         DashboardThermostatModel thermostatGroupModel = new DashboardThermostatModel();
         // The title follows the count: one thermostat gives label_dashboard_list_thermostat, two
         // or more give label_dashboard_list_thermostats.
         if(thermostats.size() == 1)
            thermostatGroupModel.objectName = getString(R.string.label_dashboard_list_thermostat);
         else
            thermostatGroupModel.objectName = getString(R.string.label_dashboard_list_thermostats);
         thermostatGroupModel.dataObject = group;
         // As with house statuses, the model shares the thermostats field list.
         thermostatGroupModel.thermostats = thermostats;

         dataObjectViewModelList.add(
               viewBuilderFactory.createThermostatViewBuilder(thermostatGroupModel, showDevice ? 
                     dashboardActionHelper.goToThermostatsAction(thermostats) : null));
      }

      // temperature cell 
      if(temperatureSensor != null)
      {
         DashboardTemperatureModel temperatureModel = new DashboardTemperatureModel();
         temperatureModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
         temperatureModel.temperatureDevice = temperatureSensor;

         // The temperature cell is built without any tap action.
         dataObjectViewModelList.add(
               viewBuilderFactory.createTemperatureCellViewBuilder(temperatureModel));
      }

      // The order in which cells are added is the order shown: notifications, house status,
      // security, lights, shutters, thermostats, temperature, with each cell present only when its
      // data exists.
      adapter.setModel(dataObjectViewModelList);
   }
}
