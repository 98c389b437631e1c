package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

/** Callback to switch between chart and setting measure configuration. */
public interface MeasureTransitionListener {

	/** switch between chart and setting measure configuration. */
	public abstract void changeMeasureTransition();
}
