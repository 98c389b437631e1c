package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import com.welvera.android.domovea.builtin.bo.Group;

/*
 * Interface handling tablet mode navigation between group hierarchy (master) and
 * device icons(detail)
 *
 */
public interface DevicesMasterDetailHandler {

    /**
     * display detail for a group, using the specified effect
     * @param group the group to be displayed
     * @param fade true to use fade effect, false to use kick effect
     */
    void show(Group group, boolean fade);
}
