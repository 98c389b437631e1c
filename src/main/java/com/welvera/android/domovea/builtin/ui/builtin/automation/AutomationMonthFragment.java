/*
 * Dialog panel, anchored top-right, for choosing a month and year by stepping a Calendar with plus
 * and minus buttons. onCreateDialog sets the starting time from the arguments and a lower bound at
 * the start of the current month. onManagerReady wires the buttons and works out the limits that
 * disable the minus buttons. Apply runs the caller's save action, which can read the chosen value
 * through getDate, and then dismisses. Close and taps on the left area dismiss without running it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutomationMonthFragment extends DialogDomoveaFragment {

    private TextView title;
    private TextView monthTextView;
    private TextView yearTextView;
    private DomoImageButton monthPlusButton;
    private DomoImageButton monthMinusButton;
    private DomoImageButton yearPlusButton;
    private DomoImageButton yearMinusButton;
    private DomoImageButton closeButton;
    private DomoButton applyButton;

    /**
     * time is the value being edited. minTime is the first instant of the month when the dialog
     * was created, and it is the lowest month the minus buttons let time reach.
     */
    private Calendar time = null;
    private Calendar minTime = null;

    /**
     * Each limit is minTime moved one step forward. A minus button stays enabled only while time
     * is at or after its limit, so one more step back never goes below minTime.
     */
    private Calendar yearMinusLimit;
    private Calendar monthMinusLimit;

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("d");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    private Runnable onSaveAction;

    /**
     * A null initialTime stores no key, and the dialog then starts at the current moment.
     */
    public static AutomationMonthFragment newInstance(Long initialTime) {
        AutomationMonthFragment fg = new AutomationMonthFragment();
        Bundle args = new Bundle();
        if(initialTime != null) args.putLong("InitialTime", initialTime);
        fg.setArguments(args);
        return fg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();

        // newInstance always sets an arguments bundle, so this only fires if the fragment was
        // created some other way.
        if (args == null) throw new IllegalStateException("AutomationMonthFragment no arguments found");

        if (args.containsKey("InitialTime")) {
            time = Calendar.getInstance();
            time.setTimeInMillis(args.getLong("InitialTime"));
        } else {
            time = Calendar.getInstance();
        }

        // Truncates to midnight on the first day of the current month, so the lower bound covers
        // that whole month.
        minTime = Calendar.getInstance();
        minTime.set(Calendar.DAY_OF_MONTH , 1);
        minTime.set(Calendar.HOUR_OF_DAY, 0);
        minTime.set(Calendar.MINUTE, 0);
        minTime.set(Calendar.SECOND, 0);
        minTime.set(Calendar.MILLISECOND, 0);
        Window w = dialog.getWindow();
        // A fresh LayoutParams replaces the window attributes, pinning the panel to the top right
        // before the slide animation style is applied.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        w.setAttributes(lp);
        dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_automation_automationmonthfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = (TextView) view.findViewById(R.id.name);
        closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
        applyButton = (DomoButton) view.findViewById(R.id.apply_button);

        monthTextView = (TextView) view.findViewById(R.id.month);
        yearTextView = (TextView) view.findViewById(R.id.year);

        yearPlusButton = (DomoImageButton) view.findViewById(R.id.year_plus_button);
        yearMinusButton = (DomoImageButton) view.findViewById(R.id.year_minus_button);
        monthPlusButton = (DomoImageButton) view.findViewById(R.id.month_plus_button);
        monthMinusButton = (DomoImageButton) view.findViewById(R.id.month_minus_button);

        // The layout splits into a left area outside the panel, where a tap dismisses, and the
        // right panel itself.
        view.findViewById(R.id.left_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Even a null listener marks the view clickable, so taps inside the panel are taken by it
        // and do nothing.
        view.findViewById(R.id.right_part).setOnClickListener(null);
    }

    @Override
    protected void onManagerReady() {
        monthTextView.setText(monthFormat.format(time.getTime()));
        yearTextView.setText(yearFormat.format(time.getTime()));

        // The limits come from minTime; refreshDisplay below reads them, so they must be computed
        // first.
        yearMinusLimit = minTime == null ? null : cloneAndAdd(minTime, 1, Calendar.YEAR);
        monthMinusLimit = minTime == null ? null : cloneAndAdd(minTime, 1, Calendar.MONTH);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult();
                dismiss();
            }
        });

        // Sets the labels and enabled states before the step buttons are wired, so the first
        // display is already consistent.
        refreshDisplay();

        monthPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(1, Calendar.MONTH);
            }
        });
        monthMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(-1, Calendar.MONTH);
            }
        });
        yearPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(1, Calendar.YEAR);
            }
        });
        yearMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(-1, Calendar.YEAR);
            }
        });
    }

    /**
     * Works on a clone, so minTime itself never moves.
     */
    private Calendar cloneAndAdd(Calendar originalDate, int number, int field) {
        Calendar newCalendar = (Calendar) originalDate.clone();
        newCalendar.add(field, number);
        return newCalendar;
    }

    /**
     * Calendar.add carries into larger fields and clamps the day. For example, the 31st stepped
     * one month into a 30-day month becomes the 30th, and stepping back keeps the 30th.
     */
    private void add(int number, int field) {
        time.add(field, number);
        refreshDisplay();
    }

    /**
     * With minTime at the first of month M, month-minus is enabled only from the first of M+1
     * onward. From any day in M+1, one step back lands in M, which is still not before minTime.
     */
    private void refreshDisplay() {
        monthTextView.setText(monthFormat.format(time.getTime()));
        yearTextView.setText(yearFormat.format(time.getTime()));
        if (minTime != null) {
            yearMinusButton.setEnabled(!time.before(yearMinusLimit));
            monthMinusButton.setEnabled(!time.before(monthMinusLimit));
        }
    }

    private void sendResult() {
        if (onSaveAction != null) {
            onSaveAction.run();
        }
    }

    /**
     * Returns the same Calendar the buttons modify, not a copy.
     */
    public Calendar getDate() {
        return time;
    }

    public void setOnSaveAction(Runnable onSaveAction) {
        this.onSaveAction = onSaveAction;
    }
}
