/*
 * The RelativeLayout counterpart of the linear variant: it takes scroll-in, scroll-out and
 * parent-destroyed callbacks and relays each one to the listener set last through setListener.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScrollListenerRelativeLayout extends RelativeLayout implements ScrollListenerAdapter {

	/**
	 * Stays null until setListener runs, and each callback is ignored while it is null. Setting
	 * null removes the existing listener.
	 */
	private ScrollListener listener;

	public ScrollListenerRelativeLayout(final Context context) {
		super(context);
	}

	public ScrollListenerRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setListener(final ScrollListener listener) {
		this.listener = listener;
	}

	public void onScrollIn() {
		if (this.listener != null)
			listener.onScrollIn();
	}

	public void onScrollOut() {
		if (this.listener != null)
			listener.onScrollOut();
	}

	@Override
	public void onParentDestroyed() {
		if (this.listener != null)
			listener.onParentDestroyed();
	}
}
