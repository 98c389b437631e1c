package com.welvera.android.domovea.builtin.ui.common.devices.tools;

/**
 * Callbacks for a view's visibility while scrolling and for its parent's teardown.
 */
public interface ScrollListener {
	// The view has scrolled and is now visible
	void onScrollIn();

	// The view has scrolled and is not visible anymore
	void onScrollOut();

	// The parent has been destroyed.
	void onParentDestroyed();
}
