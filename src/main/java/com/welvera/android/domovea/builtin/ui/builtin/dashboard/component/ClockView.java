/*
 * A frame layout that shows the current hour, minutes, AM/PM marker and full date, with optional
 * sunrise and sunset times, temperature and weather icon. initView inflates the small or regular
 * layout, sets the Arial font on hour and minutes and draws the time once. The 12/24-hour setting
 * is read again on every update, so a change shows on the next refresh. Periodic refresh is a
 * Runnable that reposts itself on a Handler every 30 seconds and is started or stopped only
 * through setAutoRefreshActivated. Date, ephemeride, temperature and weather views may be absent
 * from a layout and are null-checked before use.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.component;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockView extends FrameLayout {

	/**
	 * 30000 ms is 30 s, so the minute label can lag the real minute by up to 30 s.
	 */
	private static final int REFRESH_DATE_TIME_MS = 30000;

	private TextView hourText;
	private TextView minText;
	private Context context;
	private TextView ampmMarkerText;
	/**
	 * Drives the choice between small and full weather icons in setWeatherStationStateEnum.
	 */
	private Boolean isSmallVersion = false;
	private TextView dateText;
	private TextView sunsetDateText;
	private TextView sunriseDateText;
	private TextView sunsetAMPMText;
	private TextView sunriseAMPMText;
	private ImageView weatherImageView;
	private TextView temperatureText;
	private boolean autoRefreshActivated = false;

	/**
	 * Runnable which refreshes time view every 30 seconds
	 */
	private Runnable refreshDateViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			updateTime();
			// The runnable reposts itself without checking autoRefreshActivated, so only
			// handler.removeCallbacks stops the chain.
			handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
		}
	};

	/**
	 * new Handler() binds to the Looper of the thread that constructs the view.
	 */
	private Handler handler = new Handler();

	public ClockView(Context context) {
		super(context);
		initView(context, null, false);
	}

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, false);
	}

	public ClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, false);
	}

	/**
	 * Only this constructor can select the small layout; the others always pass false.
	 */
	public ClockView(Context context, boolean isSmallVersion) {
		super(context);
		initView(context, null, isSmallVersion);
	}

	private void initView(Context context, AttributeSet attrs, boolean isSmallVersion) {
		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (isSmallVersion) {
			this.isSmallVersion = true;
			infl.inflate(R.layout.builtin_dashboard_component_small_clockview, this);
		} else {
			infl.inflate(R.layout.builtin_dashboard_component_clockview, this);
		}

		this.context = context;

		// The font is loaded from assets again for each ClockView that is built.
		Typeface arialFont = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
		
		this.hourText = (TextView) findViewById(R.id.clockview_hour_label);
		this.hourText.setTypeface(arialFont);
		this.minText = (TextView) findViewById(R.id.clockview_min_label);
		this.minText.setTypeface(arialFont);

		ampmMarkerText = (TextView) findViewById(R.id.clockview_ampm_marker);
		// Hidden at first; updateTime shows it only in 12-hour mode.
		ampmMarkerText.setVisibility(View.INVISIBLE);
		
		dateText = (TextView) findViewById(R.id.clockview_date_label);
		// These ids may be missing from one of the two layouts, leaving the fields null, so later
		// methods check them before use.
		sunsetDateText = (TextView) findViewById(R.id.sunset_text);
		sunriseDateText = (TextView) findViewById(R.id.sunrise_text);
		sunsetAMPMText = (TextView) findViewById(R.id.sunset_ampm_text);
		sunriseAMPMText = (TextView) findViewById(R.id.sunrise_ampm_text);
		temperatureText = (TextView) findViewById(R.id.temperate_text);
		weatherImageView = (ImageView) findViewById(R.id.weather_icon);

		//Update current time
		updateTime();
		//Plan a refresh every 30s
		if (isAutoRefreshActivated()) {
			handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
		}
	}

	public void updateTime() {
		// Only the full date uses the resources' locale; the hour, minute and AM/PM formats use
		// the JVM default locale.
		Locale local = context.getResources().getConfiguration().locale;
		DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, local);
		SimpleDateFormat sdf;
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

		Date date = new Date();

		// For example, at 14:05 the 24-hour branch shows "14" and "05"; the 12-hour branch shows
		// "02", "05" and the locale's PM marker.
		if (android.text.format.DateFormat.is24HourFormat(context)) {
			// Visibility is changed only when it differs from the wanted state.
			if (ampmMarkerText.getVisibility() == View.VISIBLE) {
				ampmMarkerText.setVisibility(View.INVISIBLE);
			}
			sdf = new SimpleDateFormat("HH");
			hourText.setText(sdf.format(date));
		} else {
			String amPM = new SimpleDateFormat("a").format(date);
			sdf = new SimpleDateFormat("hh");
			ampmMarkerText.setText(amPM);
			if (ampmMarkerText.getVisibility() == View.INVISIBLE) {
				ampmMarkerText.setVisibility(View.VISIBLE);
			}
			hourText.setText(sdf.format(date));
		}

		if (dateText != null) {
			dateText.setText(df.format(date));
		}

		minText.setText(minuteFormat.format(date));

	}

	/**
	 * The view is looked up on every call and is null if the inflated layout lacks it.
	 */
	public TextView getNotificationTextView() {
		return (TextView) findViewById(R.id.notification_number);
	}

	public View getNotificationView() {
		return findViewById(R.id.notifications_view);
	}

	/**
	 * Update the Ephemeride info of clockView TextView
	 * 
	 * @param ephemerideInfo
	 *            : EphemerideInfo containing SunSet and SunRise time info
	 */
	public void updateEphemerideInfo(EphemerideInfoData ephemerideInfo) {
		SimpleDateFormat sdf;
		SimpleDateFormat sdfAMPM;
		boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(this.context);

		// In 12-hour mode "hh:mm" omits the marker; it goes into the separate AM/PM views below.
		if(is24HourFormat)
			sdf = new SimpleDateFormat("HH:mm");
		else
			sdf = new SimpleDateFormat("hh:mm");

		//set sunrise and sunset time
		if (sunriseDateText != null && sunsetDateText != null) {
			// ephemerideInfo and both its times are dereferenced without a null check. The
			// trailing space separates the time from the AM/PM view.
			sunriseDateText.setText(sdf.format(ephemerideInfo.sunriseTime.getTime()) + " ");
			sunsetDateText.setText(sdf.format(ephemerideInfo.sunsetTime.getTime()) + " ");

			//set the sunrise and sunset 24hours/am-pm format
			if(sunsetAMPMText!=null && sunriseAMPMText!=null)	{
				if(is24HourFormat){	
					// GONE, unlike INVISIBLE, also frees the marker's space in 24-hour mode.
					sunsetAMPMText.setVisibility(View.GONE);
					sunriseAMPMText.setVisibility(View.GONE);
				}
				else {
					sdfAMPM = new SimpleDateFormat("aa");
					sunsetAMPMText.setText(sdfAMPM.format(ephemerideInfo.sunsetTime.getTime()));
					sunriseAMPMText.setText(sdfAMPM.format(ephemerideInfo.sunriseTime.getTime()));
					sunsetAMPMText.setVisibility(View.VISIBLE);
					sunriseAMPMText.setVisibility(View.VISIBLE);

				}
			}
		}		

	}

	public void displayRedNotificationView() {
		TextView notifsView = (TextView) findViewById(R.id.notification_number);
		// Only the badge background changes; the count text set through getNotificationTextView is
		// kept.
		CompatibilityHelper.setBackground(notifsView, getResources().getDrawable(R.drawable.builtin_state_notifnumber_red));
	}

	public void displayBlackNotificationView() {
		TextView notifsView = (TextView) findViewById(R.id.notification_number);
		CompatibilityHelper.setBackground(notifsView, getResources().getDrawable(R.drawable.builtin_state_notifnumber_black));

	}
	
	/**
	 * Set Temperate value (Weather station)
	 * 
	 * @param temperate
	 */
	public void setTemperatureText(String temperate) {
		if (temperatureText != null)
			temperatureText.setText(temperate);
	}

	/**
	 * Set WeatherStation icon depending on current weather
	 * 
	 * @param weatherStationStateEnum
	 */
	public void setWeatherStationStateEnum(WeatherStationStateEnum weatherStationStateEnum) {
		if (weatherImageView != null) {
			// A null state hides the icon with GONE instead of showing a stale image.
			if (weatherStationStateEnum != null) {
				weatherImageView.setVisibility(View.VISIBLE);
				weatherImageView.setImageResource(isSmallVersion ? weatherStationStateEnum.smallImageResourceId : weatherStationStateEnum.imageResourceId);
			} else {
				weatherImageView.setVisibility(View.GONE);
			}
		}
	}

	public void setAutoRefreshActivated(boolean autoRefreshActivated) {
		this.autoRefreshActivated = autoRefreshActivated;
		// Any pending run is removed first, so calling this twice with true still leaves one
		// 30-second chain, and calling it with false stops the chain.
		handler.removeCallbacks(refreshDateViewRunnable);
		if (autoRefreshActivated) {
			handler.postDelayed(refreshDateViewRunnable, REFRESH_DATE_TIME_MS);
		}
	}

	public boolean isAutoRefreshActivated() {
		return autoRefreshActivated;
	}
}
