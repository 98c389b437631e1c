/*
 * Builds the data behind a dashboard for one Group taken from the fragment arguments, and leaves
 * the drawing to subclasses through abstract hooks. When the manager becomes ready (or the
 * fragment restarts with it ready), refreshData reads the group and the item sizes, then refresh
 * gathers lights, shutters, thermostats, cameras, house statuses, notifications and the default
 * alarm, temperature and weather devices. resetModel then clears the old views, re-registers a
 * single status listener over the collected identifiers, and creates one shared
 * ComponentViewBuilder. prepareItemViews hands a model per tile to the matching prepare hook.
 * Results from background work (ephemeris, sequence occurrences, time programs) are posted to the
 * main handler before touching views, and onStop releases the camera builder and the sequence
 * listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.NextSequenceOccurenceListener;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.hvac.EncodingHVACModeEnum;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.builtin.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.component.ClockView;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment.NotificationsListener;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.CameraAndEnergyComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.AutomatismComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common data handling of the builtin dashboard fragments. Subclasses only manage the display
 * of the items.
 */
public abstract class AbstractBuiltinDashboardFragment extends SecurityNotificationListenerDomoveaFragment implements NextSequenceOccurenceListener {

    /**
     * Built from this abstract class, so log lines carry its name whichever subclass is running.
     */
    protected static final String TAG = AbstractBuiltinDashboardFragment.class.getSimpleName();

    /**
     * Pixel sizes filled in by refreshData from the subclass dimension ids; they stay 0 until the
     * manager is ready.
     */
    protected int spaceBetweenItemsPx;

    protected int mediumItemviewHeight;

    protected int smallItemviewHeight;

    protected int camerasItemviewHeight;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; background results go through it before views are touched.
     */
    protected final Handler handler = new Handler();

    /**
     * Read from the "Group" argument on every refreshData; null until the first refresh.
     */
    protected Group group = null;

    /**
     * Resolved in refresh; null when no default alarm is returned, and then no security tile is
     * built and no alarm identifier is listened to.
     */
    protected Device globalAlarmDevice = null;

    /**
     * Looked up from the settings id in refresh; if the lookup throws NotConnectedException, the
     * value from an earlier refresh is kept (null on the first one).
     */
    protected Device defaultTemperatureDevice = null;

    /**
     * Feeds both the clock temperature and the weather state bindings; a null value makes both
     * fall into their catch branch.
     */
    protected Device defaultWeatherStationDevice = null;

    /**
     * Copied from the group flags in refresh; these decide whether the lights and shutters tiles
     * are built.
     */
    protected boolean hasLights = false;

    protected boolean hasShutters = false;

    /**
     * Final and refilled in place, so models that were given this list see later contents without
     * being rebuilt.
     */
    protected final List<Notification> notifications = new ArrayList<>();

    protected ClockView clockView;
    
    /**
     * Same in-place reuse as the notifications list: refresh clears and refills these lists, and
     * the models receive the same instances.
     */
    protected final List<DataObject> houseStatuses = new ArrayList<>();
    
    protected final List<DataObject> thermostats = new ArrayList<>();
    protected final List<DataObject> cameras = new ArrayList<>();

    protected final List<DataObject> lights = new ArrayList<>();
    protected final List<DataObject> shutters = new ArrayList<>();

    /**
     * Created in onManagerReady from the current activity and manager.
     */
    protected DashboardActionHelper dashboardActionHelper;
    /**
     * Read by refreshAutomatism; while it is null, program updates are skipped.
     */
    protected AutomatismComponentViewBuilder automatismComponentViewBuilder;
    /**
     * Destroyed and set to null in onStop and before each rebuild; pause and resume act only while
     * it is non-null.
     */
    protected CameraAndEnergyComponentViewBuilder cameraAndEnergyComponentViewBuilder;
    
    /**
     * Layout
     *
     * @return the id of the layout
     */
    protected abstract int getLayoutResourceId();

    /**
     * Get the id of dimension resource for the space between items
     *
     * @return the id of dimension resource
     */
    protected abstract int getDimenIdForSpaceBetweenItems();

    /**
     * Get the id of dimension resource for the medium item height
     *
     * @return the id of dimension resource
     */
    protected abstract int getDimenIdForMediumItemHeight();

