/*
 * Gives the notifications dashboard card the status hooks the dashboard expects, while leaving
 * those status areas unchanged. The constructor stores the model and the shared services and
 * workers, and the class adds no behaviour of its own. Both status callbacks are empty, so no icon
 * and no description are set for this card. The notification counts themselves are shown by the
 * card's own view builder.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 *        Implémentation du helper pour les notfications (messages).
 * 
 * 
 */
public class DashboardnotificationsHelper implements DashboardStatusHelper {

	// ***************************************************************************************************
	// ATTRIBUTES
	// ***************************************************************************************************

    final protected DashboardNotificationsModel notificationsModel;
    /**
     * Each dependency is assigned exactly once in the constructor and marked final, so it cannot
     * be swapped after construction.
     */
    final protected CommandService commandService;
    final protected StatusService statusService;
    final protected StatusSubsetListenerImpl statusListener;
    final protected InAppBitmapWorker imageWorker;
    final protected Resources resources;
    final protected DomoveaResourceWorker resourceWorker;
    final protected ResourceIdByNameResolver resourceIdByNameResolver;

	// ***************************************************************************************************
	// CONSTRUCTORS
	// ***************************************************************************************************
    public DashboardnotificationsHelper(final DashboardNotificationsModel model,
            final CommandService commandService, final StatusService statusService,
            final StatusSubsetListenerImpl statusListener, final InAppBitmapWorker imageWorker,
            final Resources resources, final DomoveaResourceWorker resourceWorker,
            final ResourceIdByNameResolver resourceIdByNameResolver) {

        // The model parameter is stored under a different field name than its parameter.
        notificationsModel = model;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        this.resourceWorker = resourceWorker;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
    }

    // ***************************************************************************************************
	// OVERRIDE
	// ***************************************************************************************************

	@Override
	public void handleIconStatus(ImageView imageStatus) {
		// No icon
	}

	/**
	 * Left empty on purpose, so the given TextView keeps whatever text and visibility it already
	 * has.
	 */
	@Override
	public void handleDescriptionStatus(TextView textStatus) {
		// No description.
	}

}
