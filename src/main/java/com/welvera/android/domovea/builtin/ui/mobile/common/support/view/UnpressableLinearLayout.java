package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A {@link LinearLayout} that ignores changes of its pressed state.
 */
public class UnpressableLinearLayout extends LinearLayout {

	public UnpressableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnpressableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnpressableLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Pressed state passed down from a parent, such as a list row, is dropped, so the children
	 * never show a pressed look.
	 */
	@Override
	public void setPressed(boolean pressed) {
		/*do not call super.setPressed()*/
	}
	

}
