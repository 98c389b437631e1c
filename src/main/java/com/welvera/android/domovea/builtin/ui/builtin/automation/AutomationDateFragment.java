/*
 * Shows a small panel where a single date is stepped by day, month or year with plus and minus
 * buttons, and holding a button repeats the step. onCreateDialog reads the initial time and
 * computes the earliest allowed day, today at midnight; onViewCreated binds the views, and
 * onManagerReady fills the labels and attaches the listeners. Each step goes through add, which
 * changes time and calls refreshDisplay to update the labels and disable any minus button whose
 * step would land before the limit. Apply runs the save action set by the caller, which reads the
 * result through getDate, and then closes the panel.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener.AutoFireRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AutomationDateFragment extends DialogDomoveaFragment {

	/**
	 * Both delays are passed to every AutoFireOnTouchListener created in onManagerReady.
	 */
	private static final int INITIAL_AUTO_INCREMENT_DELAY_MS = 300; // milliseconds
	private static final int AUTO_INCREMENT_DELAY_MS = 80;

	private TextView title;

	private DomoImageButton closeButton;
	private DomoButton applyButton;
	private DomoButton cancelButton;

	private TextView dayTextView;
	private TextView monthTextView;
	private TextView yearTextView;
	
	/**
	 * The date being edited. add changes this object in place, and getDate returns this same
	 * instance.
	 */
	private Calendar time;
	private Calendar minTime = null;
	
	private DomoImageButton yearMinusButton;
	private DomoImageButton monthMinusButton;
	private DomoImageButton dayMinusButton;
	private DomoImageButton dayPlusButton;
	private DomoImageButton monthPlusButton;
	private DomoImageButton yearPlusButton;
	
	/**
	 * One day after minTime; the day minus button stays enabled only while time is not before it.
	 */
	private Calendar dayMinusLimit;
	
	/**
	 * These formats use the default locale, so the month shows as that locale's short name.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("d"); //$NON-NLS-1$
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");//$NON-NLS-1$
	private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");//$NON-NLS-1$
	
	/**
	 * Only selects the panel title; it does not affect the allowed range.
	 */
	private boolean isEndDate;
	
	private Runnable onSaveAction;
	
	private static final String EXTRA_INITIAL_TIME = "InitialTime";
	private static final String EXTRA_IS_END_DATE = "IsEndDate";

	/**
	 * Create a new instance initialized with the given time,
	 * editing either a start or an end date.
	 */
	public static AutomationDateFragment newInstance(Long initialTime, boolean isEndDate) {
		// A null initialTime leaves the key out, so the picker starts at the current time.
		AutomationDateFragment f = new AutomationDateFragment();

		// Supply the initial time and the end date flag as arguments.
		Bundle args = new Bundle();
		if (initialTime!=null) {
			args.putLong(EXTRA_INITIAL_TIME, initialTime);
		}
		args.putBoolean(EXTRA_IS_END_DATE, isEndDate);

		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = super.onCreateDialog(savedInstanceState);
		Bundle b = getArguments();
		if (b == null) {
			throw new IllegalStateException("AutomationDateFragment no arguments found");
		}
		
		// Without an initial time, the date starts at the current moment with its time of day, not
		// at midnight.
		if (b.containsKey(EXTRA_INITIAL_TIME)) {
			time = Calendar.getInstance();
			time.setTimeInMillis(b.getLong(EXTRA_INITIAL_TIME));
		} else {
			time = Calendar.getInstance();
		}
		
		// Earliest selectable date: today at midnight
		minTime = Calendar.getInstance();
		
		minTime.set(Calendar.HOUR_OF_DAY, 0);
		minTime.set(Calendar.MINUTE, 0);
		minTime.set(Calendar.SECOND, 0);
		minTime.set(Calendar.MILLISECOND, 0);
		
		// Defaults to a start date when the flag is missing.
		isEndDate = b.getBoolean(EXTRA_IS_END_DATE, false);
		
		Window window = result.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wlp);
		
		result.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
	    
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.builtin_automation_automationdatefragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		title = (TextView) view.findViewById(R.id.name);
		
		closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
		
		applyButton = (DomoButton) view.findViewById(R.id.apply_button);
		cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);
		
		dayTextView = (TextView) view.findViewById(R.id.day);
		monthTextView = (TextView) view.findViewById(R.id.month);
		yearTextView = (TextView) view.findViewById(R.id.year);
		
		yearPlusButton= (DomoImageButton) view.findViewById(R.id.year_plus_button);
		yearMinusButton= (DomoImageButton) view.findViewById(R.id.year_minus_button);
		monthPlusButton= (DomoImageButton) view.findViewById(R.id.month_plus_button);
		monthMinusButton= (DomoImageButton) view.findViewById(R.id.month_minus_button);
		dayPlusButton= (DomoImageButton) view.findViewById(R.id.day_plus_button);
		dayMinusButton= (DomoImageButton) view.findViewById(R.id.day_minus_button);
		
		view.findViewById(R.id.left_part).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		view.findViewById(R.id.right_part).setOnClickListener(null);
	}

	@Override
	protected void onManagerReady() {
		if (isEndDate) {
			title.setText(R.string.builtin_trigger_edition_end_date);
		} else {
			title.setText(R.string.builtin_trigger_edition_start_date);
		}
		
		dayTextView.setText(dayFormat.format(time.getTime()));
		monthTextView.setText(monthFormat.format(time.getTime()));
		yearTextView.setText(yearFormat.format(time.getTime()));
		
		// A minus button stays enabled only while one step back keeps the date at or after minTime
		// Example: minTime is 10 March. The day limit is 11 March. On 11 March day minus stays
		// enabled. On 10 March it is disabled, and on 9 April month minus is disabled (refreshDisplay
		// checks the month and year one step back, as a limit would be clamped to a shorter month's end).
		dayMinusLimit = minTime==null ? null : cloneAndAdd(minTime,1,Calendar.DATE);
	
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The save action runs before dismiss, so the caller reads time while this panel
				// is still showing.
				sendResult();
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
		// Sets the enabled state of the minus buttons once before any step, so a start date
		// already at the limit cannot be stepped back.
		refreshDisplay();

		/* Month and Year Handling */

		monthPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {
			@Override
			public boolean runAndGetNeedRepeating() {
				add(1,Calendar.MONTH);
				return monthPlusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));

		monthMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {
			@Override
			public boolean runAndGetNeedRepeating() {
				add(-1,Calendar.MONTH);
				return monthMinusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));

		yearPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {
			@Override
			public boolean runAndGetNeedRepeating() {
				add(1,Calendar.YEAR);
				return yearPlusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));

		yearMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {
			@Override
			public boolean runAndGetNeedRepeating() {
				add(-1,Calendar.YEAR);
				return yearMinusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));

		/* Day Handling */

		dayPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {

			@Override
			public boolean runAndGetNeedRepeating() {
				add(1,Calendar.DATE);
				return dayPlusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));

		dayMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireRunnable() {

			@Override
			public boolean runAndGetNeedRepeating() {
				add(-1,Calendar.DATE);
				return dayMinusButton.isEnabled();
			}
		}, AUTO_INCREMENT_DELAY_MS,INITIAL_AUTO_INCREMENT_DELAY_MS));
	}
	
	/**
	 * Returns a shifted copy so that the limit checks never change time or minTime.
	 */
	private Calendar cloneAndAdd(Calendar cloneFrom, int number,int type) {
		Calendar result = (Calendar) cloneFrom.clone();
		result.add(type, number);
		return result;
	}
	
	/**
	 * Despite its name, days is the amount for any Calendar field. Calendar.add clamps to the end
	 * of shorter months; for example, 31 January plus one MONTH gives 28 February in a non-leap
	 * year.
	 */
	private void add(int days, int type) {
		time.add(type, days);
		refreshDisplay();
	}
	
	/**
	 * Example with minTime at 10 March: time 10 May next year gives 10 May this year one year
	 * back, which is not before the limit, so year minus is enabled; time 20 March gives 20
	 * February one month back, so month minus is disabled.
	 */
	private void refreshDisplay() {
		dayTextView.setText(dayFormat.format(time.getTime()));
		monthTextView.setText(monthFormat.format(time.getTime()));
		yearTextView.setText(yearFormat.format(time.getTime()));
		
		if (minTime!=null) {
			yearMinusButton.setEnabled(!cloneAndAdd(time,-1,Calendar.YEAR).before(minTime));
			monthMinusButton.setEnabled(!cloneAndAdd(time,-1,Calendar.MONTH).before(minTime));
			dayMinusButton.setEnabled(!time.before(dayMinusLimit));
		}
	}
	
	private void sendResult() {
		if (onSaveAction!=null) {
			onSaveAction.run();
		}
	}
	
	/**
	 * Returns the live Calendar, not a copy; the calendar panel copies its time into its own bound
	 * with setTime.
	 */
	public Calendar getDate() {
		return time;
	}

	public void setOnSaveAction(Runnable onSaveAction) {
		this.onSaveAction = onSaveAction;
	}
}
