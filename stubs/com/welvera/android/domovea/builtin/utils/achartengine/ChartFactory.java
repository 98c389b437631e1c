// Stand-in for the app's modified charting library (utils/achartengine): makes the chart views the app shows.
package com.welvera.android.domovea.builtin.utils.achartengine;

import android.content.Context;

import com.welvera.android.domovea.builtin.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.CombinedXYChart;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.LineChart;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    public static GraphicalView getDomoveaLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, new LineChart(dataset, renderer));
    }

    public static GraphicalView getDomoveaRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, new BarChart(dataset, renderer, type));
    }

    /** types: one chart type per series ("DomoveaLine" or "DomoveaRangeBar"). */
    public static GraphicalView getDomoveaCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, new CombinedXYChart(dataset, renderer, types));
    }
}
