/*
 * Builds the click actions for dashboard tiles, each opening the device list inside one group and
 * filtered to one category. Each public method returns a Runnable, and nothing is launched until
 * that Runnable is run. When run, it wraps the group in a one-element history list, builds a
 * category filter from an enum ordinal, and passes DevicesActivity plus an extras callback to the
 * IntentHelper built in the constructor. All three actions send the keys "GroupHistory",
 * "CategoryList" and "FromDashboard". The shutter and thermostat actions also send
 * "ExcludeTypeList", a list of item-type ordinals.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;

public class DashboardActionHelper {

    protected Context ctx;

    protected IntentHelper intentHelper;

    private final Manager manager;

    /**
     * The activity serves both as the stored context and as the source of the title given to
     * IntentHelper. The title is read once here, so later title changes are not passed on.
     */
    public DashboardActionHelper(Activity activity, Manager manager) {
        this.ctx = activity;
        this.manager = manager;
        this.intentHelper = new IntentHelper(activity, activity.getTitle());
    }

    public Runnable goToLightsAction(Group group) {
        return new Runnable() {
            @Override
            public void run() {
                // The lists are built fresh on every run, so repeated clicks never pile up groups
                // or filters. The group is the one captured when the action was created.
                final ArrayList<Group> groupHistory = new ArrayList<>(1);
                groupHistory.add(group);
                final ArrayList<Integer> filterList = new ArrayList<>();
                // Categories travel as enum ordinals, so the receiver must decode them with the
                // same CategoryEnum order. Reordering the constants changes which category is
                // requested.
                filterList.add(CategoryEnum.LIGHTNINGS.ordinal());
                intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putParcelableArrayListExtra("GroupHistory", groupHistory);
                        intent.putIntegerArrayListExtra("CategoryList", filterList);
                        intent.putExtra("FromDashboard", true);
                    }
                });
            }
        };
    }

    public Runnable goToShuttersAction(Group group) {
        return new Runnable() {
            @Override
            public void run() {
                final ArrayList<Group> groupHistory = new ArrayList<>(1);
                groupHistory.add(group);
                final ArrayList<Integer> filterList = new ArrayList<>();
                filterList.add(CategoryEnum.SHUTTER.ordinal());
                intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putParcelableArrayListExtra("GroupHistory", groupHistory);
                        intent.putIntegerArrayListExtra("CategoryList", filterList);
                        intent.putExtra("FromDashboard", true);
                        // The exclusion list is built inside the callback and sent as ItemTypeEnum
                        // ordinals, with WEATHER_COMFORT as its only entry for the shutter view.
                        ArrayList<Integer> excludeTypeList = new ArrayList<>();
                        excludeTypeList.add(ItemTypeEnum.WEATHER_COMFORT.ordinal());
                        intent.putIntegerArrayListExtra("ExcludeTypeList", excludeTypeList);
                    }
                });
            }
        };
    }

    public Runnable goToThermostatsAction(Group group) {
        return new Runnable() {
            @Override
            public void run() {
                final ArrayList<Group> groupHistory = new ArrayList<>(1);
                groupHistory.add(group);
                final ArrayList<Integer> filterList = new ArrayList<>();
                filterList.add(CategoryEnum.HVAC.ordinal());
                intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putParcelableArrayListExtra("GroupHistory", groupHistory);
                        intent.putIntegerArrayListExtra("CategoryList", filterList);
                        intent.putExtra("FromDashboard", true);
                        // Four item types are listed for exclusion from the HVAC view. Like the
                        // categories, they are encoded as ordinals.
                        ArrayList<Integer> excludeTypeList = new ArrayList<>();
                        excludeTypeList.add(ItemTypeEnum.TEMPERATURE_SENSOR.ordinal());
                        excludeTypeList.add(ItemTypeEnum.ECS_MODE_SELECTOR.ordinal());
                        excludeTypeList.add(ItemTypeEnum.GLOBAL_MODE_SELECTOR.ordinal());
                        excludeTypeList.add(ItemTypeEnum.VENTILATION.ordinal());
                        intent.putIntegerArrayListExtra("ExcludeTypeList", excludeTypeList);
                    }
                });
            }
        };
    }
}
