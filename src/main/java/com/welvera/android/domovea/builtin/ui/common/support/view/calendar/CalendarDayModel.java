/*
 * Holds what one calendar cell shows: date, click listener, strip color (transparent by default),
 * background resource and selection flag.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.calendar;

import android.graphics.Color;
import android.view.View;

import java.util.Date;

public class CalendarDayModel {
	public Date date;
	public View.OnClickListener cellOnClickListener;
	public int color = Color.argb(0, 0, 0, 0);
	public int backgroundResourceId;
	public boolean isSelected;
}
