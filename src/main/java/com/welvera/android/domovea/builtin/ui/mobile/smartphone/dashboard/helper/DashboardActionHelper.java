/*
 * Routes taps on dashboard group cells to DevicesActivity, one method per group kind, each passing
 * IntentHelper.goToActivity a callback that fills the launching intent's extras. Lights and
 * shutters always send their devices as "DataObjectList", a localized "title" and the originating
 * Group as "CommandGroup". Thermostats have no group: exactly one thermostat goes alone under
 * "DataObject", and any other count goes as a titled list. ctx and intentHelper are inherited from
 * AbstractDashboardActionHelper, which also picks which of these methods to call.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for dashboard cell actions: launches the targeted activity when a
 * dashboard cell is clicked.
 */
public class DashboardActionHelper extends AbstractDashboardActionHelper {


    /**
     * Activity and Manager are handed straight to the superclass, which owns ctx and intentHelper
     * used below.
     */
    public DashboardActionHelper(Activity ctx, Manager manager) {
        super(ctx, manager);
    }


    @Override
    protected void gotoLightActivity(final List<DataObject> lights, final Group group) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {

            @Override
            public void putExtra(Intent intent) {
                // Copying into a new ArrayList is needed because putParcelableArrayListExtra takes
                // only an ArrayList while callers may pass any List; the copy also freezes the
                // contents at click time.
                intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(lights));
                intent.putExtra("title", ctx.getResources().getString(R.string.group_lights_title_key));
                // The group travels with the list so DevicesActivity can act on the whole group,
                // not only on the listed devices.
                intent.putExtra("CommandGroup", group);
            }
        });
    }


    @Override
    protected void gotoShutterActivity(final List<DataObject> shutters, final Group group) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {

            @Override
            public void putExtra(Intent intent) {
                intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(shutters));
                intent.putExtra("title", ctx.getResources().getString(R.string.group_shutters_title_key));
                intent.putExtra("CommandGroup", group);
            }
        });
    }


    @Override
    protected void gotoThermostatsActivity(final List<DataObject> thermostats) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {

            @Override
            public void putExtra(Intent intent) {
                // Only a size of exactly one takes the single-object path; an empty list or one of
                // two or more goes to the list branch, so an empty list still opens a titled,
                // empty device list.
                if (thermostats.size() == 1) {
                    if (thermostats.get(0) != null) {
                        // The Parcelable cast selects the putExtra(String, Parcelable) overload
                        // for the single object.
                        intent.putExtra("DataObject", (Parcelable) thermostats.get(0));
                    } // Protection
                    else {
                        // A lone null entry fails here, inside the extras callback, instead of
                        // starting DevicesActivity with a null "DataObject" extra.
                        throw new IllegalStateException("Thermostats list contains null value and we call DevicesActivity with a null value in DataObject extra");
                    }
                }
                else {
                    intent.putParcelableArrayListExtra("DataObjectList", new ArrayList<DataObject>(thermostats));
                    intent.putExtra("title", ctx.getResources()
                                   .getString(R.string.label_dashboard_list_thermostats));
                }
            }
        });
    }
}
