package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that transform when touch is pressed
 */
public class DomoTouchListener implements View.OnTouchListener {

	private final float ratio;
	private View viewToScale;

	/**
	 * Setting the ratio of the scaling
	 * 
	 * @param ratio Ratio between normal view size and pressing size
	 * @param viewToScale View to apply transformation
	 */
	public DomoTouchListener(float ratio, View viewToScale) {
		this.ratio = ratio;
		this.viewToScale = viewToScale;
	}

	/**
	 * Settng the ratio of the scaling but this touch listener will apply transformation directly on view
	 * 
	 * @param ratio
	 */
	public DomoTouchListener(float ratio) {
		this.ratio = ratio;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		View viewToAnimate;
		// Without a target view, the touched view itself is scaled.
		if (viewToScale == null) {
			viewToAnimate = view;
		} else {
			viewToAnimate = viewToScale;
		}

		// The pressed scale holds during moves, even if the finger leaves the view. Any other
		// action, such as up or cancel, restores full size.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			viewToAnimate.setScaleX(ratio);
			viewToAnimate.setScaleY(ratio);
		} else {
			viewToAnimate.setScaleX(1.0f);
			viewToAnimate.setScaleY(1.0f);
		}

		// Returns false so the view still handles the event, including its click.
		return false;
	}
}
