/*
 * Holds the collaborators every dashboard helper needs: the tile model, the command and status
 * services, the status listener, the image and resource workers, a name-to-id resolver and the app
 * resources. Subclasses read these protected final fields from their status handlers and button
 * commands; nothing here binds or displays anything by itself.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Abstract class representing an helper.
 * Helper are used to display status on dashboard elements.
 *
 */
public abstract class DashboardHelper {
    /**
     * Typed as the base model; subclasses keep their own typed reference to the same object.
     */
    protected final DashboardModel model;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final DomoveaResourceWorker resourceWorker;
    protected final ResourceIdByNameResolver resourceIdByNameResolver;
    protected final Resources resources;

    /**
     * Stores each argument by reference with no null checks, so a null collaborator only fails
     * when a subclass first uses it.
     */
    public DashboardHelper(final DashboardModel dashboardModel, final CommandService commandService, final StatusService statusService, final StatusSubsetListenerImpl statusListener, final InAppBitmapWorker imageWorker, final DomoveaResourceWorker resourceWorker, final ResourceIdByNameResolver resourceIdByNameResolver, final Resources resources) {
        this.model = dashboardModel;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resourceWorker = resourceWorker;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
        this.resources = resources;
    }
}
