package com.welvera.android.domovea.builtin.ui.common.support.view.energy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Round gauge of an instant energy flow: a ring of steps between a minimum and a maximum value,
 * lit up to the current value, with the steps above the red zone level drawn red. The icon of the
 * energy type and the formatted current value sit in the middle. In INPUT mode (consumption) the
 * ring fills clockwise, in OUTPUT mode (production) counter-clockwise.
 * Each setter takes a flag telling whether to redraw at once.
 */
public class EnergyGaugeView extends View {

    public enum ModeEnum {
        INPUT,
        OUTPUT
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private Paint paint;
    private RectF arcBounds = new RectF();
    private int stepsNumber = 10;
    private float minValue = 0f;
    private float maxValue = 1f;
    private float currentValue = 0f;
    private Float redZoneLevel;
    private ModeEnum mode = ModeEnum.INPUT;
    private UnitEnum currentUnit;
    private Drawable energyTypeDrawable;

    public EnergyGaugeView(Context context) {
        super(context);
        init();
    }

    public EnergyGaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnergyGaugeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void init(float minValue, float maxValue, float currentValue, boolean redraw, ModeEnum mode) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = currentValue;
        this.mode = mode;
        this.redZoneLevel = null;
        redraw(redraw);
    }

    public void setStepsNumber(int stepsNumber, boolean redraw) {
        this.stepsNumber = Math.max(1, stepsNumber);
        redraw(redraw);
    }

    public void setCurrentValue(float currentValue, boolean redraw) {
        this.currentValue = currentValue;
        redraw(redraw);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentUnit(UnitEnum unit, boolean redraw) {
        this.currentUnit = unit;
        redraw(redraw);
    }

    public void setDrawableReferenceEnergyType(int drawableId, boolean redraw) {
        this.energyTypeDrawable = getResources().getDrawable(drawableId);
        redraw(redraw);
    }

    public void setRedZoneLevel(float redZoneLevel, boolean redraw) {
        this.redZoneLevel = redZoneLevel;
        redraw(redraw);
    }

    public ModeEnum getMode() {
        return mode;
    }

    /**
     * Number of steps lit by the current value, from 0 to the steps number.
     */
    public int getLitSteps() {
        if (maxValue <= minValue) {
            return 0;
        }
        float ratio = (currentValue - minValue) / (maxValue - minValue);
        ratio = Math.max(0f, Math.min(1f, ratio));
        return Math.round(ratio * stepsNumber);
    }

    private void redraw(boolean redraw) {
        if (redraw) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size * 0.1f;
        float l = (getWidth() - size) / 2f + stroke / 2f;
        float t = (getHeight() - size) / 2f + stroke / 2f;
        arcBounds.set(l, t, l + size - stroke, t + size - stroke);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        int lit = getLitSteps();
        float sweep = SWEEP_ANGLE / stepsNumber;
        for (int i = 0; i < stepsNumber; i++) {
            float stepValue = minValue + (maxValue - minValue) * (i + 1) / stepsNumber;
            int onColor = (redZoneLevel != null && stepValue > redZoneLevel) ? Color.RED
                    : (mode == ModeEnum.OUTPUT ? Color.parseColor("#F5B800") : Color.parseColor("#81B10F"));
            paint.setColor(i < lit ? onColor : Color.GRAY);
            float start = (mode == ModeEnum.OUTPUT) ? START_ANGLE + SWEEP_ANGLE - (i + 1) * sweep : START_ANGLE + i * sweep;
            canvas.drawArc(arcBounds, start + 1f, sweep - 2f, false, paint);
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (energyTypeDrawable != null) {
            int half = (int) (size * 0.15f);
            energyTypeDrawable.setBounds((int) cx - half, (int) (cy - size * 0.3f), (int) cx + half, (int) (cy - size * 0.3f) + 2 * half);
            energyTypeDrawable.draw(canvas);
        }
        if (currentUnit != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.12f);
            canvas.drawText(UnitUtils.formatUnit(Float.valueOf(currentValue), currentUnit), cx, cy + size * 0.2f, paint);
        }
    }
}