    /**
     * Get the id of dimension resource for the small item height
     *
     * @return the id of dimension resource
     */
    protected abstract int getDimenIdForSmallItemHeight();

    /**
     * Get the id of dimension resource for the cameras item height
     *
     * @return the id of dimension resource
     */
    protected abstract int getDimenIdForCamerasItemHeight();

    /**
     * Get the view on which notifications are added.<br/>
     * <b>Note :</b> Get the view only. Its visibility is handled by
     * 'updateNotificationsItemView'
     *
     * @return the notification view
     */
    protected abstract View getNotificationsView();

    /**
     * Methods for updating ephemeris information
     *
     * @param ephemerideInfoData the ephemeris information
     */
    protected abstract void refreshEphemeridInfo(EphemerideInfoData ephemerideInfoData);

    /**
     * Remove all old Views from the main view
     */
    protected abstract void cleanOldItemViews();

    /**
     * Called from prepareSequencesAutomatismPart only when the time program service reports
     * programs; otherwise prepareSequencesItemView is used instead.
     */
    protected abstract void prepareAutomatismItemView(DashboardAutomatismModel dashboardAutomatismModel,
                                                      ComponentViewBuilder componentViewBuilder);

    /**
     * Receives each new occurrence list from nextSequenceOccurenceChanged, already moved to the
     * handler thread.
     */
    protected abstract void updateSequencesModel(DashboardSequenceModel dashboardSequenceModel);

    /**
     * Called once per rebuild, even when the notifications list is empty.
     */
    protected abstract void prepareNotificationsItemView(DashboardNotificationsModel dashboardNotificationsModel,
                                                         ComponentViewBuilder componentViewBuilder);

    /**
     * May return null; updateNotificationsItemView then only adjusts the view visibility.
     */
    protected abstract NotificationsListener getNotificationsListener();

    /**
     * Receives empty occurrence and sequence lists; real values arrive later through
     * updateSequencesModel.
     */
    protected abstract void prepareSequencesItemView(DashboardSequenceModel dashboardSequenceModel,
                                                    ComponentViewBuilder componentViewBuilder);

    /**
     * Called first in every rebuild, before the ephemeris task is started.
     */
    protected abstract void prepareClockItemView();

    /**
     * Called only when the group reports lights; the model carries the group itself, not the light
     * list.
     */
    protected abstract void prepareLightsItemView(DashboardGroupModel groupModel,
                                                  ComponentViewBuilder componentViewBuilder);

    /**
     * Called only when the group reports shutters; the model carries the group.
     */
    protected abstract void prepareShuttersItemView(DashboardGroupModel groupModel,
                                                    ComponentViewBuilder componentViewBuilder);

    /**
     * Called only when a default global alarm device was found.
     */
    protected abstract void prepareSecurityItemView(DashboardSecurityModel dashboardSecurityModel,
                                                    ComponentViewBuilder componentViewBuilder);

    /**
     * Called only when cameras, multi-energy or both are to be shown; the part that is not shown
     * stays unset in the model.
     */
    protected abstract void prepareCameraEnergyItemView(DashboardCameraEnergyModel dashboardCameraEnergyModel,
                                                        ComponentViewBuilder componentViewBuilder);
    
    /**
     * Called only when at least one thermostat survived the HVAC encoding filter in refresh.
     */
    protected abstract void prepareThermostatItemView(DashboardThermostatModel dashboardThermostatModel,
                                                             ComponentViewBuilder componentViewBuilder);
    @Override
    protected void onManagerReady() {
        // The helper is created before refreshData, so it already exists when the prepare hooks
        // run.
        dashboardActionHelper = new DashboardActionHelper(getActivity(), manager);
        refreshData();
    }

