/*
 * Shared base for dashboard helpers that show the status text of one data object.
 * handleDescriptionStatus builds a status handler whose callbacks ask the subclass's getNameId for
 * a string resource. It then binds that handler to the status service and listener, using an
 * identifier parsed from the held data object. A null resource id hides the text view, and any
 * other id shows it with that string. The constructor only stores collaborators, which subclasses
 * reuse for their commands and images.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;
import android.view.View;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class AbstractDashboardHelper implements DashboardHelper {

    protected final DataObject dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    public AbstractDashboardHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    @Override
    public void handleDescriptionStatus(final DescriptionStatusViewHolder textViewHolder) {
        //Create the handler
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                //Nothing to reset
            }

            @Override
            protected void handleStatus(Void holder, StatusGroup status) {
                // A subclass may return null for any status. The view is then made INVISIBLE
                // rather than GONE, so it keeps its space in the layout.
                Integer id = getNameId(status);
                if (id != null) {
                    textViewHolder.textStatus.setVisibility(View.VISIBLE);
                    textViewHolder.textStatus.setText(id);
                } else {
                    textViewHolder.textStatus.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // The default path passes null as the status, so every getNameId implementation
                // must accept a null argument.
                Integer id = getNameId(null);
                if (id != null) {
                    textViewHolder.textStatus.setVisibility(View.VISIBLE);
                    textViewHolder.textStatus.setText(id);
                } else {
                    textViewHolder.textStatus.setVisibility(View.INVISIBLE);
                }
            }
        };
        // A fresh handler is created on each call, and the identifier is parsed from dataObject at
        // that moment.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    }

    /**
     * Returns a string resource id for the given status, or null to hide the text; the status
     * itself is null on the default path.
     */
    abstract protected Integer getNameId(StatusGroup status);
}
