package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A {@link RelativeLayout} that ignores changes of its pressed state.
 */
public class UnpressableRelativeLayout extends RelativeLayout {

	public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnpressableRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public void setPressed(boolean pressed) {
		/*do not call super.setPressed()*/
	}
	

}
