/*
 * Sizes a frame layout to the largest box of a fixed width:height ratio that fits the parent's
 * measure specs, using the same arithmetic as FixedAspectRatioImageView.fit, and then measures the
 * children against that exact box. The ratio comes from the XML attributes when the layout is
 * inflated, and otherwise stays 4:3.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.R;

/**
 * A FrameLayout that keeps the aspect ratio set by its aspectRatioWidth and aspectRatioHeight
 * attributes (4:3 by default), as large as fits the space it is given.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

	private int aspectRatioWidth = 4;
	private int aspectRatioHeight = 3;

	/**
	 * Built from code with no attributes, so init is skipped and the 4:3 defaults stay.
	 */
	public FixedAspectRatioFrameLayout(Context context) {
		super(context);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		// A missing attribute falls back to the same 4:3 as the field defaults, so an inflated
		// layout and a code-built one agree.
		aspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 4);
		aspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 3);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: width EXACTLY 400 and height AT_MOST 500 at 4:3 give a height of 3*400/4 = 300,
		// which is at most 500, so the box is 400x300.
		int[] size = FixedAspectRatioImageView.fit(widthMeasureSpec, heightMeasureSpec, aspectRatioWidth, aspectRatioHeight);
		// Both sides are forced to EXACTLY so that FrameLayout measures its children into the
		// fitted box instead of shrinking to their content.
		super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
	}
}
