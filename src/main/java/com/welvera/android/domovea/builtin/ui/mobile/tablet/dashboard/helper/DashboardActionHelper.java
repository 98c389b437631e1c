/*
 * Opens DevicesActivity from the dashboard with a ready-made device list instead of a group. Each
 * navigation hook copies the given devices into the "DataObjectList" extra and adds a localized
 * "title". The lights and shutters hooks also pass their group as "CommandGroup". DevicesActivity
 * reads the list and that group in onCreate.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.helper;

import android.app.Activity;
import android.content.Intent;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DevicesActivity;

import java.util.ArrayList;
import java.util.List;

public class DashboardActionHelper extends AbstractDashboardActionHelper {

    public DashboardActionHelper(Activity activity, Manager manager) {
        super(activity, manager);
    }

    @Override
    protected void gotoLightActivity(final List<DataObject> lights, final Group group) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
            @Override
            public void putExtra(Intent i) {
                // putParcelableArrayListExtra accepts only an ArrayList, so the incoming List is
                // copied into one.
                i.putParcelableArrayListExtra("DataObjectList",
                        new ArrayList<DataObject>(lights));
                i.putExtra("title", ctx.getResources().getString(R.string.group_lights_title_key));
                // With "CommandGroup" set, DevicesActivity targets its filter and command popups
                // at this group. It also hides light or shutter commands according to the list
                // contents.
                i.putExtra("CommandGroup", group);
            }
        });
    }

    @Override
    protected void gotoShutterActivity(final List<DataObject> shutters, final Group group) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
            @Override
            public void putExtra(Intent i) {
                i.putParcelableArrayListExtra("DataObjectList",
                        new ArrayList<DataObject>(shutters));
                i.putExtra("title", ctx.getResources().getString(R.string.group_shutters_title_key));
                i.putExtra("CommandGroup", group);
            }
        });
    }

    @Override
    protected void gotoThermostatsActivity(final List<DataObject> thermostats) {
        intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
            @Override
            public void putExtra(Intent i) {
                // No "CommandGroup" is passed here, so DevicesActivity's commandGroup stays null
                // and its command button is disabled while this list is shown.
                i.putParcelableArrayListExtra("DataObjectList",
                        new ArrayList<DataObject>(thermostats));
                i.putExtra("title", ctx.getResources().getString(R.string.label_dashboard_list_thermostats));
            }
        });
    }

}
