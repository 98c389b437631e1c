/*
 * Supplies the state indicator and the on/off command buttons for a binary output device. The
 * constructor resolves the on and off status labels from custom metadata and falls back to string
 * resources. prepareStatePart inflates a layout chosen by the caller and collects its status
 * image, status text and optional timer icon in a holder. It then binds a StatusHandlerPattern
 * whose callbacks map each power status to an image and a label, and show the timer icon while a
 * timer runs. The command getters build button configs whose runnables send switch-on or
 * switch-off commands through the shared CommandService.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.output;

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
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.android.domovea.builtin.services.status.output.StatusBinaryOuput;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class OutputViewBuilderHelper{

    private final Device dataObject;
    private final CommandService commandService;
    private final StatusService statusService;
    private final Resources resources;
    private final InAppBitmapWorker imageWorker;
    private final StatusSubsetListenerImpl statusListener;
    private String statusLabelOn;
    private String statusLabelOff;

    /**
     * Holds the views the status callbacks update; timerRunning stays null when the layout has no
     * timer_status view.
     */
    public static class StatusPartViewHolder{
        ImageView status;
        TextView statusText;
        public ImageView timerRunning;
    }

    public OutputViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // The label will be the one defined in the custom metadata, or the default one if undefined
        this.statusLabelOn = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        if(statusLabelOn == null) {
            statusLabelOn = resources.getString(R.string.builtin_state_binary_output_on);
        }
        this.statusLabelOff = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        if(statusLabelOff == null) {
            statusLabelOff = resources.getString(R.string.builtin_state_binary_output_off);
        }
    }

    /**
     * Inflates layoutResid into the stub and binds it. offResourceId and onResourceId are the
     * drawables shown for power off and on, so one method serves both sizes. Returns the inflated
     * view.
     */
    public View prepareStatePart(ViewStub statePart, int layoutResid, final int offResourceId, final int onResourceId) {
        statePart.setLayoutResource(layoutResid);
        View view = statePart.inflate();
        final StatusPartViewHolder holder = new StatusPartViewHolder();
        holder.status = (ImageView) view.findViewById(R.id.status);
        // Every layout passed in must contain status_text, because the callbacks set its text
        // without a null check.
        holder.statusText = (TextView) view.findViewById(R.id.status_text);
        // Optional: layouts without timer_status leave this null, and the callbacks test for that.
        holder.timerRunning = (ImageView) view.findViewById(R.id.timer_status);

        // ----- Image + text view binder
        StatusHandlerPattern<StatusBinaryOuput, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinaryOuput, StatusPartViewHolder, BaseIdentifier>() {

            // When the view has to be recycled
            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {

            }

            // When a status was received
            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusBinaryOuput status) {
                // Example: powerState true loads onResourceId and shows statusLabelOn; false loads
                // offResourceId and shows statusLabelOff.
                if (status.powerState) {
                    smoothLoadImage(imageWorker, onResourceId, holder.status);
                    holder.statusText.setText(statusLabelOn);
                } else {
                    smoothLoadImage(imageWorker, offResourceId, holder.status);
                    holder.statusText.setText(statusLabelOff);
                }

                // If the timer icon is present on the layout
                if(holder.timerRunning != null) {
                    // Show the timer icon if the timer is running
                    if(status.timerState == TimerStateEnum.RUNNING) {
                        holder.timerRunning.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the icon's space, so the layout does
                        // not shift when a timer starts or stops.
                        holder.timerRunning.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                // With no status yet, the part shows the off image and label and hides the timer
                // icon.
                smoothLoadImage(imageWorker, offResourceId, holder.status);
                holder.statusText.setText(statusLabelOff);
                if(holder.timerRunning != null) {
                    holder.timerRunning.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Binding comes after every holder view is looked up, and passes the parsed device
        // identifier, the status image and the holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);
        return view;
    }

    /**
     * Each call builds a new config. Unlike the status labels, the button label is always the
     * fixed string resource, read at call time.
     */
    public UIButtonCommandConf getTurnOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, resources.getString(R.string.builtin_action_output_off), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Mirror of getTurnOffCommand that sends switchOn with the turn-on style and label.
     */
    public UIButtonCommandConf getTurnOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, resources.getString(R.string.builtin_action_output_on), new Runnable() {
            @Override
            public void run() {
                CommandBinaryOutput.switchOn(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }
}
