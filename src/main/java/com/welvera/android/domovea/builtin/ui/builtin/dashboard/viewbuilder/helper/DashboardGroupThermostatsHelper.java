/*
 * Helper for a thermostat group tile that always shows the same label and icon, whatever the group
 * status.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardGroupThermostatsHelper extends  DashboardGroupHelper {

    public DashboardGroupThermostatsHelper(DashboardThermostatModel dashboardModel, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(dashboardModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
    }

    @Override
    protected Integer getStatusTextId(StatusGroup myStatus) {
        // Never null, so the base class keeps the text visible on both the status path and the
        // default path; myStatus is ignored.
        return R.string.label_dashboard_list_thermostat;
    }

    @Override
    protected Integer getStatusImageId(StatusGroup myStatus) {
        // Likewise fixed, so the icon is always loaded from the thermostat menu drawable,
        // including on the default path.
        return R.drawable.builtin_menu_thermostat;
    }
}
