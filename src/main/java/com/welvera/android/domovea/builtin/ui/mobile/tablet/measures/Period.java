package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import com.welvera.android.domovea.builtin.ui.common.measure.AggregationPeriod;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;

import java.util.Calendar;

/**
 * The whole period a chart shows: the zoom mode's range around the selected date, from its first
 * day to its last day (a week runs Monday to Sunday, a month to its last day, a year to 31
 * December).
 */
public class Period extends AggregationPeriod {

    public Period(Calendar selectedDate, MeasureZoomMode selectedMode) {
        super(selectedDate, selectedMode);
    }

    @Override
    public Calendar getToDay() {
        Calendar answer = getFromDay();
        switch (selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_WEEK:
                answer.add(Calendar.DAY_OF_MONTH, 6);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                answer.add(Calendar.DAY_OF_MONTH, 29);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                answer.add(Calendar.DAY_OF_MONTH, answer.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                answer.add(Calendar.DAY_OF_YEAR, answer.getActualMaximum(Calendar.DAY_OF_YEAR) - 1);
                break;
            default:
                throw new IllegalStateException("unhandled MeasureZoomMode : " + selectedMode.toString());
        }
        return answer;
    }
}
