/*
 * Base builder that copies each field of ViewBuilderArgs into a protected final field of the same
 * name, so subclasses use the services, listeners and workers directly. All setup happens in the
 * constructor, and there are no setters. Because the superclass constructor runs before any
 * subclass field initialiser or constructor body, these fields are already assigned when
 * subclasses such as ResourceDataObjectViewBuilder build their helpers. No argument is checked, so
 * a null args throws NullPointerException at its first read.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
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

import java.util.List;

/**
 * Base {@link ModelViewBuilder} that stores the values of its
 * {@link ViewBuilderArgs}.
 *
 * @param <T>
 *            type of manipulated model objects.
 */
public abstract class StandardModelViewBuilder<T> implements ModelViewBuilder {

    /**
     * Static and bound to this class, so it is the same value in every subclass rather than the
     * subclass's own simple name.
     */
    static final String TAG = StandardModelViewBuilder.class.getSimpleName();

    /**
     * Model object shown by this builder.
     */
    protected final T dataObject;

    /**
     * {@link Runnable} to switch to detail part.
     */
    protected final Runnable runToDetail;

    /**
     * Swipe action to use in views.
     */
    protected final SwipeAction runSwipeAction;

    /**
     * For users of this class to send commands.
     */
    protected final CommandService commandService;

    /**
     * {@link ItemsService} instance.
     */
    protected final ItemsService itemsService;

    /**
     * Status service.
     */
    protected final StatusService statusService;

    /**
     * Resource service.
     */
    protected final ResourceService resourceService;

    /**
     * Favorite manager.
     *
     * @see FavoriteSubsetListener
     */
    protected final FavoriteService favoriteService;

    /**
     * Status listener.
     */
    protected final StatusSubsetListenerImpl statusListener;

    /**
     * Resource listener.
     */
    protected final ResourceSubsetListenerImpl resourceListener;

    /**
     * Favorite listener.
     */
    protected final FavoriteSubsetListener favoriteListener;

    /**
     * @see Resources
     */
    protected final Resources resources;


    /**
     * Async image loader.
     */
    protected final InAppBitmapWorker imageWorker;

    /**
     * Async resources image loader.
     */
    protected final DomoveaResourceWorker resourceWorker;

    /**
     * Camera provider.
     */
    protected final CameraWorker cameraWorker;

    /**
     * Dynamic resource id provider.
     */
    protected final ResourceIdByNameResolver resourceIdByNameResolver;

    /**
     * Fragment manager.
     */
    protected final FragmentManager fragmentManager;

    /**
     * Notifications handler.
     */
    protected final SecurityNotificationsWorker notificationsWorker;

    /**
     * Intent creators.
     */
    protected final IntentHelper intentHelper;

    /**
     * Connection info.
     */
    protected final ConnectionService connectionService;

    /**
     * {@link List} of direct {@link Group} parents.
     */
    protected final List<Group> directParents;

    /**
     * {@link Context}.
     */
    protected final Context context;

    /**
     * Automation service
     */
    protected final AutomationService automationService;

    /**
     * {@link SettingsService}
     */
    protected final SettingsService settingsService;

    /**
     * History service.
     */
    protected final HistoryService historyService;

    /**
     * History listener.
     *
     * @see HistorySubsetListener
     */
    protected final HistorySubsetListener historyListener;

    /**
     * Time service
     */
    protected final ServerTimeService serverTimeService;

    /**
     * Build default dataObject model view builder and stock parameters.
     *
     * @param dataObject
     * @param args
     */
    public StandardModelViewBuilder(final T dataObject, final ViewBuilderArgs args) {
        // Kept as the generic type T; NewEnergyDataObjectViewBuilder casts it to Device wherever
        // it needs device data.
        this.dataObject = dataObject;
        // Stored without being run; subclasses decide when to switch to the detail part.
        this.runToDetail = args.runToDetail;
        this.runSwipeAction = args.runSwipeAction;
        this.commandService = args.commandService;
        this.itemsService = args.itemsService;
        // statusService and statusListener are passed together when a status handler is bound to a
        // view.
        this.statusService = args.statusService;
        this.resourceService = args.resourceService;
        this.favoriteService = args.favoriteService;
        this.statusListener = args.statusListener;
        this.resourceListener = args.resourceListener;
        this.favoriteListener = args.favoriteListener;
        this.resources = args.resources;
        // imageWorker, resourceWorker and resourceIdByNameResolver are combined into IconUtils by
        // ResourceDataObjectViewBuilder, which depends on their being assigned here first.
        this.imageWorker = args.imageWorker;
        this.resourceWorker = args.resourceWorker;
        this.cameraWorker = args.cameraWorker;
        this.resourceIdByNameResolver = args.resourceIdByNameResolver;
        // Handed to the energy settings view on each of its refreshes.
        this.fragmentManager = args.fragmentManager;
        this.notificationsWorker = args.notificationsWorker;
        this.intentHelper = args.intentHelper;
        this.connectionService = args.connectionService;
        // Read by ResourceDataObjectViewBuilder to build and cache the object's description.
        this.directParents = args.directParents;
        this.context = args.context;
        this.automationService = args.automationService;
        // isDeviceConfigAllowed decides whether the settings button and the chart's settings entry
        // are enabled.
        this.settingsService = args.settingsService;
        // Source of the tariff list that the energy chart loads.
        this.historyService = args.historyService;
        this.historyListener = args.historyListener;
        // Passed to the energy chart along with the tariffs and the measure type.
        this.serverTimeService = args.serverTimeService;
    }
}
