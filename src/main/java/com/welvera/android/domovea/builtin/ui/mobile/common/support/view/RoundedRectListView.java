/*
 * Draws a list whose background, selection highlight and child content are confined to a rounded
 * rectangle. Each constructor calls init, which reads the background, selection and optional
 * stroke colors from XML attributes or defaults, converts the fixed corner radius to pixels, and
 * installs the rounded background and a solid selector. onSizeChanged builds a matching clip path,
 * and dispatchDraw applies it to everything the base class draws.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

public class RoundedRectListView extends ListView {

	private static final float RADIUS_IN_DP = 16f;
	private int backgroundColor, selectionColor;
	private int strokeColor;
	/**
	 * Shared by both backgrounds and the clip path; 16 dp at density 1.5 gives 24 px, and the int
	 * cast truncates any fraction.
	 */
	private int radius_in_px;
	private Path mClip;
	
	
	public RoundedRectListView(Context context) {
		super(context);
		init(context, null);
	}



	public RoundedRectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}



	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	
	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs){
		if(isInEditMode())
			return;
		if (attrs==null){
			backgroundColor = Color.WHITE;
			selectionColor = Color.parseColor("#00aad2");
			
		}else{
			TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.RoundedRectListView);
			backgroundColor = a.getColor(R.styleable.RoundedRectListView_backgroundColor, Color.WHITE);
			selectionColor = a.getColor(R.styleable.RoundedRectListView_selectionColor, Color.parseColor("#00aad2"));
			// A value of 0 means no stroke, and that includes an attribute set to fully
			// transparent black.
			strokeColor = a.getColor(R.styleable.RoundedRectListView_strokeColor, 0);
			a.recycle();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The path clip in dispatchDraw needs a software layer on API levels whose hardware
			// renderer cannot clip to a path.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}


		Resources r = getResources();
		radius_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_IN_DP, r.getDisplayMetrics());

		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(radius_in_px);
		gd.setColor(backgroundColor);
		if (strokeColor!=0){
			gd.setStroke(1, strokeColor);
		}
		CompatibilityHelper.setBackground(this,gd); 
		setCacheColorHint(0);
		setVerticalFadingEdgeEnabled(false);
		StateListDrawable sld = new StateListDrawable();

		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{selectionColor, selectionColor});
		if (strokeColor!=0){
			// keep the selection inside the 1px stroke
			InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, 1);
			// Both states share one fill, so a disabled list matches neither entry and shows no
			// highlight.
			sld.addState(PRESSED_ENABLED_STATE_SET, insetDrawable);
			sld.addState(ENABLED_STATE_SET, insetDrawable);
		}else{
			sld.addState(PRESSED_ENABLED_STATE_SET, gradientDrawable);
			sld.addState(ENABLED_STATE_SET, gradientDrawable);
		}
	
		setSelector(sld);

	}
	
	/**
	 * Keeps the shared radius but swaps in a translucent grey fill, a white stroke and white 1 px
	 * dividers; the selector set by init stays as it was.
	 */
	public void setDisabledStyle() {
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(radius_in_px);
		gd.setColor(0xAAAAAAAA); 
		gd.setStroke(1, 0xFFFFFFFF);

        setDivider(new ColorDrawable(0xFFFFFFFF));
        setDividerHeight(1);

		CompatibilityHelper.setBackground(this, gd);
	}
	


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClip = new Path();
		RectF rect = new RectF(0, 0, w, h);
		mClip.addRoundRect(rect, radius_in_px, radius_in_px, Path.Direction.CW);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// mClip comes from onSizeChanged; save and restore keep the clip from affecting drawing
		// after the children and dividers.
		canvas.save();
		canvas.clipPath(mClip);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

}
