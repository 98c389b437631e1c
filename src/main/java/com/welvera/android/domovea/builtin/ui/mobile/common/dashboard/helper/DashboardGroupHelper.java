/*
 * Adds a status-driven image to group helpers, mirroring the base class's description text.
 * handleImageStatus binds a handler to the group's identifier. On a status, or on the default
 * path, it asks the subclass's getImageId for a drawable id. A non-null id shows the view and
 * loads the drawable through the shared image worker with smoothLoadImage. A null id hides the
 * view. Subclasses supply both getImageId and the inherited getNameId.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class DashboardGroupHelper extends AbstractDashboardHelper {

    public DashboardGroupHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    public void handleImageStatus(final ImageStatusPartViewHolder imageStatusPartViewHolder) {
        //Create the handler
        StatusHandlerPattern<StatusGroup, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                //Nothing to reset
            }

            @Override
            protected void handleStatus(Void holder, StatusGroup status) {
                // Same visibility rule as the text: a null id hides the image but keeps its layout
                // space.
                Integer id = getImageId(status);
                if (id != null) {
                    imageStatusPartViewHolder.imageStatus.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, id, imageStatusPartViewHolder.imageStatus);
                } else {
                    imageStatusPartViewHolder.imageStatus.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Null is passed as the status here, so getImageId must handle a missing status.
                Integer id = getImageId(null);
                if (id != null) {
                    imageStatusPartViewHolder.imageStatus.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, id, imageStatusPartViewHolder.imageStatus);
                } else {
                    imageStatusPartViewHolder.imageStatus.setVisibility(View.INVISIBLE);
                }
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));
    }

    /**
     * Returns a drawable resource id for a status, or null to hide the image. It receives null on
     * the default path.
     */
    abstract protected Integer getImageId(StatusGroup status);

    /**
     * The caller fills imageStatus before calling handleImageStatus; the handler writes only to
     * that view.
     */
    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }
}
