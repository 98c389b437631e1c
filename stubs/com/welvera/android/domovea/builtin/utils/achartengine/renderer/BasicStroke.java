// Stand-in for the app's modified charting library (utils/achartengine): a line stroke (cap, join, miter, dash).
package com.welvera.android.domovea.builtin.utils.achartengine.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;

public class BasicStroke {

    private final Cap cap;
    private final Join join;
    private final float miter;
    private final float[] intervals;
    private final float phase;

    public BasicStroke(Cap cap, Join join, float miter, float[] intervals, float phase) {
        this.cap = cap;
        this.join = join;
        this.miter = miter;
        this.intervals = intervals;
        this.phase = phase;
    }

    /** Sets this stroke on the paint. */
    public void applyTo(Paint paint) {
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(miter);
        paint.setPathEffect(null != intervals ? new DashPathEffect(intervals, phase) : null);
    }
}
