/*
 * Maps a data object to the tablet view builder for its item type. The two-argument overload ends
 * in the four-argument one. That overload packs the optional runnables, the parent groups and the
 * seventeen services and workers held since construction into a new ViewBuilderArgs. It then
 * resolves the object's numeric objectType to an ItemTypeEnum and picks a builder with a switch.
 * An unknown id, or a type with no case, gets an anonymous BasicDataObjectViewBuilder that reports
 * the not-implemented view model type.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm.AlarmControlViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm.AlarmZoneViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.alarm.GlobalAlarmControlViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.camera.CameraViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command.DeadManCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command.PulseCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.command.PushCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.group.GroupViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.ECSModeSelectorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.GenericThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.GlobalModeSelectorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.ThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.lights.LightViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.lights.RGBViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other.AudioZoneViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other.GenericDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other.PriorityViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.output.OutputViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.scene.SceneViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.AlarmSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.BinarySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.CO2SensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.HumiditySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.LuminositySensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.RainSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.TemperatureSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.WeatherStationViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sequence.SequenceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.shutters.ShutterViewBuilder;

import java.util.List;

/**
 * Creates the tablet view builder of each object type; every builder gets its own
 * ViewBuilderArgs holding the services and workers given here. A type without a tablet control
 * gets a plain cell with its name and icon.
 */
public class ViewBuilderFactoryImpl implements ViewBuilderFactory {

	/**
	 * All these fields are set once in the constructor and passed unchanged into every
	 * ViewBuilderArgs. Every builder made by one factory therefore shares the same service,
	 * listener and worker instances.
	 */
	private final Resources resources;
	private final CommandService commandService;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final StatusSubsetListenerImpl statusListener;
	private final ResourceSubsetListenerImpl resourceListener;
	private final InAppBitmapWorker imageWorker;
	private final DomoveaResourceWorker resourceWorker;
	private final CameraWorker cameraWorker;
	private final ResourceIdByNameResolver resourceIdByNameResolver;
	private final FragmentManager fragmentManager;
	private final ItemsService itemsService;
	private final SecurityNotificationsWorker notificationsWorker;
	private final IntentHelper intentHelper;
	private final ConnectionService connectionService;
	private final HistoryService historyService;
	private final DoorphoneSIPClientService doorphoneSIPClientService;

	/**
	 * The constructor only stores its arguments and checks none of them for null.
	 */
	public ViewBuilderFactoryImpl(Resources resources, CommandService commandService, StatusService statusService,
			ResourceService resourceService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener,
			InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker,
			ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService,
			SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService,
			HistoryService historyService, DoorphoneSIPClientService doorphoneSIPClientService) {
		this.resources = resources;
		this.commandService = commandService;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.resourceListener = resourceListener;
		this.imageWorker = imageWorker;
		this.resourceWorker = resourceWorker;
		this.cameraWorker = cameraWorker;
		this.resourceIdByNameResolver = resourceIdByNameResolver;
		this.fragmentManager = fragmentManager;
		this.itemsService = itemsService;
		this.notificationsWorker = notificationsWorker;
		this.intentHelper = intentHelper;
		this.connectionService = connectionService;
		this.historyService = historyService;
		this.doorphoneSIPClientService = doorphoneSIPClientService;
	}

	@Override
	public ModelViewBuilder createModelViewBuilder(DataObject dataObject, List<Group> indirectParents) {
		// The short form passes null as both the detail runnable and the swipe action, so the args
		// it builds carry neither.
		return createModelViewBuilder(dataObject, indirectParents, null, null);
	}

	@Override
	public ModelViewBuilder createModelViewBuilder(DataObject di, List<Group> indirectParents, Runnable runToDetail, SwipeAction runSwipeAction) {
		// A new ViewBuilderArgs is made on every call, so no two builders share an args object.
		// The argument order must follow the ViewBuilderArgs constructor, which takes
		// indirectParents between connectionService and historyService rather than at the end.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, runSwipeAction, commandService, statusService, resourceService,
				statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver,
				fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, indirectParents, historyService,
				doorphoneSIPClientService);

