/*
 * Builds the view builder for each dashboard cell kind: notification, home status, temperature,
 * light group, shutter group, thermostat group and security. The constructor takes the shared
 * services, listeners, image workers and UI helpers once; each create method then packs them into
 * a new ViewBuilderArgs and wraps it with the cell's model in the matching builder. Every create
 * method passes null as the second and eighteenth ViewBuilderArgs arguments. The first argument is
 * the caller's run-to-detail Runnable, except for temperature, which gets null. Each call returns
 * a new builder, so nothing is shared between cells except the collaborators stored here.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

import java.util.List;

/**
 * Factory responsible to create model's viewbuilders
 */
public class CellViewBuilderFactory {

    /**
     * Android Resources forwarded to every builder as the eighth ViewBuilderArgs argument; this
     * factory never reads strings or drawables from it itself.
     */
    private final Resources resources;
    /**
     * Command service forwarded to every builder; cell builders hand it to their group helpers so
     * cell buttons can send commands.
     */
    private final CommandService commandService;
    /**
     * Status service forwarded to every builder; helpers read device state from it to pick status
     * images and descriptions.
     */
    private final StatusService statusService;
    /**
     * Resource service forwarded unchanged to every builder; light cells, for example, pass it on
     * to their button builders.
     */
    private final ResourceService resourceService;
    /**
     * Status subset listener shared by every builder this factory creates, so all cells register
     * with one listener instance.
     */
    private final StatusSubsetListenerImpl statusListener;
    /**
     * Resource subset listener, likewise one instance shared by every builder created here.
     */
    private final ResourceSubsetListenerImpl resourceListener;
    /**
     * In-app bitmap worker used by the base cell builder to load each cell's icon into its
     * ImageView.
     */
    private final InAppBitmapWorker imageWorker;
    /**
     * Resource image worker forwarded to every builder; the home status helper receives it for its
     * images.
     */
    private final DomoveaResourceWorker resourceWorker;
    /**
     * Camera image worker forwarded to every builder, even cell kinds that show no camera image.
     */
    private final CameraWorker cameraWorker;
    /**
     * Resolver that looks up resource ids by name, forwarded to every builder and used by the home
     * status helper.
     */
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    /**
     * Support-library FragmentManager forwarded so builders can show fragments from a cell.
     */
    private final FragmentManager fragmentManager;
    /**
     * Items service forwarded unchanged to every builder as the fourteenth argument.
     */
    private final ItemsService itemsService;
    /**
     * Security notifications worker forwarded to every builder, not only to the security cell's.
     */
    private final SecurityNotificationsWorker notificationsWorker;
    /**
     * Intent helper forwarded so builders can start other activities from a cell.
     */
    private final IntentHelper intentHelper;
    /**
     * History service forwarded to every builder as the nineteenth ViewBuilderArgs argument, right
     * after the null eighteenth.
     */
    private final HistoryService historyService;
    /**
     * Connection service forwarded to every builder as the seventeenth argument; it is set only in
     * the constructor.
     */
    private ConnectionService connectionService;
    /**
     * Door phone SIP client service forwarded to every builder as the last ViewBuilderArgs
     * argument.
     */
    private final DoorphoneSIPClientService doorphoneSIPClientService;


    /**
     * Stores all seventeen collaborators without checks; a null one is kept and only shows up when
     * a built cell uses it. Parameter order matches the order of the same values in each
     * ViewBuilderArgs call.
     */
    public CellViewBuilderFactory(Resources resources, CommandService commandService,
                                  StatusService statusService, ResourceService resourceService,
                                  StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener, InAppBitmapWorker imageWorker,
                                  DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver
            , FragmentManager fragmentManager, ItemsService itemsService
            , SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper
            , ConnectionService connectionService, HistoryService historyService
            , DoorphoneSIPClientService doorphoneSIPClientService) {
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
        this.historyService = historyService;
        this.doorphoneSIPClientService = doorphoneSIPClientService;

    }


    /**
     * Create the related cell view builder for notification
     */
    public ModelViewBuilder createNotificationCellViewBuilder(DashboardNotificationModel dashboardNotificationsModel, Runnable runToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              runToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, 
                                                              doorphoneSIPClientService);
        // Create the right viewbuilder
        return new NotificationCellViewBuilder(dashboardNotificationsModel, viewBuilderArgs);
    }


    /**
     * Create the related cell view builder for homestatus
     */
    public ModelViewBuilder createHomeStatusCellViewBuilder(DashboardHomeStatusModel dashboardHomeStatusModel, Runnable runToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              runToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null, historyService
                                                              , doorphoneSIPClientService);
        // Create the right viewbuilder
        return new HomeStatusCellViewBuilder(dashboardHomeStatusModel, viewBuilderArgs);
    }


    /**
     * Create the related cell view builder for temperature
     */
    public ModelViewBuilder createTemperatureCellViewBuilder(DashboardTemperatureModel dashboardTemperatureModel) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              null, null, commandService, statusService, resourceService, statusListener,
                                                              resourceListener, resources, imageWorker, resourceWorker, cameraWorker,
                                                              resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker,
                                                              intentHelper, connectionService, null, historyService, doorphoneSIPClientService);
        // Create the right viewbuilder
        return new TermperatureCellViewBuilder(dashboardTemperatureModel, viewBuilderArgs);
    }


    /**
     * Create the related cell view builder for light
     */
    public ModelViewBuilder createLightViewBuilder(DashboardGroupModel dashboardLightModel, Runnable runToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              runToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, 
                                                              doorphoneSIPClientService);
        // Create the right
        // viewbuilder
        return new LightGroupCellViewBuilder(dashboardLightModel, viewBuilderArgs);
    }


    /**
     * Unlike the other group cells, the shutter builder also gets the shutter DataObject list as
     * its own constructor argument, beside the model and args. Callers must pass the list that
     * belongs to pShutterGroupModel, since the factory does not relate them.
     */
    public ModelViewBuilder createShutterViewBuilder(List<DataObject> pShutterGroupDatas, DashboardGroupModel pShutterGroupModel,
                                                     Runnable pRunToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              pRunToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null,
                                                              historyService, doorphoneSIPClientService);
        // Create the right viewbuilder
        return new ShutterGroupCellViewBuilder(pShutterGroupModel, viewBuilderArgs,
                                               pShutterGroupDatas);
    }


    /**
     * The thermostat cell gets only its model and args; which thermostats it shows comes from
     * DashboardThermostatModel.
     */
    public ModelViewBuilder createThermostatViewBuilder(DashboardThermostatModel dashboardThermostatModel, Runnable runToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              runToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, 
                                                              doorphoneSIPClientService);
        // Create the right viewbuilder
        return new ThermostatGroupCellViewBuilder(dashboardThermostatModel, viewBuilderArgs);
    }


    /**
     * The security cell gets the model and the caller's Runnable; the shared notifications worker
     * reaches it only through ViewBuilderArgs.
     */
    public ModelViewBuilder createSecurityViewBuilder(DashboardSecurityModel model,
                                                      Runnable pRunToDetail) {
        // Prepare arguments
        ViewBuilderArgs viewBuilderArgs = new ViewBuilderArgs(
                                                              pRunToDetail, null, commandService, statusService,
                                                              resourceService, statusListener, resourceListener, resources, imageWorker,
                                                              resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager,
                                                              itemsService, notificationsWorker, intentHelper, connectionService, null, historyService, 
                                                              doorphoneSIPClientService);
        // Create the right viewbuilder
        return new SecurityGroupCellViewBuilder(model, viewBuilderArgs);
    }

}
