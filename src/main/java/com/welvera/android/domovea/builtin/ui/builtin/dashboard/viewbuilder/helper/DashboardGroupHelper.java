/*
 * Binds a dashboard group's status to a text view and an image view, leaving the choice of string
 * and drawable to subclasses. Each handle method builds an anonymous StatusHandlerPattern for
 * StatusGroup and binds it to the shared status service and listener, keyed by the identifier
 * parsed from the group model's dataObject. Both received statuses and the default case go through
 * getStatusTextId or getStatusImageId, and a null id hides the view while it keeps its layout
 * space.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Abstract class for simple group handling
 * Sub classes select the text and image resources shown for the group status.
 */
abstract public class DashboardGroupHelper extends DashboardHelper implements DashboardStatusHelper {

    /**
     * The same object as the inherited model, kept with its DashboardGroupModel type so the
     * handlers can read dataObject without a cast.
     */
    protected final DashboardGroupModel groupModel;

    public DashboardGroupHelper(DashboardGroupModel dashboardModel, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(dashboardModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
        groupModel = dashboardModel;
    }


    @Override
    public void handleDescriptionStatus(final TextView textStatus) {
        // The holder type is Void, so there is no per-row view holder: the view comes from the
        // enclosing parameter, and recycling has nothing to release.
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void , BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final Void holder) {

            }


            @Override
            protected void handleStatus(final Void holder, final StatusGroup status) {
                // Example: if a subclass returns a string resource id, the view becomes visible
                // with that text; if it returns null, the view is hidden with INVISIBLE, so the
                // row keeps its size.
                Integer id = getStatusTextId(status);
                if (id != null) {
                    textStatus.setVisibility(View.VISIBLE);
                    textStatus.setText(id);
                } else {
                    textStatus.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Null is passed as the status here, so every getStatusTextId implementation must
                // accept null.
                Integer id = getStatusTextId(null);
                if (id != null) {
                    textStatus.setVisibility(View.VISIBLE);
                    textStatus.setText(id);
                } else {
                    textStatus.setVisibility(View.INVISIBLE);
                }

            }
        };

        // The dataObject is parsed again on each call, and every call creates and binds a new
        // handler for the given view.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(groupModel.dataObject));
    }


    @Override
    public void handleIconStatus(ImageView imageStatus) {
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void , BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final Void holder) {

            }

            @Override
            protected void handleStatus(final Void holder, final StatusGroup status) {
                Integer id = getStatusImageId(status);
                if (id != null) {
                    imageStatus.setVisibility(View.VISIBLE);
                    // The image is loaded through the shared image worker by resource id rather
                    // than by setting the drawable directly.
                    smoothLoadImage(imageWorker, id, imageStatus);
                } else {
                    imageStatus.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // As with the text, a null status reaches getStatusImageId on the default path.
                Integer id = getStatusImageId(null);
                if (id != null) {
                    imageStatus.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, id, imageStatus);
                } else {
                    imageStatus.setVisibility(View.INVISIBLE);
                }

            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(groupModel.dataObject));
    }



    /**
     * Subclasses return a string resource id to show, or null to hide the status text; myStatus
     * may be null on the default path.
     */
    protected abstract Integer getStatusTextId(StatusGroup myStatus);
    /**
     * The status drawable follows the same contract: an id to show it, null to hide it, and
     * myStatus may be null.
     */
    protected abstract Integer getStatusImageId(StatusGroup myStatus);
}
