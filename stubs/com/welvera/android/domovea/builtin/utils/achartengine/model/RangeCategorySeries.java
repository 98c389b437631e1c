// Stand-in for the app's modified charting library (utils/achartengine): a series of (min, max) ranges, one per
// category, placed by position (the first range at X 0, the next at X 1...).
package com.welvera.android.domovea.builtin.utils.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {

    private final String title;
    private final List<double[]> ranges = new ArrayList<double[]>();

    public RangeCategorySeries(String title) {
        this.title = title;
    }

    public synchronized void add(double minValue, double maxValue) {
        ranges.add(new double[] { minValue, maxValue });
    }

    /** One (bottom, top) pair per category: bottom at X k, top just after it, both read back as column k. */
    public synchronized XYSeries toXYSeries() {
        XYSeries xySeries = new XYSeries(title, 0, true);
        for (int k = 0; k < ranges.size(); k++) {
            double[] range = ranges.get(k);
            xySeries.add(k, range[0]);
            xySeries.add(k + 1E-6, range[1]);
        }
        return xySeries;
    }
}
