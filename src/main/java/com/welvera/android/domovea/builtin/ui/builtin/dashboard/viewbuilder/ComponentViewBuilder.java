/*
 * Creates dashboard component view builders on request, with one factory method per component
 * kind, each returning the common DashboardComponentViewBuilder type. The constructor takes 26
 * services, listeners, workers and Android objects and keeps them in fields. Every factory method
 * packs those same references, plus the caller's detail Runnable, into a new ViewBuilderArgs. It
 * then hands the args and the component model to one concrete builder class from the impl
 * packages. Paired methods, such as createLightsComponentViewBuilder and
 * createLittleLightsComponentViewBuilder, build identical args and differ only in which class they
 * instantiate.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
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
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.AutomatismComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.LightsComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.NotificationsComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.SecurityComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.SequencesComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.ShuttersComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.ThermostatsComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.CameraAndEnergySevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.HouseStatusSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.LightsSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.SecuritySevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.SequencesSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.ShuttersSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7.ThermostatsSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.camera.CameraAndEnergyTenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.HomeStatusComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.AsyncTaskCleaner;

import java.util.List;

/**
 * Factory to create instances of component view builder
 * Preset global args to avoid repetition
 *
 */
public class ComponentViewBuilder {

    private Runnable neutralRunnable = new Runnable() {

        @Override
        public void run() {
            // do nothing
        }
    };
    /**
     * The 23 final fields below are set once in the constructor and read by every factory method.
     * Each ViewBuilderArgs receives these same references, so all builders made by one factory
     * share these service, listener and worker instances, and any state kept inside them is seen
     * by every dashboard component.
     */
    private final Resources resources;
    private final CommandService commandService;
    private final StatusService statusService;
    private final ResourceService resourceService;
    private final FavoriteSubsetListener favoriteListener;
    private final InAppBitmapWorker imageWorker;
    private final DomoveaResourceWorker resourceWorker;
    private final CameraWorker cameraWorker;
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    private final FragmentManager fragmentManager;
    private final ItemsService itemsService;
    private final SecurityNotificationsWorker notificationsWorker;
    private final IntentHelper intentHelper;
    /**
     * The three subset listener fields take their values from the constructor parameters
     * statusSubsetListener, resourceSubsetListener and favoriteSubsetListener, so match parameters
     * to fields by the assignments, not by name.
     */
    private final StatusSubsetListenerImpl statusListener;
    private final ResourceSubsetListenerImpl resourceListener;
    private final FavoriteService favoriteService;
    private final SettingsService settingsService;
    private final Context context;
    private final HistoryService historyService;
    private final HistorySubsetListener historyListener;
    private final ServerTimeService serverTimeService;
    private final AutomationService automationService;
    private final DoorphoneSIPClientService doorphoneSIPClientService;

    /**
     * These three fields are not final. Each factory call reads their current values when it
     * builds its ViewBuilderArgs, so a reassignment would reach only builders created after it,
     * while earlier builders keep the old reference.
     */
    private ConnectionService connectionService;
    private EnergyService energyService;
    private AsyncTaskCleaner asyncTaskCleaner;

    /**
     * The parameter order differs from both the field order and the ViewBuilderArgs argument
     * order; for example, favoriteService comes fifth here, right after resourceService. Nothing
     * is null-checked, so a null passed here is stored and later forwarded into every
     * ViewBuilderArgs the factory builds.
     */
    public ComponentViewBuilder(Resources resources, CommandService commandService, StatusService statusService, ResourceService resourceService, FavoriteService favoriteService,
                                StatusSubsetListenerImpl statusSubsetListener, ResourceSubsetListenerImpl resourceSubsetListener, FavoriteSubsetListener favoriteSubsetListener,
                                InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker,
                                ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager,
                                ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper,
                                ConnectionService connectionService, SettingsService settingsService, Context context,
                                AutomationService automationService, HistoryService historyService, HistorySubsetListener historyListener,
                                ServerTimeService serverTimeService, EnergyService energyService, AsyncTaskCleaner asyncTaskCleaner,
                                DoorphoneSIPClientService doorphoneSIPClientService) {
        super();
        this.resources = resources;
        this.commandService = commandService;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusSubsetListener;
        this.resourceListener = resourceSubsetListener;
        this.favoriteListener = favoriteSubsetListener;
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
        this.context = context;
        this.automationService = automationService;
        this.favoriteService = favoriteService;
        this.historyService = historyService;
        this.historyListener = historyListener;
        this.serverTimeService = serverTimeService;
        this.energyService = energyService;
        this.asyncTaskCleaner = asyncTaskCleaner;
        this.doorphoneSIPClientService = doorphoneSIPClientService;
    }

