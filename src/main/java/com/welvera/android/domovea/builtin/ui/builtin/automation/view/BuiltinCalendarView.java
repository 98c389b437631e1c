/*
 * Calendar view that differs from its CalendarView parent only in the layout resource it returns
 * from getViewResId. Each constructor just forwards to the matching parent constructor.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.view.calendar.CalendarView;

public class BuiltinCalendarView extends CalendarView {

	public BuiltinCalendarView(Context context) {
		super(context);
	}

	public BuiltinCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BuiltinCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getViewResId() {
		return R.layout.builtin_automation_view_builtincalendarview;
	}
}
