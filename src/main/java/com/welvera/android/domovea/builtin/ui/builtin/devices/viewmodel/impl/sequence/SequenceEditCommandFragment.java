/*
 * Dialog that edits one sequence occurrence. newInstance packs the sequence, the occurrence and an
 * epoch-millisecond window into arguments, and onCreate unpacks them. onViewCreated only finds the
 * views; onManagerReady then gets the CommandService, wires every button and draws the first
 * state, so it relies on the views already being found. The shift buttons only move a local draft
 * time, shiftDate, inside the window; nothing is sent until the shift button is pressed. Skip or
 * restore runs on a new thread, shift and reset go through BackgroundOnClickListener, and each
 * then reports the occurrence field to the hosting activity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.Calendar;

/**
 * Edits one occurrence of a sequence: skip it (or restore it when skipped), shift it within the
 * dates given at creation, or reset a shift. After each command the hosting activity is told the
 * new state through Listener, and it hands it back with refreshOccurenceState.
 */
public class SequenceEditCommandFragment extends DialogDomoveaFragment {

    /**
     * Implemented by the activities that show this fragment under the tag "sequenceEdit".
     */
    public static interface Listener {
        /**
         * Called on the UI thread through notifyNewState, with the fragment's occurence field at
         * that moment.
         */
        void onNewOccurenceState(SequenceOccurence newOccurenceState);
    }

    /**
     * These keys are shared by newInstance and onCreate; both sides must use the same string or
     * onCreate reads null or zero.
     */
    private static final String SEQUENCE_KEY = "Sequence";
    private static final String OCCURENCE_KEY = "Occurence";
    private static final String MIN_DATE_KEY = "MinDate";
    private static final String MAX_DATE_KEY = "MaxDate";

    /** Step of the shift buttons. */
    private static final int SHIFT_STEP_MINUTES = 15;

    /**
     * minDate and maxDate are epoch milliseconds, compared inclusively with
     * shiftDate.getTimeInMillis() when the draft moves.
     */
    public static SequenceEditCommandFragment newInstance(final Sequence sequence, final SequenceOccurence occurence,
                                                          final long minDate, final long maxDate) {
        final SequenceEditCommandFragment fragment = new SequenceEditCommandFragment();
        final Bundle args = new Bundle();
        args.putParcelable(SEQUENCE_KEY, sequence);
        args.putParcelable(OCCURENCE_KEY, occurence);
        args.putLong(MIN_DATE_KEY, minDate);
        args.putLong(MAX_DATE_KEY, maxDate);
        fragment.setArguments(args);
        return fragment;
    }

    private Sequence sequence;
    private SequenceOccurence occurence;
    private long minDate;
    private long maxDate;
    /**
     * Draft time for a shift, reset to the scheduled date on every state refresh and sent only by
     * the shift button.
     */
    private Calendar shiftDate;
    private CommandService commandService;

    private TextView titleTextView;
    private TextView occurenceDateTextView;
    private TextView shiftDateTextView;
    private ImageButton closeButton;
    private Button skipButton;
    private Button shiftMinusButton;
    private Button shiftPlusButton;
    private Button shiftButton;
    private Button resetButton;

