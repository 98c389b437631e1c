/*
 * Fills the dashboard's notification tile from a DashboardNotificationModel, without binding to
 * any status updates. The description is shown in red, and the count is written in parentheses.
 * The image is always the same notification drawable, loaded through the image worker. Each handle
 * method reads the model at call time, so callers must call it again to show new values.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardNotificationHelper implements DashboardHelper {

    protected final DashboardNotificationModel model;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    public DashboardNotificationHelper(DashboardNotificationModel model, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.model = model;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    @Override
    public void handleDescriptionStatus(final DescriptionStatusViewHolder cellPartViewHolder) {
        // Red is applied on every call, even without a description. With a null description, the
        // text view keeps whatever text it already had.
        cellPartViewHolder.textStatus.setTextColor(Color.RED);
        if (model.description != null) {
            cellPartViewHolder.textStatus.setText(model.description);
        }
    }


    public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder) {
        // Loaded directly through the image worker, with no status-dependent choice of drawable.
        imageWorker.loadImage(R.drawable.stateindication_notifications_state_notificationn0, statusPartViewHolder.imageStatus);
    }

    public void handleNotificationNumber(final NotificationViewHolder statusPartViewHolder) {
        // String concatenation turns a count of 3 into "(3)".
        statusPartViewHolder.notificationNumber.setText("(" + model.currentNotificationNb + ")");
    }

    public static class NotificationViewHolder {
        public TextView notificationNumber;
    }

    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }
}
