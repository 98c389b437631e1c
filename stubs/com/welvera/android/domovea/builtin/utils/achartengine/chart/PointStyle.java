// Stand-in for the app's modified charting library (utils/achartengine): how a line chart marks its points.
package com.welvera.android.domovea.builtin.utils.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
