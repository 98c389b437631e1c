/*
 * Turns touches on a dial into an integer step kept within [minStep, maxStep], and draws that step
 * as lit dots and a pointer. The setters clamp currentStep and invalidate. onDraw maps each step
 * to an angle through angleOfStep, and moveTo turns a touch angle back into a step. The listener
 * is told only at ACTION_UP, and only when the step differs from the one saved at ACTION_DOWN; a
 * cancel puts the saved step back without telling it.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.ventilation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.ventilation.KnobValueListener;

/**
 * Rotary knob choosing a speed step between a minimum and a maximum step. The steps are spread
 * over a 270 degree sweep starting at the bottom left; turning the knob moves the pointer to the
 * nearest step, and releasing it reports the step to the listener when it changed.
 */
public class KnobView extends View {

    /**
     * Angles are in canvas degrees: 0 points right, and values grow clockwise because y grows
     * downward. So 135 is the bottom left, and the sweep ends at 405, the bottom right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private Paint paint;
    private int minStep = 0;
    private int maxStep = 1;
    private int currentStep = 0;
    /**
     * Step held when the finger went down, used both to decide whether to notify and to restore on
     * cancel.
     */
    private int stepBeforeTouch = 0;
    private KnobValueListener knobValueListener;

    public KnobView(Context context) {
        super(context);
        init();
    }

    public KnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setKnobValueListener(KnobValueListener knobValueListener) {
        this.knobValueListener = knobValueListener;
    }

    public void setStepsInfos(int minStep, int maxStep) {
        this.minStep = minStep;
        // maxStep is kept above minStep so the division in angleOfStep and in moveTo never has a
        // zero range; setStepsInfos(3, 3) gives a range of 3 to 4.
        this.maxStep = Math.max(minStep + 1, maxStep);
        // Re-clamps the current step into the new range.
        currentStep = clamp(currentStep);
        invalidate();
    }

    public void setCurrentSpeedStep(int step) {
        currentStep = clamp(step);
        invalidate();
    }

    public int getCurrentSpeedStep() {
        return currentStep;
    }

    private int clamp(int step) {
        return Math.max(minStep, Math.min(maxStep, step));
    }

    private float angleOfStep(int step) {
        // Float division, since SWEEP_ANGLE is a float: with min 0 and max 4, step 2 gives 135 +
        // 270 * 2 / 4 = 270, straight up.
        return START_ANGLE + SWEEP_ANGLE * (step - minStep) / (maxStep - minStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200 px when the spec leaves the size free; resolveSize honours an exact or
        // at-most spec.
        int width = resolveSize(200, widthMeasureSpec);
        int height = resolveSize(200, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Dots sit at 1.25 times this radius, which is 0.875 of the half side, so they stay inside
        // the view.
        float radius = Math.min(cx, cy) * 0.7f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        // one dot per step around the knob, lit up to the current step
        for (int step = minStep; step <= maxStep; step++) {
            double angle = Math.toRadians(angleOfStep(step));
            float x = cx + (float) Math.cos(angle) * radius * 1.25f;
            float y = cy + (float) Math.sin(angle) * radius * 1.25f;
            paint.setColor(step <= currentStep ? Color.parseColor("#81B10F") : Color.LTGRAY);
            canvas.drawCircle(x, y, radius * 0.08f, paint);
        }

        double angle = Math.toRadians(angleOfStep(currentStep));
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(radius * 0.1f);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.85f,
                cy + (float) Math.sin(angle) * radius * 0.85f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob returns false so the touch goes to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stepBeforeTouch = currentStep;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX(), event.getY());
                if (currentStep != stepBeforeTouch && knobValueListener != null) {
                    knobValueListener.valueChanged(currentStep);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Restores through the setter so the value is clamped and redrawn; the listener is
                // not called.
                setCurrentSpeedStep(stepBeforeTouch);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x, float y) {
        // atan2 gives -180 to 180 degrees in the same clockwise-from-right frame used for drawing.
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // angle from the start of the sweep, in [0, 360)
        float fromStart = ((angle - START_ANGLE) % 360f + 360f) % 360f;
        // Touch at 80 degrees, just right of the bottom: fromStart = 305, and 35 < 45 snaps to
        // 270, the maximum. Touch at 100 degrees: 325, and 55 snaps to 0, the minimum.
        if (fromStart > SWEEP_ANGLE) {
            // in the dead zone at the bottom: snap to the nearest end
            fromStart = (fromStart - SWEEP_ANGLE < (360f - SWEEP_ANGLE) / 2f) ? SWEEP_ANGLE : 0f;
        }
        // Rounds to the nearest step: with min 0 and max 4, fromStart 100 gives 100 / 270 * 4 =
        // 1.48, which is step 1.
        int step = minStep + Math.round(fromStart / SWEEP_ANGLE * (maxStep - minStep));
        setCurrentSpeedStep(step);
    }
}
