/*
 * A horizontal hour timeline: a scrollable row of 24 hour labels whose scroll offset stands for a
 * time of day. Each hour spans hourItemWidth pixels. Scrolling converts x to an hour and minute,
 * highlights the hour item under that offset, and reports user drags to a TimeLineHourListener.
 * scrollToTime goes the other way and smoothly scrolls to the pixel for a given time. Padding
 * views at both ends, resized on each measure pass from half the view width, let the first and
 * last hours reach the centre. Every draw re-applies the stored target time.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.ScrollViewListener;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.TimeLineHourListener;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.view.HorizontalTimeLineScrollView;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.view.TimeLineItemView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HorizontalHourListView extends FrameLayout implements
        ScrollViewListener {

	/**
	 * Number of hour labels, one per hour from 0 to 23.
	 */
	private static final int MAX_HOUR = 24;
	private boolean paddingViewAdded = false;
	private Context ctx;

	private HorizontalTimeLineScrollView scrollView;
	private LinearLayout hourList;

	/**
	 * Index into timeItemlist of the highlighted hour; hour 0 starts highlighted.
	 */
	private int currentSelectedItem = 0;
	/**
	 * Pixel width of one hour on the timeline; 60 minutes span this width.
	 */
	private int hourItemWidth = 0;

	private TimeLineHourListener timeLineHourListener;

	/**
	 * Time the timeline should show, set by scrollToTime or by a drag and re-applied on every
	 * draw.
	 */
	private int target_hour = 0;
	private int target_minute = 0;

	/**
	 * Keyed by hour 0–23 and holds only the hour items, unlike hourList, which also gets the two
	 * padding views.
	 */
	private SparseArray<TimeLineItemView> timeItemlist = new SparseArray<TimeLineItemView>();

	public void setTimeLineHourListener(TimeLineHourListener timeLineHourListener) {
		this.timeLineHourListener = timeLineHourListener;
	}

	public HorizontalHourListView(Context context) {
		super(context);
		initView(context, null);
	}

	public HorizontalHourListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public HorizontalHourListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		ctx = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.builtin_automation_view_horizontalhourlistview, this);
		hourList = (LinearLayout) findViewById(R.id.hourList);
		scrollView = (HorizontalTimeLineScrollView) findViewById(R.id.scrollView);

		TimeLineItemView item = null;
		String[] source = getHoursSource();
		for (int i = 0; i < source.length; i++) {
			item = prepareHourItemTextView(source[i]);
			hourList.addView(item);
			timeItemlist.append(i, item);
		}
		timeItemlist.get(currentSelectedItem).setSelected(true);

		scrollView.setScrollViewListener(this);
		// onScrollChanged and getXFromHourMinute both rely on this width being set here.
		hourItemWidth = getResources().getDimensionPixelSize(R.dimen.automation_timeline_hourwidth);
	}

	private TimeLineItemView prepareHourItemTextView(String value) {
		ViewGroup.LayoutParams params;
		TimeLineItemView itemView = new TimeLineItemView(this.ctx, value);
		params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		itemView.setLayoutParams(params);
		itemView.setSelected(false);
		return itemView;
	}
	
	/**
	 * One view goes at index 0 and one at the end, so the hour items then occupy children 1 to 24
	 * of hourList.
	 */
	private void addPaddingView() {
		hourList.addView(new View(this.ctx), 0);
		hourList.addView(new View(this.ctx));
	}
	
	/**
	 * reference is half the view's width. With width 1000 and item width 80, the left padding is
	 * 460 and the right 540, so at scroll 0 the middle of hour 0 sits at the centre (460 + 40 =
	 * 500).
	 */
	private void adjustPaddingView(int reference) {
		// Child 1 is the first hour item only after addPaddingView has run; its measured width is
		// the one from the last pass.
		TimeLineItemView standardItem = (TimeLineItemView)this.hourList.getChildAt(1);
		int itemWidth = standardItem.getMeasuredWidth();
		View paddingLeft = this.hourList.getChildAt(0);
		View paddingRight = this.hourList.getChildAt(this.hourList.getChildCount() - 1);
		paddingLeft.setLayoutParams(new LinearLayout.LayoutParams(reference - itemWidth/2, LinearLayout.LayoutParams.MATCH_PARENT));
		paddingRight.setLayoutParams(new LinearLayout.LayoutParams(itemWidth/2 + reference, LinearLayout.LayoutParams.MATCH_PARENT));		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		int originalWidth = this.getMeasuredWidth();
		if (originalWidth > 0) {
			// The padding views are added once but resized on every measure, so width changes are
			// followed.
			if (!this.paddingViewAdded) {
				this.addPaddingView();
				this.paddingViewAdded = true;
			}
			this.adjustPaddingView(originalWidth/2);
		}		
	}	
	
	/**
	 * Uses a UTC calendar at midnight so no time-zone or daylight-saving shift changes a label.
	 * The first pass adds 0 hours and each later pass adds 1, giving hours 0 through 23.
	 */
	private String[] getHoursSource() {
		String[] hoursSource = new String[MAX_HOUR];
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		for (int i = 0; i < MAX_HOUR; i++) {
			calendar.add(Calendar.HOUR_OF_DAY, i > 0 ? 1 : 0);				
			Date date = calendar.getTime();
			String dateString;
			// The 24-hour setting gives "0" to "23"; otherwise hour plus am/pm marker in lower
			// case, such as "12am" or "1pm" in an English locale.
			if (DateFormat.is24HourFormat(this.ctx)) {
	            SimpleDateFormat df = new SimpleDateFormat("H");
	            df.setTimeZone(calendar.getTimeZone());
	            dateString = df.format(date);				
			} else {
				SimpleDateFormat df = new SimpleDateFormat("haa");
				df.setTimeZone(calendar.getTimeZone());
	            dateString = df.format(date).toLowerCase();	
			}
			hoursSource[i] = dateString;
		}
		return hoursSource;
	}

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy, boolean dragging) {
		// Example with hourItemWidth 120: x=330 gives hour 2, a 90-pixel remainder, and 90 /
		// (120/60f) = 45 minutes.
		int current_hour = x/hourItemWidth;
		int current_minute =  Math.round((x - (hourItemWidth * current_hour))/(hourItemWidth/60f));
		// The highlight moves only when the computed hour has an item; past hour 23 it stays on
		// the last valid one.
		if (current_hour != currentSelectedItem) {
			TimeLineItemView newSelectedItem = timeItemlist.get(current_hour);
			if (newSelectedItem != null) {
				timeItemlist.get(currentSelectedItem).setSelected(false);
				currentSelectedItem = current_hour;
				newSelectedItem.setSelected(true);
			}
		}
		// Only drags reach the listener, with a flag telling whether x grew; programmatic scrolls
		// just move the highlight. A listener must be set before the first drag.
		if (dragging) {
			target_hour = current_hour;
			target_minute = current_minute;
			this.timeLineHourListener.onHourChanged(target_hour, target_minute, x > oldx);
		}
	}

	/**
	 * The target is stored first so that later draws keep the timeline at this time.
	 */
	public void scrollToTime(int hour, int minute) {
		this.target_hour = hour;
		this.target_minute = minute;
		this.scrollView.smoothScrollTo(getXFromHourMinute(target_hour, target_minute), 0);
	}
	
	/**
	 * Inverse of onScrollChanged using integer division: hour 2, minute 45 and width 120 give 240
	 * + 5400/60 = 330.
	 */
	private int getXFromHourMinute(int hour, int minute) {
		return (hour * hourItemWidth) + ((minute * hourItemWidth) / 60);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Every draw jumps the scroll position, without animation, to the stored target time.
		scrollView.scrollTo(getXFromHourMinute(target_hour, target_minute), 0);
	}

}