    /**
     * Fails fast with IllegalStateException when the arguments are missing or lack a "Group"
     * entry. Otherwise it reads the group and sizes, rebuilds everything, and only then registers
     * for sequence occurrences.
     */
    private void refreshData() {
        Bundle arguments = getArguments();
        if(arguments == null || !arguments.containsKey("Group")) {
            throw new IllegalStateException("AbstractBuiltinDashboardFragment need an Intent with a Group");
        }
        // The parcelable under "Group" must be a Group, or the cast throws ClassCastException.
        group = (Group) arguments.getParcelable("Group");

        // getDimensionPixelSize rounds each dimension to whole pixels, and a non-zero dimension
        // gives at least one pixel.
        spaceBetweenItemsPx = getResources().getDimensionPixelSize(getDimenIdForSpaceBetweenItems());
        mediumItemviewHeight = getResources().getDimensionPixelSize(getDimenIdForMediumItemHeight());
        smallItemviewHeight = getResources().getDimensionPixelSize(getDimenIdForSmallItemHeight());
        camerasItemviewHeight = getResources().getDimensionPixelSize(getDimenIdForCamerasItemHeight());

        // Runs synchronously, so all lists, listeners and views are rebuilt before the occurrence
        // listener is added.
        refresh();

        // Registration goes through AsyncThreadHelper so this call does not wait on the status
        // service. onStop removes the listener, so each stop and restart cycle registers it once
        // more.
        AsyncThreadHelper.launch(new Runnable() {
            @Override
            public void run() {
                manager.getBusinessService(StatusService.class).addNextSequenceOccurenceListener(AbstractBuiltinDashboardFragment.this);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; the fragment framework
        // attaches the returned view.
        return inflater.inflate(getLayoutResourceId(), null);
    }

    @Override
    protected void onRestartAndManagerReady() {
        // A restart repeats the whole refreshData, so group, sizes, data and views are all rebuilt
        // from scratch.
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        // Services are only reachable through a ready manager, so nothing is released when it is
        // not ready.
        if(isManagerReady()) {
            if(cameraAndEnergyComponentViewBuilder!=null){
                // Nulled right after destroyCamera so that onPauseComponent and onResumeComponent
                // never act on a destroyed builder.
                cameraAndEnergyComponentViewBuilder.destroyCamera();
                cameraAndEnergyComponentViewBuilder = null;
            }

            // Balances the addNextSequenceOccurenceListener call made in refreshData.
            manager.getBusinessService(StatusService.class).removeNextSequenceOccurenceListener(this);
        }
        super.onStop();
    }

    private void refresh() {
        // Collects every piece of data the dashboard shows, in order: group flags, default
        // devices, notifications, then the grouped items, cameras and house statuses. It ends by
        // rebuilding the views through resetModel.
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);

        hasLights = group.hasLight();
        hasShutters = group.hasShutter();
        
        // The result may be null; later code checks for that before using it.
        globalAlarmDevice = itemsService.getDefaultGlobalAlarmControl();
        try {
        	// The cast assumes the configured id points to a Device; any other type would throw
        	// ClassCastException, which this catch does not handle.
        	defaultTemperatureDevice = (Device) itemsService.getDataObjectById(settingsService.getDefaultTemperatureSensorId());
        }catch(NotConnectedException e){/*ignore case*/}
        
        try {
        	defaultWeatherStationDevice = (Device) itemsService.getDataObjectById(settingsService.getDefaultWeatherStationId());
        }catch(NotConnectedException e){/*ignore case*/}
        
        // Filled before resetModel so the notifications tile is built from current data.
        refreshNotificationsData();

        // The lists are final and reused, so they are cleared first; without this, each refresh
        // would duplicate their entries.
        lights.clear();
        shutters.clear();
        thermostats.clear();
        cameras.clear();
        // One query fetches every light, shutter and thermostat type under the group; the loop
        // below splits the result by category.
        List<DataObject> dataObjectList = itemsService.getAllChildrenByType(group,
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
                ItemTypeEnum.ATC_THERMOSTAT
        );

        // A null setting means every camera from getCameraList is shown, and an empty list means
        // none. Otherwise only cameras whose objectId is listed are kept: with a setting of ["a"]
        // and cameras a and b, only a is added.
        List<String> authorizedCameraURNList = settingsService.getDashboardCameraList();
        if(authorizedCameraURNList==null) {
            cameras.addAll(itemsService.getCameraList());

        } else if(authorizedCameraURNList.size()>0) {
            List<DataObject> visibleCameras = itemsService.getCameraList();
            for (DataObject camera : visibleCameras) {
                if (authorizedCameraURNList.contains(camera.objectId)) {
                    cameras.add(camera);
                }
            }
        }

        // Runs on the list itself before the split; the loop below only sees what the list holds
        // afterwards.
        DataObject.filterGroupAggregationExclusion(dataObjectList);
        for(DataObject dataObject : dataObjectList) {
            // Each object is routed by its item type category. Only LIGHTNINGS, SHUTTER and HVAC
            // are accepted; any other category aborts the refresh with an exception.
            switch(ItemTypeEnum.getById(dataObject.objectType).category) {
                case LIGHTNINGS:
                    lights.add(dataObject);
                    break;
                case SHUTTER:
                    shutters.add(dataObject);
                    break;
                case HVAC:
                    //skip thermostats whose HVAC mode encoding is NONE
                    if(((Device)dataObject).metadata.containsKey(MetadataEnum.ENCODING_HVACMODE.id)
                    		&& EncodingHVACModeEnum.getByName(((Device)dataObject).metadata.get(MetadataEnum.ENCODING_HVACMODE.id)) == EncodingHVACModeEnum.NONE) {
                        break;
                    }
                    // A device without the encoding metadata key is kept, as is one whose encoding
                    // is anything other than NONE.
                    thermostats.add(dataObject);
                    break;
                default :
                    // Stops the whole refresh, so no views are rebuilt for this pass.
                    throw new IllegalStateException("Unhandled category : " + ItemTypeEnum.getById(dataObject.objectType).category);
            }
        }
        
        houseStatuses.clear();
        // Fetched without ordering and passed by reference to the sequence and automatism models.
        houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

        // Must run after the lists are filled, because it builds the listened identifiers and the
        // tiles from them.
        resetModel();
    }
    
    private void resetModel() {
        // Clears old views first so the prepare hooks below add to an empty layout. It then
        // rebuilds the listened identifiers, the listener, the notifications worker, the shared
        // builder, the tiles and the status bindings.
        cleanOldItemViews();

        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        StatusService statusService = manager.getBusinessService(StatusService.class);
        NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        CommandService commandService = manager.getBusinessService(CommandService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        AutomationService automationService = manager.getBusinessService(AutomationService.class); 
        FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        HistoryService historyService = manager.getBusinessService(HistoryService.class);
        ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);
        EnergyService energyService = manager.getBusinessService(EnergyService.class);
        DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);

        /*Listened objects*/
        List<BaseIdentifier> identifiers = new ArrayList<>();
        // Identifiers start with the group, the current server, and whichever default devices were
        // found; each null value is skipped.
        if(group!=null) {
            identifiers.add(BaseIdentifier.parse(group));
        }
        if(connectionService.getCurrentServerIdentifier() != null) {
        	identifiers.add(connectionService.getCurrentServerIdentifier());
        }
        if (globalAlarmDevice != null) {
            identifiers.add(BaseIdentifier.parse(globalAlarmDevice));
        }

        if(defaultTemperatureDevice != null) {
            identifiers.add(BaseIdentifier.parse(defaultTemperatureDevice));
        }

        if (defaultWeatherStationDevice != null) {
        	identifiers.add(BaseIdentifier.parse(defaultWeatherStationDevice));
        }

        // Subclasses may extend the list; the base version appends every light, shutter and
        // thermostat.
        completeListenedIdentifierList(identifiers);

        // One listener covers every identifier and is shared by the component builder and both
        // status bindings below; it replaces the one from the previous rebuild.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);

        //first, unregister
        unregisterStatusListener();
        //then, register the status listener
        registerStatusListener(statusListener, statusService);

        //don't forget to first unregister the notifications worker
        unregisterSecurityNotificationWorker();
        //then register the notifications worker
        SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

        //build the component view builder
        ComponentViewBuilder componentViewBuilder = new ComponentViewBuilder(ctx.getApplicationContext().getResources(),
                commandService, statusService, resourceService, favoriteService, statusListener, null , null, imageWorker, 
                resourceWorker, cameraWorker, resourceIdByNameResolver, getActivity().getSupportFragmentManager(), itemsService, 
                notifWorker, intentHelper, connectionService, settingsService, ctx, automationService, historyService, null,
                serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);

	    // Tiles are prepared before the status bindings so the clock view exists when they first
	    // write to it.
	    prepareItemViews(componentViewBuilder);
    	
    	//Task for get status
	    refreshTemperatureStatus(statusListener);
	    // Temperature and weather state are both bound to the default weather station, not to the
	    // default temperature sensor.
	    refreshWeatherStationStatus(statusListener);
    }

    /**
     * Calls the hooks in a fixed order: clock, lights, shutters, security, thermostats, camera and
     * energy, sequences or automatism, and notifications last.
     */
    private void prepareItemViews(ComponentViewBuilder componentViewBuilder) {
    	/*Clock view*/
        prepareClockItemView();

        // An AsyncTask instance can run only once, so a new task is created on every rebuild.
        LoadEphemerideInfoTask loadEphemerideInfoTask = new LoadEphemerideInfoTask();
        loadEphemerideInfoTask.execute();

        /*Lights*/
        if(hasLights) {
            DashboardGroupModel lightGroupModel = new DashboardGroupModel();
            lightGroupModel.objectName = getString(R.string.group_lights_title_key);
            // The tile gets the group, not the light list; the individual lights reach the status
            // listener only through completeListenedIdentifierList.
            lightGroupModel.dataObject = group;
            prepareLightsItemView(lightGroupModel, componentViewBuilder);
        }

    	/*Shutters*/
        if(hasShutters) {
            DashboardGroupModel shuttersGroupModel = new DashboardGroupModel();
            shuttersGroupModel.objectName = getString(R.string.group_shutters_title_key);
            shuttersGroupModel.dataObject = group;
            prepareShuttersItemView(shuttersGroupModel, componentViewBuilder);
        }

        /*Security*/
        if (globalAlarmDevice != null) {
            DashboardSecurityModel securityModel = new DashboardSecurityModel();
            // Unlike the other tiles, this name is a fixed literal rather than a string resource.
            securityModel.objectName = "Security";
            securityModel.dataObject = globalAlarmDevice;
            prepareSecurityItemView(securityModel, componentViewBuilder);
        }

        /*Thermostats*/
        if(thermostats.size()>0) {
            DashboardThermostatModel thermostatGroupModel = new DashboardThermostatModel();
            thermostatGroupModel.objectName = getString(R.string.group_shutters_title_key);
            thermostatGroupModel.dataObject = group;
            // Same list instance that refresh fills, already stripped of thermostats with encoding
            // NONE.
            thermostatGroupModel.thermostats = thermostats;

            prepareThermostatItemView(thermostatGroupModel, componentViewBuilder);
        }

        // Any camera builder left from the previous rebuild is destroyed before deciding on the
        // new tiles, so a camera does not keep running when its tile is dropped.
        if(cameraAndEnergyComponentViewBuilder!=null){
            cameraAndEnergyComponentViewBuilder.destroyCamera();
            cameraAndEnergyComponentViewBuilder = null;
        }

        // Cameras need at least one entry selected in refresh and the dashboard camera setting
        // switched on.
        boolean showCameras = cameras.size() > 0 && manager.getBusinessService(SettingsService.class).showCamerasOnDashboard();

        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        EnergyService energyService = manager.getBusinessService(EnergyService.class);
        boolean showMultiEnergy = settingsService.showMultienergyOnDashboard() && energyService.isServerEnergySynthesisCompatible();
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        Group defaultGroup = null;
        try {
            // A failed lookup is logged and leaves defaultGroup null, which turns multi-energy off
            // below.
            defaultGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
        } catch (NotConnectedException e) {
            Log.e(TAG, "unable to get the default group on dashboard for energy synthesis");
        }
        boolean hasMeasure = defaultGroup != null && (defaultGroup.hasElectricDevicesWithMeasure() || defaultGroup.hasWaterDevicesWithMeasure() || defaultGroup.hasGasDevicesWithMeasure());
        // Multi-energy needs all of these: the setting on, a compatible server, a default group
        // that has energy, and at least one electric, water or gas measure. With everything true
        // except the measures, hasMeasure is false and only cameras can be shown.
        showMultiEnergy = showMultiEnergy && defaultGroup != null && defaultGroup.hasEnergy() && energyService.isServerEnergySynthesisCompatible() && hasMeasure;

        // Cameras and energy share one tile; the part that is not shown keeps its model field
        // unset.
        if(showCameras || showMultiEnergy) {
            DashboardCameraEnergyModel dashboardCameraEnergyModel = new DashboardCameraEnergyModel();
            if(showCameras){
                DashboardCameraModel dashboardCameraModel = new DashboardCameraModel();
                dashboardCameraModel.objectName = getString(R.string.cameras_key);
                dashboardCameraModel.cameras = cameras;
                dashboardCameraEnergyModel.cameraModel = dashboardCameraModel;
                
            }

            if(showMultiEnergy) {
                dashboardCameraEnergyModel.multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
                // The default group goes with the energy part so the tile knows which group's
                // energy to present.
                dashboardCameraEnergyModel.defaultGroup = defaultGroup;
            }

            prepareCameraEnergyItemView(dashboardCameraEnergyModel, componentViewBuilder);
            
        }

        /*Sequences automatism part*/
        prepareSequencesAutomatismPart(componentViewBuilder);

        //view notifications
        DashboardNotificationsModel notificationModel = new DashboardNotificationsModel();
        notificationModel.notifications = notifications;
        notificationModel.objectName = getString(R.string.notifications_title_key);
        prepareNotificationsItemView(notificationModel, componentViewBuilder);

    }

    /**
     * Builds exactly one of two tiles: the automatism tile when time programs exist, otherwise the
     * sequences tile.
     */
    private void prepareSequencesAutomatismPart(ComponentViewBuilder componentViewBuilder){
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        boolean hasTimePrograms = timeProgramService.hasTimePrograms();

        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

        if(hasTimePrograms){
            DashboardAutomatismModel dashboardAutomatismModel = new DashboardAutomatismModel();
            dashboardAutomatismModel.objectName = getString(R.string.sequences_title_key);
            // Next programs are fetched synchronously on the calling thread.
            dashboardAutomatismModel.automatismModel = timeProgramService.getNextPrograms();
            dashboardAutomatismModel.houseStatuses = houseStatuses;
            dashboardAutomatismModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
            prepareAutomatismItemView(dashboardAutomatismModel, componentViewBuilder);    
        } else {
        
            // Starts empty; occurrences arrive later through nextSequenceOccurenceChanged and
            // updateSequencesModel.
            List<SequenceOccurence> sequenceOccurences = Collections.emptyList();
            
            //view sequences
            DashboardSequenceModel dashboardSequenceModel = new DashboardSequenceModel();
            dashboardSequenceModel.objectName = getString(R.string.sequences_title_key);
            dashboardSequenceModel.sequenceOccurences = sequenceOccurences;
            dashboardSequenceModel.sequences = Collections.emptyList();
            dashboardSequenceModel.houseStatuses = houseStatuses;
            dashboardSequenceModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
            prepareSequencesItemView(dashboardSequenceModel, componentViewBuilder);
        }
    }
    
    /**
     * Fetches ephemeris data off the main thread and posts the view update through the fragment
     * handler from doInBackground itself. When NotConnectedException is thrown, nothing is posted
     * and refreshEphemeridInfo is not called.
     */
    private class LoadEphemerideInfoTask extends AsyncTask<Void, Void, EphemerideInfoData> {
        @Override
        protected EphemerideInfoData doInBackground(Void... params) {
            ServerService serverService = manager.getBusinessService(ServerService.class);
            EphemerideInfoData ephInfoData = null;
            try {
                ephInfoData = serverService.getEphemeridInfoData();

                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final locals, and ephInfoData is reassigned.
                final EphemerideInfoData ephFinalInfo = ephInfoData;
                Runnable refreshEphemeridRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshEphemeridInfo(ephFinalInfo);
                    }
                };

                handler.post(refreshEphemeridRunnable);
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }

            // Returns null when not connected.
            return ephInfoData;
        }
    }

    /**
     * Adds the identifiers of the lights, shutters and thermostats to the listened identifiers.
     *
     * @param identifierList the list to complete
     */
    protected void completeListenedIdentifierList(List<BaseIdentifier> identifierList) {
        //Add lights
        for(DataObject obj : lights) {
            // Each object appears in only one of the three lists, so no identifier is added twice
            // here.
            identifierList.add(BaseIdentifier.parse(obj));
        }
        //Add shutters
        for(DataObject obj : shutters) {
            identifierList.add(BaseIdentifier.parse(obj));
        }
        //Add thermostats
        for(DataObject obj : thermostats) {
            identifierList.add(BaseIdentifier.parse(obj));
        }
    }

    /**
     * Skipped when disconnected; otherwise only the notification list and its view are updated,
     * without a full rebuild.
     */
    public void onNotificationEvent() {
        if(isConnected()) {
            refreshNotificationsData();
            updateNotificationsItemView();
        }
    }

    private void refreshNotificationsData() {
        // Refilled in place so every model already holding this list sees the new notifications.
        notifications.clear();
        notifications.addAll(manager.getBusinessService(NotificationService.class).getNotications());
    }

    /**
     * Updates the visibility of the notifications view and passes the current notifications
     * to the notifications listener, if any.
     */
    protected void updateNotificationsItemView() {
        // Either value may be null; each is checked separately below.
        final View notificationsView = getNotificationsView();
        final NotificationsListener notificationsListener = getNotificationsListener();

        if (notificationsView != null) {
            // At least one notification makes the view visible; an empty list sets it to GONE, so
            // it also takes no layout space.
            if (notifications.size() > 0) {
                notificationsView.setVisibility(View.VISIBLE);

                DashboardNotificationsModel dashboardNotificationsModel = new DashboardNotificationsModel();
                dashboardNotificationsModel.notifications = notifications;
                dashboardNotificationsModel.objectName = getString(R.string.notifications_title_key);

            } else {
                notificationsView.setVisibility(View.GONE);
            }
        }

        // Notify the notifications fragment if exists
        if (notificationsListener != null) {
            // Each call builds a new model, but it wraps the same shared notifications list.
            DashboardNotificationsModel dashboardNotificationsModel = new DashboardNotificationsModel();
            dashboardNotificationsModel.notifications = notifications;
            dashboardNotificationsModel.objectName = getString(R.string.notifications_title_key);
            notificationsListener.refreshNotificationCount(dashboardNotificationsModel);
        }
    }

    /**
     * The model is built on the calling thread and applied on the handler thread. hasTimePrograms
     * and the builder are checked only when the Runnable runs, so a builder cleared in between is
     * skipped.
     */
    public void refreshAutomatism(){
        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        final DashboardAutomatismModel dashboardAutomatismModel = new DashboardAutomatismModel();
        dashboardAutomatismModel.objectName = getString(R.string.sequences_title_key);
        // Only the name and next programs are set here; the model is passed to updateNextPrograms,
        // not to prepareAutomatismItemView.
        dashboardAutomatismModel.automatismModel = timeProgramService.getNextPrograms();

        Runnable updatePrograms = new Runnable() {
            @Override
            public void run() {
                if(automatismComponentViewBuilder!=null && timeProgramService.hasTimePrograms()){
                    automatismComponentViewBuilder.updateNextPrograms(dashboardAutomatismModel);
                }
            }
        };

        handler.post(updatePrograms);
    }

    @Override
    public void nextSequenceOccurenceChanged(final List<SequenceOccurence> sequenceOccurences) {
        try {
            final DashboardSequenceModel dashboardSequenceModel = new DashboardSequenceModel();
            dashboardSequenceModel.objectName = getString(R.string.sequences_title_key);
            dashboardSequenceModel.sequenceOccurences = sequenceOccurences;
            dashboardSequenceModel.sequences = manager.getBusinessService(ItemsService.class).getSequencesForOccurences(dashboardSequenceModel.sequenceOccurences);
            Runnable updateSequnces = new Runnable() {
                @Override
                public void run() {
                    updateSequencesModel(dashboardSequenceModel);
                }
            };

            handler.post(updateSequnces);
        } catch (NotConnectedException e) {
            Log.e(TAG, "Error updating sequence occurences on dashboard", e);
        }
    }

    /**
     * Forwards a pause to the camera builder while one exists; it does nothing after onStop.
     */
    public void onPauseComponent(){
        if(cameraAndEnergyComponentViewBuilder!=null){
            cameraAndEnergyComponentViewBuilder.pauseCamera();
        }
    }

    /**
     * Resumes the camera builder while one exists; it does nothing after onStop or before a camera
     * tile is prepared.
     */
    public void onResumeComponent(){
        if(cameraAndEnergyComponentViewBuilder!=null){
            cameraAndEnergyComponentViewBuilder.resumeCamera();
        }
    }

    /**
     * Return the numbers of notifications (sorted by type)
     *
     * @param dashboardNotificationsModel model
     * @return NotificationCountByType
     */
    protected NotificationCountByType prepareNotificationCountByCategory(DashboardNotificationsModel dashboardNotificationsModel) {
        // Counts SECURITY_NOTIFICATION entries and treats every other type as classic. For
        // example, five notifications with two security ones give security 2 and classic 3; an
        // empty list gives 0 and 0.
        NotificationCountByType notificationCountByType = new NotificationCountByType();

        int currentSecurityNotificationNb = 0;
        for (Notification notif : dashboardNotificationsModel.notifications) {
            if (notif.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
                currentSecurityNotificationNb++;
            }
        }

        notificationCountByType.securityNotificationsCount = currentSecurityNotificationNb;
        notificationCountByType.classicNotificationsCount = dashboardNotificationsModel.notifications.size() - currentSecurityNotificationNb;

        return notificationCountByType;
    }

    /**
     * Plain holder for the two counts; totalCountNotification returns their sum.
     */
    protected static class NotificationCountByType {
        public int classicNotificationsCount = 0;
        public int securityNotificationsCount = 0;

        public int totalCountNotification() {
            return classicNotificationsCount + securityNotificationsCount;
        }
    }

    /**
     * Binds the temperature text of the clock view to the status of the default weather station.
     *
     * @param statusListener the listener to use
     */
    private void refreshTemperatureStatus(final StatusSubsetListenerImpl statusListener) {
    	// The label comes from the TEMPERATURE_UNIT metadata of the weather station; when the key
    	// is absent, it stays null and no unit suffix is appended.
    	String unit = null;
        try {
        	//get the unit
        	if(defaultWeatherStationDevice.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id)){
        		unit = UnitEnum.getByKey(defaultWeatherStationDevice.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
        	}

            StatusService statusService = manager.getBusinessService(StatusService.class);

            final String unitLabel = unit;
            StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>() {

            	@Override
            	protected void handleDefaultStatus(Void viewWrapper) {
            		// With no status yet, the text is three dashes, followed by a space and the
            		// label when one is known.
            		clockView.setTemperatureText("---" + ((unitLabel==null?"":" " + unitLabel)));
            	}

            	@Override
            	protected void handleHolderRecycling(Void viewWrapper) {
            		//not used
            	}

            	@Override
            	protected void handleStatus(Void holder, StatusTemperatureSensor status) {
            		// A null temperature is still passed through formatValue with CELSIUS, and the
            		// metadata label is appended.
            		if(status.temperature==null) {
                		String temp = UnitUtils.formatValue(null, UnitEnum.CELSIUS) + ((unitLabel==null?"":" " + unitLabel));
		                clockView.setTemperatureText(temp);
            		} else {
                		String temp;
            			// A unit in the status takes precedence: formatUnit is used and the
            			// metadata label is not appended.
            			if(status.temperatureUnit!=null) {
                            temp = UnitUtils.formatUnit(status.temperature, status.temperatureUnit);
                        } else {
                            temp = UnitUtils.formatValue(status.temperature, UnitEnum.CELSIUS) + ((unitLabel == null ? "" : " " + unitLabel));
                        }
            			clockView.setTemperatureText(temp);
            		}
            	}
            };
            // Binds the handler to the shared listener under the weather station identifier; with
            // a null device, the metadata access above has already thrown.
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(defaultWeatherStationDevice), null, null);
        } catch(Exception e) {
            // Any failure, including a missing weather station, leaves the clock with empty
            // temperature text.
            clockView.setTemperatureText("");
            
        }
    }
    
    /**
     * Shows a weather state only when it differs from NONE and has an image resource id; otherwise
     * null is passed to the clock view.
     */
    private void refreshWeatherStationStatus(StatusSubsetListenerImpl statusListener) {
        try {
            StatusService statusService = manager.getBusinessService(StatusService.class);

            StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier>() {

                @Override
                protected void handleDefaultStatus(Void viewWrapper) {
                    clockView.setWeatherStationStateEnum(null);
                }

                @Override
                protected void handleHolderRecycling(Void viewWrapper) {
                    //not used
                }

                @Override
                protected void handleStatus(Void holder, StatusWeatherStation status) {
                    if(status.weatherStationState!=WeatherStationStateEnum.NONE && status.weatherStationState.imageResourceId!=null){
                        clockView.setWeatherStationStateEnum(status.weatherStationState);
                    } else {
                        clockView.setWeatherStationStateEnum(null);
                    }
                }
            };

            // Uses the same shared listener and weather station identifier as the temperature
            // binding.
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(defaultWeatherStationDevice), null, null);
        } catch(Exception e) {
            // Any failure, such as a null weather station device, clears the state on the clock
            // view.
            clockView.setWeatherStationStateEnum(null);
        }
    }
}
