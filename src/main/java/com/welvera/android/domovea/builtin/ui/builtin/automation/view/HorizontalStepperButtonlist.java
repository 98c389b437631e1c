/*
 * Shows one day between a previous and a next button and keeps that day in calendarTarget. The two
 * buttons call step, which prepares the ViewSwitcher's hidden view for the day before or after,
 * flips to it, stores the new day and tells the DateListener. The DayButtonFactory's callback
 * resets the day to today and notifies as well. setCalendarTarget redraws the visible view in
 * place and stays silent, so only user actions reach the listener. Days go in and out as clones,
 * so callers never share the stored Calendar.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.DateListener;

import java.util.Calendar;

/**
 * Day stepper of the automation timeline: the selected day between a previous and a next button.
 * Stepping, or tapping the day (back to today), changes the target day and tells the listener.
 */
public class HorizontalStepperButtonlist extends FrameLayout {

    private ViewSwitcher daySwitcher;
    private DayButtonFactory dayButtonFactory;
    private Calendar calendarTarget;
    private DateListener dateListener;

    public HorizontalStepperButtonlist(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalStepperButtonlist(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalStepperButtonlist(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.builtin_automation_view_horizontalstepperbuttonlistview, this);
        calendarTarget = Calendar.getInstance();
        daySwitcher = (ViewSwitcher) findViewById(R.id.day_switcher);
        dayButtonFactory = new DayButtonFactory(context, calendarTarget, new Runnable() {
            @Override
            public void run() {
                // setCalendarTarget does not notify, so the reset to today notifies explicitly
                // right after it.
                setCalendarTarget(Calendar.getInstance());
                notifyDateChanged();
            }
        });
        // setFactory makes the switcher build its child views from the factory, so getCurrentView
        // and getNextView in step and setCalendarTarget depend on this call having run.
        daySwitcher.setFactory(dayButtonFactory);
        findViewById(R.id.goprev_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(false);
            }
        });
        findViewById(R.id.gonext_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
            }
        });
    }

    /**
     * Works on a copy, so calendarTarget keeps the old day until the hidden view shows the new
     * one. Calendar.add carries over month ends: 31 January plus one gives 1 February, and 1 March
     * 2024 minus one gives 29 February.
     */
    private void step(boolean forward) {
        Calendar target = (Calendar) calendarTarget.clone();
        target.add(Calendar.DAY_OF_MONTH, forward ? 1 : -1);
        dayButtonFactory.changeDay(daySwitcher.getNextView(), forward, target);
        daySwitcher.showNext();
        // Stored before notifying, so a listener that calls getCalendarTarget reads the new day.
        calendarTarget = target;
        notifyDateChanged();
    }

    private void notifyDateChanged() {
        if (dateListener != null) {
            dateListener.dateDidChanged();
        }
    }

    public void setDateListener(DateListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Shows the day without telling the listener.
     */
    public void setCalendarTarget(Calendar calendar) {
        // Cloned, so later changes to the caller's Calendar do not move the shown day.
        calendarTarget = (Calendar) calendar.clone();
        dayButtonFactory.changeDay(daySwitcher.getCurrentView(), calendarTarget, calendarTarget);
    }

    public Calendar getCalendarTarget() {
        return (Calendar) calendarTarget.clone();
    }
}
