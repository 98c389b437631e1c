/*
 * Tracks whether scroll changes come from a user drag and passes every scroll change, with that
 * flag, to a ScrollViewListener. The flag turns on at the first change seen while the inherited
 * mIsBeingDragged is set. It stays on through any later movement until a change arrives with no
 * drag and the inherited mScroller finished.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.welvera.android.domovea.builtin.ui.common.automation.listener.ScrollViewListener;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.HorizontalScrollView;

public class HorizontalTimeLineScrollView extends HorizontalScrollView{

	private static final String TAG=HorizontalTimeLineScrollView.class.getSimpleName();
	
	private ScrollViewListener scrollViewListener = null;
	/**
	 * True from the first drag-driven scroll change until the scroll settles, and sent with each
	 * change so the listener can tell user scrolls from other scrolls.
	 */
	private boolean userAction = false;

	public HorizontalTimeLineScrollView(Context context) {
		super(context);
	}

	public HorizontalTimeLineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalTimeLineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(userAction==false && mIsBeingDragged) { 
			userAction = true;
			Log.v(TAG,"user scroll timeline start");
		}
		// Cleared only once the drag has ended and the scroller is finished, so scroller movement
		// after the finger lifts still counts as user action.
		if(mIsBeingDragged==false && userAction && mScroller.isFinished()) { 
			userAction = false;
			Log.v(TAG,"user scroll timeline end");
		}
		
		
		// The change that flips the flag already carries its new value to the listener.
		scrollViewListener.onScrollChanged(l,t,oldl,oldt,userAction);
	}

}
