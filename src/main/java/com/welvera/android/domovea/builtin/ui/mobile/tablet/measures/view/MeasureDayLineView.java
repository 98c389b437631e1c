package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureDateChangedListener;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.util.Calendar;

/**
 * The Class MeasureDayLineView.
 */
public class MeasureDayLineView extends FrameLayout {

    /** The context. */
    private Context context;

    /** The period. */
    private Period period;

    /** The go next button. */
    private ImageButton goNextButton;

    /** The go prev button. */
    private ImageButton goPrevButton;

    /** The date text. */
    private TextView dateText;

    /** The listener. */
    private MeasureDateChangedListener listener;

    /**
     * Instantiates a new measure day line view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MeasureDayLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    /**
     * Instantiates a new measure day line view.
     *
     * @param context the context
     */
    public MeasureDayLineView(Context context) {
        super(context);
        this.initView(context, null);
    }

    /**
     * Instantiates a new measure day line view.
     *
     * @param context     the context
     * @param attrs       the attrs
     * @param defaultAttr the default attr
     */
    public MeasureDayLineView(Context context, AttributeSet attrs, int defaultAttr) {
        super(context, attrs, defaultAttr);
        this.initView(context, attrs);
    }

    /**
     * Inits the view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        // Shared by all three constructors. The title text and the next-button state are not set
        // here. They are first filled in when dateChanged runs, from an arrow button,
        // setSelectedMode or setNewPeriod.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mobile_tablet_measure_measuredaylineview, null);

        this.dateText = (TextView) view.findViewById(R.id.day_text);
        this.goPrevButton = (ImageButton) view.findViewById(R.id.go_prev_button);
        this.goNextButton = (ImageButton) view.findViewById(R.id.go_next_button);

        this.goNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                MeasureDayLineView.this.goNextAction();
            }
        });

        this.goPrevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                MeasureDayLineView.this.goPrevAction();
            }
        });

        // Starts in today mode at the current instant, not at midnight. The comparison in
        // isGoNextEnabled therefore includes the time of day.
        this.period = new Period(Calendar.getInstance(), MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);

        this.addView(view);
    }


    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(MeasureDateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the period.
     *
     * @return the period
     */
    public Period getPeriod() {
        // Returns the live Period. The arrow buttons move its selectedDate in place, so a caller
        // holding it sees every change.
        return this.period;
    }

    /**
     * Go next action.
     */
    private void goNextAction() {
        // Moves selectedDate in place by one unit of the current mode, and today mode steps one
        // day like day mode. Calendar.add clamps the day of month. Jan 31 plus one month gives Feb
        // 28, or Feb 29 in a leap year, and a later minus one month returns Jan 28, not Jan 31.
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, 30);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                this.period.selectedDate.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                this.period.selectedDate.add(Calendar.MONTH, 1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                this.period.selectedDate.add(Calendar.YEAR, 1);
                break;
        }

        this.dateChanged();
    }

    /**
     * Go prev action.
     */
    private void goPrevAction() {
        // Mirror of goNextAction. The previous button is never disabled, so there is no lower
        // bound.
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, -7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                this.period.selectedDate.add(Calendar.DAY_OF_MONTH, -30);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                this.period.selectedDate.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                this.period.selectedDate.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                this.period.selectedDate.add(Calendar.YEAR, -1);
                break;
        }

        this.dateChanged();
    }

    /**
     * Date changed.
     */
    private void dateChanged() {
        // The title is refreshed before the listener runs, so a listener reading getPeriod already
        // sees the moved date.
        this.refreshTitle();
        if (this.listener != null) {
            this.listener.dateChanged();
        }
    }

    /**
     * Refresh title.
     */
    private void refreshTitle() {
        this.goNextButton.setEnabled(this.isGoNextEnabled());
        this.dateText.setText(CalendarUtils.formatPeriod(this.period, this.context));
    }


    /**
     * Checks if is go next enabled.
     *
     * @return true, if is go next enabled
     */
    private boolean isGoNextEnabled() {
        // Next stays allowed only while selectedDate is strictly before now minus one unit of the
        // mode, comparing full timestamps. 7- and 30-day modes use the one-day bound as well. In day mode
        // at 14:00 on the 10th the bound is 14:00 on the 9th. A selection at 13:00 on the 9th
        // keeps next enabled, and one at 15:00 on the 9th disables it.
        Calendar today = Calendar.getInstance();
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_30DAYS:
                today.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                today.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                today.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                today.add(Calendar.YEAR, -1);
                break;
        }
        return this.period.selectedDate.before(today);
    }

    /**
     * Sets the selected mode.
     *
     * @param selectedMode the new selected mode
     */
    public void setSelectedMode(MeasureZoomMode selectedMode) {

        // Today, 7- and 30-day modes restart from the current instant. Other modes keep the date
        // already selected, so switching to month or year stays where the user had navigated.
        Calendar dateToSet = (selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY || selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS || selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS) ? Calendar.getInstance() : this.period.selectedDate;
        this.period = new Period(dateToSet, selectedMode);
        this.dateChanged();
    }

    /**
     * Sets the new period.
     *
     * @param period the new new period
     */
    public void setNewPeriod(Period period) {
        // Keeps the caller's object, so arrow navigation later changes that object's selectedDate
        // too.
        this.period = period;
        this.dateChanged();
    }
}
