/*
 * Draws a rounded dark panel holding a row of bars of rising height, with the bars up to the
 * current volume drawn white and the rest gray. setVolume clamps the level to 0..volumeCount and
 * invalidates. onLayout caches the size and panel rectangle that onDraw reads. show and hide start
 * one-second alpha animations, and the view, as its own listener, sets the final visibility when
 * each one ends.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class VolumeMeter extends View implements Animation.AnimationListener {

    private static final String TAG = VolumeMeter.class.getSimpleName();

    private final int backgroundColor = Color.DKGRAY;
    private final int volumeActivatedColor = Color.WHITE;
    private final int volumeDesactivatedColor = Color.GRAY;

    /**
     * The number of lit bars; setVolume keeps it within 0..volumeCount.
     */
    private int currentVolume;
    /**
     * The number of bars drawn, 12 unless setMaxVolume changes it.
     */
    private int volumeCount = 12;

    private Paint volumeMeterPaint;

    private int width;
    private int height;
    private RectF volumeMeterPanel;

    private Animation fadeOut;
    private Animation fadeIn;

    public VolumeMeter(Context context) {
        super(context);
        init();
    }

    public VolumeMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * All three constructors share this setup: six lit bars and the view at 0.7 alpha.
     */
    private void init() {
        currentVolume = 6;
        setAlpha(0.7f);

        volumeMeterPaint = new Paint();

        // Animation
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(this);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(this);
    }

    /**
     * onDraw reads these cached values, so the panel is only correct after a layout pass.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width  = getWidth();
        height = getHeight();
        // Compute the layout
        volumeMeterPanel = new RectF(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float borderSeparator =6;

        // The width holds volumeCount bars, their gaps, and one bar-width margin on each side. For
        // example, width 206 gives (206 - 11*6) / 14 = 10 per bar.
        final float largeColumn = (width- (volumeCount-1)*borderSeparator) / (volumeCount + 2);
        // Each bar is this much taller than the one before it. With height 60 and 12 bars this is
        // 48 / 2 / 12 = 2.
        final float deltaColumnSize = (height-12f) / 2f / volumeCount;

        canvas.save();

        // Create paint
        volumeMeterPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        volumeMeterPaint.setAntiAlias(true);
        volumeMeterPaint.setStrokeWidth(0);

        // Draw background
        volumeMeterPaint.setStyle(Paint.Style.FILL);
        volumeMeterPaint.setColor(backgroundColor);
        canvas.drawRoundRect(volumeMeterPanel, 10, 10, volumeMeterPaint);

        // Draw volume column
        volumeMeterPaint.setColor(volumeActivatedColor);
        // This shift leaves the left margin of one bar width. After 12 bars and 11 gaps (130 + 66)
        // the right edge is at 196, leaving the same 10 on the right.
        canvas.translate(largeColumn, 0);
        for (int i = 0; i < volumeCount; i++) {
            if (i < currentVolume) {
                volumeMeterPaint.setColor(volumeActivatedColor);
            } else {
                volumeMeterPaint.setColor(volumeDesactivatedColor);
            }
            // Bar i spans from height-6 to height/2 - i*delta. With height 60 that is 54 to 30 for
            // bar 0 and 54 to 8 for bar 11.
            canvas.drawRect(0, height-6, largeColumn, (height/2) - (i*deltaColumnSize), volumeMeterPaint);
            canvas.translate(largeColumn + borderSeparator, 0);
        }
    }

    /**
     * Values out of range are clamped, not rejected. For example, -3 becomes 0 and 20 becomes
     * volumeCount.
     */
    public void setVolume(int volume) {
        this.currentVolume = volume;
        if (currentVolume < 0) {
            currentVolume = 0;
        }
        if (currentVolume > volumeCount) {
            currentVolume = volumeCount;
        }
        invalidate();
    }

    /**
     * Re-applying setVolume clamps the current level to the new maximum. For example, 6 lit bars
     * under a maximum of 4 become 4.
     */
    public void setMaxVolume(int volume) {
        this.volumeCount = volume;
        setVolume(currentVolume);
        invalidate();
    }

    public void increaseVolume() {
        setVolume(currentVolume + 1);
    }

    public void decreaseVolume() {
        setVolume(currentVolume - 1);
    }

    public void hide() {
        startAnimation(fadeOut);
    }

    /**
     * The fade-in starts only while the view is not VISIBLE and no fade-in is running, so repeated
     * calls do not restart it.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            if (fadeIn.hasEnded() || !fadeIn.hasStarted()) {
                startAnimation(fadeIn);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Nothing to do
    }

    /**
     * Visibility is changed only at the end of a fade. It becomes VISIBLE after fadeIn and
     * INVISIBLE after fadeOut, which lets a later show() run again.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == fadeIn) {
            setVisibility(View.VISIBLE);
        }
        if (animation == fadeOut) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Nothing to do
    }
}
