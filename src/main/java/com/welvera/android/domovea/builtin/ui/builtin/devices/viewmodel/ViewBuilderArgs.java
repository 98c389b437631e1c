/*
 * Carries every callback, service, listener and helper a view builder may need as one object with
 * public fields, so builders read what they use without long parameter lists. The first
 * constructor fills every field except statusDoorphoneService, which stays null. The second takes
 * that service as well, delegates to the first and then sets it, so code that reads the doorphone
 * status service needs an instance built through the second constructor.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.Group;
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
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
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

public class ViewBuilderArgs {

    /**
     * Per the factory interface, this runs when the user taps the model; it may be null when the
     * factory overload without callbacks is used.
     */
    public Runnable runToDetail;
    /**
     * Per the factory interface, this is called when the model is swiped.
     */
    public SwipeAction runSwipeAction;

    //common services
    public CommandService commandService;
    /**
     * The services here and the subset listeners below are stored as given; builders share the
     * same instances rather than copies.
     */
    public StatusService statusService;
    public ResourceService resourceService;
    public FavoriteService favoriteService;
    /**
     * Each listener is kept next to the service of the same kind, and builders reach both through
     * this object.
     */
    public StatusSubsetListenerImpl statusListener;
    public ResourceSubsetListenerImpl resourceListener;
    public FavoriteSubsetListener favoriteListener;

    //specific tools
    public SecurityNotificationsWorker notificationsWorker;

    //generic tools
    public IntentHelper intentHelper;

    //arguments specific to some items
    public ConnectionService connectionService;
    /**
     * Per the factory interface, the filtered groups that contain the device. The list reference
     * is stored as is, so later changes by the caller show through here.
     */
    public List<Group> directParents;

    //other services and tools
    public Context context;
    /**
     * Resources and Context are passed separately; the constructors never derive one from the
     * other, so callers must supply both.
     */
    public Resources resources;
    /**
     * The image workers are set only through the constructors; nothing here creates them, so a
     * null passed in stays null.
     */
    public InAppBitmapWorker imageWorker;
    public DomoveaResourceWorker resourceWorker;
    public CameraWorker cameraWorker;
    public ResourceIdByNameResolver resourceIdByNameResolver;
    /**
     * Kept for builders that need to show fragments or dialogs from the cell or detail view.
     */
    public FragmentManager fragmentManager;
    public ItemsService itemsService;
    public AutomationService automationService;
    public SettingsService settingsService;
    public HistoryService historyService;
    public HistorySubsetListener historyListener;
    public ServerTimeService serverTimeService;
    public EnergyService energyService;
    /**
     * Stored with the other tools so that builders use the cleaner the caller supplies.
     */
    public AsyncTaskCleaner asyncTaskCleaner;

    //doorphone service
    public StatusDoorphoneService statusDoorphoneService;
    /**
     * Set by both constructors, unlike statusDoorphoneService, which only the second one fills.
     */
    public DoorphoneSIPClientService doorphoneSIPClientService;


    /**
     * Assigns each parameter to the field of the same name. The parameter order differs from the
     * field declaration order, so callers must follow this signature, not the field list.
     */
    public ViewBuilderArgs(Runnable runToDetail, SwipeAction runSwipeAction, CommandService commandService, StatusService statusService, ResourceService resourceService, FavoriteService favoriteService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener, FavoriteSubsetListener favoriteListener, Resources resources, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService, List<Group> directParents, Context context, AutomationService automationService, SettingsService settingsService, HistoryService historyService, HistorySubsetListener historyListener, ServerTimeService serverTimeService, EnergyService energyService, AsyncTaskCleaner asyncTaskCleaner, DoorphoneSIPClientService doorphoneSIPClientService) {
        super();
        this.runToDetail = runToDetail;
        this.runSwipeAction = runSwipeAction;
        this.commandService = commandService;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.favoriteService = favoriteService;
        this.statusListener = statusListener;
        this.resourceListener = resourceListener;
        // Assignments are not in declaration order, but each one is independent, so their order
        // does not matter.
        this.resources = resources;
        this.imageWorker = imageWorker;
        this.resourceWorker = resourceWorker;
        this.cameraWorker = cameraWorker;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
        this.fragmentManager = fragmentManager;
        this.itemsService = itemsService;
        this.notificationsWorker = notificationsWorker;
        this.intentHelper = intentHelper;
        this.connectionService = connectionService;
        this.directParents = directParents;
        this.context = context;
        this.automationService = automationService;
        this.favoriteListener = favoriteListener;
        this.settingsService = settingsService;
        this.historyService = historyService;
        this.historyListener = historyListener;
        this.serverTimeService = serverTimeService;
        this.energyService = energyService;
        this.asyncTaskCleaner = asyncTaskCleaner;

        // statusDoorphoneService is deliberately not assigned here; it stays null unless the
        // second constructor sets it afterwards.
        this.doorphoneSIPClientService = doorphoneSIPClientService;
    }

    /**
     * The same parameters as the first constructor, with statusDoorphoneService inserted between
     * settingsService and historyService.
     */
    public ViewBuilderArgs(Runnable runToDetail, SwipeAction runSwipeAction, CommandService commandService, StatusService statusService, ResourceService resourceService, FavoriteService favoriteService, StatusSubsetListenerImpl statusListener, ResourceSubsetListenerImpl resourceListener, FavoriteSubsetListener favoriteListener, Resources resources, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, CameraWorker cameraWorker, ResourceIdByNameResolver resourceIdByNameResolver, FragmentManager fragmentManager, ItemsService itemsService, SecurityNotificationsWorker notificationsWorker, IntentHelper intentHelper, ConnectionService connectionService, List<Group> directParents, Context context, AutomationService automationService, SettingsService settingsService, StatusDoorphoneService statusDoorphoneService, HistoryService historyService, HistorySubsetListener historyListener, ServerTimeService serverTimeService, EnergyService energyService, AsyncTaskCleaner asyncTaskCleaner, DoorphoneSIPClientService doorphoneSIPClientService) {
        // Delegates to the first constructor so the shared assignments live in one place; every
        // argument is forwarded in that constructor's order.
        this(runToDetail, runSwipeAction, commandService, statusService, resourceService, favoriteService, statusListener, resourceListener, favoriteListener, resources, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver, fragmentManager, itemsService, notificationsWorker, intentHelper, connectionService, directParents, context, automationService, settingsService, historyService, historyListener, serverTimeService, energyService, asyncTaskCleaner, doorphoneSIPClientService);
        // The only field the delegated constructor does not set, so it is assigned here after the
        // delegation returns.
        this.statusDoorphoneService = statusDoorphoneService;
    }

}
