/*
 * Shared base for dashboard component builders. The constructor keeps the model and copies every
 * service, worker and callback out of ViewBuilderArgs into final fields, which subclasses then
 * read instead of carrying the arguments around. The public entry point,
 * prepareDashboardComponentView, first binds the item's touch action to the detail runnable. It
 * then passes the item's component stub to the subclass's prepareComponentView, which inflates and
 * returns the actual content. Subclasses decide only what goes into the stub; where the content
 * sits and what a touch on the item does are fixed here.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Base view builder common to all dashboard
 *
 * @param <T> : model type
 */
public abstract class StandardDashboardComponentViewBuilder<T> implements DashboardComponentViewBuilder {
    final static String TAG = StandardDashboardComponentViewBuilder.class.getSimpleName();

    /**
     * Typed as the base DashboardModel. Subclasses that need a narrower model type, such as the
     * group and automatism builders, keep their own separately typed reference next to this one.
     */
    protected final DashboardModel model;
    protected final CommandService commandService;
    protected final ItemsService itemsService;
    protected final StatusService statusService;
    protected final ResourceService resourceService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final Runnable runToDetail;
    /**
     * Copied from the arguments but not attached to any view in this class; only runToDetail is
     * wired up by the entry point below.
     */
    protected final SwipeAction runSwipeAction;
    protected final Resources resources;
    protected final InAppBitmapWorker imageWorker;
    protected final DomoveaResourceWorker resourceWorker;
    protected final CameraWorker cameraWorker;
    protected final ResourceIdByNameResolver resourceIdByNameResolver;
    protected final FragmentManager fragmentManager;
    protected final SecurityNotificationsWorker notificationsWorker;
    protected final IntentHelper intentHelper;
    protected final ConnectionService connectionService;
    protected final DoorphoneSIPClientService doorphoneSIPClientService;

    /**
     * Every field receives the reference that args holds at construction time. Reassigning a field
     * of args afterwards does not affect a builder that already exists.
     */
    protected StandardDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs args) {
        this.model = model;

        this.runToDetail = args.runToDetail;
        this.runSwipeAction = args.runSwipeAction;
        this.commandService = args.commandService;
        this.itemsService = args.itemsService;
        this.statusService = args.statusService;
        this.resourceService = args.resourceService;
        this.statusListener = args.statusListener;
        this.resources = args.resources;
        this.imageWorker = args.imageWorker;
        this.resourceWorker = args.resourceWorker;
        this.cameraWorker = args.cameraWorker;
        this.resourceIdByNameResolver = args.resourceIdByNameResolver;
        this.fragmentManager = args.fragmentManager;
        this.notificationsWorker = args.notificationsWorker;
        this.intentHelper = args.intentHelper;
        this.connectionService = args.connectionService;
        this.doorphoneSIPClientService = args.doorphoneSIPClientService;
    }

    @Override
    public View prepareDashboardComponentView(LayoutInflater layoutInflater, DashboardItemView dashboardItemView) {

        // Touching anywhere on the item runs runToDetail, whatever content the subclass later
        // inflates into the component stub.
        dashboardItemView.setActionOntouch(runToDetail);

        // A ViewStub can be inflated only once, because inflating replaces it in its parent. This
        // method is therefore expected to run once per DashboardItemView.
        return prepareComponentView(layoutInflater, dashboardItemView.getComponentpartViewStub());
    }

    /**
     * Prepare view for an instance of {@link DashboardModel}
     * @param layoutInflater : {@link LayoutInflater}
     * @param convertView : {@link ViewStub}
     * @return view
     */
    protected abstract View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView);


}
