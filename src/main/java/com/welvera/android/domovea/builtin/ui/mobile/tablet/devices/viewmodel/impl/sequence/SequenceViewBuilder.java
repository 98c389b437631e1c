/*
 * Builds the tablet list cell and detail view for a sequence. Command parts come from the sequence
 * helper with tablet layouts. The state area shows the next run time and whether the sequence is
 * running or paused. That area is inflated from a ViewStub once, with its widgets kept in a
 * StatusViewHolder tag, and each preparation binds a status handler that writes StatusSequence
 * values into the holder. The detail view always has its own detail part and shows the detail
 * arrow.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sequence.SequenceViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

import java.text.DateFormat;

/**
 * Sequence view builder implementation
 * 
 */
public class SequenceViewBuilder extends
        BasicDataObjectViewBuilder<DataObject> {

    /**
     * Builds the command and detail parts for this sequence; created once per builder.
     */
    private final SequenceViewBuilderHelper sequenceViewBuilderHelper;

    /**
     * Holder of the most recently prepared state area; reassigned on every call to
     * prepareStatePartForCellView.
     */
    private StatusViewHolder statusHolder;

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.SEQUENCE_VIEWMODEL_TYPE;
    }

    public SequenceViewBuilder(DataObject dataObject, ViewBuilderArgs args) {

        super(dataObject, args);

        // Receives services inherited from the base class, so it is built after the base
        // constructor has run.
        sequenceViewBuilderHelper = new SequenceViewBuilderHelper(dataObject,
                commandService, resources, statusService,
                resourceService, statusListener, fragmentManager);
    }

    @Override
    protected View prepareCommandPartForCellView(View view) {

        // Same helper call as for the detail view, but with the inline cell layout.
        return sequenceViewBuilderHelper.prepareCommandPart(view,
                R.layout.mobile_tablet_devices_viewmodel_impl_sequence_inline_command_viewmodel);
    }

    @Override
    protected View prepareStatePartForCellView(View view) {

        // A stub means the state area has not been built yet; otherwise the view already carries
        // its holder in its tag.
        if (view instanceof ViewStub) {

            ((ViewStub) view).setLayoutResource(R.layout.mobile_common_sequence_viewmodel_impl_statepart);

            view = ((ViewStub) view).inflate();

            statusHolder = new StatusViewHolder();
            statusHolder.statusTextView = (TextView) view
                    .findViewById(R.id.state_text);
            statusHolder.arrowView = view
                    .findViewById(R.id.state_arrow_image);
            statusHolder.runningStateTextView = (TextView) view
                    .findViewById(R.id.running_state);

            view.setTag(statusHolder);
        } else {

            statusHolder = (StatusViewHolder) view.getTag();
        }

        final StatusHandlerPattern<StatusSequence, StatusViewHolder, BaseIdentifier> handler = new StatusHandlerPattern<StatusSequence, StatusViewHolder, BaseIdentifier>() {

            @Override
            protected void handleStatus(StatusViewHolder holder,
                    StatusSequence status) {

                // The next-run text is shown only when a next occurrence exists and the mode is
                // AUTO. In any other mode it is hidden but keeps its old text, while a missing
                // date also clears the text.
                if (status.getNextOccurenceDate() != null) {

                    if (SequenceModeEnum.AUTO.equals(status.mode)) {

                        final Context context = holder.statusTextView.getContext();
                        // These formats come from Android for this context, so the date and time
                        // follow the device's locale and 12/24-hour setting.
                        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

                        // Gives two lines: the "next" label, then the date and time separated by a
                        // space.
                        final String text = context.getString(R.string.sequences_next_key)
                                + "\n" + dateFormat.format(status.getNextOccurenceDate().getTime())
                                + " " + timeFormat.format(status.getNextOccurenceDate().getTime());

                        holder.statusTextView.setText(text);
                        holder.statusTextView.setVisibility(View.VISIBLE);
                    } else {

                        holder.statusTextView.setVisibility(View.GONE);
                    }
                } else {

                    holder.statusTextView.setText("");
                    holder.statusTextView.setVisibility(View.GONE);
                }

                // Only RUNNING and PAUSED show a label; any other state, or a missing status,
                // hides the running-state text.
                if (status != null && status.status != null) {

                    switch (status.status) {

                        case RUNNING:

                            holder.runningStateTextView.setText(R.string.sequences_running_key);
                            holder.runningStateTextView.setVisibility(View.VISIBLE);
                            break;
                        case PAUSED:

                            holder.runningStateTextView.setText(R.string.sequences_paused_key);
                            holder.runningStateTextView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.runningStateTextView.setVisibility(View.GONE);
                    }
                } else {

                    holder.runningStateTextView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void handleHolderRecycling(StatusViewHolder holder) {

                // Resets a reused holder to blank. The arrow becomes INVISIBLE rather than GONE,
                // so it keeps its space in the layout.
                holder.statusTextView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.runningStateTextView.setVisibility(View.GONE);
            }

            @Override
            protected void handleDefaultStatus(StatusViewHolder holder) {

            }
        };

        // Hands the status service, listener and this object's identifier to the handler, together
        // with the holder and its status text view; the handler's callbacks act on that holder.
        handler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusHolder.statusTextView, statusHolder);

        return view;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {

        // Builds the detail view's command area straight from the stub, using the detail command
        // layout.
        return sequenceViewBuilderHelper.prepareCommandPart(viewStub,
                R.layout.mobile_tablet_devices_viewmodel_impl_sequence_detail_command_viewmodel);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {

        // The detail part is built by the helper with the sequence detail-cell layout.
        return sequenceViewBuilderHelper.prepareDetailPartForDetailView(inflater, viewStub,
                R.layout.mobile_tablet_devices_viewmodel_impl_sequence_detailpart_cell_viewmodel);

    }

    @Override
    protected boolean hasSpecificDetailPart() {

        return true;
    }

    @Override
    protected boolean hideDetailArrow() {

        return false;
    }

    /**
     * Widgets of the inflated state area, stored as the view's tag so that later preparations skip
     * the findViewById lookups.
     */
    public static class StatusViewHolder {

        TextView statusTextView;
        View arrowView;
        TextView runningStateTextView;
    }
}
