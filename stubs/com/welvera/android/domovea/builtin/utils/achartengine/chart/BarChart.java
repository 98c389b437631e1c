// Stand-in for the app's modified charting library (utils/achartengine): every series drawn as range bars, one bar
// per (bottom, top) pair of points; several series stand side by side in their column (Type.DEFAULT).
package com.welvera.android.domovea.builtin.utils.achartengine.chart;

import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {

    public enum Type {
        DEFAULT
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected String getSeriesType(int seriesIndex) {
        return RANGE_BAR;
    }
}
