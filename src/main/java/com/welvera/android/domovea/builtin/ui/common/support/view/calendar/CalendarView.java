/*
 * Shows a month as a grid of day cells, with a header holding the month name and arrows, a row of
 * weekday labels, and a CalendarViewSwitcher holding two grids. When the adapter reports a change,
 * the observer refills the hidden grid and picks the in and out animations from the adapter's
 * AnimType. It then flips to that grid and updates the header and arrow states. Arrow clicks and
 * vertical swipes only run the caller's runnables; the view never changes the month itself. A new
 * model given to the adapter is what triggers the redraw. The observer is registered in setAdapter
 * and on attach, and removed on detach.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarView
				extends LinearLayout
				implements View.OnTouchListener,
				ViewSwitcher.ViewFactory {
	/**
	 * In pixels: a swipe needs more than 40 px of vertical travel while horizontal drift stays
	 * under 20 px.
	 */
	private static final int MIN_DISTANCE_SWIPE = 40;
	private float downX;
	private float downY;
	/**
	 * Set on touch down and cleared once a swipe fires or the gesture ends, so one gesture changes
	 * the month at most once.
	 */
	private boolean swipping;
	private CalendarDataSetObserver calendarDataSetObserver;
	private LayoutInflater inflater;
	private LinearLayout gridLayout;
	private CalendarAdapter adapter;

	private final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy");

	private TextView currentMonth;

	private View nextMonth;
	private View previousMonth;

	private CalendarViewSwitcher viewSwitcher;

	private Runnable nextMonthRunnable;
	private Runnable previousMonthRunnable;

	public CalendarView(Context context) {
		super(context);
		initView();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setAdapter(CalendarAdapter adapter) {
		// The old adapter's observer is removed first so it no longer drives this view after the
		// swap.
		if (this.adapter != null && calendarDataSetObserver != null) {
			this.adapter.unregisterDataSetObserver(calendarDataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			calendarDataSetObserver = new CalendarDataSetObserver();
			this.adapter.registerDataSetObserver(calendarDataSetObserver);
		}
	}

	private void initView() {
		if (!isInEditMode()) {

			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(getViewResId(), this);

			viewSwitcher = (CalendarViewSwitcher) findViewById(R.id.date_layout);

			previousMonth = findViewById(R.id.previous_month);
			nextMonth = findViewById(R.id.next_month);

			currentMonth = (TextView) findViewById(R.id.current_month);

			TextView monday = (TextView) findViewById(R.id.monday);
			TextView tuesday = (TextView) findViewById(R.id.tuesday);
			TextView wednesday = (TextView) findViewById(R.id.wednesday);
			TextView thursday = (TextView) findViewById(R.id.thursday);
			TextView friday = (TextView) findViewById(R.id.friday);
			TextView saturday = (TextView) findViewById(R.id.saturday);
			TextView sunday = (TextView) findViewById(R.id.sunday);

			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

			Calendar week = Calendar.getInstance();

			// Starts at Monday and rolls one day forward six times. Only the weekday name is
			// formatted, so the week roll keeps within is irrelevant. "EEE" gives the locale's
			// short names.
			week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

			monday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			tuesday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			wednesday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			thursday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			friday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			saturday.setText(dayFormat.format(week.getTime()));
			week.roll(Calendar.DAY_OF_WEEK, true);

			sunday.setText(dayFormat.format(week.getTime()));

			// The switcher calls makeView to build its child grids. No adapter is set at that
			// point, so they get empty rows, and cells are added on the first data change.
			viewSwitcher.setFactory(this);
			viewSwitcher.setCalendarViewListener(this);

			// The previous arrow starts disabled and dimmed until the first data change sets it
			// from the adapter.
			previousMonth.setEnabled(false);
			previousMonth.setAlpha(0.4f);
			previousMonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (previousMonthRunnable != null) {
						previousMonthRunnable.run();
					}
				}
			});
			nextMonth.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (nextMonthRunnable != null) {
						nextMonthRunnable.run();
					}
				}
			});
		}
	}

	protected int getViewResId() {
		return R.layout.mobile_common_support_view_calendarview;
	}

	@Override
	public View makeView() {
		return generateView(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Log.d("tag", "event" + event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				swipping = true;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// ACTION_UP only acts if ACTION_MOVE has not already fired the swipe. Example:
				// down at y=300, up at y=240 with 10 px sideways gives deltaY 60 > 40 and deltaX
				// 10 < 20, and a positive deltaY means next month.
				if (swipping) {
					swipping = false;

					float deltaY = downY - event.getY();
					float deltaX = downX - event.getX();

					if (Math.abs(deltaY) > MIN_DISTANCE_SWIPE && Math.abs(deltaX) < 20) {
						if (deltaY > 0) {
							// from bottom to top => next month
							if (adapter.isNextMonthEnabled()) {
								if (nextMonthRunnable != null) {
									nextMonthRunnable.run();
								}
							}
						} else {
							// from top to bottom => previous month
							if (adapter.isPreviousMonthEnabled()) {
								if (previousMonthRunnable != null) {
									previousMonthRunnable.run();
								}
							}
						}
						// Consumes the up event once a swipe is recognised, whether or not a month
						// change was allowed.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipping) {
					float deltaY = downY - event.getY();
					float deltaX = downX - event.getX();

					// The same test during the move lets the month change before the finger lifts;
					// clearing swipping first keeps the later up event from repeating it.
					if (Math.abs(deltaY) > MIN_DISTANCE_SWIPE && Math.abs(deltaX) < 20) {
						swipping = false;
						if (deltaY > 0) {
							// from bottom to top => next month
							if (adapter.isNextMonthEnabled()) {
								if (nextMonthRunnable != null) {
									nextMonthRunnable.run();
								}
							}
						} else {
							// from top to bottom => previous month
							if (adapter.isPreviousMonthEnabled()) {
								if (previousMonthRunnable != null) {
									previousMonthRunnable.run();
								}
							}
						}
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is dropped without a month change.
				swipping = false;
				return true;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers only when a detach has cleared the observer, so a second observer is never
		// added on top of setAdapter's.
		if (adapter != null && calendarDataSetObserver == null) {
			calendarDataSetObserver = new CalendarDataSetObserver();
			adapter.registerDataSetObserver(calendarDataSetObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (adapter != null) {
			// Clearing the field lets the next attach create and register a fresh observer.
			adapter.unregisterDataSetObserver(calendarDataSetObserver);
			calendarDataSetObserver = null;
		}
	}

	/**
	 * Builds a grid when given null, or refills the given one. Missing rows and cells are created,
	 * and existing cells are passed to the adapter as convertView so they are rebound in place.
	 * Cell index is r*7+c, e.g. row 1, column 2 is position 9. With no adapter, only the empty
	 * rows are made.
	 */
	private View generateView(View view) {
		FrameLayout.LayoutParams matchParent = new FrameLayout.LayoutParams(
																									FrameLayout.LayoutParams.MATCH_PARENT,
																									FrameLayout.LayoutParams.MATCH_PARENT);

		// Zero size with weight 1 makes the six rows share the height equally and the seven cells
		// share each row's width.
		LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		LinearLayout.LayoutParams colLayout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

		if (view == null) {
			// Also stored in gridLayout, which always refers to the last grid built or refilled.
			gridLayout = new LinearLayout(getContext());
			gridLayout.setOrientation(LinearLayout.VERTICAL);
			gridLayout.setLayoutParams(matchParent);
		} else {
			gridLayout = (LinearLayout) view;
		}

		for (int r = 0; r < CalendarAdapter.NB_ROW; r++) {
			// getChildAt returns null past the last child, which is what signals that a row has to
			// be created.
			LinearLayout row = (LinearLayout) gridLayout.getChildAt(r);

			if (row == null) {
				row = new LinearLayout(getContext());
				gridLayout.addView(row, rowLayout);
			}

			for (int c = 0; c < CalendarAdapter.NB_COL; c++) {
				LinearLayout col = (LinearLayout) row.getChildAt(c);
				if (adapter != null) {
					if (col == null) {
						row.addView(adapter.getView(r * CalendarAdapter.NB_COL + c, col, row), colLayout);
					} else {
						adapter.getView(r * CalendarAdapter.NB_COL + c, col, row);
					}
				}
			}
		}

		return gridLayout;
	}

	public void setNextMonthRunnable(Runnable nextMonthRunnable) {
		this.nextMonthRunnable = nextMonthRunnable;
	}

	public void setPreviousMonthRunnable(Runnable previousMonthRunnable) {
		this.previousMonthRunnable = previousMonthRunnable;
	}

	private class CalendarDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// The hidden grid is refilled and then shown, so the visible grid is not rebound while
			// the transition runs.
			generateView(viewSwitcher.getNextView());
			// DECREASING slides the new month in from the top and INCREASING from the bottom, each
			// as a 400 ms linear animation. NONE clears both animations so the flip is instant.
			switch (adapter.getAnimType()) {
				case NONE:
					viewSwitcher.setInAnimation(null);
					viewSwitcher.setOutAnimation(null);
					break;
				case DECREASING:
					viewSwitcher.setInAnimation(AnimationFactory.inFromTopAnimation(400, new LinearInterpolator()));
					viewSwitcher.setOutAnimation(AnimationFactory.outToBottomAnimation(400, new LinearInterpolator()));
					break;
				case INCREASING:
					viewSwitcher.setInAnimation(AnimationFactory.inFromBottomAnimation(400, new LinearInterpolator()));
					viewSwitcher.setOutAnimation(AnimationFactory.outToTopAnimation(400, new LinearInterpolator()));
					break;
			}

			viewSwitcher.showNext();
			currentMonth.setText(monthYearFormat.format(adapter.getCurrentCalendar().getTime()));

			// Only the previous arrow is dimmed to 0.4 alpha when disabled; the next arrow just
			// toggles its enabled state.
			previousMonth.setEnabled(adapter.isPreviousMonthEnabled());
			if (previousMonth.isEnabled()) {
				previousMonth.setAlpha(1.0f);
			} else {
				previousMonth.setAlpha(0.4f);
			}
			nextMonth.setEnabled(adapter.isNextMonthEnabled());
		}
	}
}
