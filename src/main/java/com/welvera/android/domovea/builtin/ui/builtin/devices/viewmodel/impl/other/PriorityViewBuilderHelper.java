/*
 * Builds the UI pieces for a device with a priority mode: start and stop command buttons whose
 * labels come from the device metadata, and a state area whose image follows the device's priority
 * status. The constructor resolves both labels once, and the command getters reuse them on every
 * call. prepareStatePartForCellView inflates one of two layouts into a ViewStub and wraps the
 * image view in a holder. It hands that holder to a StatusHandlerPattern, whose callbacks show or
 * hide the image as priority status changes. The device, services, listener and image worker are
 * shared by the command runnables and the status handler.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandPriority;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusPriority;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class PriorityViewBuilderHelper{
    // ----- Members
    private final Device dataObject;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final Resources resources;
    private final InAppBitmapWorker imageWorker;
    private String startLabel;
    private String cancelLabel;

    /**
     * Holds the one view the status callbacks update; it is filled right after inflation and
     * before binding.
     */
    public static class StatusPartViewHolder{
        ImageView status;

    }

    /**
     * Stores the collaborators and resolves the two button labels. A custom label from the device
     * metadata wins, and the string resource is used only when that metadata entry is null.
     */
    public PriorityViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        this.cancelLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_ENDPRIORITY_LABEL.id);
        if(cancelLabel == null){
            cancelLabel = resources.getString(R.string.builtin_state_priority_end);
        }

        this.startLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_BEGINPRIORITY_LABEL.id);
        if(startLabel == null){
            startLabel = resources.getString(R.string.builtin_state_priority_begin);
        }
    }

    /**
     * Each call returns a new button config with the force-end icon and the resolved cancel label.
     * The identifier is parsed from the device when the button runs, not when the config is built.
     */
    public UIButtonCommandConf getStopCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_force_end, cancelLabel, new Runnable() {
            @Override
            public void run() {
                CommandPriority.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Same shape as getStopCommand, but it sends the start-priority command with the begin label
     * and the force-on icon.
     */
    public UIButtonCommandConf getStartCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_command_force_on, startLabel, new Runnable() {
            @Override
            public void run() {
                CommandPriority.start(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Inflates the big or small layout into the stub, so call it once per stub, since a ViewStub
     * can only be inflated once. Returns the inflated view with its image already bound to the
     * device's status.
     */
    public View prepareStatePartForCellView(ViewStub statePart, final boolean isBigStatePart) {
        if(isBigStatePart) {
            statePart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_basic_big_statepart);
        } else {
            statePart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_imageonly_small_statepart);
        }
        View view = statePart.inflate();
        final StatusPartViewHolder statusPartViewHolder = new StatusPartViewHolder();
        // Both layouts must hold a view with id status that is an ImageView, or the cast fails at
        // run time.
        statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);

        // ----- Image view binder
        StatusHandlerPattern<StatusPriority, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusPriority, StatusPartViewHolder, BaseIdentifier>() {

            // when the view has to be recycled
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {

            }

            // Picked once, when the handler is created. With isBigStatePart true the big
            // prioritystart drawable is used, otherwise the small one, and both begin states load
            // this same image.
            private int imageResourceId = isBigStatePart ? R.drawable.builtin_stateindication_state_prioritystart_big : R.drawable.builtin_stateindication_state_prioritystart;

            // when a status was received
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusPriority status) {

                // Either begin state loads the image and makes it visible, END_PRIORITY removes it
                // from the layout with GONE, and any other state throws.
                switch (status.priorityState) {
                    case BEGIN_PRIORITY_OFF_OR_UP:
                        smoothLoadImage(imageWorker, imageResourceId, holder.status);
                        statusPartViewHolder.status.setVisibility(View.VISIBLE);
                        break;
                    case BEGIN_PRIORITY_ON_OR_DOWN:
                        smoothLoadImage(imageWorker, imageResourceId, holder.status);
                        statusPartViewHolder.status.setVisibility(View.VISIBLE);
                        break;
                    case END_PRIORITY:
                        statusPartViewHolder.status.setVisibility(View.GONE);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled priority state : " + status.priorityState);
                }
            }

            // when no status was received
            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status yet, the image is loaded but its visibility is left as the layout
                // set it.
                smoothLoadImage(imageWorker, imageResourceId, holder.status);
            }
        };
        // Passes the status service, listener, parsed device identifier, image view and holder to
        // the handler; this must come after the holder is filled.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);

        return view;
    }

}
