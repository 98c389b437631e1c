/*
 * Delivers history status changes to all registered binders on the thread that constructed the
 * listener, without any identifier filtering. Each statusChanged call posts a single Handler task
 * that invokes every binder and discards the ones returning false, while addStatusChangedBinder
 * simply appends. A Looper must exist on the constructing thread.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import android.os.Handler;

import com.welvera.android.domovea.builtin.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.ArrayList;
import java.util.List;

public class HistorySubsetListener<StatusType extends AbstractStatusHistory> implements
        StatusSubsetListener<Void,StatusType> {

    private List<StatusChangedBinder<Void,? extends StatusType>>
            statusChangedBinderList =
            new ArrayList<StatusChangedBinder<Void,? extends StatusType>>();
    private final Handler uiHandler;

    public HistorySubsetListener() {
        uiHandler = new Handler();
    }


    @Override
    public List<Void> getListenedBaseIdentifierList() {
        // No identifier subset applies, since binders are held in one flat list, so the result is
        // null.
        return null;
    }

    @Override
    public void statusChanged(final AbstractStatusHistory status) {
        if (status != null) {

            // Refers to the field list itself, so a binder appended before the posted task runs
            // also receives this status.
            final List<StatusChangedBinder<Void,? extends StatusType>> binders = statusChangedBinderList;

            if (binders != null && !binders.isEmpty()) {
                // run on the ui thread
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Binders returning false are gathered first and removed after iterating,
                        // because removing during the for-each throws
                        // ConcurrentModificationException.
                        List<StatusChangedBinder<Void, ? extends StatusType>> deprecatedBinderList = new ArrayList<StatusChangedBinder<Void, ? extends StatusType>>();
                        for (StatusChangedBinder<Void, ? extends StatusType> binder : binders) {
                            boolean worked = binder.statusChanged(status);

                            if (!worked) {
                                //not valid anymore
                                deprecatedBinderList.add(binder);
                            }
                        }
                        for (StatusChangedBinder<Void, ? extends StatusType> binder : deprecatedBinderList) {

                            binders.remove(binder);
                        }
                    }
                });
            }
        }
    }


    @Override
    public void addStatusChangedBinder(StatusChangedBinder<Void,? extends StatusType> statusChangedBinder,
                                       boolean forceSendAsyncStatus) {
        // No async status is sent whatever forceSendAsyncStatus says, and duplicates are kept.
        this.statusChangedBinderList.add(statusChangedBinder);
    }


}
