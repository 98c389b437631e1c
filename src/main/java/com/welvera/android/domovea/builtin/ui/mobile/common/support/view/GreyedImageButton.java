/*
 * Greys the button's image while it is disabled by applying a zero-saturation colour matrix
 * filter, and removes the filter when it is enabled again.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton whose image turns grey while it is disabled.
 */
public class GreyedImageButton extends ImageButton {

	public GreyedImageButton(Context context) {
		super(context);
	}

	public GreyedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GreyedImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The base class updates the enabled state first, so clicks follow it whatever happens to
		// the image.
		super.setEnabled(enabled);
		if (enabled) {
			clearColorFilter();
		} else {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 turns each pixel into its grey level; a new filter is built on every
			// disable call.
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		}
	}
}
