/*
 * Supplies a group's list cell with its status indicators and its command buttons.
 * prepareStatePartForCellView inflates or reuses the state layout, then binds a status handler
 * that draws up to two small indicators: one for the group's light power state and one for its
 * shutter position. Where each indicator goes depends on which of the two kinds of equipment the
 * group has. The command getters return buttons with fixed labels that turn the group's lights on
 * or off and open, close or stop its shutters through the command service.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.group;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class GroupViewBuilderHelper {

    /**
     * Tag for the warnings logged when a status value cannot be shown.
     */
    private static final String TAG = GroupViewBuilderHelper.class.getSimpleName();

    private final Group dataObject;

    private final CommandService commandService;

    private final StatusService statusService;
    /**
     * Handed on to the status handler at bind time, together with the status service.
     */
    private final StatusSubsetListenerImpl statusListener;

    /**
     * Passed to every indicator image load.
     */
    private final InAppBitmapWorker imageWorker;

    private final Resources resources;

    public GroupViewBuilderHelper(Group dataObject,
                                  CommandService commandService,
                                  StatusService statusService,
                                  StatusSubsetListenerImpl statusListener,
                                  InAppBitmapWorker imageWorker,
                                  Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    // Component part : status part

    public static class StatusPartViewHolder {
        /**
         * Holds the two indicator views found in the inflated layout; it is stored as the view's
         * tag so later calls skip the lookups.
         */
        ImageView statusLeft;
        ImageView statusRight;
    }

    /**
     * The view must be either a ViewStub or a view this method returned before. Any other view
     * either has a tag of another type, which throws ClassCastException, or has no tag, which
     * leaves the holder null so the bind call fails. The caller must keep the returned view, since
     * an inflated stub is no longer in the layout.
     */
    public View prepareStatePartForCellView(View view) {
        final StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_group_statepart);
            view = ((ViewStub) view).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.statusRight = (ImageView) view.findViewById(R.id.status_right);
            statusPartViewHolder.statusLeft = (ImageView) view.findViewById(R.id.status_left);
            // Caching the holder in the tag is what lets the else branch find it on the next call
            // for the same cell.
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        // A new handler is built on every call; its callbacks read hasLight and hasShutter from
        // the group at the moment they run.
        StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // With both kinds of equipment, both indicators show. With neither, both are
                // hidden but keep their space. With exactly one, only the right slot shows, so a
                // lone indicator always sits on the right.
                if (dataObject.hasLight() && dataObject.hasShutter()) {
                    holder.statusLeft.setVisibility(View.VISIBLE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                } else if (dataObject.hasLight() == false && dataObject.hasShutter() == false) {
                    holder.statusLeft.setVisibility(View.INVISIBLE);
                    holder.statusRight.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusLeft.setVisibility(View.INVISIBLE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
                // Slot use matches handleHolderRecycling: light goes left and shutter right when
                // both exist; otherwise the single indicator uses the right slot.
                if (dataObject.hasLight() && dataObject.hasShutter()) {
                    handleLight(holder.statusLeft, status.powerState);
                    handleShutter(holder.statusRight, status.currentState);
                } else if (dataObject.hasLight()) {
                    handleLight(holder.statusRight, status.powerState);
                } else if (dataObject.hasShutter()) {
                    handleShutter(holder.statusRight, status.currentState);
                } else {
                    // A group with neither lights nor shutters draws nothing; its indicators were
                    // already hidden by handleHolderRecycling.
                    Log.w(TAG, "Status silently ignored");
                }

            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // Until a status arrives, lights show as off and shutters as UNKNOWN, which draws
                // the closed icon; a group with neither kind is left untouched.
                if (dataObject.hasLight() && dataObject.hasShutter()) {
                    handleLight(holder.statusLeft, false);
                    handleShutter(holder.statusRight, ShutterStateEnum.UNKNOWN);
                } else if (dataObject.hasLight()) {
                    handleLight(holder.statusRight, false);
                } else if (dataObject.hasShutter()) {
                    handleShutter(holder.statusRight, ShutterStateEnum.UNKNOWN);
                }
            }

            // A null power state only logs and leaves the previous image in place; true picks the
            // on icon and false the off icon.
            private void handleLight(ImageView imageView, Boolean powerState) {
                if (powerState != null) {
                    if (powerState == true) {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, imageView);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, imageView);
                    }
                } else {
                    Log.w(TAG, "Light status silently ignored");
                }
            }

            // Maps position to icon: OPENED gets the open icon, INTERMEDIATE the middle one, and
            // CLOSED and UNKNOWN the closed one. A null state only logs, and any other constant
            // throws IllegalStateException.
            private void handleShutter(ImageView imageView, ShutterStateEnum currentState) {
                if (currentState != null) {
                    switch (currentState) {
                        case OPENED:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutteropen, imageView);
                            break;
                        case INTERMEDIATE:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shuttermiddle, imageView);
                            break;
                        case CLOSED:
                            // INTENTIONAL FALLTHROUGH
                        case UNKNOWN:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_shutterclosed, imageView);
                            break;
                        default:
                            throw new IllegalStateException("unhandled currentState : " + currentState);
                    }
                } else {
                    Log.w(TAG, "Shutter status silently ignored");
                }
            }
        };
        // The identifier is parsed once here for the status binding, and the right indicator is
        // the view handed to the handler along with the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.statusRight, statusPartViewHolder);

        return view;
    }

    // Component part : command part

    public UIButtonCommandConf getTurnOffLightsCommand() {
        // Group commands use fixed resource labels with no metadata override, and each runnable
        // parses the group identifier when clicked.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getTurnOnLightsCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getCloseShuttersCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_down,
                resources.getString(R.string.label_shutter_action_close),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.closeShutters(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getOpenShuttersCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_up,
                resources.getString(R.string.label_shutter_action_open),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.openShutter(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getStopShuttersCommand() {
        // Stop is its own clickable button rather than a second action of the open or close
        // button.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_stop,
                resources.getString(R.string.label_shutter_action_stop),
                new Runnable() {
                    @Override
                    public void run() {
                        CommandGroup.stopShutter(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

}
