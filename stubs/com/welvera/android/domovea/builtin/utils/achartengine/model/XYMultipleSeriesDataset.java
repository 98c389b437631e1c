// Stand-in for the app's modified charting library (utils/achartengine): the series one chart draws, in order
// (series i is drawn with the renderer's series renderer i).
package com.welvera.android.domovea.builtin.utils.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public synchronized void addAllSeries(List<XYSeries> allSeries) {
        series.addAll(allSeries);
    }

    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
