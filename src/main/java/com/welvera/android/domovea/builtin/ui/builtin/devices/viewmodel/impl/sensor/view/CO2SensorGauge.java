package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal CO2 bar: five colored bands sized by fractions of the width, with a dark overlay
 * hiding the part above the current ppm.
 */
public class CO2SensorGauge extends View {
  private int[] colors;
  private int maxPPM = 1850;
  private double ppm = 0;
  private double[] steps;

  public CO2SensorGauge(Context context) {
    super(context);
    // The fractions add up to 1.0. Each band is truncated to whole pixels, so at width 301 the
    // bands cover 75+45+60+60+60 = 300 px.
    steps = new double[] { 0.25, 0.15, 0.20, 0.20, 0.20 };
    init();
  }

  public CO2SensorGauge(Context context, AttributeSet attrs) {
    super(context, attrs);
    steps = new double[] { 0.25, 0.15, 0.20, 0.20, 0.20 };
    init();
  }

  public CO2SensorGauge(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    steps = new double[] { 0.25, 0.15, 0.20, 0.20, 0.20 };
    init();
  }

  private void init() {
    colors = new int[5];
    colors[0] = Color.parseColor("#00AF0B");
    colors[1] = Color.parseColor("#6EE476");
    colors[2] = Color.parseColor("#FF7E02");
    colors[3] = Color.parseColor("#F95252");
    colors[4] = Color.parseColor("#FE0302");
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    Paint paint = new Paint();
    paint.setStrokeWidth(1);
    // Draw percentages rectangles

    int beginStep = 0;
    // Bands are drawn only when each color has a fraction; otherwise only the overlay and contour
    // appear.
    if (colors.length == steps.length) {
      for (int i = 0; i < colors.length; i++) {
        // -1 to include margins

        int stepWidth = (int) (getWidth() * steps[i]);
        // Bottom edge at height - 1 so the white stroke stays inside the view.
        Rect stepRect = new Rect(beginStep, 0, beginStep + stepWidth, getHeight() - 1);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[i]);
        canvas.drawRect(stepRect, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(stepRect, paint);

        // Each band starts where the previous truncated band ended, so the bands never overlap or
        // leave gaps between them.
        beginStep += stepWidth;
      }
    }

    // Draw CO2 gauge level indication
    paint.setStyle(Paint.Style.FILL);

    // Translucent black to hide the part of the gauge above the current level
    paint.setColor(Color.argb(200, 0, 0, 0));
    // Share of the bar above the reading: ppm 925 of 1850 gives 0.5, so at width 300 the right 150
    // px are dimmed. ppm 0 dims the whole bar.
    double overlayWidthRatio = 1 - (ppm/maxPPM);

    int overlayWidth = (int) (getWidth() * overlayWidthRatio);
    // Right edge at width - 1 so the overlay matches the contour.
    Rect overlayRect = new Rect(getWidth() - overlayWidth, 0, (getWidth() - 1), getHeight() - 1);
    canvas.drawRect(overlayRect, paint);

    // Draw gauge contour
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(0xFFFFFFFF);
    Rect mainRect = new Rect(0, 0, getWidth() - 1, getHeight() - 1);
    canvas.drawRect(mainRect, paint);
  }

  /**
   * With no size constraint the gauge measures 300 x 30, a 10:1 bar.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The next two lines serve as sane default values if nothing is provided through XML
    // hardcoded to allow some kind of predictable override and ratios
    int desiredWidth = 300;
    int desiredHeight = 30;

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    int width;
    int height;

    //Measure Width
    if (widthMode == MeasureSpec.EXACTLY) {
      //Must be this size
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      width = Math.min(desiredWidth, widthSize);
    } else {
      //Be whatever you want
      width = desiredWidth;
    }

    //Measure Height
    if (heightMode == MeasureSpec.EXACTLY) {
      //Must be this size
      height = heightSize;
    } else if (heightMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      height = Math.min(desiredHeight, heightSize);
    } else {
      //Be whatever you want
      height = desiredHeight;
    }

    //MUST CALL THIS
    setMeasuredDimension(width, height);
  }

  public void setMaxPPM(int maxPPM) {
    this.maxPPM = maxPPM;
    invalidate();
  }

  public void setPpm(double ppm) {
    this.ppm = ppm;
    invalidate();
  }

  public void setPpmPercent(double percent) {
    // percent is a fraction: 0.5 with maxPPM 1850 gives 925 ppm. The value is converted once, so a
    // later setMaxPPM does not rescale it.
    this.ppm = maxPPM * percent;
    invalidate();
  }

}