    /**
     * Builds the home status component with HomeStatusComponentViewBuilder from the houseStatus
     * subpackage; createLittleHomeStatusComponentViewBuilder takes the same model type but selects
     * a builder7 class instead.
     */
    public DashboardComponentViewBuilder createHomeStatusComponentViewBuilder(DashboardHomeStatusModel componentModel, Runnable runnableToDetail) {
        // ViewBuilderArgs is filled by position with 29 arguments: runnableToDetail first, null
        // second, then the stored references, with a second null between connectionService and
        // context. Every factory method repeats this exact list with the same two null slots, so a
        // change to the ViewBuilderArgs constructor must be made in all 16 calls.
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        // A new builder is returned on each call, and the factory keeps no reference to it or to
        // its args. Two calls for the same model therefore give two independent builders that
        // still share the services held here.
        return new HomeStatusComponentViewBuilder(componentModel, args);
    }

    /**
     * Wraps a DashboardGroupModel, the same model type that also feeds both shutter factories and
     * createLittleLightsComponentViewBuilder, so the method called, not the model, decides which
     * builder is made.
     */
    public DashboardComponentViewBuilder createLightsComponentViewBuilder(DashboardGroupModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new LightsComponentViewBuilder(componentModel, args);
    }

    /**
     * Unlike the lights factory, the shutter builders also take a list of DataObject items, passed
     * as the builder's first constructor argument ahead of the model. This method does not read or
     * check the list, so an empty or null list reaches ShuttersComponentViewBuilder exactly as the
     * caller gave it.
     */
    public DashboardComponentViewBuilder createShuttersComponentViewBuilder(List<DataObject> dataObjects, DashboardGroupModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new ShuttersComponentViewBuilder(dataObjects, componentModel, args);
    }

    /**
     * Pairs DashboardThermostatModel with ThermostatsComponentViewBuilder;
     * createLittleThermostatComponentViewBuilder accepts the same model and yields
     * ThermostatsSevenComponentViewBuilder.
     */
    public DashboardComponentViewBuilder createThermostatsComponentViewBuilder(DashboardThermostatModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new ThermostatsComponentViewBuilder(componentModel, args);
    }

    /**
     * Notifications and automatism are the two component kinds with a single factory and no
     * builder7 counterpart here. notificationsWorker travels inside the args like every other
     * dependency and is not handed to the builder separately.
     */
    public DashboardComponentViewBuilder createNotificationsComponentViewBuilder(DashboardNotificationsModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new NotificationsComponentViewBuilder(componentModel, args);
    }

    /**
     * Builds AutomatismComponentViewBuilder from a DashboardAutomatismModel; automationService
     * reaches that builder only through the shared args.
     */
    public DashboardComponentViewBuilder createAutomatismComponentViewBuilder(DashboardAutomatismModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new AutomatismComponentViewBuilder(componentModel, args);
    }

    public DashboardComponentViewBuilder createSequencesComponentViewBuilder(DashboardSequenceModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        // The model comes first and the args second, the order used by every builder created in
        // this class; only the two shutter builders take an extra leading list.
        return new SequencesComponentViewBuilder(componentModel,args);
    }

