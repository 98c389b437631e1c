package com.welvera.android.domovea.builtin.ui.common.support.view.weathercomfort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sun tracking state of the fronts of a house: one small square per front, filled when the front
 * tracks the sun and outlined when it does not. The state is a string with one character per front,
 * 'T' tracking, 'F' not tracking and 'X' for a front that does not exist (for example "TFXX").
 */
public class ShadeTracking extends View {

    private Paint paint;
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
        int fronts = Math.max(1, frontsShown());
        setMeasuredDimension(resolveSize(fronts * 24, widthMeasureSpec), resolveSize(20, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int fronts = frontsShown();
        if (fronts <= 0) {
            return;
        }
        float cell = Math.min(getWidth() / (float) fronts, getHeight());
        float side = cell * 0.7f;
        paint.setStrokeWidth(Math.max(1f, cell * 0.08f));
        for (int i = 0; i < fronts; i++) {
            boolean tracking = i < trackingState.length() && trackingState.charAt(i) == 'T';
            paint.setStyle(tracking ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(tracking ? Color.parseColor("#F5B800") : Color.LTGRAY);
            float left = i * cell + (cell - side) / 2f;
            float top = (getHeight() - side) / 2f;
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
