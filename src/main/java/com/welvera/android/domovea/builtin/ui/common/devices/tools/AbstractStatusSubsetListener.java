/*
 * Forwards status changes for a fixed set of identifiers to binders, which are grouped by each
 * binder's base identifier, and runs them on the thread that built the listener. statusChanged
 * looks up the group for the incoming status's identifier and posts one task to a Handler. That
 * task calls every binder in the group and drops those that return false. addStatusChangedBinder
 * appends to the group or creates it, and can then ask the subclass to push a current status
 * through sendAsyncDecicesStatus. The constructing thread needs a Looper, because the Handler
 * binds to it.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import android.os.Handler;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * used for listeners that have to listen to a subset of bo identifiers
 */
public abstract class AbstractStatusSubsetListener<IdentifierType, StatusType extends AbstractPropertyObject>
        implements StatusSubsetListener<IdentifierType, StatusType> {

    private static final String TAG = AbstractStatusSubsetListener.class.getSimpleName();
    /**
     * Keys are binder base identifiers. A list is created on the first add for a key, and the key
     * stays even after its list is emptied by removals.
     */
    private Map<IdentifierType, List<StatusChangedBinder<IdentifierType,? extends StatusType>>> statusChangedBinderList =
            new HashMap<IdentifierType, List<StatusChangedBinder<IdentifierType,? extends StatusType>>>();
    /**
     * Holds a copy of the constructor list, so later changes by the caller don't show here, but
     * the getter hands out this list itself.
     */
    private final List<IdentifierType> listenedObjects = new ArrayList<IdentifierType>();
    protected StatusService statusService;
    private final Handler uiHandler;

    public AbstractStatusSubsetListener(List<IdentifierType> dataObjectList, StatusService statusService) {
        this.statusService = statusService;
        // A null list leaves nothing listened; the single-object constructor always passes a
        // one-element list.
        if (dataObjectList != null) listenedObjects.addAll(dataObjectList);

        uiHandler = new Handler();
    }

    public AbstractStatusSubsetListener(IdentifierType dataObject, StatusService stateService) {
        this(Collections.singletonList(dataObject),stateService);
    }

    @Override
    public List<IdentifierType> getListenedBaseIdentifierList() {
        return this.listenedObjects;
    }

    @Override
    public void statusChanged(final AbstractPropertyObject status) {
        if (status != null) {

            // The lookup runs on the calling thread. The posted task keeps this same list, so
            // binders added before it runs are called too.
            final List<StatusChangedBinder<IdentifierType,? extends StatusType>> binders = statusChangedBinderList.get(status.identifier);

            if (binders != null && !binders.isEmpty()) {
                // run on the ui thread
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Failed binders are collected and removed after the loop, since removing
                        // inside the for-each would throw ConcurrentModificationException.
                        List<StatusChangedBinder<IdentifierType,? extends StatusType>> deprecatedBinderList = new ArrayList<StatusChangedBinder<IdentifierType,? extends StatusType>>();
                        for (StatusChangedBinder<IdentifierType,? extends StatusType> binder : binders) {
                            boolean worked = binder.statusChanged(status);

                            if (!worked) {
                                //not valid anymore
                                deprecatedBinderList.add(binder);
                            }
                        }
                        for (StatusChangedBinder<IdentifierType,? extends StatusType> binder : deprecatedBinderList) {
                            binders.remove(binder);
                        }
                    }
                });
            }

        }
    }

    @Override
    public void addStatusChangedBinder(StatusChangedBinder<IdentifierType,? extends StatusType> statusChangedBinder,
                                       boolean forceSendAsyncStatus) {

        // The same binder added twice is stored twice and notified twice for each change.
        if (statusChangedBinderList.containsKey(statusChangedBinder.baseIdentifier)) {
            List<StatusChangedBinder<IdentifierType,? extends StatusType>> binders = statusChangedBinderList
                    .get(statusChangedBinder.baseIdentifier);
            binders.add(statusChangedBinder);
        } else {
            ArrayList<StatusChangedBinder<IdentifierType,? extends StatusType>> binders = new ArrayList<StatusChangedBinder<IdentifierType,? extends StatusType>>();
            binders.add(statusChangedBinder);
            statusChangedBinderList.put(statusChangedBinder.baseIdentifier, binders);
        }

        // The binder is already registered by the time the subclass is asked to send a status.
        if (forceSendAsyncStatus) {
            sendAsyncDecicesStatus(statusChangedBinder);
        }


    }

    /**
     * This method is package-private, so only subclasses in this package can implement it.
     */
    abstract void sendAsyncDecicesStatus(StatusChangedBinder<IdentifierType,? extends StatusType> SCBinder);


}
