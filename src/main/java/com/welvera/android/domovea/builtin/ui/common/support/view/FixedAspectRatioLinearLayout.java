/*
 * Forces its measured size to the largest box of a width:height ratio that fits the space offered,
 * 4:3 unless attributes say otherwise. An optional fixed height in dp is taken out of the offered
 * height before the ratio is applied, then added back on top. The final width and height are
 * passed to LinearLayout as EXACTLY specs, so children are laid out in that box.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;

/**
 * A LinearLayout that maintains a particular aspect ratio
 */
public class FixedAspectRatioLinearLayout extends LinearLayout {

	/**
	 * Extra height in dp kept outside the ratio box; read as a plain integer attribute.
	 */
	private int mDedicatedHeightDp;
	private int mAspectRatioWidth;
	private int mAspectRatioHeight;

	/**
	 * Every constructor calls Init, so the ratio and dp fields are read from attributes, or take
	 * their defaults when there are none.
	 */
	public FixedAspectRatioLinearLayout(Context context) {
		super(context);
		Init(context, null);
	}

	public FixedAspectRatioLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}

	public FixedAspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context, attrs);
	}

	private void Init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioLinearLayout);
		mAspectRatioWidth = typedArray.getInt(R.styleable.FixedAspectRatioLinearLayout_spectRatioWidth, 4);
		mAspectRatioHeight = typedArray.getInt(R.styleable.FixedAspectRatioLinearLayout_spectRatioHeight, 3);
		// The default of 0 reserves no extra height, so the whole height is ratio-bound.
		mDedicatedHeightDp = typedArray.getInt(R.styleable.FixedAspectRatioLinearLayout_dedicatedHeightDp, 0);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		
        // Converts the dp value to pixels for the current screen, e.g. 50 dp at density 2.0 gives
        // 100 px.
        int dedicatedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDedicatedHeightDp, getResources().getDisplayMetrics());
		
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec) - dedicatedHeight; // We
																							// blacklist
																							// height
																							// !!
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// An UNSPECIFIED dimension carries no usable size, so it is derived from the other one
		// through the ratio.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			originalWidth = mAspectRatioWidth * originalHeight
					/ mAspectRatioHeight;
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			originalHeight = mAspectRatioHeight * originalWidth
					/ mAspectRatioWidth;
		}

		// Example at 4:3 with 400 px width and 500 px height offered: calculatedHeight is 3*400/4
		// = 300, which fits, giving 400x300.
		int calculatedHeight = mAspectRatioHeight * originalWidth
				/ mAspectRatioWidth;

		int finalWidth, finalHeight;

		// Too tall to fit, so height is the limit instead. Example: with 400 px width and 200 px
		// height at 4:3, calculatedHeight 300 exceeds 200, so width becomes 4*200/3 = 266 after
		// integer division, and height stays 200.
		if (calculatedHeight > originalHeight) {
			finalWidth = mAspectRatioWidth * originalHeight
					/ mAspectRatioHeight;
			finalHeight = originalHeight;
		} else {
			finalWidth = originalWidth;
			finalHeight = calculatedHeight;
		}

		// The reserved dedicated height is added back, so the final height is the ratio box plus
		// that strip.
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight + dedicatedHeight,
				MeasureSpec.EXACTLY));
	}
}
