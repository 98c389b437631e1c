/*
 * Builds Runnables that, when run, read each device's status synchronously from StatusService,
 * sort the caller's list in place by that status with DataObject.standardComparator as
 * tie-breaker, and pass the same list to a navigation method that subclasses implement. Statuses
 * are fetched into a map once per run before sorting, so the comparator never calls the service
 * itself. Because sorting mutates the list passed in, the caller's list keeps the new order
 * afterwards. Thermostats skip the status step and go through DataObject.orderDataObjectList
 * instead.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.helper;

import android.app.Activity;
import android.content.Context;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manage default actions to open other activities Substitute Activity must
 * implement abstract methods
 *
 */
public abstract class AbstractDashboardActionHelper {

    /**
     * The activity from the constructor, exposed to subclasses as a plain Context.
     */
    protected Context ctx;
    private final Manager manager;
    /**
     * Built in the constructor from the activity and its title, for subclasses to use.
     */
    protected IntentHelper intentHelper;

    public AbstractDashboardActionHelper(Activity activity, Manager manager) {

        this.ctx = activity;
        this.manager = manager;

        intentHelper = new IntentHelper(activity, activity.getTitle());
    }

    /*--------------- Helper Action ---------------*/
    public Runnable goToLightsAction(final List<DataObject> lights, final Group group) {

        // Statuses are read inside run(), not when the Runnable is built, so the order reflects
        // device state at the moment navigation happens.
        return new Runnable() {
            @Override
            public void run() {

                final StatusService statusService = manager.getBusinessService(StatusService.class);

                // Order lights by state
                final Map<DataObject, StatusLight> statuses = new HashMap<DataObject, StatusLight>();
                for (DataObject obj : lights) {
                    // Each status is cast to StatusLight; a status of another type here throws
                    // ClassCastException.
                    statuses.put(obj, (StatusLight) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                }

                // Sorts the caller's list in place.
                Collections.sort(lights, new Comparator<DataObject>() {
                    @Override
                    public int compare(DataObject lhs, DataObject rhs) {

                        // A light absent from the map or with a null status counts as off; the &&
                        // chain short-circuits before dereferencing null.
                        Boolean ls = statuses.containsKey(lhs) && statuses.get(lhs) != null && statuses.get(lhs).powerState;
                        Boolean rs = statuses.containsKey(rhs) && statuses.get(rhs) != null && statuses.get(rhs).powerState;

                        // Reverse order, to have true first.
                        int answer = rs.compareTo(ls);
                        // Lights with the same power state fall back to the standard order; for
                        // example on, off, on becomes on, on, off, with the two on lights ordered
                        // by standardComparator.
                        if (answer == 0) {
                            return DataObject.standardComparator.compare(lhs, rhs);
                        }
                        return answer;
                    }
                });

                // Receives the same list object that was just reordered.
                gotoLightActivity(lights, group);
            }
        };
    }

    /**
     * Works like the lights action but orders shutters by their ShutterStateEnum id.
     */
    public Runnable goToShuttersAction(final List<DataObject> shutters, final Group group) {

        return new Runnable() {
            @Override
            public void run() {

                final StatusService statusService = manager.getBusinessService(StatusService.class);

                // Order shutters by state
                final Map<DataObject, StatusShutter> statuses = new HashMap<DataObject, StatusShutter>();
                for (DataObject obj : shutters) {
                    // Each status is cast to StatusShutter before it is stored.
                    statuses.put(obj, (StatusShutter) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                }

                Collections.sort(shutters, new Comparator<DataObject>() {
                    @Override
                    public int compare(DataObject lhs, DataObject rhs) {

                        // A shutter absent from the map or with a null status is treated as
                        // UNKNOWN, so it still takes part in the sort.
                        ShutterStateEnum ls = statuses.containsKey(lhs) && statuses.get(lhs) != null ? statuses.get(lhs).currentState : ShutterStateEnum.UNKNOWN;
                        ShutterStateEnum sse = statuses.containsKey(rhs) && statuses.get(rhs) != null ? statuses.get(rhs).currentState : ShutterStateEnum.UNKNOWN;

                        // Ascending by state id, so smaller ids come first; for example ids 2, 0,
                        // 2 sort to 0, 2, 2, and the two entries with id 2 are ordered by
                        // standardComparator.
                        int answer = Integer.valueOf(ls.id).compareTo(sse.id);
                        if (answer == 0) {
                            return DataObject.standardComparator.compare(lhs, rhs);
                        }
                        return answer;
                    }
                });

                gotoShutterActivity(shutters, group);
            }
        };
    }

    /**
     * No status lookup for thermostats; the list is ordered by orderDataObjectList and then the
     * same list is handed to gotoThermostatsActivity.
     */
    public Runnable goToThermostatsAction(final List<DataObject> thermostats) {

        return new Runnable() {
            @Override
            public void run() {

                DataObject.orderDataObjectList(thermostats);

                gotoThermostatsActivity(thermostats);
            }
        };
    }

    /**
     * Implemented by subclasses to navigate; it receives the list already sorted and the group
     * unchanged.
     */
    protected abstract void gotoLightActivity(List<DataObject> lights, Group group);

    protected abstract void gotoShutterActivity(List<DataObject> shutters, Group group);

    protected abstract void gotoThermostatsActivity(List<DataObject> thermostats);
}
