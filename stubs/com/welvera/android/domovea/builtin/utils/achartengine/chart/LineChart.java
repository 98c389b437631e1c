// Stand-in for the app's modified charting library (utils/achartengine): every series drawn as lines and points.
package com.welvera.android.domovea.builtin.utils.achartengine.chart;

import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected String getSeriesType(int seriesIndex) {
        return LINE;
    }
}
