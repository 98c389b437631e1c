/*
 * Gives a shutter group its dashboard open, stop and close commands, plus its status image and
 * text. The command getters wrap CommandGroup calls for the group's identifier in clickable button
 * configurations. The status overrides first check whether any shutter in the list passed in has a
 * state mode other than none. If one does, the group's current state picks a drawable and a
 * string. Otherwise the caller-supplied fallback image is used and the text is hidden.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.List;

public class DashboardShutterGroupHelper extends DashboardGroupHelper {

    /**
     * Members of the group. Each must be a Device, since hasShutterStateMode casts them to read
     * their metadata.
     */
    private List<DataObject> shutters;
    /**
     * Image shown when no shutter has a state mode. It is returned unchanged, so a null value here
     * hides the image.
     */
    private Integer resImgShutterWithNoState;
    public DashboardShutterGroupHelper(List<DataObject> shutters, DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources, Integer resImgShutterWithNoState) {
        super(dataObject, commandService, statusService, statusListener, imageWorker, resources);
        this.shutters = shutters;
        this.resImgShutterWithNoState=resImgShutterWithNoState;
    }

    public UIButtonCommandConf getCloseShutterCommand() {
        // The identifier is parsed from dataObject each time the button's action runs. The same
        // applies to the stop and open commands below.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_down, resources.getString(R.string.label_shutter_action_close), new Runnable() {
            @Override
            public void run() {
                CommandGroup.closeShutters(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getStopShutterCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_stop, resources.getString(R.string.label_shutter_action_stop), new Runnable() {
            @Override
            public void run() {
                CommandGroup.stopShutter(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getOpenShutterCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_up, resources.getString(R.string.label_shutter_action_open), new Runnable() {
            @Override
            public void run() {
                CommandGroup.openShutter(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    @Override
    protected Integer getImageId(StatusGroup status) {
        // The shutter list and each shutter's metadata are re-read on every call; nothing is
        // cached.
        if (hasShutterStateMode()) {
            // A missing status or state is drawn like CLOSED, and so is UNKNOWN. INTERMEDIATE
            // gives the middle drawable and OPENED the open one.
            if(status==null || status.currentState==null){
                return R.drawable.stateindication_s_shutterclosed;
            }
            switch (status.currentState){
                case CLOSED:
                    return R.drawable.stateindication_s_shutterclosed;
                case INTERMEDIATE:
                    return R.drawable.stateindication_s_shuttermiddle;
                case OPENED:
                    return R.drawable.stateindication_s_shutteropen;
                case UNKNOWN:
                    return R.drawable.stateindication_s_shutterclosed;
                default:
                    // Reached only for a state value not covered by the cases above.
                    throw new IllegalStateException("Unhandled shutter state : " + status.currentState);
            }
        }else{
            return resImgShutterWithNoState;
        }
    }

    @Override
    protected Integer getNameId(StatusGroup status) {
        if (hasShutterStateMode()) {
            if(status==null || status.currentState==null){
                // Text mapping: a null state, CLOSED and UNKNOWN give the closing key, while
                // INTERMEDIATE and OPENED give the opening key. Example: an INTERMEDIATE group
                // shows the middle drawable with the opening text.
                return R.string.group_shutters_indication_closing_key;
            }
            switch (status.currentState){
                case CLOSED:
                    return R.string.group_shutters_indication_closing_key;
                case INTERMEDIATE:
                    return R.string.group_shutters_indication_opening_key;
                case OPENED:
                    return R.string.group_shutters_indication_opening_key;
                case UNKNOWN:
                    return R.string.group_shutters_indication_closing_key;
                default:
                    throw new IllegalStateException("Unhandled shutter state : " + status.currentState);
            }
        }else{
            // Returning null makes the inherited handler hide the description when no shutter has
            // a state mode.
            return null;
        }
    }


    /**
     * Returns true at the first shutter whose mode is not none, including one for which getByName
     * returns null. Shutters whose mode is none are skipped. Example: [none, none] gives false,
     * and [none, other] gives true at the second shutter. An empty list gives false.
     */
    private boolean hasShutterStateMode() {
        for (DataObject shutterChecked : shutters) {
            ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName(((Device)shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
            if (shutterStateMode != null && shutterStateMode.isNone()) {
                continue;
            }
            return true;
        }
        return false;
    }
}
