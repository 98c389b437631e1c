/*
 * Provides the on and off buttons for a group of lights and maps the group's power state to its
 * dashboard icon and label. Each button's Runnable sends a group command through the inherited
 * commandService, targeting the identifier parsed from groupModel.dataObject. The two overrides
 * supply the drawable and string ids for a given StatusGroup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardLightsGroupHelper extends DashboardGroupHelper {

    public DashboardLightsGroupHelper(DashboardGroupModel model, CommandService commandService, StatusService statusService,
                                      StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(model, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
    }

    /**
     * The identifier is parsed inside run, so each click reads groupModel.dataObject as it is at
     * that moment rather than when the button was built.
     */
    public UIButtonCommandConf getTurnOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_bt_off,
                resources.getString(R.string.builtin_action_light_off),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(groupModel.dataObject));
                    }
                });
    }

    /**
     * Clicking sends turnOnLights for the same group identifier, parsed again on each click.
     */
    public UIButtonCommandConf getTurnOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_bt_on,
                resources.getString(R.string.builtin_action_light_on),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(groupModel.dataObject));
                    }
                });
    }

    @Override
    protected Integer getStatusImageId(StatusGroup status) {
        // powerState is a nullable Boolean, so the null checks come first. A missing status, a
        // null powerState and false all give the light-off icon; only true gives light-on.
        return status != null && status.powerState != null && status.powerState ? R.drawable.builtin_menu_lighton : R.drawable.builtin_menu_lightoff;
    }

    @Override
    protected Integer getStatusTextId(StatusGroup status) {
        // Same rule as the icon: only a status with powerState true gives the lights-on text, and
        // every other case, including a null status, gives lights-off.
        return status != null && status.powerState != null && status.powerState ? R.string.builtin_global_command_lights_on : R.string.builtin_global_command_lights_off;
    }
}
