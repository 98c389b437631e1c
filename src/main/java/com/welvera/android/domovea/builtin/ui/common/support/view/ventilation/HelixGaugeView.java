package com.welvera.android.domovea.builtin.ui.common.support.view.ventilation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.ventilation.HelixView;

/**
 * Ventilation gauge: the turning fan of HelixView in the middle, ringed by one arc segment per
 * speed step, lit up to the current step.
 */
public class HelixGaugeView extends FrameLayout {

    private HelixView helixView;
    private Paint paint;
    private RectF arcBounds = new RectF();
    private int minStep = 0;
    private int maxStep = 1;
    private int step = 0;
    private int requestedStep = 0;

    public HelixGaugeView(Context context) {
        super(context);
        init(context);
    }

    public HelixGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        helixView = new HelixView(context);
        addView(helixView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // the fan fills the inner 60% of the gauge
        int size = Math.min(right - left, bottom - top);
        int fanSize = size * 6 / 10;
        int l = (right - left - fanSize) / 2;
        int t = (bottom - top - fanSize) / 2;
        helixView.layout(l, t, l + fanSize, t + fanSize);
    }

    public void setStepsInfos(int minStep, int maxStep) {
        this.minStep = minStep;
        this.maxStep = Math.max(minStep + 1, maxStep);
        setStep(requestedStep);
    }

    public void setStep(int step) {
        this.requestedStep = step;
        this.step = Math.max(minStep, Math.min(maxStep, step));
        refresh();
    }

    public int getStep() {
        return step;
    }

    public void startAnimation() {
        helixView.startRotationAnimation();
    }

    public void stopAnimation() {
        helixView.stopRotationAnimation();
    }

    private void refresh() {
        helixView.setStepInfos(step - minStep, maxStep - minStep);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size * 0.08f;
        float inset = stroke / 2f;
        float l = (getWidth() - size) / 2f;
        float t = (getHeight() - size) / 2f;
        arcBounds.set(l + inset, t + inset, l + size - inset, t + size - inset);
        paint.setStrokeWidth(stroke);

        int segments = maxStep - minStep;
        float sweep = 270f / segments;
        for (int i = 0; i < segments; i++) {
            paint.setColor(minStep + i < step ? Color.parseColor("#81B10F") : Color.GRAY);
            canvas.drawArc(arcBounds, 135f + i * sweep + 2f, sweep - 4f, false, paint);
        }
    }
}
