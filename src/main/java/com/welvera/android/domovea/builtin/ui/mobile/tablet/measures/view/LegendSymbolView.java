package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LegendSymbolView extends View {

    private static int LINE_LENGTH_DP = 30;

    private Paint paint = new Paint();
    /**
     * Captured in init so that dpToPixel can read the display metrics.
     */
    private Resources resources;

    private int colorRes;
    private float lineWidthPx;
    private float pointSizePx;

    /**
     * Guards onDraw so that an unconfigured view stays blank.
     */
    private boolean isConfigured = false;

    public LegendSymbolView(Context context) {
        super(context);
        init(context);
    }

    public LegendSymbolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LegendSymbolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        resources = getResources();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isConfigured) {
            // colorRes is a resource id, resolved to a colour on every draw.
            paint.setColor(getResources().getColor(colorRes));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(lineWidthPx);
            paint.setAntiAlias(true);

            float middle = getHeight() / 2.0f;

            canvas.drawLine(0, middle, dpToPixel(LINE_LENGTH_DP), middle, paint);

            // A stroke width of 0 draws a hairline, so pointSizePx sets the circle's size rather
            // than the line width.
            paint.setStrokeWidth(0);
            // Centred horizontally on the line, at 15 dp from the left edge.
            canvas.drawCircle(dpToPixel(LINE_LENGTH_DP) / 2.0f, middle, pointSizePx, paint);
        }
    }

    public void setData(int colorRes, float lineWidthPx, float pointSizePx) {
        this.colorRes = colorRes;
        this.lineWidthPx = lineWidthPx;
        this.pointSizePx = pointSizePx;
        isConfigured = true;
        invalidate();
    }

    public void reset() {
        // The view is invalidated so the old symbol is cleared on the next draw.
        isConfigured = false;
        invalidate();
    }


    private float dpToPixel(float dp) {
        // Scales by the device density; for example, 30 dp is 60 px at a density of 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

}
