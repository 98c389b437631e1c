/*
 * Delivers archive-list status updates to a subclass handler only while a given view still shows
 * the same camera. The view is tagged with the camera identifier, and each update checks that tag
 * again.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.GenericStatusListener;

public abstract class ArchivesChangedBinder implements GenericStatusListener<ArchiveListStatus> {
    private View view;

    public BaseIdentifier cameraId;
    
    /**
     * A later binder built on the same view overwrites this tag, which makes this binder's checks
     * fail from then on.
     */
    public ArchivesChangedBinder(final View viewToCheckRecycling, final BaseIdentifier cameraId) {
        this.view = viewToCheckRecycling;
        this.cameraId = cameraId;
        if(view != null) {
        	view.setTag(R.id.status_check_recycling, this.cameraId);
        }
    }

    public ArchivesChangedBinder(final BaseIdentifier cameraId) {
        this(null, cameraId);
    }

    @Override
    public final boolean statusChanged(final ArchiveListStatus status) {
        boolean result = false;
        // With no view there is nothing to compare, so every update reaches the handler and true
        // is returned.
        if(view != null) {
            BaseIdentifier refBaseIdentifier = (BaseIdentifier)view.getTag(R.id.status_check_recycling);
            // A different tag means the view now belongs to another camera, so the update is
            // dropped and false is returned.
            if(cameraId.equals(refBaseIdentifier)) {
    	        statusChangedHandler(status);
                result = true;
            }
        } else {
	        statusChangedHandler(status);
            result = true;
        }
        return result;
    }

    protected abstract void statusChangedHandler(final ArchiveListStatus status);
}
