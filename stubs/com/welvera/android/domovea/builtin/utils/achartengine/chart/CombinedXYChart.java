// Stand-in for the app's modified charting library (utils/achartengine): one chart type per series, in order
// (XYChart.LINE or XYChart.RANGE_BAR); series beyond the list are drawn as lines.
package com.welvera.android.domovea.builtin.utils.achartengine.chart;

import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

public class CombinedXYChart extends XYChart {

    private final String[] types;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(dataset, renderer);
        this.types = types;
    }

    @Override
    protected String getSeriesType(int seriesIndex) {
        return seriesIndex < types.length ? types[seriesIndex] : LINE;
    }
}
