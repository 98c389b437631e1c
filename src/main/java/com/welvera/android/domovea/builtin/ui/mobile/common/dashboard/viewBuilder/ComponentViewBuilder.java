/*
 * Factory for the builders of each dashboard tile kind: lights, shutters, home status, thermostat
 * group, security, notifications, sequences, automatisms and cameras. The shared services,
 * listeners and workers are given once to the constructor. Each create method bundles them with
 * the tile's click action into a fresh ViewBuilderArgs and hands that, together with the tile's
 * model, to the matching builder. For seven of the nine kinds, a shortcut setting is read on every
 * call. When that setting is off, the click action is swapped for a Runnable that does nothing, so
 * tapping the tile leads nowhere.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewBuilder;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.homeStatus.HomeStatusComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.hvac.ThermostatGroupComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.light.LightComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.security.SecurityDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.sequence.SequenceDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.shutter.ShutterComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

import java.util.List;

public class ComponentViewBuilder {

	/**
	 * These fields are set once in the constructor and never reassigned. Every create method reads
	 * the same instances, so all builders made by one factory share these services, listeners and
	 * workers.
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
	private final SettingsService settingsService;
	private final HistoryService historyService;
	private final DoorphoneSIPClientService doorphoneSIPClientService;

	/**
	 * Each dependency is stored as given, with no checks. The parameter order differs from the
	 * ViewBuilderArgs order used below, so adding a dependency means updating both the constructor
	 * and every args call.
	 */
	public ComponentViewBuilder(Resources resources, CommandService commandService,
								StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener,
								InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager,
								ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService, SettingsService settingsService,
								HistoryService historyService, DoorphoneSIPClientService doorphoneSIPClientService) {
		super();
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
		this.settingsService = settingsService;
		this.historyService = historyService;
		this.doorphoneSIPClientService = doorphoneSIPClientService;
	}

	public DashboardComponentViewBuilder createLightComponentViewBuilder(DashboardGroupModel groupConf, Runnable runToDetail) {
		// showDevicesShortcut is read on each call rather than cached. Flipping the setting
		// therefore affects only builders created afterwards; builders already made keep the
		// Runnable they were given.
		if (!settingsService.showDevicesShortcut()) {
			// Only the parameter is replaced, so the caller's Runnable is simply not passed on.
			// neutralRunnable is a field initializer and is set during construction, so it is
			// non-null by the time any create method runs.
			runToDetail = neutralRunnable;
		}
		// All nine methods build ViewBuilderArgs with the same argument list and vary only the
		// click Runnable; the two null slots are the same in every call. A new dependency has to
		// go into each of these calls at the same position.
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		// Each call returns a new builder object, so passing the same model twice yields two
		// separate builders.
		return new LightComponentViewBuilder(groupConf, args);
	}

	/**
	 * Shutters are gated by the same device shortcut setting as lights and the thermostat group.
	 */
	public DashboardComponentViewBuilder createShutterComponentViewBuilder(List<DataObject> shutters, DashboardGroupModel groupConf, Runnable runToDetail) {
		if (!settingsService.showDevicesShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		// The shutters list is handed on as given, alongside the group model.
		return new ShutterComponentViewBuilder(shutters, groupConf, args);
	}

	/**
	 * No shortcut setting gates the home status tile, so the caller's runToDetail is always passed
	 * on unchanged.
	 */
	public DashboardComponentViewBuilder createHomeStatusComponentViewBuilder(DashboardHomeStatusModel componentConf, Runnable runToDetail) {
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new HomeStatusComponentViewBuilder(componentConf, args);
	}

	/**
	 * The thermostat group shares showDevicesShortcut with lights and shutters, so one setting
	 * disables all three shortcuts together.
	 */
	public DashboardComponentViewBuilder createThermostatGroupComponentViewBuilder(DashboardThermostatModel componentConf, Runnable runToDetail) {
		if (!settingsService.showDevicesShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new ThermostatGroupComponentViewBuilder(componentConf, args);
	}

	public DashboardComponentViewBuilder createSecurityComponentViewBuilder(DashboardSecurityModel componentConf, Runnable runToDetail) {
		// Security uses its own setting, showSecurityShortcut, independent of the device one.
		if (!settingsService.showSecurityShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new SecurityDashboardComponentViewBuilder(componentConf, args);
	}

	/**
	 * Like home status, notifications are never gated, and runToDetail passes through unchanged.
	 */
	public DashboardComponentViewBuilder createNotificationComponentViewBuilder(DashboardNotificationsModel componentConf, Runnable runToDetail) {
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new NotificationDashboardComponentViewBuilder(componentConf, args);
	}

	public DashboardComponentViewBuilder createSequenceComponentViewBuilder(DashboardSequenceModel componentConf, Runnable runToDetail) {
		// Sequences and automatisms share showAutomationsShortcut, so one setting turns both
		// shortcuts off together.
		if (!settingsService.showAutomationsShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new SequenceDashboardComponentViewBuilder(componentConf, args);
	}

	/**
	 * reduceInformation is not put into the args; it reaches the automatism builder as a separate
	 * constructor argument, after the args.
	 */
	public DashboardComponentViewBuilder createAutomatismComponentViewBuilder(DashboardAutomatismModel automatismModel, boolean reduceInformation, Runnable runToDetail) {
		if (!settingsService.showAutomationsShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new AutomatismDashBoardComponentViewBuilder(automatismModel, args, reduceInformation);
	}

	public DashboardComponentViewBuilder createCameraComponentViewBuilder(DashboardCameraModel cameraDashboardConf, Runnable runToDetail) {
		// Cameras are gated by their own setting, showCamerasShortcut.
		if (!settingsService.showCamerasShortcut()) {
			runToDetail = neutralRunnable;
		}
		ViewBuilderArgs args = new ViewBuilderArgs(runToDetail, null, commandService, statusService, resourceService, statusListener, resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
				resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
		return new CameraDashboardComponentViewBuilder(cameraDashboardConf, args);
	}

	/**
	 * A shared click action with an empty body, handed out in place of runToDetail whenever a
	 * shortcut setting is off; one instance serves every builder from this factory. It is declared
	 * after the methods, but as a field initializer it runs during construction.
	 */
	private Runnable neutralRunnable = new Runnable() {
		@Override
		public void run() {
			// no click
		}
	};

}