		// getById turns the numeric objectType into an enum constant. An unknown id gives null,
		// and the null check below keeps it out of the switch, because switching on a null enum
		// throws a NullPointerException.
		ItemTypeEnum type = ItemTypeEnum.getById(di.objectType);
		if (type != null) {
			switch (type) {
				case GROUP:
					// The cast is unchecked: an object whose type is GROUP must be a Group
					// instance, or a ClassCastException is thrown. The other casts below likewise
					// require Camera or Device instances.
					return new GroupViewBuilder((Group) di, args);
				case SEQUENCE:
					// Sequences, the three light kinds and generic devices are handed over as
					// plain DataObject, so no cast can fail for them.
					return new SequenceViewBuilder(di, args);
				// All three camera kinds share one builder and require a Camera instance.
				case IP_CAMERA:
				case PTZ_CAMERA:
				case SIP_CAMERA:
					return new CameraViewBuilder((Camera) di, args);
				case BINARY_LIGHT:
				case DIMMABLE_LIGHT:
				case RELATIVE_DIMMABLE_LIGHT:
					return new LightViewBuilder(di, args);
				// RGB lights take a separate builder from the other lights and must be Device
				// instances.
				case RGB_LIGHT:
					return new RGBViewBuilder((Device) di, args);
				// All seven shutter and blind variants share ShutterViewBuilder.
				case SHUTTER:
				case EXTENDED_SHUTTER:
				case EXTENDED_SHUTTER_BLIND:
				case SHUTTER_BLIND:
				case MIXED_SHUTTER_BLIND:
				case MIXED_SHUTTER:
				case OTHER_SHUTTER:
					return new ShutterViewBuilder((Device) di, args);
				// Plain and mixed-command thermostats share one builder. Heating-cooling and ATC
				// thermostats share a second, and the generic thermostat device has a third.
				case THERMOSTAT:
				case MIXED_COMMAND_THERMOSTAT:
					return new ThermostatViewBuilder((Device) di, args);
				case HEATING_COOLING_THERMOSTAT:
				case ATC_THERMOSTAT:
					return new HeatingCoolingThermostatViewBuilder((Device) di, args);
				case GENERIC_THERMOSTAT_DEVICE:
					return new GenericThermostatViewBuilder((Device) di, args);
				case TEMPERATURE_SENSOR:
					return new TemperatureSensorViewBuilder((Device) di, args);
				case ECS_MODE_SELECTOR:
					return new ECSModeSelectorViewBuilder((Device) di, args);
				case GLOBAL_MODE_SELECTOR:
					return new GlobalModeSelectorViewBuilder((Device) di, args);
				case AUDIO_ZONE:
					return new AudioZoneViewBuilder((Device) di, args);
				case PRIORITY:
					return new PriorityViewBuilder((Device) di, args);
				// Binary and other outputs share one builder.
				case BINARY_OUTPUT:
				case OTHER_OUTPUT:
					return new OutputViewBuilder((Device) di, args);
				case SCENE:
					return new SceneViewBuilder((Device) di, args);
				// Each of the three button kinds has its own builder: push, pulse and dead-man.
				case PUSH_BUTTON:
					return new PushCommandViewBuilder((Device) di, args);
				case PULSE_BUTTON:
					return new PulseCommandViewBuilder((Device) di, args);
				case DEAD_MAN_BUTTON:
					return new DeadManCommandViewBuilder((Device) di, args);
				case GENERIC_DEVICE:
					return new GenericDeviceViewBuilder(di, args);
				// Alarm control, alarm zone, alarm sensor and global alarm control each map to a
				// separate builder.
				case ALARM_CONTROL:
					return new AlarmControlViewBuilder((Device) di, args);
				case ALARM_ZONE:
					return new AlarmZoneViewBuilder((Device) di, args);
				case ALARM_SENSOR:
					return new AlarmSensorViewBuilder((Device) di, args);
				case GLOBAL_ALARM_CONTROL:
					return new GlobalAlarmControlViewBuilder((Device) di, args);
				// Each sensor kind and the weather station has its own builder, with no shared
				// case.
				case BINARY_SENSOR:
					return new BinarySensorViewBuilder((Device) di, args);
				case CO2_SENSOR:
					return new CO2SensorViewBuilder((Device) di, args);
				case HUMIDITY_SENSOR:
					return new HumiditySensorViewBuilder((Device) di, args);
				case LUMINOSITY_SENSOR:
					return new LuminositySensorViewBuilder((Device) di, args);
				case RAIN_SENSOR:
					return new RainSensorViewBuilder((Device) di, args);
				case WIND_SPEED_SENSOR:
					return new WindSpeedSensorViewBuilder((Device) di, args);
				case WEATHER_STATION:
					return new WeatherStationViewBuilder((Device) di, args);
				// Any other enum constant leaves the switch and reaches the fallback below.
				default:
					break;
			}
		}
		// The fallback is an anonymous subclass created per call. It keeps
		// BasicDataObjectViewBuilder's behaviour and fixes only the view model type, so this
		// method never returns null for an unhandled type.
		return new BasicDataObjectViewBuilder<DataObject>(di, args) {
			@Override
			public int getViewModelType() {
				// This constant is what marks a builder as the fallback for a type with no
				// dedicated case.
				return DataObjectViewBuilderTypeEnum.NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE;
			}
		};
	}
}
