/*
 * Draws a vertical color track bitmap chosen by mode, with a selector bitmap that the user drags
 * up and down. The value is 1 with the selector at the top and 0 at the bottom, and a whole
 * percentage goes to the listener on release. onMeasure sets the track height from the layout
 * params and the selector height from its bitmap. A value set before that has height zero is kept
 * in tempPercent and applied at the next measure.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

public class VerticalColorSeekBar extends View {

	// Mode R V B
	public enum VerticalColorSeekbarMode
	{
		COLOR_RED,
		COLOR_GREEN,
		COLOR_BLUE,
	}
	
	private VerticalColorSeekbarMode colorMode;
	
	private int SELECTOR_STROKE_WIDTH_PIXEL = 2;
	
	private static final float ALPHA_ENABLED = 1;
	private static final float ALPHA_NO_ENABLED = (float) 0.3;
	
	// Style
	private float SELECTOR_STROKE_WIDTH;
	private int selectorColor;
	// Dimensions
	private int DEFAULT_WIDTH;
	private int DEFAULT_HEIGHT;
	private int DEFAULT_SELECTOR_HEIGHT;
	// Location
	private PointF selectorLocation;
	// Autres données
	private Paint verticalStrokeSeekBarPaint;
	private Bitmap selectorBitmap;
	// Listener
	private VerticalColorSeekBarListener verticalColorSeekBarListener;
	// Action particulière mode draw
	private float tempPercent = -1;
	
	
	public VerticalColorSeekBar(Context context) {
		super(context);
		
		initView(context, null);
	}

	public VerticalColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}

	public VerticalColorSeekBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs);
	}
	
	private void initView(Context c, AttributeSet attrs)
	{
		// On récupère les infos du custom view
		TypedArray theme = c.getTheme().obtainStyledAttributes(attrs, R.styleable.VerticalColorSeekBar, 0, 0);
		try {
			SELECTOR_STROKE_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) theme.getDimension(R.styleable.VerticalColorSeekBar_selector_stroke_width, SELECTOR_STROKE_WIDTH_PIXEL), getResources().getDisplayMetrics());
			// When selector_color is not given, white is used.
			selectorColor = theme.getColor(R.styleable.VerticalColorSeekBar_selector_color, android.graphics.Color.WHITE);
		}
		finally
		{
			theme.recycle();
		}
		
		// Récupérer le bitmap du selector
		selectorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b_rgb_slidercolor);
		
		// Initialisations
		verticalStrokeSeekBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		verticalStrokeSeekBarPaint.setStrokeWidth(1);
		verticalStrokeSeekBarPaint.setStyle(Paint.Style.STROKE);
		verticalStrokeSeekBarPaint.setColor(selectorColor);
		
		selectorLocation = new PointF(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int layoutWidth = getLayoutParams().width;
    	int layoutHeight = getLayoutParams().height;
    	
    	// A WRAP_CONTENT size becomes 40 wide or 218 tall. These fields only place the selector;
    	// the measured size still comes from super.onMeasure.
    	if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
    	{
    		DEFAULT_WIDTH = 40;
    	}
    	else
    	{
    		DEFAULT_WIDTH = layoutWidth;
    	}
    	if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
    	{
    		DEFAULT_HEIGHT = 218;
    	}
    	else
    	{
    		DEFAULT_HEIGHT = layoutHeight;
    	}
    	
    	DEFAULT_SELECTOR_HEIGHT = selectorBitmap.getHeight();
    	
    	// Applies a value that arrived while the height was still zero, now that the track length
    	// is known.
    	if (tempPercent != -1)
    	{
    		setPercentage(tempPercent);
    		tempPercent = -1;
    	}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// On dessine le fond
		Bitmap backgroundB = BitmapFactory.decodeResource(getResources(), this.getDrawableIdForBackgroundColor(colorMode));
		
		canvas.drawBitmap(backgroundB, 0, 0, null);

		// On dessine le selector
		canvas.drawBitmap(selectorBitmap, selectorLocation.x, selectorLocation.y, null);
	}
	
	private int getDrawableIdForBackgroundColor(VerticalColorSeekbarMode mode)
	{
		// Blue is the fallback; red maps to bg_rgb_r and green to bg_rgb_v.
		int toReturn = R.drawable.bg_rgb_b;
		
		switch (mode) {
		case COLOR_RED:
			toReturn = R.drawable.bg_rgb_r;
			break;
		case COLOR_BLUE:
			break;
		case COLOR_GREEN:
			toReturn = R.drawable.bg_rgb_v;
			break;
		}
		
		return toReturn;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean toReturn = true;
		
		// Test enable
		if (!this.isEnabled())
		{
			return false;
		}
		
		// On déplace le pointeur
		float mPos = event.getY();
		// Say the height is 218 and the selector bitmap is 18 px tall, giving a 200 px track: a
		// touch at y = 50 gives 0.25. A touch past either end is clamped in setPercentage.
		float newPourcentage = mPos / (DEFAULT_HEIGHT - DEFAULT_SELECTOR_HEIGHT);
		
		// Gestion des actions
		switch (event.getAction()) 
		{
		// Down and move only move the selector. The listener hears nothing until release.
		case MotionEvent.ACTION_DOWN:
			setPercentage(newPourcentage);
			break;
		case MotionEvent.ACTION_MOVE:
			setPercentage(newPourcentage);
			break;
		case MotionEvent.ACTION_UP:
			if (verticalColorSeekBarListener != null)
			{
				// With the selector at y = 50 on a 200 px track, getCurrentPercent is 0.75, so 75
				// is reported.
				verticalColorSeekBarListener.VerticalColorSeekBarColorChanged(this, (int) (getCurrentPercent() * 100));
			}
			break;
		}
	    // Returns true to keep getting move and up events for the gesture.
	    return toReturn;
	}
	
	private void setPercentage(float newPercentage)
	{
		// The fraction is clamped to 0..1 first, and the resulting y is then held between 0 and
		// the track length.
		if (newPercentage < 0)
		{
			newPercentage = 0;
		}
		if (newPercentage > 1)
		{
			newPercentage = 1;
		}
		selectorLocation.y = (DEFAULT_HEIGHT - DEFAULT_SELECTOR_HEIGHT) * newPercentage;
		if (selectorLocation.y <= 0)
		{
			selectorLocation.y = 0;
		}
		if (selectorLocation.y > DEFAULT_HEIGHT - DEFAULT_SELECTOR_HEIGHT)
		{
			selectorLocation.y = DEFAULT_HEIGHT - DEFAULT_SELECTOR_HEIGHT;
		}

		// Before the first measure the height is zero and y comes out as 0, so the clamped
		// fraction is saved and replayed from onMeasure.
		if (DEFAULT_HEIGHT == 0)
		{
			tempPercent = newPercentage;
		}
		
		this.invalidate();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		
		CompatibilityHelper.setAlphaOnView(this, getAlphaToSwitch(enabled));
		
		super.setEnabled(enabled);
	}
	
	private float getAlphaToSwitch(boolean enabled)
	{
		float toReturn = ALPHA_ENABLED;
		
		if (!enabled)
		{
			toReturn = ALPHA_NO_ENABLED;
		}
		return toReturn;
	}
	
	public void setPercentageInt(int percentage)
	{
		int colorPercent;
		
		// The input is inverted because y grows downward: 30 gives 0.7, which puts the selector
		// 70% of the way down, and reads back as 0.3. 100 goes to the top. 0, negative values and
		// values above 100 all go to the bottom, which reads as 0.
		if (percentage > 0 && percentage < 100)
		{
			colorPercent = 100 - percentage;
			setPercentage(((float) colorPercent)/100);
		}
		else if (percentage == 100)
		{
			setPercentage(0);
		}
		else
		{
			setPercentage(1);
		}
	}
	
	public float getCurrentPercent()
	{
		// Reverses the top-down position: y = 0 gives 1, and y at the full track length gives 0.
		return 1 -  selectorLocation.y / (float) (DEFAULT_HEIGHT - DEFAULT_SELECTOR_HEIGHT);
	}
	
	public void setVerticalColorSeekBarListener(VerticalColorSeekBarListener listener)
	{
		this.verticalColorSeekBarListener = listener;
	}
	
	public interface VerticalColorSeekBarListener
	{
		public void VerticalColorSeekBarColorChanged(VerticalColorSeekBar verticalColorSeekBar, int percentage);
	}
	
	public void setColorMode(VerticalColorSeekbarMode mode)
	{
		this.colorMode = mode;
		// Redraws so the background for the new mode shows at once.
		this.invalidate();
	}
	

}
