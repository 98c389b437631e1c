/*
 * Maps each data object to the view builder for its item type. The constructor fetches the
 * business services from the manager once and keeps the UI helpers it is given. Each
 * createModelViewBuilder call packs all of them, with the parent groups and the tap and swipe
 * callbacks, into a new ViewBuilderArgs. It then reads the object's type and picks the builder in
 * one switch. Unknown type ids and types without a case of their own fall back to
 * DummyViewBuilder, so neither path returns null.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.DummyViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.camera.CameraSIPViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command.DeadManCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command.PulseCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command.PushCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.group.GroupViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.GenericThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.MixedCommandThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.TemperatureSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.ThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac.VentilationViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.light.LightViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.light.RGBViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.NewEnergyViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.AudioZoneViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.GenericDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.PriorityViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.output.OutputViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.scene.SceneViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security.AlarmControlViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security.AlarmSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security.AlarmZoneViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.security.GlobalAlarmControlViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.BinarySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.CO2SensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.HumiditySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.LuminositySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.RainSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.WeatherStationViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence.SequenceViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shortcut.ShortcutViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter.ShutterViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter.WeatherComfortViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.List;

/**
 * Creates the view builder of each object type of the built-in screens. The services are taken
 * from the manager once; every builder gets its own ViewBuilderArgs holding them.
 */
public class ViewBuilderFactoryImpl implements ViewBuilderFactory {

    /**
     * All fields are final and set once in the constructor, so every builder made by one factory
     * shares the same service and helper instances.
     */
    private final Resources resources;
    private final CommandService commandService;
    private final StatusService statusService;
    private final ResourceService resourceService;
    private final FavoriteService favoriteService;
    private final ItemsService itemsService;
    private final ConnectionService connectionService;
    private final AutomationService automationService;
    private final SettingsService settingsService;
    private final StatusDoorphoneService statusDoorphoneService;
    private final ServerTimeService serverTimeService;
    private final EnergyService energyService;
    private final StatusSubsetListenerImpl statusListener;
    private final ResourceSubsetListenerImpl resourceListener;
    private final FavoriteSubsetListener favoriteListener;
    private final InAppBitmapWorker imageWorker;
    private final DomoveaResourceWorker resourceWorker;
    private final CameraWorker cameraWorker;
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    private final FragmentManager fragmentManager;
    private final SecurityNotificationsWorker notificationsWorker;
    private final IntentHelper intentHelper;
    private final Context context;
    private final HistoryService historyService;
    private final HistorySubsetListener historyListener;
    private final AsyncTaskCleaner asyncTaskCleaner;
    private final DoorphoneSIPClientService doorphoneSIPClientService;

    public ViewBuilderFactoryImpl(Resources resources, Manager manager, StatusSubsetListenerImpl statusListener,
                                  ResourceSubsetListenerImpl resourceListener, FavoriteSubsetListener favoriteListener,
                                  InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker,
                                  ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager,
                                  SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, Context context,
                                  HistoryService historyService, HistorySubsetListener historyListener,
                                  AsyncTaskCleaner asyncTaskCleaner, DoorphoneSIPClientService doorphoneSIPClientService) {
        super();
        this.resources = resources;
        // Services are looked up only here; a builder created later still gets the instances the
        // manager returned at construction time.
        this.commandService = manager.getBusinessService(CommandService.class);
        this.statusService = manager.getBusinessService(StatusService.class);
        this.resourceService = manager.getBusinessService(ResourceService.class);
        this.favoriteService = manager.getBusinessService(FavoriteService.class);
        this.itemsService = manager.getBusinessService(ItemsService.class);
        this.connectionService = manager.getBusinessService(ConnectionService.class);
        this.automationService = manager.getBusinessService(AutomationService.class);
        this.settingsService = manager.getBusinessService(SettingsService.class);
        this.statusDoorphoneService = manager.getBusinessService(StatusDoorphoneService.class);
        this.serverTimeService = manager.getBusinessService(ServerTimeService.class);
        this.energyService = manager.getBusinessService(EnergyService.class);
        // The listeners, image workers and other UI helpers come from the caller as they are, not
        // from the manager.
        this.statusListener = statusListener;
        this.resourceListener = resourceListener;
        this.favoriteListener = favoriteListener;
        this.imageWorker = imageWorker;
        this.resourceWorker = resourceWorker;
        this.cameraWorker = cameraWorker;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
        this.fragmentManager = fragmentManager;
        this.notificationsWorker = notificationsWorker;
        this.intentHelper = intentHelper;
        this.context = context;
        // The history service is passed in as a parameter, unlike the other services read from the
        // manager above.
        this.historyService = historyService;
        this.historyListener = historyListener;
        this.asyncTaskCleaner = asyncTaskCleaner;
        this.doorphoneSIPClientService = doorphoneSIPClientService;
    }

