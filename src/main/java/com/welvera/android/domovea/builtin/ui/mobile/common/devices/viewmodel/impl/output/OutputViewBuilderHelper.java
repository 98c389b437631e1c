/*
 * Builds the on/off status part of a binary-output device cell and the two buttons that switch
 * that device. The constructor resolves the on and off labels once, from device metadata or from
 * string resources. prepareStatePartForCellView inflates or reuses the state sub-layout, keeps its
 * views in a holder stored as the view's tag, and binds a status handler that swaps the icon and
 * label whenever a status arrives for the device. The turn-on and turn-off configurations each
 * hold a Runnable that sends the matching switch command through the command service.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.output;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.output.StatusBinaryOuput;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

/**
 * Helper class used by builders to factorize common tools for all binary outputs.
 */
public class OutputViewBuilderHelper {

    /**
     * ViewHolder : caching all views to avoid repetitive findViewById operations
     */
    public static class StatusPartViewHolder {
        /**
         * Icon showing the current power state; the status handler is bound to this view.
         */
        ImageView status;
        /**
         * Label showing statusLabelOn or statusLabelOff, depending on the last power state
         * received.
         */
        TextView statusText;
    }

    private final Device dataObject;
    private final InAppBitmapWorker imageWorker;
    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final Resources resources;
    /**
     * Assigned only in the constructor and then shared by every status handler this helper
     * creates.
     */
    private String statusLabelOn;
    private String statusLabelOff;

    /**
     * Default constructor
     */
    public OutputViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // A label that is absent from the metadata comes back null and is replaced by the resource
        // string below.
        statusLabelOn = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        if (statusLabelOn==null) {
            statusLabelOn = resources.getString(R.string.activate_key);
        }

        statusLabelOff = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        if (statusLabelOff==null) {
            statusLabelOff = resources.getString(R.string.deactivate_key);
        }
    }

    /**
     * Bind and update state part with the right states.
     */
    public View prepareStatePartForCellView(View view) {
        StatusPartViewHolder statusPartViewHolder;
        // A ViewStub means this cell's state part has never been built; any other view must be one
        // this method returned before, with the holder stored in its tag.
        if (view instanceof ViewStub) {
            /**
             * Create the sub layout for 'state' part
             */
            ((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_light_statepart);
            // inflate() swaps the stub for the real layout and returns it, so view is reassigned.
            // The holder and the return value then refer to the inflated layout, and callers must
            // keep this returned view for later calls.
            view = ((ViewStub) view).inflate();

            /**
             * Use the viewHolder pattern on this sub layout
             */
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = (ImageView) view.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView) view.findViewById(R.id.status_text);
            // Storing the holder as the tag sends the next call with this view into the else
            // branch, which skips the findViewById lookups.
            view.setTag(statusPartViewHolder);
        } else {
            // The cast assumes the tag was set above; a view not produced by this method gives
            // null or a ClassCastException here.
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        /**
         * Update on going status
         */
        final StatusPartViewHolder partHolder = statusPartViewHolder;
        // The handler writes to partHolder, the holder captured from this call, so each inflated
        // cell gets its own handler.
        StatusHandlerPattern<StatusBinaryOuput, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinaryOuput, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {
                // Recycling makes the status text visible again before the holder is reused.
                partHolder.statusText.setVisibility(View.VISIBLE);
            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusBinaryOuput status) {
                // powerState true gives the on icon and on label; false gives the off icon and off
                // label.
                if (status.powerState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                    partHolder.statusText.setText(statusLabelOn);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                    partHolder.statusText.setText(statusLabelOff);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status yet, only the off icon is set and the label text is left
                // unchanged.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
            }
        };
        // Binding is keyed on the status ImageView and the device identifier parsed from
        // dataObject, so status updates for that device reach this holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
        return view;
    }

    /**
     * Get turn off command for binaryOutput device
     */
    public UIButtonCommandConf getTurnOffCommand() {
        // The button uses the off icon and the turn-off label; its Runnable parses the device
        // identifier each time it runs.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off, resources.getString(R.string.label_binaryOutput_action_turnOff), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Get turn on command for binaryOutput device
     */
    public UIButtonCommandConf getTurnOnCommand() {
        // Mirror of getTurnOffCommand, with the on icon, the turn-on label and switchOn.
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on, resources.getString(R.string.label_binaryOutput_action_turnOn), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

}
