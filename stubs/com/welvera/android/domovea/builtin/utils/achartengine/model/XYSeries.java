// Stand-in for the app's modified charting library (utils/achartengine): one data series of (x, y) points, in the
// order they are added. Only the members the app calls, plus the reads the stand-in charts need.
package com.welvera.android.domovea.builtin.utils.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final int scaleNumber;
    /** Points come in (bottom, top) pairs, one pair per bar, as range bars read them. */
    private final boolean paired;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this(title, 0, false);
    }

    public XYSeries(String title, int scaleNumber, boolean paired) {
        this.title = title;
        this.scaleNumber = scaleNumber;
        this.paired = paired;
    }

    public String getTitle() {
        return title;
    }

    public int getScaleNumber() {
        return scaleNumber;
    }

    public boolean isPaired() {
        return paired;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    /** Adds a point with no value: it keeps its place on the X axis but nothing is drawn for it. */
    public synchronized void addEmpty(double x) {
        points.add(new double[] { x, Double.NaN });
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
