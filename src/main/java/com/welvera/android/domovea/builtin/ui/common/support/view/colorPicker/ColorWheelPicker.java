package com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue wheel of an RGB light. Tapping the ring picks a hue, reported to the listener as an angle in
 * degrees (0 to 359); tapping the white centre reports Color.WHITE (-1), the "no colour" choice.
 * The cursor shows the hue angle and the saturation (0 at the centre, 100 on the ring) last set.
 */
public class ColorWheelPicker extends View {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Part of the radius, from the centre, that stands for white.
     */
    private static final float WHITE_CENTRE_RATIO = 0.25f;

    private Paint wheelPaint;
    private Paint centrePaint;
    private Paint cursorPaint;
    private float radius;
    private int hueAngle = 0;
    private int saturationValue = 0;
    private OnColorChangedListener colorListener;

    public ColorWheelPicker(Context context) {
        super(context);
        init();
    }

    public ColorWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorWheelPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setStyle(Paint.Style.FILL);
        centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centrePaint.setStyle(Paint.Style.FILL);
        centrePaint.setColor(Color.WHITE);
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.BLACK);
    }

    public void setColorListener(OnColorChangedListener colorListener) {
        this.colorListener = colorListener;
    }

    public void setHueAngle(int hueAngle) {
        this.hueAngle = ((hueAngle % 360) + 360) % 360;
        invalidate();
    }

    public int getHueAngle() {
        return hueAngle;
    }

    public void setSaturationValue(int saturationValue) {
        this.saturationValue = Math.max(0, Math.min(100, saturationValue));
        invalidate();
    }

    public int getSaturationValue() {
        return saturationValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(resolveSize(300, widthMeasureSpec), resolveSize(300, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = Math.min(w, h) / 2f * 0.9f;
        float cx = w / 2f;
        float cy = h / 2f;
        // angle 0 is red and hues grow clockwise on screen, as Color.HSVToColor reads them
        int[] colors = new int[13];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
        }
        wheelPaint.setShader(new SweepGradient(cx, cy, colors, null));
        centrePaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        canvas.drawCircle(cx, cy, radius, centrePaint);

        double angle = Math.toRadians(hueAngle);
        float distance = radius * saturationValue / 100f;
        cursorPaint.setStrokeWidth(radius * 0.03f);
        canvas.drawCircle(cx + (float) Math.cos(angle) * distance, cy + (float) Math.sin(angle) * distance,
                radius * 0.08f, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance > radius) {
                    return true;
                }
                if (distance <= radius * WHITE_CENTRE_RATIO) {
                    setSaturationValue(0);
                    if (colorListener != null) {
                        colorListener.colorChanged(Color.WHITE);
                    }
                } else {
                    int hue = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
                    setHueAngle(hue);
                    setSaturationValue(100);
                    if (colorListener != null) {
                        colorListener.colorChanged(hueAngle);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
