/*
 * A date navigation bar that holds the current Period (a selected date and a zoom mode), shows it
 * as a formatted title, and steps it backward or forward with two buttons. The go actions,
 * setSelectedMode and setNewPeriod all end in dateChanged, which refreshes the title and the next
 * button's enabled state and then notifies the listener if one is set. The prev/next actions
 * change the Period's selectedDate in place, so a caller holding the object from getPeriod sees
 * the new date. A new view starts at the current time in TODAY mode.
 */
package com.welvera.android.domovea.builtin.ui.builtin.measure;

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

public class MeasureChartDateLineView extends FrameLayout {

    private TextView dateText;
    private TextView date2Text;
    private ImageButton goNextButton;
    private ImageButton goPrevButton;
    /**
     * This is changed in place by the prev/next actions and replaced by setSelectedMode and
     * setNewPeriod.
     */
    private Period period;
    /**
     * This may be null. dateChanged skips the callback then.
     */
    private MeasureDateChangedListener listener;

    public MeasureChartDateLineView(Context context) {
        super(context);
        initView();
    }

    public MeasureChartDateLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeasureChartDateLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.builtin_measure_measurechartdatelineview, this);

        dateText = (TextView) findViewById(R.id.day_text);
        date2Text = (TextView) findViewById(R.id.day2_text);

        goPrevButton = (ImageButton) findViewById(R.id.go_prev_button);
        goNextButton = (ImageButton) findViewById(R.id.go_next_button);

        goNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextAction();
            }
        });
        goPrevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goPrevAction();
            }
        });

        // During construction no listener can be set yet, so this first setNewPeriod only fills in
        // the title and the next button state.
        Calendar calendar = Calendar.getInstance();
        period = new Period(calendar, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
        setNewPeriod(period);
    }

    public void setListener(MeasureDateChangedListener listener) {
        this.listener = listener;
    }

    public Period getPeriod() {
        return period;
    }

    /**
     * The date moves forward by one step of the current mode, and the mode itself does not change.
     * TODAY and DAY move by one day. MONTH uses Calendar's add, which clamps the day: Jan 31 plus
     * one month gives the last day of February.
     */
    private void goNextAction() {
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                period.selectedDate.add(Calendar.DATE, 1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                period.selectedDate.add(Calendar.DATE, 7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                period.selectedDate.add(Calendar.DATE, 30);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                period.selectedDate.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                period.selectedDate.add(Calendar.MONTH, 1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                period.selectedDate.add(Calendar.YEAR, 1);
                break;
        }
        dateChanged();
    }

    /**
     * This mirrors goNextAction with negative amounts, so one step back followed by one step
     * forward returns to the same date, except where MONTH clamping has shortened the day.
     */
    private void goPrevAction() {
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                period.selectedDate.add(Calendar.DATE, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                period.selectedDate.add(Calendar.DATE, -7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                period.selectedDate.add(Calendar.DATE, -30);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                period.selectedDate.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                period.selectedDate.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                period.selectedDate.add(Calendar.YEAR, -1);
                break;
        }
        dateChanged();
    }

    /**
     * Every date or mode change passes through here. The title is refreshed before the listener
     * runs, so the listener sees an up-to-date view.
     */
    private void dateChanged() {
        refreshTitle();

        if (listener != null)
            listener.dateChanged();
    }

    private void refreshTitle() {
        goNextButton.setEnabled(isGoNextEnabled());


        dateText.setText(CalendarUtils.formatPeriod(period, getContext()));
    }

    /**
     * Passing null hides the second date line instead of showing empty text.
     */
    public void setDate2Text(String date2) {
        if (date2 != null) {
            date2Text.setVisibility(View.VISIBLE);
            date2Text.setText(date2);
        } else {
            date2Text.setVisibility(View.GONE);
        }
    }

    /**
     * Next is allowed only while the selected date lies more than one step before now. For
     * example, in DAY mode at 15:00 on the 10th, the limit is 15:00 on the 9th. A selection at
     * 14:00 on the 9th is before it, so next is enabled and leads to 14:00 on the 10th. A
     * selection at 16:00 on the 9th is not before it, so next is disabled. The time of day counts
     * here.
     */
    private boolean isGoNextEnabled() {
        Calendar today = Calendar.getInstance();
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_TODAY:
            case MEASURE_ZOOM_MODE_DAY:
                today.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                today.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                today.add(Calendar.DAY_OF_YEAR, -30);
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
        return period.selectedDate.before(today);
    }

    /**
     * TODAY, 7DAYS and 30DAYS always restart from the current time. DAY, WEEK, MONTH and YEAR keep
     * the date that is currently selected.
     */
    public void setSelectedMode(MeasureZoomMode selectedMode) {
        Calendar date = period.selectedDate;
        if (selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY
                || selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS
                || selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS) {
            date = Calendar.getInstance();
        }
        period = new Period(date, selectedMode);
        dateChanged();
    }

    /**
     * The given Period is stored as passed, so later prev/next steps change that same object.
     */
    public void setNewPeriod(Period period) {
        this.period = period;
        dateChanged();
    }
}
