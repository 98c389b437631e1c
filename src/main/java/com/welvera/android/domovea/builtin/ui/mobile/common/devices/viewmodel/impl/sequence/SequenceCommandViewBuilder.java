/*
 * Builds the view for an automation sequence. It has a toggle button that switches the sequence
 * between auto and manual mode, and an optional text showing whether the sequence is running or
 * paused. inflate creates the holder and looks up the extra views. render then wires the click
 * command, binds a status handler that keeps the toggle and text in step with the sequence status,
 * and finally hands over to the base button builder. Clicks send commands through the command
 * service, while status updates only change the views.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sequence;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;

public class SequenceCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    /**
     * Used by the click runnable to send the switch to auto or manual commands.
     */
    private final CommandService commandService;

    public SequenceCommandViewBuilder(Resources res,
                                      StatusService statusService,
                                      ResourceService resourceService,
                                      StatusSubsetListenerImpl statusListener,
                                      DataObject dataObject,
                                      CommandService commandService) {
        super(res, statusService, resourceService, statusListener, dataObject);
        this.commandService = commandService;
    }

    /**
     * Extends the base holder with the toggle and the optional running state text. The text stays
     * null when the layout has no such view.
     */
    private static class SequenceCommandViewBuilderHolder extends ButtonCommandViewHolder {
        public ToggleButton toggleButton;
        public TextView runningStateText;
    }

    public static View inflate(ViewStub vs, int orientationId) {

        final SequenceCommandViewBuilderHolder buttonCommandViewHolder = new SequenceCommandViewBuilderHolder();

        // render later casts v.getTag() to this holder type, so the holder passed here must be the
        // one that ends up attached to the view.
        View v = AbstractButtonCommandViewBuilder.inflate(vs, 2, orientationId, buttonCommandViewHolder);

        buttonCommandViewHolder.toggleButton = (ToggleButton) v.findViewById(R.id.toggle_button);

        View runningStateView = v.findViewById(R.id.running_state);
        // Some layouts may have no running_state view. The field then stays null, and every later
        // use checks for null first.
        if (runningStateView != null) {
            buttonCommandViewHolder.runningStateText = (TextView) runningStateView;
        }

        return v;
    }

    @Override
    public void render(View v, boolean hasRights) {

        final SequenceCommandViewBuilderHolder sequenceCommandViewBuilderHolder = (SequenceCommandViewBuilderHolder) v.getTag();

        // Whether the toggle is enabled depends only on the schedule right for this data object,
        // not on the hasRights argument.
        sequenceCommandViewBuilderHolder.toggleButton.setEnabled(RightsUtils.hasScheduleRight(dataObject));
        
        sequenceCommandViewBuilderHolder.toggleButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked reflects the new choice. Checked sends the auto command and unchecked
                // sends the manual command.
                if (sequenceCommandViewBuilderHolder.toggleButton.isChecked())
                    CommandSequence.switchToAuto(commandService,
                            BaseIdentifier.parse(dataObject));
                else
                    CommandSequence.switchToManual(commandService,
                            BaseIdentifier.parse(dataObject));
            }
        }));

        final StatusHandlerPattern<StatusSequence, SequenceCommandViewBuilderHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, SequenceCommandViewBuilderHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(SequenceCommandViewBuilderHolder holder) {
                // Hides the toggle until a status arrives. The text uses INVISIBLE rather than
                // GONE, so it keeps its space in the layout.
                holder.toggleButton.setVisibility(View.GONE);

                if (holder.runningStateText != null) {
                    holder.runningStateText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            protected void handleStatus(SequenceCommandViewBuilderHolder holder, StatusSequence status){
                // Only AUTO and MANU show the toggle, checked and unchecked respectively. A null
                // mode or any other mode hides it.
                if (SequenceModeEnum.AUTO.equals(status.mode)) {
                    holder.toggleButton.setVisibility(View.VISIBLE);
                    holder.toggleButton.setChecked(true);
                }else if (SequenceModeEnum.MANU.equals(status.mode)) {
                    holder.toggleButton.setVisibility(View.VISIBLE);
                    holder.toggleButton.setChecked(false);
                }else {
                    holder.toggleButton.setVisibility(View.GONE);
                }

                if (holder.runningStateText != null) {
                    // Only the RUNNING and PAUSED states show a label. Any other state hides the
                    // text but keeps its space.
                    switch (status.status) {
                        case RUNNING: {
                            holder.runningStateText.setText(R.string.sequences_running_key);
                            holder.runningStateText.setVisibility(View.VISIBLE);
                            break;
                        }
                        case PAUSED: {
                            holder.runningStateText.setText(R.string.sequences_paused_key);
                            holder.runningStateText.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            holder.runningStateText.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }
                }
            }

            // Leaves the views as the recycling step set them, so the toggle stays hidden when
            // there is no status.
            @Override
            protected void handleDefaultStatus(SequenceCommandViewBuilderHolder holder) {

            }
        };

        // The toggle button is the view passed to the binding, together with the identifier parsed
        // from the data object.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                sequenceCommandViewBuilderHolder.toggleButton, sequenceCommandViewBuilderHolder);

        // The base render runs last, after the sequence-specific listener and handler are in
        // place.
        super.render(v, hasRights);
    }
}
