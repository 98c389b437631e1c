/*
 * Draws a fan of five blades around the center of a square whose side is the larger view
 * dimension, filled in a fixed color when a step above zero is set and white otherwise. onLayout
 * rebuilds the path of one blade, and onDraw repeats it at equal angles. setStepInfos and layout
 * both rebuild an endlessly repeating rotation whose turn gets shorter as the step rises. The
 * rotation runs only while startRotationAnimation has been called more recently than
 * stopRotationAnimation.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.ventilation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class HelixView extends View {
    private static int rotationMinDuration = 1000;
    private Paint mPaint;
    private Path mTrianglePath;
    private int mNumberOfHelix;
    private float mRotateAngle;
    private int mSize;
    private int mStep;
    private int maxStep = 0;
    private int mOnColor;
    private RotateAnimation mRotateAnimation;
    private boolean animationStarted;

    public HelixView(Context context) {
        super(context);
        init();
    }

    public HelixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        mOnColor = Color.parseColor("#81B10F");
        mNumberOfHelix = 5;
        // Integer division: 360 / 5 gives exactly 72 degrees per blade.
        mRotateAngle = 360 / mNumberOfHelix;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mTrianglePath = new Path();
        mStep = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mSize = Math.max(getWidth(), getHeight());

        // Path of a single blade; onDraw rotates it around the center
        mTrianglePath.reset();
        mTrianglePath.moveTo(mSize / 2.0f - mSize * 0.07f, mSize / 2.0f);
        mTrianglePath.lineTo(mSize * 0.04f, mSize / 2.0f);
        mTrianglePath.lineTo(0, mSize / 2.0f - mSize * 0.091f);
        mTrianglePath.lineTo(mSize * 0.2f, mSize / 2.0f - mSize * 0.26f);
        mTrianglePath.lineTo(mSize * 0.4f, mSize / 2.0f - mSize * 0.091f);

        mTrianglePath.close();

        reloadRotateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Five turns of 72 degrees add up to 360, so the canvas ends at its starting rotation.
        for (int i = 0; i < mNumberOfHelix; i++) {
            drawTriangle(canvas);
            canvas.rotate(mRotateAngle, mSize / 2.0f, mSize / 2.0f);
        }
    }

    private void drawTriangle(Canvas canvas) {
        if(isOn()){
            mPaint.setColor(mOnColor);
        }else{
            mPaint.setColor(Color.WHITE);
        }
        canvas.drawPath(mTrianglePath, mPaint);
    }

    public boolean isOn() {
        return mStep>0;
    }

    public void setStepInfos(int step, int maxSteps) {
        mStep = step;
        this.maxStep = maxSteps;

        reloadRotateAnimation();
    }

    private void reloadRotateAnimation() {
        // Before the first layout mSize is 0 and nothing is built; onLayout calls this again once
        // the size is known.
        if (mSize > 0) {

            //we'll trigger onDraw()
            invalidate();
            clearAnimation();

            mRotateAnimation = new RotateAnimation(0f, 360f, mSize / 2.0f, mSize / 2.0f);
            mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());

            // higher steps rotate faster
            int time = mStep == 0 ? 0 : ((maxStep - mStep + 1) * rotationMinDuration);
            mRotateAnimation.setDuration(time);
            //only restart the animation if it had been started
            if (animationStarted)
                startAnimation(mRotateAnimation);
        }
    }

    public void startRotationAnimation() {
        // The flag lets a call made before the first layout take effect once reloadRotateAnimation
        // builds the animation.
        animationStarted = true;
        if (mRotateAnimation != null)
            startAnimation(mRotateAnimation);
    }

    public void stopRotationAnimation() {
        animationStarted = false;
        clearAnimation();
    }
}
