/*
 * Hands each touch event to an outside OnTouchListener before any child sees it, and the
 * listener's return value decides whether the switcher takes the gesture for itself.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

public class CalendarViewSwitcher extends ViewSwitcher {

	
	private View.OnTouchListener listener;
	
	public CalendarViewSwitcher(Context context)
	{
		super(context);
	}

	public CalendarViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCalendarViewListener(View.OnTouchListener l)
	{
		this.listener = l;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The listener must be set through setCalendarViewListener before the first touch arrives,
		// because it is called without a check.
		return listener.onTouch(this, ev);
	}
	
}
