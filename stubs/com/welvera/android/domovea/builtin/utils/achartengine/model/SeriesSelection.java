// Stand-in for the app's modified charting library (utils/achartengine): the point picked on a chart.
package com.welvera.android.domovea.builtin.utils.achartengine.model;

public class SeriesSelection {

    private final int seriesIndex;
    private final double xValue;

    public SeriesSelection(int seriesIndex, double xValue) {
        this.seriesIndex = seriesIndex;
        this.xValue = xValue;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public double getXValue() {
        return xValue;
    }
}
