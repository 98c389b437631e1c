/*
 * Base for view-bound handlers of notification lists that can detect view recycling. The
 * constructor tags the view with this handler's identifier, and a later handler built for the same
 * view overwrites that tag. shouldPropagateToView therefore reports whether this handler still
 * owns the view.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.notifications.Notification;

import java.util.List;

public abstract class NotificationsHandler<HolderType> {
    protected final View view;
    protected final HolderType holder;
    protected final BaseIdentifier baseIdentifier;

    public NotificationsHandler(View view, HolderType holder, BaseIdentifier baseIdentifier){
        this.view = view;
        this.holder = holder;
        this.baseIdentifier = baseIdentifier;
        if(view != null) {
            this.view.setTag(R.id.status_check_recycling, this.baseIdentifier);
        }
    }

    /**
     * Without a view nothing can be recycled, so propagation always proceeds.
     */
    public boolean shouldPropagateToView(){
        final boolean shouldPropagate;
        if(view != null) {
            final BaseIdentifier refBaseIdentifier = (BaseIdentifier) view.getTag(R.id.status_check_recycling);
            // baseIdentifier must be non-null here, or equals throws.
            shouldPropagate = baseIdentifier.equals(refBaseIdentifier);
        } else {
            shouldPropagate = true;
        }
        return shouldPropagate;
    }

    protected abstract void handleHolderRecycling();

    protected abstract void handleNotification(List<Notification> notifications);
}
