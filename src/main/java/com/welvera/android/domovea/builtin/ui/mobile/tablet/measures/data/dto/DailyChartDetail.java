package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto;

/**
 * A chart column covering one day: besides the value, min and max, the day's average.
 */
public class DailyChartDetail extends ChartDetail {

    public Double dailyAverage;
}
