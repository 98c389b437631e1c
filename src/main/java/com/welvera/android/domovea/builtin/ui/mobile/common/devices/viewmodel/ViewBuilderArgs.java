/*
 * Bundles the services, listeners, image workers, Android resources, fragment manager, parent
 * groups and the navigation and swipe callbacks that view builders need into one object, so they
 * travel as a single argument. Every field is public and mutable. The constructor only copies each
 * argument into its field, so anything passed as null stays null.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.bo.Group;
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

import java.util.List;

public class ViewBuilderArgs {

    public Runnable runToDetail;
    /**
     * Per-item swipe action, paired with runToDetail; ViewBuilderFactory takes arguments of the
     * same types and names.
     */
    public SwipeAction runSwipeAction;
    public CommandService commandService;
    public StatusService statusService;
    public ResourceService resourceService;
    /**
     * Status and resource subset listeners; AlarmControlViewBuilderHelper shows a status listener
     * being passed with the status service when a status handler is bound.
     */
    public StatusSubsetListenerImpl statusListener;
    public ResourceSubsetListenerImpl resourceListener;
    /**
     * Android resources, used by the helpers to look up strings by id.
     */
    public Resources resources;
    public InAppBitmapWorker imageWorker;
    public DomoveaResourceWorker resourceWorker;
    public CameraWorker cameraWorker;
    public ResourceIdByNameResolver resourceIdByNameResolver;
    public FragmentManager fragmentManager;
    public ItemsService itemsService;
    public SecurityNotificationsWorker notificationsWorker;
    public IntentHelper intentHelper;
    public ConnectionService connectionService;
    public HistoryService historyService;
    /**
     * Parent groups; the list reference is kept rather than copied, so later changes to the
     * caller's list show up here.
     */
    public List<Group> directParents;
    public DoorphoneSIPClientService doorphoneSIPClientService;

    /**
     * Callers must follow this parameter order, which puts directParents before historyService,
     * the reverse of the field order; every parameter has a distinct declared type.
     */
    public ViewBuilderArgs(Runnable runToDetail,
            SwipeAction runSwipeAction, CommandService commandService,
            StatusService statusService, ResourceService resourceService,
            StatusSubsetListenerImpl statusListener,
            ResourceSubsetListenerImpl resourceListener, Resources resources,
            InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker,
            CameraWorker cameraWorker,
            ResourceIdByNameResolver resourceIdByNameResolver,
            FragmentManager fragmentManager, ItemsService itemsService,
            SecurityNotificationsWorker notificationsWorker,
            IntentHelper intentHelper, ConnectionService connectionService,
            List<Group> directParents, HistoryService historyService,
            DoorphoneSIPClientService doorphoneSIPClientService) {
	        this.runToDetail = runToDetail;
	        this.runSwipeAction = runSwipeAction;
	        this.commandService = commandService;
	        this.statusService = statusService;
	        this.resourceService = resourceService;
	        this.statusListener = statusListener;
	        this.resourceListener = resourceListener;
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
	        this.historyService = historyService;
	        this.directParents = directParents;
	        this.doorphoneSIPClientService = doorphoneSIPClientService;
    }

}