    public SequenceEditCommandFragment() {
        // Lets the back key or a touch outside dismiss the dialog.
        setCancelable(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the current theme and only removes the dialog title.
        setStyle(STYLE_NO_TITLE, getTheme());
        final Bundle args = getArguments();
        sequence = args.getParcelable(SEQUENCE_KEY);
        occurence = args.getParcelable(OCCURENCE_KEY);
        minDate = args.getLong(MIN_DATE_KEY);
        maxDate = args.getLong(MAX_DATE_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Colour 0 is fully transparent in ARGB, so only the inflated layout's own background
        // shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // With a null parent the root's layout parameters are not applied.
        return inflater.inflate(R.layout.builtin_devices_viewmodel_impl_sequence_editfragment, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        titleTextView = (TextView) view.findViewById(R.id.title);
        occurenceDateTextView = (TextView) view.findViewById(R.id.occurence_date);
        shiftDateTextView = (TextView) view.findViewById(R.id.shift_date);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        skipButton = (Button) view.findViewById(R.id.skip_button);
        shiftMinusButton = (Button) view.findViewById(R.id.shift_minus_button);
        shiftPlusButton = (Button) view.findViewById(R.id.shift_plus_button);
        shiftButton = (Button) view.findViewById(R.id.shift_button);
        resetButton = (Button) view.findViewById(R.id.reset_button);
    }

    @Override
    protected void onManagerReady() {
        // The service is only available once the manager is ready, which is why all command
        // buttons are wired here and not in onViewCreated.
        commandService = manager.getBusinessService(CommandService.class);

        titleTextView.setText(sequence.objectName);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                sendCommand(new Runnable() {
                    @Override
                    public void run() {
                        // The choice follows the skipped flag of the last state given to
                        // refreshOccurenceState, so the same button toggles between restoring and
                        // skipping.
                        if (occurence.skipped) {
                            CommandSequence.restore(commandService, BaseIdentifier.parse(sequence), occurence);
                        } else {
                            CommandSequence.derogate(commandService, BaseIdentifier.parse(sequence), occurence);
                        }
                    }
                });
            }
        });

        shiftMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each press moves the draft by 15 minutes; a move that would leave the window is
                // dropped, not clamped.
                moveShiftDate(-SHIFT_STEP_MINUTES);
            }
        });
        shiftPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                moveShiftDate(SHIFT_STEP_MINUTES);
            }
        });

        shiftButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // A clone is sent so that later plus or minus presses cannot change the Calendar
                // given to the command.
                CommandSequence.shiftOccurence(commandService, BaseIdentifier.parse(sequence), (Calendar) shiftDate.clone(), occurence);
                notifyNewState();
            }
        }));

        resetButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandSequence.resetShiftOccurence(commandService, BaseIdentifier.parse(sequence), occurence);
                notifyNewState();
            }
        }));

        // Draws the initial state from the arguments, which also resets the draft to the scheduled
        // date.
        refreshOccurenceState(occurence);
    }

    /**
     * Shows the given state: its date, skip or restore, and the reset button when it is shifted.
     */
    public void refreshOccurenceState(final SequenceOccurence newOccurenceState) {
        occurence = newOccurenceState;
        // Cloning keeps plus and minus moves from changing occurence.scheduledDate, which
        // refreshShiftPart compares against.
        shiftDate = (Calendar) occurence.scheduledDate.clone();

        occurenceDateTextView.setText(SequenceViewBuilderHelper.getOccurenceFormattedDate(occurence.scheduledDate, getResources(), false));
        // A skipped occurrence shows the activate label, since pressing it sends restore.
        skipButton.setText(occurence.skipped ? R.string.builtin_sequence_activate : R.string.builtin_sequence_skip);
        // Reset is offered only when the occurrence's changed flag is set.
        resetButton.setVisibility(occurence.changed ? View.VISIBLE : View.GONE);
        refreshShiftPart();
    }

    /**
     * Moves the shift date by the given minutes when the result stays between the minimum and
     * maximum dates.
     */
    private void moveShiftDate(final int minutes) {
        final Calendar newDate = (Calendar) shiftDate.clone();
        newDate.add(Calendar.MINUTE, minutes);
        // Example: scheduled 10:00 with a window from 09:30 to 10:30; two minus presses give 09:45
        // then 09:30 (the bound is allowed), and a third would give 09:15, so the draft stays at
        // 09:30.
        if (newDate.getTimeInMillis() >= minDate && newDate.getTimeInMillis() <= maxDate) {
            shiftDate = newDate;
            refreshShiftPart();
        }
    }

    private void refreshShiftPart() {
        shiftDateTextView.setText(SequenceViewBuilderHelper.getOccurenceFormattedDate(shiftDate, getResources(), false));
        // Shifting is enabled only while the draft differs from the scheduled time, so returning
        // to it disables the button again.
        shiftButton.setEnabled(shiftDate.getTimeInMillis() != occurence.scheduledDate.getTimeInMillis());
    }

    private void sendCommand(final Runnable command) {
        // Each press starts its own thread, and nothing orders the commands of rapid repeated
        // presses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                command.run();
                notifyNewState();
            }
        }).start();
    }

    /**
     * Called on a background thread once a command is sent: the activity gets the new state on the
     * UI thread.
     */
    private void notifyNewState() {
        // getActivity() is null once the fragment is detached; the instanceof check then fails and
        // no notification is sent.
        final Activity activity = getActivity();
        if (activity instanceof Listener) {
            // Moves the callback to the UI thread because the caller runs off it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Listener) activity).onNewOccurenceState(occurence);
                }
            });
        }
    }
}