    /**
     * Returns CameraAndEnergyTenComponentViewBuilder from the camera subpackage.
     * createCameraSevenComponentViewBuilder takes the same DashboardCameraEnergyModel and returns
     * the builder7 class, and both camera variants receive cameraWorker, energyService and
     * doorphoneSIPClientService through identical args.
     */
    public DashboardComponentViewBuilder createCameraTenComponentViewBuilder(DashboardCameraEnergyModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new CameraAndEnergyTenComponentViewBuilder(componentModel, args);
    }

    /**
     * Builds SecurityComponentViewBuilder; its builder7 counterpart is made by
     * createLittleSecurityComponentViewBuilder from the same DashboardSecurityModel.
     */
    public DashboardComponentViewBuilder createSecurityComponentViewBuilder(DashboardSecurityModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new SecurityComponentViewBuilder(componentModel, args);
    }

    /**
     * The Little-prefixed methods and the Seven-suffixed ones from here on all return classes from
     * the builder7 package. Apart from the class chosen, they build args exactly as the methods
     * above do.
     */
    public DashboardComponentViewBuilder createLittleLightsComponentViewBuilder(DashboardGroupModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new LightsSevenComponentViewBuilder(componentModel, args);
    }

    /**
     * Like createShuttersComponentViewBuilder, this forwards the DataObject list before the model,
     * here into ShuttersSevenComponentViewBuilder. Both shutter factories need the caller to
     * supply the device list, since this factory holds none.
     */
    public DashboardComponentViewBuilder createLittleShuttersComponentViewBuilder(List<DataObject> dataObjects, DashboardGroupModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService,energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new ShuttersSevenComponentViewBuilder(dataObjects, componentModel, args);
    }

    /**
     * Takes the same inputs as createThermostatsComponentViewBuilder. The caller picks between the
     * two only by which method it calls, because both accept DashboardThermostatModel and return
     * the common DashboardComponentViewBuilder type.
     */
    public DashboardComponentViewBuilder createLittleThermostatComponentViewBuilder(DashboardThermostatModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new ThermostatsSevenComponentViewBuilder(componentModel, args);
    }

    /**
     * The result is typed as DashboardComponentViewBuilder, so a caller cannot tell
     * SecuritySevenComponentViewBuilder from SecurityComponentViewBuilder without a type check or
     * cast.
     */
    public DashboardComponentViewBuilder createLittleSecurityComponentViewBuilder(DashboardSecurityModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new SecuritySevenComponentViewBuilder(componentModel, args);
    }

    /**
     * Returns HouseStatusSevenComponentViewBuilder, whose class name says House where this method
     * says Home; it consumes the same DashboardHomeStatusModel as
     * createHomeStatusComponentViewBuilder.
     */
    public DashboardComponentViewBuilder createLittleHomeStatusComponentViewBuilder(DashboardHomeStatusModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new HouseStatusSevenComponentViewBuilder(componentModel, args);
    }

    /**
     * runnableToDetail is stored in the args unchanged. No method in this factory runs it, so when
     * and whether it fires is left to the builder that receives it.
     */
    public DashboardComponentViewBuilder createCameraSevenComponentViewBuilder(DashboardCameraEnergyModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new CameraAndEnergySevenComponentViewBuilder(componentModel, args);
    }

    /**
     * Last of the builder7 factories. Its args match createSequencesComponentViewBuilder's
     * exactly, so the two sequence builders differ only in the class returned.
     */
    public DashboardComponentViewBuilder createSequencesSevenComponentViewBuilder(DashboardSequenceModel componentModel, Runnable runnableToDetail) {
        ViewBuilderArgs args = new ViewBuilderArgs(runnableToDetail, null, commandService,
                statusService, resourceService, favoriteService, statusListener, resourceListener,
                favoriteListener, resources, imageWorker, resourceWorker, cameraWorker,
                resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                intentHelper, connectionService, null, context, automationService, settingsService, historyService,
                historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        return new SequencesSevenComponentViewBuilder(componentModel, args);
    }

}
