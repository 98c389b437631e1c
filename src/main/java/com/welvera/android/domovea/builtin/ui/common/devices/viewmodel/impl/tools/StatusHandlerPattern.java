/*
 * Template for showing a device status in a holder. bind resets the holder, shows the cached
 * status or a default, then registers a StatusChangedBinder so later updates reach handleStatus
 * unless the view has been recycled for another identifier. bind sets needSmoothOptim for the
 * initial render according to whether a recycling view was given, then clears it. smoothLoadImage
 * reads that flag to choose between loading through InAppBitmapWorker and a direct
 * setImageResource.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public abstract class StatusHandlerPattern<StatusType extends AbstractPropertyObject, HolderType, IdentifierType> {
    protected boolean needSmoothOptim = true;

    protected abstract void handleHolderRecycling(HolderType holder);

    protected abstract void handleDefaultStatus(HolderType holder);

    protected abstract void handleStatus(HolderType holder, StatusType status);

    public void bind(SubsetListenerManager service, AbstractStatusSubsetListener statusListener, IdentifierType baseIdentifier) {
        // No view or holder is passed, so updates are never filtered for recycling and the handle
        // methods receive a null holder.
        bind(service, statusListener, baseIdentifier, null, null);
    }

    public void bind(SubsetListenerManager service, StatusSubsetListener statusListener, IdentifierType baseIdentifier, View viewToCheckRecycling, HolderType holder) {
        needSmoothOptim = viewToCheckRecycling != null;
        handleHolderRecycling(holder);
        @SuppressWarnings("unchecked")
        StatusType cachedStatus = (StatusType) service.getSyncDeviceStatus(baseIdentifier);
        if (cachedStatus != null) {
            handleStatus(holder, cachedStatus);
        } else {
            handleDefaultStatus(holder);
        }

        // The flag is cleared before registering, so images set by later live updates load
        // directly.
        needSmoothOptim = false;

        StatusChangedBinder<IdentifierType, ?> statusChangedBinder = new StatusChangedBinder<IdentifierType, StatusType>(viewToCheckRecycling, baseIdentifier) {
            @Override
            protected void statusChangedHandler(StatusType status) {
                handleStatus(holder, status);
            }
        };

        // The flag is true exactly when no cached status existed and the default status was shown.
        statusListener.addStatusChangedBinder(statusChangedBinder, cachedStatus == null);
    }

    protected void smoothLoadImage(InAppBitmapWorker inAppBitmapWorker, int r_drawable_id, ImageView imageView) {
        if (needSmoothOptim) {
            inAppBitmapWorker.loadImage(r_drawable_id, imageView);
        } else {
            imageView.setImageResource(r_drawable_id);
        }
    }
}
