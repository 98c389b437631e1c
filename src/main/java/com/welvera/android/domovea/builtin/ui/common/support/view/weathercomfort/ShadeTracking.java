package com.welvera.android.domovea.builtin.ui.common.support.view.weathercomfort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sun tracking state of the fronts of a house: a ring cut in one arc per front, lit when the front
 * tracks the sun and grey when it does not. The state is a string with one character per front,
 * 'T' tracking, 'F' not tracking and 'X' for a front that does not exist (for example "TFXX").
 */
public class ShadeTracking extends View {

    private Paint paint;
    private RectF ringBounds = new RectF();
    private int numberOfFronts = -1;
    private String trackingState = "";

    public ShadeTracking(Context context) {
        super(context);
        init();
    }

    public ShadeTracking(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadeTracking(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Without a number of fronts, every front of the state string that is not 'X' is shown.
     */
    public void setNumberOfFronts(int numberOfFronts) {
        this.numberOfFronts = numberOfFronts;
        invalidate();
    }

    public void setTrackingState(String trackingState) {
        this.trackingState = trackingState == null ? "" : trackingState.replace("X", "");
        invalidate();
    }

    public String getTrackingState() {
        return trackingState;
    }

    private int frontsShown() {
        return numberOfFronts >= 0 ? numberOfFronts : trackingState.length();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize(40, widthMeasureSpec), resolveSize(40, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int fronts = frontsShown();
        float size = Math.min(getWidth(), getHeight());
        if (fronts <= 0 || size <= 0) {
            return;
        }
        float stroke = size * 0.2f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        ringBounds.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        float sweep = 360f / fronts;
        for (int i = 0; i < fronts; i++) {
            boolean tracking = i < trackingState.length() && trackingState.charAt(i) == 'T';
            paint.setColor(tracking ? Color.parseColor("#F5B800") : Color.GRAY);
            // front 1 starts at the top, the next ones follow clockwise
            canvas.drawArc(ringBounds, -90f + i * sweep + 3f, sweep - 6f, false, paint);
        }
    }
}
