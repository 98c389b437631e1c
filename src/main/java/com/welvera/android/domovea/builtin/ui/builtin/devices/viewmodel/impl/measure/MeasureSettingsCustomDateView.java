/*
 * Keeps one selected Calendar day, shows it as a long localized date, and lets six buttons step it
 * by a day, a month or a year. A button press works on a copy, caps it at the last allowed day,
 * stores it, redraws the text and then hands a further copy to the listener. initSelection and
 * customDateDidChanged set the day from outside without a callback, so only button presses reach
 * the listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Picks a past day with -/+ buttons (a day, a month, a year at a time), up to yesterday, or up to
 * today when today is allowed. Each change made here is told to the listener.
 */
public class MeasureSettingsCustomDateView extends FrameLayout {

    /**
     * Receives a clone of the stored day, so changes the listener makes to it do not reach this
     * view.
     */
    public interface MeasureSettingsCustomDateListener {
        void onCustomDateChange(Calendar newDate);
    }

    private TextView dateText;
    /**
     * Starts as yesterday at the current time of day; it is replaced, not mutated, on each button
     * press.
     */
    private Calendar customDate;
    /**
     * Read only when a button is pressed, so changing it does not re-cap a day that is already
     * shown.
     */
    private boolean todayAllowed = false;
    /**
     * Set by initSelection and setAlignDays and returned by isAlignDays; nothing else in this view
     * reads it.
     */
    private boolean alignDays = false;
    private MeasureSettingsCustomDateListener listener;

    public MeasureSettingsCustomDateView(Context context) {
        super(context);
        initView(context);
    }

    public MeasureSettingsCustomDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MeasureSettingsCustomDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_measure_customdateview, this);
        dateText = (TextView) findViewById(R.id.date_text);
        customDate = Calendar.getInstance();
        // Yesterday is the default because, with todayAllowed false, it is the latest day a press
        // can reach.
        customDate.add(Calendar.DAY_OF_MONTH, -1);
        bindStep(R.id.day_minus_button, Calendar.DAY_OF_MONTH, -1);
        bindStep(R.id.day_plus_button, Calendar.DAY_OF_MONTH, 1);
        bindStep(R.id.month_minus_button, Calendar.MONTH, -1);
        bindStep(R.id.month_plus_button, Calendar.MONTH, 1);
        bindStep(R.id.year_minus_button, Calendar.YEAR, -1);
        bindStep(R.id.year_plus_button, Calendar.YEAR, 1);
        refreshText();
    }

    /**
     * Only the forward direction is capped; minus presses can go back without limit.
     */
    private void bindStep(int buttonId, final int field, final int amount) {
        findViewById(buttonId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar newDate = (Calendar) customDate.clone();
                // Calendar.add pins the day to the target month's length, so January 31 plus one
                // month gives February 28, or 29 in a leap year.
                newDate.add(field, amount);
                Calendar last = getLastAllowedDay();
                // The check compares full timestamps, so a capped result carries the current time
                // of day. For example, pressing day + on yesterday with today not allowed gives
                // today, which is after last (now minus one day), so last is kept.
                if (newDate.after(last)) {
                    newDate = last;
                }
                customDate = newDate;
                refreshText();
                if (listener != null) {
                    listener.onCustomDateChange((Calendar) customDate.clone());
                }
            }
        });
    }

    /**
     * Built fresh on each press, so the cap moves forward as the real date changes while the view
     * stays open.
     */
    private Calendar getLastAllowedDay() {
        Calendar last = Calendar.getInstance();
        if (!todayAllowed) {
            last.add(Calendar.DAY_OF_MONTH, -1);
        }
        return last;
    }

    private void refreshText() {
        dateText.setText(DateFormat.getDateInstance(DateFormat.LONG).format(customDate.getTime()));
    }

    public void setListener(MeasureSettingsCustomDateListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the day that starts a period of slidingDays days ending today.
     */
    public void initSelection(int slidingDays, boolean alignDays) {
        // alignDays is stored here but does not change the computed day.
        this.alignDays = alignDays;
        Calendar date = Calendar.getInstance();
        // With slidingDays 7 the view shows the day seven days before now; this value is not
        // capped and the listener is not called.
        date.add(Calendar.DAY_OF_MONTH, -slidingDays);
        customDate = date;
        refreshText();
    }

    /**
     * Shows the day without telling the listener.
     */
    public void customDateDidChanged(Calendar date) {
        // A null date is ignored and the current day stays shown.
        if (date != null) {
            customDate = (Calendar) date.clone();
            refreshText();
        }
    }

    public void setTodayAllowed(boolean todayAllowed) {
        this.todayAllowed = todayAllowed;
    }

    public void setAlignDays(boolean alignDays) {
        this.alignDays = alignDays;
    }

    public boolean isAlignDays() {
        return alignDays;
    }

    public Calendar getCustomDate() {
        // Callers get a copy, so they cannot alter the stored day without a button press or a
        // setter.
        return (Calendar) customDate.clone();
    }
}
