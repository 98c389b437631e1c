package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that toggles its activated state on each click.
 */
public class PlotImageButton extends ImageButton {

	private boolean activate;

	/**
	 * Constructor of a new PlotImageButton.
	 * 
	 * @param context
	 *            , The present context.
	 * @param attrs
	 *            , The attributeSet containing this PlotImageButton.
	 * @param defStyle
	 *            , The style to apply.
	 */
	public PlotImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor of a new PlotImageButton.
	 * 
	 * @param context
	 *            , The present context.
	 * @param attrs
	 *            , The attributeSet containing this PlotImageButton.
	 */
	public PlotImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor of a new PlotImageButton.
	 * 
	 * @param context
	 *            , The present context.
	 */
	public PlotImageButton(Context context) {
		super(context);
	}

	/**
	 * The activated state flips before the click listener runs, so the listener sees the new
	 * state. Programmatic performClick calls toggle it too.
	 */
	@Override
	public boolean performClick() {
		boolean result;
		this.setActivated(!this.isActivated());
		result = super.performClick();

		return result;
	}

}
