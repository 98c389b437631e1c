/*
 * Provides open, stop and close buttons for a group of shutters and maps the group status to an
 * icon and label. Each button's Runnable sends a group command through the inherited
 * commandService for the identifier parsed from groupModel.dataObject at click time. Both
 * overrides first ask hasShutterStateMode, which scans the shutters list given to the constructor.
 * When no shutter reports its state, fixed no-state resources are used; otherwise the group's
 * currentState picks the resource.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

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
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.util.List;

public class DashboardShuttersGroupHelper extends DashboardGroupHelper {

    /**
     * Member shutters of the group. Every element is cast to Device when scanned, so each must be
     * a Device or the scan throws ClassCastException.
     */
    private final List<DataObject> shutters;

    public DashboardShuttersGroupHelper(List<DataObject> shutters, DashboardGroupModel model, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker, ResourceIdByNameResolver resourceIdByNameResolver, Resources resources) {
        super(model, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
        this.shutters = shutters;
    }

    /**
     * Close sends closeShutters for the group. Stop and open below follow the same pattern with
     * their own drawable, label and command.
     */
    public UIButtonCommandConf getCloseShutterCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_bt_voletdown,
                resources.getString(R.string.builtin_action_shutter_close),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.closeShutters(commandService, BaseIdentifier.parse(groupModel.dataObject));
                    }
                });
    }

    public UIButtonCommandConf getStopShutterCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_bt_voletstop,
                resources.getString(R.string.builtin_action_shutter_stop),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.stopShutter(commandService, BaseIdentifier.parse(groupModel.dataObject));
                    }
                });
    }

    public UIButtonCommandConf getOpenShutterCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_dashboard_bt_voletup,
                resources.getString(R.string.builtin_action_shutter_open),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.openShutter(commandService, BaseIdentifier.parse(groupModel.dataObject));
                    }
                });
    }

    @Override
    protected Integer getStatusImageId(StatusGroup status) {
        Integer integer;

        if (hasShutterStateMode()) {
            // A missing status or state is drawn as closed.
            if (status == null || status.currentState == null) {
                integer = R.drawable.builtin_dashboard_voletsfermes;
            } else {
                // UNKNOWN also shows the closed icon, and INTERMEDIATE has its own icon. The
                // default branch throws IllegalStateException, so a state added to the enum
                // without a case here fails when drawn.
                switch (status.currentState) {
                    case CLOSED:
                        integer = R.drawable.builtin_dashboard_voletsfermes;
                        break;

                    case INTERMEDIATE:
                        integer = R.drawable.builtin_dashboard_voletsinter;
                        break;

                    case OPENED:
                        integer = R.drawable.builtin_dashboard_voletsouverts;
                        break;

                    case UNKNOWN:
                        integer = R.drawable.builtin_dashboard_voletsfermes;
                        break;

                    default:
                        throw new IllegalStateException("Unhandled shutter state : " + status.currentState);
                }
            }
        } else {
            // No shutter in the group reports a state, so a generic stateless icon is used
            // whatever the status says.
            integer = R.drawable.s_shutternostate;
        }

        return integer;
    }

    @Override
    protected Integer getStatusTextId(StatusGroup status) {
        Integer integer;

        if (hasShutterStateMode()) {
            // Here a missing status or state shows the closing-indication string, unlike the icon,
            // which shows closed.
            if (status == null || status.currentState == null) {
                integer = R.string.group_shutters_indication_closing_key;
            } else {
                switch (status.currentState) {
                    case CLOSED:
                        integer = R.string.builtin_global_command_shutters_down;
                        break;

                    // A partly open group reads as up, the same as a fully opened one.
                    case INTERMEDIATE:
                    case OPENED:
                        integer = R.string.builtin_global_command_shutters_up;
                        break;

                    case UNKNOWN:
                        integer = R.string.builtin_global_command_shutters_down;
                        break;

                    default:
                        throw new IllegalStateException("Unhandled shutter state : " + status.currentState);
                }
            }
        } else {
            // Without state reporting, the label is just the shutter group category.
            integer = R.string.builtin_category_group_shutter;
        }

        return integer;
    }

    /**
     * Returns true as soon as any shutter's SHUTTER_STATE_MODE metadata maps to a mode that is not
     * none, or maps to no enum value at all. It returns false only if every shutter maps to a none
     * mode, and also for an empty list. The scan runs again on every image or text lookup.
     * Example: shutters with modes none and then a non-none mode give true at the second shutter.
     */
    private boolean hasShutterStateMode() {
        boolean result = false;
        for (DataObject shutterChecked : shutters) {
            Device deviceChecked = (Device) shutterChecked;
            String stateModeStr = deviceChecked.metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id);
            ShutterStateModeEnum stateMode = ShutterStateModeEnum.getByName(stateModeStr);
            // If it exists a shutter with state mode (not none)
            if ((stateMode == null) || (!stateMode.isNone())) {
                result = true;
                break;
            }
        }
        return result;
    }
}
