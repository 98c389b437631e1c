/*
 * Builds a sequence device's expandable command part and its list of upcoming occurrences, and
 * lets the user act on single occurrences. The command part gives a SequenceCommandViewBuilder a
 * start/pause toggle and a stop button. The detail part binds a status handler that rebuilds up to
 * five occurrence rows on each StatusSequence, but only in AUTO mode. Each row shows its date,
 * time and a state label, and only the selected row shows its action buttons. The first button
 * opens DateTimePickerFragment, which bounds the new time by the original date, the neighbouring
 * occurrences and the current time. All commands go through CommandSequence with an identifier
 * parsed from the shared DataObject.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sequence;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.DateTimePickerDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SequenceViewBuilderHelper {

    /**
     * Collaborators are fixed at construction. Each command runnable below calls
     * BaseIdentifier.parse(dataObject) when it runs, not when it is built.
     */
    private final CommandService commandService;
    private final Resources resources;
    private final StatusService statusService;
    private final ResourceService resourceService;
    private final StatusSubsetListenerImpl statusListener;
    private final FragmentManager fragmentManager;
    
    private final DataObject dataObject;
    
    /**
     * Kept as the tag of the inflated command part, so a recycled view can reach its start/stop
     * area without looking it up again.
     */
    public static class ExpandablePartViewHolder {
        public View startStopPart;
    }

    /**
     * cellHolders keeps one entry per occurrence row, in display order, with separators left out.
     * An entry's list index is therefore its row index, which handleNewSelection passes on to the
     * corner rounding.
     */
    public static class DetailPartViewHolder {
        public LinearLayout linearView;
        public List<DetailPartCellViewHolder> cellHolders = new ArrayList<DetailPartCellViewHolder>();
    }
    
    public SequenceViewBuilderHelper(DataObject dataObject, CommandService commandService, Resources resources, 
            StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, 
            FragmentManager fragmentManager) {
        this.commandService = commandService;
        this.dataObject = dataObject;
        this.resources = resources;
        this.statusService = statusService;
        this.resourceService = resourceService;
        this.statusListener = statusListener;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Stop is a plain clickable button that does not depend on status. It is the second command
     * added in prepareStartStopPart.
     */
    public UIButtonCommandConf getStopCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_stop2, resources.getString(R.string.sequences_stop_key), new Runnable() {
            @Override
            public void run() {
                CommandSequence.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Returns one button whose text, image and action all follow the latest StatusSequence. While
     * the status is RUNNING it shows the pause image and suspend text and runs pauseCommand. For
     * any other value it shows play and launch and runs startCommand.
     */
    public UIButtonCommandConf getStartCommand() {

        final Runnable pauseCommand = new Runnable() {
            @Override
            public void run() {
                CommandSequence.pause(commandService, BaseIdentifier.parse(dataObject));
            }
        };

        final Runnable startCommand = new Runnable() {
            @Override
            public void run() {
                CommandSequence.start(commandService, BaseIdentifier.parse(dataObject));
            }
        };

        // startCommand is also passed as the initial action, so the button launches the sequence
        // until a status has been received.
        return new UIClickableButtonWithStateCommandConf<StatusSequence>(R.drawable.buttons_b_play, resources.getString(R.string.sequences_launch_key),
                startCommand, new ButtonStateFromStatus<StatusSequence>() {

            @Override
            public String getTextFromStatus(StatusSequence status) {
                return SequenceStatusEnum.RUNNING.equals(status.status) ? resources.getString(R.string.sequences_suspend_key) : resources
                        .getString(R.string.sequences_launch_key);
            }

            @Override
            public int getImageResourceFromStatus(StatusSequence status) {
                return SequenceStatusEnum.RUNNING.equals(status.status) ? R.drawable.buttons_b_pause : R.drawable.buttons_b_play;
            }

            @Override
            public Runnable getCommandFromStatus(StatusSequence status) {
                return SequenceStatusEnum.RUNNING.equals(status.status) ? pauseCommand : startCommand;
            }

            @Override
            public boolean isEnableFromStatus(StatusSequence status) {
                // The button is enabled for every status. The user's command right is applied
                // separately, through the flag given to render in prepareStartStopPart.
                return true;
            }
        }, this.statusService, this.statusListener);
    }

    /**
     * A new SequenceCommandViewBuilder is made on every call, recycled views included, so the
     * buttons are always reconfigured for the current dataObject and rights.
     */
    private void prepareStartStopPart(View startStopPart) {
        SequenceCommandViewBuilder commandViewBuilder = new SequenceCommandViewBuilder(resources, statusService, resourceService,statusListener,dataObject,commandService);

        commandViewBuilder.addCommand(getStartCommand());
        commandViewBuilder.addCommand(getStopCommand());

        commandViewBuilder.render(startStopPart, RightsUtils.hasCommandRight(this.dataObject));
    }

    /**
     * Precondition: a view that is not a ViewStub must carry the ExpandablePartViewHolder tag set
     * by an earlier call. Otherwise the cast gives null and prepareStartStopPart receives a null
     * view.
     */
    public View prepareCommandPart(View view, int commandLayoutId) {
        // pattern d'initialisation de la vue selon qu'on a inflaté ou recyclé
        ExpandablePartViewHolder expandablePartViewHolder;

        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_sequence_expandablepart_viewmodel);
            view = ((ViewStub) view).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            // The nested start/stop stub is inflated with the caller's commandLayoutId, so each
            // caller picks the button layout.
            expandablePartViewHolder.startStopPart = SequenceCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.start_stop_part), commandLayoutId);

            view.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) view.getTag();
        }

        prepareStartStopPart(expandablePartViewHolder.startStopPart);
        return view;
    }

    public static class DetailPartCellViewHolder {
        public TextView date;
        public TextView time;
        public TextView status;
        public boolean selected;
        public View background;
        public ImageButton button1;
        public ImageButton button2;
        public TextView text1;
        public TextView text2;
        public ImageView image2;
    }

    /**
     * The stub is inflated with no recycling branch, so each call needs a stub that has not been
     * inflated yet. The rows are built later, when statuses arrive through the handler bound
     * below.
     */
    public View prepareDetailPartForDetailView(final LayoutInflater inflater, ViewStub viewStub, final int layoutId) {
        viewStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_sequence_detailpart_viewmodel);
        View view = viewStub.inflate();

        final DetailPartViewHolder holder = new DetailPartViewHolder();
        holder.linearView = (LinearLayout) view.findViewById(R.id.seq_linear_view);

        StatusHandlerPattern<StatusSequence, DetailPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, DetailPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(DetailPartViewHolder holder) {
                // A recycled holder hides the list until the next status arrives for the new item.
                holder.linearView.setVisibility(View.GONE);
            }

            protected void handleStatus(final DetailPartViewHolder holder, final StatusSequence status) {

                // Rows are rebuilt from scratch on every status. No selection, listener or button
                // image carries over from the previous status.
                if ((status.occurenceList == null) || status.occurenceList.isEmpty()) {
                    holder.linearView.removeAllViews();
                    holder.cellHolders.clear();
                } else {
                    holder.linearView.removeAllViews();
                    holder.cellHolders.clear();

                    // Outside AUTO mode the rows stay cleared, and the container keeps whatever
                    // visibility it had.
                    if (SequenceModeEnum.AUTO.equals(status.mode)) {
                        prepareOccurencesTable(holder, status, layoutId);
                    }
                }
            }

            // Inflates one cell per occurrence and wires its buttons and state. It selects the
            // first row, adds a separator between rows, and then shows the container.
            private void prepareOccurencesTable(final DetailPartViewHolder holder, final StatusSequence status, final int layoutId) {
                Context context = holder.linearView.getContext();
                LayoutInflater inflatermin = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // android.text.format.DateFormat gives formats that follow the device locale and
                // the user's 12/24-hour setting.
                DateFormat shortDateFormat = android.text.format.DateFormat.getDateFormat(context);
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                // At most five rows are built. With seven occurrences, rows 0 to 4 are shown, and
                // occurrences 5 and 6 only serve as the next neighbour of row 4.
                for (int i = 0; (i < 5) && (i < status.occurenceList.size()); i++) {
                    final SequenceOccurence sequenceOccurence = status.occurenceList.get(i);
                    final SequenceOccurence previousOccurence;
                    // The first row has no previous neighbour, so its picker's lower bound comes
                    // only from its original date and the current time.
                    if (i > 0) {
                        previousOccurence = status.occurenceList.get(i - 1);
                    } else {
                        previousOccurence = null;
                    }

                    final SequenceOccurence nextOccurence;
                    // A next occurrence is passed whenever the list holds one, even if it is not
                    // among the five displayed rows, so the fifth row is bounded by the sixth.
                    if (i < status.occurenceList.size() - 1) {
                        nextOccurence = status.occurenceList.get(i + 1);
                    } else {
                        nextOccurence = null;
                    }
                    String dateFormated = shortDateFormat.format(sequenceOccurence.scheduledDate.getTime());
                    String timeFormated = timeFormat.format(sequenceOccurence.scheduledDate.getTime());
                    
                    // attachToRoot is false, so the layout params come from linearView but the
                    // cell is added only at addView, after its tag and listeners are in place.
                    View currentCellView = inflatermin.inflate(layoutId, holder.linearView, false);
                    DetailPartCellViewHolder currentCellViewHolder = new DetailPartCellViewHolder();
                    currentCellViewHolder.date = (TextView) currentCellView.findViewById(R.id.seq_date);
                    currentCellViewHolder.time = (TextView) currentCellView.findViewById(R.id.seq_time);
                    currentCellViewHolder.status = (TextView) currentCellView.findViewById(R.id.seq_status);
                    
                    currentCellViewHolder.background = currentCellView;
                    currentCellViewHolder.button1 = (ImageButton) currentCellView.findViewById(R.id.button_1);
                    currentCellViewHolder.button2 = (ImageButton) currentCellView.findViewById(R.id.button_2);
                    currentCellViewHolder.text1 = (TextView) currentCellView.findViewById(R.id.text_1);
                    currentCellViewHolder.text2 = (TextView) currentCellView.findViewById(R.id.text_2);
                    currentCellViewHolder.image2 = (ImageView) currentCellView.findViewById(R.id.image_2);
                    
                    currentCellViewHolder.date.setText(dateFormated);
                    currentCellViewHolder.time.setText(timeFormated);

                    currentCellViewHolder.button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the occurrence's scheduled time. The
                            // neighbouring occurrences limit how far that time can move.
                            showDateTimePickerDialog(sequenceOccurence, sequenceOccurence.scheduledDate,previousOccurence, nextOccurence);
                        }
                    });
                    
                    prepareCellStatePart(sequenceOccurence,currentCellViewHolder);

                    // The first row starts selected. Index 0 gives it rounded top corners, and
                    // also rounded bottom corners when it is the only row.
                    if (i == 0) {
                        showSelectedCell(status, currentCellViewHolder, i);
                    }
                    
                    currentCellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is set before the view is added, so any click finds its
                            // holder. Tapping the already selected row does nothing.
                            DetailPartCellViewHolder cellViewHolder = (DetailPartCellViewHolder) v.getTag();
                            if (! cellViewHolder.selected) {
                                handleNewSelection(holder, status, cellViewHolder);
                            }
                        }
                    });

                    currentCellView.setTag(currentCellViewHolder);
                    holder.cellHolders.add(currentCellViewHolder);

                    holder.linearView.addView(currentCellView);
                    // A separator follows every row except the last one shown. Seven occurrences
                    // give five rows and four separators; three occurrences give separators after
                    // rows 0 and 1.
                    if ((i < 4) && (i < (status.occurenceList.size() - 1))) {
                        inflatermin.inflate(R.layout.mobile_smartphone_devices_viewmodel_impl_sequence_detailpart_separator, holder.linearView);
                    }
                }
                holder.linearView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void handleDefaultStatus(DetailPartViewHolder holder) {
                // When no sequence status is available, the whole list is hidden.
                holder.linearView.setVisibility(View.GONE);
            }
        };

        // The handler is bound to this sequence's identifier, with linearView as its view and
        // holder as the state its callbacks receive.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.linearView, holder);

        return view;
    }

    /**
     * The scheduled time is copied into a new Calendar in the default time zone, so the dialog
     * edits a copy and the occurrence's scheduledDate stays as it was.
     */
    public void showDateTimePickerDialog(SequenceOccurence sequenceOccurence, Calendar calendar, SequenceOccurence previousOccurence, SequenceOccurence nextOccurence) {
        
        Calendar localizedCalendar = GregorianCalendar.getInstance();
        localizedCalendar.setTime(calendar.getTime());

        DialogFragment newFragment = new DateTimePickerFragment(this, sequenceOccurence,localizedCalendar,previousOccurence,nextOccurence);
        newFragment.show(fragmentManager, "timePicker");
    }

    /**
     * This fragment holds the bounds computed once at construction. The bounds are not recomputed
     * when the dialog is shown. A public static class, as the support library adds no non-static
     * fragment.
     */
    public static class DateTimePickerFragment extends DialogFragment implements DateTimePickerDialog.OnDateTimeSetListener {
        
        /**
         * helper is null only when the no-argument constructor is used. sequenceOccurence,
         * calendar and the bounds are then null as well.
         */
        private final SequenceViewBuilderHelper helper;
        private SequenceOccurence sequenceOccurence;
        
        private Calendar calendar;
        private Date minDate;
        private Date maxDate;
        
        public DateTimePickerFragment(SequenceViewBuilderHelper helper, SequenceOccurence sequenceOccurence, Calendar calendar,SequenceOccurence previousOccurence, SequenceOccurence nextOccurence) {
            this.helper = helper;
            this.sequenceOccurence = sequenceOccurence;
            this.calendar = calendar;
            
            Calendar minCalendar = (Calendar) sequenceOccurence.originalDate.clone();
            minCalendar.add(Calendar.DAY_OF_MONTH, -1);
            if ((previousOccurence != null) && (minCalendar.before(previousOccurence.scheduledDate))){
                minCalendar = (Calendar) previousOccurence.scheduledDate.clone();
            }
            minCalendar.add(Calendar.MINUTE, 1);
            minDate = minCalendar.getTime();

            Calendar maxCalendar = (Calendar) sequenceOccurence.originalDate.clone();
            maxCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if ((nextOccurence != null) && (maxCalendar.after(nextOccurence.scheduledDate))){
                maxCalendar = (Calendar) nextOccurence.scheduledDate.clone();
            }
            
            maxCalendar.add(Calendar.MINUTE, -1);
            maxDate = maxCalendar.getTime();
            
            // This is 86,340,000 ms, 23 h 59 min. For an original date of 10:00, the window first
            // runs from 10:01 the day before to 09:59 the day after.
            long _23h_59mn = 23*3600*1000 + 59*60*1000;
            // check if previous occurence precede this occurence by computing
            // 00h-00
            minDate = new Date(sequenceOccurence.originalDate.getTimeInMillis() - _23h_59mn);
            // If the previous occurrence is scheduled later than that lower edge, for example at
            // 18:00 the day before, the window starts at 18:00 instead.
            if (previousOccurence != null && minDate.before(previousOccurence.scheduledDate.getTime())) {
                minDate = previousOccurence.scheduledDate.getTime();
            }
            
            // do not permit to shift to a past date
            Date now = new Date();
            // Clamping to now comes after the neighbour check, so the lower bound is the latest of
            // the original-based edge, the previous occurrence and the current time.
            if (minDate.before(now)) {
                minDate = now;
            }

            // check if next occurence follow this occurence by computing 23h-59
            maxDate = new Date(sequenceOccurence.originalDate.getTimeInMillis() + _23h_59mn);
            // If the next occurrence comes earlier, for example at 06:00 the next day, the upper
            // bound becomes 06:00 instead of 09:59.
            if (nextOccurence != null && maxDate.after(nextOccurence.scheduledDate.getTime())) {
                maxDate = nextOccurence.scheduledDate.getTime();
            }
        }

        public DateTimePickerFragment() {
            this.helper = null;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Re-created by the system, it has no occurrence to shift: it closes.
            if (helper == null) {
                // Dismissing here keeps the restored fragment from running with none of the values
                // its constructor sets.
                dismiss();
            }
        }

        @Override
        @SuppressLint("NewApi")
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            DateTimePickerDialog timePickerDialog = new DateTimePickerDialog(getActivity(),this, calendar, true, true, null);
            // The positive button's listener is the dialog itself.
            timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,helper.resources.getText(R.string.ok_key),timePickerDialog);

            // The negative button sends resetShiftOccurence on a new thread, so the command stays
            // off the UI thread. No bounds check applies to it.
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,helper.resources.getText(R.string.sequences_restore_time_key),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    CommandSequence.resetShiftOccurence(helper.commandService, BaseIdentifier.parse(helper.dataObject), sequenceOccurence);
                                }
                            };
                            new Thread(runnable).start();
                        }
                    });

            // On API 11 and later, the DatePicker limits which dates can be chosen, not which
            // times, and its calendar view is hidden. The full time check is done in
            // onDateTimeSet, and on older versions that check is the only one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                timePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                timePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                timePickerDialog.getDatePicker().setCalendarViewShown(false);
            }

            return timePickerDialog;
        }

        /**
         * The chosen time is accepted only if it lies within minDate and maxDate, both ends
         * included. With the window from 18:00 the day before to 06:00, a choice of 06:00 is sent
         * and 06:01 shows the error dialog.
         */
        public void onDateTimeSet(TimePicker view, DatePicker datePicker, final Calendar calendar) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CommandSequence.shiftOccurence(helper.commandService, BaseIdentifier.parse(helper.dataObject), calendar, sequenceOccurence);
                }
            };
            if (!calendar.getTime().before(minDate) && !calendar.getTime().after(maxDate)) {
                // The shift command runs on a new thread so the network work stays off the UI
                // thread.
                new Thread(runnable).start();
            } else {
                String message = helper.resources.getString(R.string.datepicker_invalid_period_error);
                helper.showErrorDialog(view.getContext(), message);
            }
        }
    }

    /**
     * The alert cannot be cancelled with back or an outside tap. Only its OK button closes it.
     */
    private void showErrorDialog(Context ctx, String message) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        dlgAlert.setCancelable(false);
        dlgAlert.create().show();
    }

    /**
     * Deselects every selected cell, then selects the tapped one at its list index. The index sets
     * the corner rounding, so it must match the row order in cellHolders.
     */
    private void handleNewSelection(final DetailPartViewHolder holder, final StatusSequence status, DetailPartCellViewHolder cellViewHolder) {
        int selectedNr = -1;
        int i = 0;
        for (DetailPartCellViewHolder otherViewHolder : holder.cellHolders) {
            if (otherViewHolder == cellViewHolder) {
                selectedNr = i;
            }

            if (otherViewHolder.selected) {
                hideUnselectedCell(status, i, otherViewHolder);
            }

            i++;
        }

        showSelectedCell(status, cellViewHolder, selectedNr);
    }
    
    /**
     * Sets the state label and the second button's action from the skipped and changed flags.
     * Skipped occurrences get restore; all others get derogate. Because cells are built fresh, the
     * default images from the layout stay wherever a case does not set one.
     */
    private void prepareCellStatePart(final SequenceOccurence sequenceOccurence, final DetailPartCellViewHolder currentCellViewHolder){
        // When both flags are set, the occurrence is labelled skipped, but button1 also gets the
        // delete-shift image, as in the changed case.
        if (sequenceOccurence.skipped && sequenceOccurence.changed) {
            currentCellViewHolder.status.setText(R.string.sequences_skipped_key);

            currentCellViewHolder.button2.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandSequence.restore(commandService, BaseIdentifier.parse(dataObject), sequenceOccurence);
                }
            }));
            currentCellViewHolder.button2.setImageResource(R.drawable.buttons_sequences_b_deleteskipnextsequence);
            currentCellViewHolder.text2.setText(R.string.sequences_restore_time_key);
            currentCellViewHolder.image2.setImageResource(R.drawable.buttons_sequences_b_skipnextsequence);
            currentCellViewHolder.button1.setImageResource(R.drawable.buttons_sequences_b_deleteshiftsequence);
        } else if (sequenceOccurence.skipped) {
            currentCellViewHolder.status.setText(R.string.sequences_skipped_key);

            currentCellViewHolder.button2.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandSequence.restore(commandService, BaseIdentifier.parse(dataObject), sequenceOccurence);
                }
            }));
            currentCellViewHolder.button2.setImageResource(R.drawable.buttons_sequences_b_deleteskipnextsequence);
            currentCellViewHolder.text2.setText(R.string.sequences_restore_time_key);
            currentCellViewHolder.image2.setImageResource(R.drawable.buttons_sequences_b_skipnextsequence);
        }else if (sequenceOccurence.changed) {
            currentCellViewHolder.status.setText(R.string.sequences_shifted_key);
            currentCellViewHolder.button1.setImageResource(R.drawable.buttons_sequences_b_deleteshiftsequence);

            currentCellViewHolder.button2.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandSequence.derogate(commandService, BaseIdentifier.parse(dataObject), sequenceOccurence);
                }
            }));
        } else {
            // An occurrence with neither flag set has an empty state label.
            currentCellViewHolder.status.setText("");

            currentCellViewHolder.button2.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandSequence.derogate(commandService, BaseIdentifier.parse(dataObject), sequenceOccurence);
                }
            }));
        }
    }

    /**
     * Highlights the cell and shows its action buttons in place of the state icon. size is the
     * number of rows shown, capped at five, so it matches the row limit in prepareOccurencesTable.
     */
    private void showSelectedCell(StatusSequence status, DetailPartCellViewHolder cellViewHolder, int selectedNr)
    {
        cellViewHolder.selected = true;
        CompatibilityHelper.setBackground(cellViewHolder.background, createSelectedBackground(selectedNr, Math.min(5, status.occurenceList.size())));
        // INVISIBLE, not GONE, keeps the space of the shift controls, so the second button stays
        // in the same place whether or not the offset is hidden.
        if (status.hideOffset) {
            cellViewHolder.button1.setVisibility(View.INVISIBLE);
            cellViewHolder.text1.setVisibility(View.INVISIBLE);
        } else {
            cellViewHolder.button1.setVisibility(View.VISIBLE);
            cellViewHolder.text1.setVisibility(View.VISIBLE);
        }
        cellViewHolder.button2.setVisibility(View.VISIBLE);
        cellViewHolder.text2.setVisibility(View.VISIBLE);
        cellViewHolder.image2.setVisibility(View.GONE);
        // Without the command right, only the second button and its text are disabled. Enabled is
        // never set back to true here, which is safe only because each status builds new cells.
        if (! RightsUtils.hasCommandRight(this.dataObject)) {
            cellViewHolder.button2.setEnabled(false);
            cellViewHolder.text2.setEnabled(false);
        }
    }

    /**
     * Clears the highlight and shows image2 in place of the buttons. GONE removes the space of the
     * hidden controls, so an unselected row is more compact.
     */
    private void hideUnselectedCell(StatusSequence status, int cellNr, DetailPartCellViewHolder otherViewHolder)
    {
        otherViewHolder.selected = false;
        otherViewHolder.background.setBackgroundResource(android.R.color.transparent);
        otherViewHolder.button1.setVisibility(View.GONE);
        otherViewHolder.button2.setVisibility(View.GONE);
        otherViewHolder.text1.setVisibility(View.GONE);
        otherViewHolder.text2.setVisibility(View.GONE);
        otherViewHolder.image2.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the grey highlight for row current out of size rows shown.
     */
    private Drawable createSelectedBackground(int current,int size) {
        // 8 dp converted to pixels for the current display. At a density of 2.0 this gives 16 px.
        int radius_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics());
        GradientDrawable gd = new GradientDrawable();

        // Rounded top corners mark the first row. Rounded bottom corners mark the element at index
        // size - 1, where size is the number of displayed rows. A single occurrence
        // gets all four corners rounded; an index of -1 gets none.
        float top_radius = (current == 0) ? radius_in_px : 0;
        float bottom_radius = (current == (size - 1)) ? radius_in_px : 0;
        // GradientDrawable takes x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. The first four values round the top and the last four round the
        // bottom.
        float[] radii = { top_radius, top_radius, top_radius, top_radius, bottom_radius, bottom_radius, bottom_radius, bottom_radius };
        gd.setCornerRadii(radii);
        gd.setColor(resources.getColor(R.color.greyBackground));

        // A 1-pixel inset on every side keeps the highlight just inside the cell's edges.
        return new InsetDrawable(gd, 1);
    }
}
