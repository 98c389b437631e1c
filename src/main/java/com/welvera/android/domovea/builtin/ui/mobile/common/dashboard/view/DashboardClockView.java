package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock widget showing hour, minutes, full date and, in 12-hour mode only, an AM/PM marker; it
 * refreshes itself on a fixed timer.
 */
public class DashboardClockView extends FrameLayout {

	/**
	 * 30 * 1000 = 30000 ms, so the shown minute can trail the real one by up to 30 seconds.
	 */
	private static final int REFRESH_DATE_TIME_MS = 30 * 1000;

	private Context context;

	private TextView minText;
	private TextView hourText;
	private TextView dateText;
	private TextView ampmMarkerText;

	public DashboardClockView(Context context) {
		super(context);
		initView(context, null);
	}

	public DashboardClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public DashboardClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	/**
	 * Re-posts itself after each update, so one post keeps the clock refreshing on a 30 s cycle.
	 * Detaching the view from its window stops it and attaching starts it again.
	 */
	private Runnable refreshDateViewRunnable = new Runnable() {
		@Override
		public void run() {
			updateTime();
			handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
		}
	};
	private Handler handler;

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mobile_common_dashboard_clockview, this);

		// Handler() binds to the looper of the constructing thread, so the refresh runs on the UI
		// thread when the view is built there. The refresh is first posted by onAttachedToWindow.
		this.handler = new Handler();

		this.context = context;

		Typeface arialFont = Typeface.createFromAsset(context.getAssets(), "arial.ttf");

		this.dateText = (TextView) findViewById(R.id.clockview_date_label);

		this.hourText = (TextView) findViewById(R.id.clockview_hour_label);
		hourText.setTypeface(arialFont);

		this.minText = (TextView) findViewById(R.id.clockview_min_label);
		minText.setTypeface(arialFont);

		this.ampmMarkerText = (TextView) findViewById(R.id.clockview_ampm_marker);
		// Hidden until updateTime finds the 12-hour setting.
		ampmMarkerText.setVisibility(View.INVISIBLE);

		// Filled once right away, so the labels are not empty before the view is first attached.
		updateTime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(refreshDateViewRunnable);
		updateTime();
		handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(refreshDateViewRunnable);
		super.onDetachedFromWindow();
	}

	public void updateTime() {
		// Only the full date follows the configuration locale; the hour, minute and AM/PM patterns
		// use the default locale.
		Locale local = context.getResources().getConfiguration().locale;
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, local);
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

		Date date = new Date();
		// Read on every refresh, so a change of the system 12/24-hour setting shows up within 30
		// seconds.
		if (android.text.format.DateFormat.is24HourFormat(context)) {
			if (ampmMarkerText.getVisibility() == View.VISIBLE) {
				this.ampmMarkerText.setVisibility(View.INVISIBLE);
			}
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
			this.hourText.setText(hourFormat.format(date));
		} else {
			String amPM = new SimpleDateFormat("aa").format(date);
			SimpleDateFormat hourAMPMFormat = new SimpleDateFormat("hh");
			this.ampmMarkerText.setText(amPM);
			if (ampmMarkerText.getVisibility() == View.INVISIBLE) {
				this.ampmMarkerText.setVisibility(View.VISIBLE);
			}
			this.hourText.setText(hourAMPMFormat.format(date));
		}
		this.dateText.setText(df.format(date));
		this.minText.setText(minuteFormat.format(date));
	}
}
