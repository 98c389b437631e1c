/*
 * Gives a lights group its dashboard on/off commands and its status text and image. The two
 * command getters build clickable button configurations whose actions send turn-on or turn-off to
 * the group through CommandGroup. The two overrides map the group's power state to the on or off
 * resources that the inherited status handlers display.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardLightGroupHelper extends DashboardGroupHelper {

    public DashboardLightGroupHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);
    }

    public UIButtonCommandConf getTurnOffCommand() {
        // The label string is resolved now, but the identifier is parsed from dataObject only when
        // the button's Runnable runs, on each click.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {
            @Override
            public void run() {
                CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getTurnOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {
            @Override
            public void run() {
                CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    @Override
    protected Integer getImageId(StatusGroup status) {
        // powerState is a nullable Boolean. A null status, a null powerState and false all count
        // as off, so only true selects the on drawable. Example: a status whose powerState is null
        // shows stateindication_s_off.
        return (status == null || status.powerState == null || !status.powerState) ? R.drawable.stateindication_s_off : R.drawable.stateindication_s_on;
    }

    @Override
    protected Integer getNameId(StatusGroup status) {
        // Uses the same rule as getImageId. Because the result is never null, the inherited
        // handler always keeps the description visible.
        return (status == null || status.powerState == null || !status.powerState) ? R.string.group_lights_indication_off_key : R.string.group_lights_indication_on_key;
    }
}