    @Override
    public ModelViewBuilder createModelViewBuilder(DataObject di, List<Group> parentGroups) {
        // Passes no detail action and no swipe action. Builders then see both as null, which
        // CameraCellView handles by checking runToDetail before running it.
        return createModelViewBuilder(di, parentGroups, null, null);
    }

    /**
     * Builds the args before choosing the builder, so even the fallback DummyViewBuilder gets the
     * full args. di must be non-null, since its objectType is read.
     */
    @Override
    public ModelViewBuilder createModelViewBuilder(DataObject di, List<Group> parentGroups, Runnable runToDetail, SwipeAction runSwipeAction) {
        // A new ViewBuilderArgs is built on every call, but its services and helpers are the
        // shared fields; only runToDetail, runSwipeAction and parentGroups differ between calls.
        // The arguments are positional, so their order must match the ViewBuilderArgs constructor.
        ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, runSwipeAction, commandService, statusService, resourceService,
                favoriteService, statusListener, resourceListener, favoriteListener, resources, imageWorker, resourceWorker,
                cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper,
                connectionService, parentGroups, context, automationService, settingsService, statusDoorphoneService,
                historyService, historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);

        // Turns the object's type id into an item type. The null check below is needed because a
        // switch on a null enum throws NullPointerException.
        ItemTypeEnum type = ItemTypeEnum.getById(di.objectType);
        if (type == null) {
            // An unrecognised type id does not fail: the object gets a placeholder builder with
            // the same args as any other.
            return new DummyViewBuilder(di, args);
        }
        switch (type) {
            case GROUP:
                // Each case casts the object to the class its type implies; an object whose type
                // id disagrees with its class throws ClassCastException here.
                return new GroupViewBuilder((Group) di, args);
            case SEQUENCE:
                return new SequenceViewBuilder((Sequence) di, args);
            case SHORTCUT:
                return new ShortcutViewBuilder((Shortcut) di, args);
            // IP, PTZ and SIP cameras all share one builder, which receives the Camera itself.
            case IP_CAMERA:
            case PTZ_CAMERA:
            case SIP_CAMERA:
                return new CameraSIPViewBuilder((Camera) di, args);
            // Binary, dimmable and relative dimmable lights share LightViewBuilder, while RGB
            // lights get a builder of their own.
            case BINARY_LIGHT:
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
                return new LightViewBuilder((Device) di, args);
            case RGB_LIGHT:
                return new RGBViewBuilder((Device) di, args);
            // All seven shutter and blind variants share ShutterViewBuilder; WEATHER_COMFORT uses
            // a separate builder from the same shutter package.
            case SHUTTER:
            case EXTENDED_SHUTTER:
            case EXTENDED_SHUTTER_BLIND:
            case SHUTTER_BLIND:
            case MIXED_SHUTTER_BLIND:
            case MIXED_SHUTTER:
            case OTHER_SHUTTER:
                return new ShutterViewBuilder((Device) di, args);
            case WEATHER_COMFORT:
                return new WeatherComfortViewBuilder((Device) di, args);
            // Thermostats are split over four builders: plain, heating-cooling (shared with ATC),
            // mixed command and generic.
            case THERMOSTAT:
                return new ThermostatViewBuilder((Device) di, args);
            case HEATING_COOLING_THERMOSTAT:
            case ATC_THERMOSTAT:
                return new HeatingCoolingThermostatViewBuilder((Device) di, args);
            case MIXED_COMMAND_THERMOSTAT:
                return new MixedCommandThermostatViewBuilder((Device) di, args);
            case GENERIC_THERMOSTAT_DEVICE:
                return new GenericThermostatViewBuilder((Device) di, args);
            // Temperature sensors, ECS and global mode selectors and ventilation each have their
            // own builder from the hvac package.
            case TEMPERATURE_SENSOR:
                return new TemperatureSensorViewBuilder((Device) di, args);
            case ECS_MODE_SELECTOR:
                return new ECSModeSelectorViewBuilder((Device) di, args);
            case GLOBAL_MODE_SELECTOR:
                return new GlobalModeSelectorViewBuilder((Device) di, args);
            case VENTILATION:
                return new VentilationViewBuilder((Device) di, args);
            // Audio zone and priority, like the generic device further down, use builders from the
            // other package.
            case AUDIO_ZONE:
                return new AudioZoneViewBuilder((Device) di, args);
            case PRIORITY:
                return new PriorityViewBuilder((Device) di, args);
            // Binary and other outputs share OutputViewBuilder.
            case BINARY_OUTPUT:
            case OTHER_OUTPUT:
                return new OutputViewBuilder((Device) di, args);
            case SCENE:
                return new SceneViewBuilder((Device) di, args);
            // Push, pulse and dead man buttons each get their own command builder.
            case PUSH_BUTTON:
                return new PushCommandViewBuilder((Device) di, args);
            case PULSE_BUTTON:
                return new PulseCommandViewBuilder((Device) di, args);
            case DEAD_MAN_BUTTON:
                return new DeadManCommandViewBuilder((Device) di, args);
            case GENERIC_DEVICE:
                return new GenericDeviceViewBuilder((Device) di, args);
            // The four security types each map to a builder of their own.
            case ALARM_CONTROL:
                return new AlarmControlViewBuilder((Device) di, args);
            case ALARM_ZONE:
                return new AlarmZoneViewBuilder((Device) di, args);
            case ALARM_SENSOR:
                return new AlarmSensorViewBuilder((Device) di, args);
            case GLOBAL_ALARM_CONTROL:
                return new GlobalAlarmControlViewBuilder((Device) di, args);
            case BINARY_SENSOR:
                return new BinarySensorViewBuilder((Device) di, args);
            // CO2, luminosity and rain sensors are built from the uncast DataObject, unlike the
            // other sensors, whose builders need a Device.
            case CO2_SENSOR:
                return new CO2SensorViewBuilder(di, args);
            case HUMIDITY_SENSOR:
                return new HumiditySensorViewBuilder((Device) di, args);
            case LUMINOSITY_SENSOR:
                return new LuminositySensorViewBuilder(di, args);
            case RAIN_SENSOR:
                return new RainSensorViewBuilder(di, args);
            case WIND_SPEED_SENSOR:
                // Wind speed sensors and the weather station are cast to Device, like most other
                // sensors.
                return new WindSpeedSensorViewBuilder((Device) di, args);
            case WEATHER_STATION:
                return new WeatherStationViewBuilder((Device) di, args);
            // Nine energy and meter types, covering electricity, water and gas, all use
            // NewEnergyViewBuilder.
            case ELECTRICAL_ENERGY:
            case ELECTRICAL_POWER:
            case ELECTRIC_METER:
            case PRODUCTION_ELECTRIC_METER:
            case SUB_ELECTRIC_METER:
            case PULSE_ELECTRIC_METER:
            case MIXED_ELECTRIC_METER:
            case WATER_METER:
            case GAS_METER:
                return new NewEnergyViewBuilder((Device) di, args);
            // Item types with no case above get the same DummyViewBuilder as an unknown type id.
            default:
                return new DummyViewBuilder(di, args);
        }
    }
}
