/*
 * Shows a panel at the top right where a start or end date is picked with plus and minus buttons
 * for day, month and year, and keeps the date inside optional minimum and maximum times.
 * newInstance packs the initial, minimum and maximum times and the end-date flag into arguments.
 * onCreateDialog unpacks them into fields, onViewCreated binds the views, and onManagerReady wires
 * the listeners, builds the per-button limits and draws the first state. Every change goes through
 * add and refreshDisplay, which enable only the buttons whose next step stays in range. The caller
 * registers setOnSaveAction and reads getDate inside it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener.AutoFireRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TriggerDateFragment extends DialogDomoveaFragment {
	/**
	 * Both delays are given to every AutoFireOnTouchListener below, so held buttons repeat at the
	 * same pace for all three fields.
	 */
	private static final int AUTO_INCREMENT_DELAY_MS = 80;
	private static final int INITIAL_AUTO_INCREMENT_DELAY_MS = 300;

	/**
	 * The date being edited, created in onCreateDialog; the buttons change this one instance in
	 * place and getDate hands it out.
	 */
	private Calendar time;
	/**
	 * True when no initial time was given, so an end-date panel opens with its box checked and
	 * getDate returns null unless the user unchecks it.
	 */
	private boolean timeWasNull;
	private boolean isEndDate;
	/**
	 * Stay null when the matching argument key is absent, which refreshDisplay reads as "no bound
	 * on that side".
	 */
	private Long minTime = null;
	private Long maxTime = null;

	private Runnable onSaveAction;

	private final SimpleDateFormat dayFormat = new SimpleDateFormat("d"); //$NON-NLS-1$
	private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM"); //$NON-NLS-1$
	private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
	private TextView title;
	private CheckBox checkBox;
	private DomoButton applyButton;
	private DomoButton cancelButton;
	private DomoImageButton closeButton;
	private TextView dayTextView;
	private TextView monthTextView;
	private TextView yearTextView;
	private DomoImageButton monthPlusButton;
	private DomoImageButton monthMinusButton;
	private DomoImageButton yearPlusButton;
	private DomoImageButton yearMinusButton;
	/**
	 * Thresholds built once in onManagerReady; refreshDisplay compares time against them to decide
	 * whether a minus or plus step would leave the allowed range.
	 */
	private Calendar dayMinusLimit;
	private Calendar monthMinusLimit;
	private Calendar yearMinusLimit;
	private Calendar dayPlusLimit;
	private Calendar monthPlusLimit;
	private Calendar yearPlusLimit;
	private DomoImageButton dayMinusButton;
	private DomoImageButton dayPlusButton;

	/**
	 * Null times are simply not stored, so later code can tell "absent" from a real value by key
	 * presence. The end-date flag is always stored.
	 */
	public static TriggerDateFragment newInstance(final Long initialTime,
			Long minTime, Long maxTime, boolean isEndDate) {
		TriggerDateFragment fragment = new TriggerDateFragment();

		Bundle arguments = new Bundle();

		if (initialTime != null)
			arguments.putLong("InitialTime", initialTime); //$NON-NLS-1$
		if (minTime != null)
			arguments.putLong("MinTime", minTime); //$NON-NLS-1$
		if (maxTime != null)
			arguments.putLong("MaxTime", maxTime); //$NON-NLS-1$

		arguments.putBoolean("IsEndDate", isEndDate); //$NON-NLS-1$

		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Runs before onViewCreated and onManagerReady, so the fields filled here are ready when the
	 * listeners and limits are set up.
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Bundle arguments = getArguments();
		// The fragment cannot work without arguments, since at least the end-date flag is always
		// written by newInstance.
		if (arguments == null)
			throw new IllegalStateException(
					"TriggerDateFragment no arguments found"); //$NON-NLS-1$

		if (arguments.containsKey("MinTime")) //$NON-NLS-1$
			minTime = arguments.getLong("MinTime"); //$NON-NLS-1$
		if (arguments.containsKey("MaxTime")) //$NON-NLS-1$
			maxTime = arguments.getLong("MaxTime"); //$NON-NLS-1$

		// With no initial time, the date starts at minTime when one exists, otherwise at the
		// current moment.
		if (arguments.containsKey("InitialTime")) { //$NON-NLS-1$
			time = Calendar.getInstance();
			time.setTimeInMillis(arguments.getLong("InitialTime")); //$NON-NLS-1$
			timeWasNull = false;
		} else {
			time = Calendar.getInstance();
			if (minTime != null)
				time.setTimeInMillis(minTime);
			timeWasNull = true;
		}

		isEndDate = arguments.getBoolean("IsEndDate", false); //$NON-NLS-1$

		// Anchors the dialog at the top right and applies the panel's enter and exit animation.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wmlp);
		dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);

		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not taken from a container.
		return inflater.inflate(
				R.layout.builtin_devices_viewmodel_impl_sequence_datefragment,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Hides the dialog title and makes its window background fully transparent, leaving only
		// the inflated layout visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

		title = (TextView) view.findViewById(R.id.name);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
		applyButton = (DomoButton) view.findViewById(R.id.apply_button);
		cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);
		dayTextView = (TextView) view.findViewById(R.id.day);
		monthTextView = (TextView) view.findViewById(R.id.month);
		yearTextView = (TextView) view.findViewById(R.id.year);

		yearPlusButton = (DomoImageButton) view
				.findViewById(R.id.year_plus_button);
		yearMinusButton = (DomoImageButton) view
				.findViewById(R.id.year_minus_button);
		monthPlusButton = (DomoImageButton) view
				.findViewById(R.id.month_plus_button);
		monthMinusButton = (DomoImageButton) view
				.findViewById(R.id.month_minus_button);

		dayPlusButton = (DomoImageButton) view
				.findViewById(R.id.day_plus_button);
		dayMinusButton = (DomoImageButton) view
				.findViewById(R.id.day_minus_button);

		// Tapping the left area also saves before closing, just like the apply button, while the
		// close and cancel buttons close without saving.
		view.findViewById(R.id.left_part).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						sendResult();
						dismiss();
					}
				});
		view.findViewById(R.id.right_part).setOnClickListener(null);
	}

	/**
	 * Called after onViewCreated, when the view fields exist. The limits must be built here before
	 * the first refreshDisplay, which reads them whenever a bound is set.
	 */
	@Override
	protected void onManagerReady() {
		// Define title
		if (isEndDate) {
			title.setText(R.string.builtin_trigger_edition_end_date);
			checkBox.setVisibility(View.VISIBLE);
			// Checked means "no end date"; each toggle calls refreshDisplay, which disables all
			// six step buttons while it is checked.
			checkBox.setChecked(timeWasNull);
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					refreshDisplay();
				}
			});
		} else {
			title.setText(R.string.builtin_trigger_edition_start_date);
			checkBox.setVisibility(View.GONE);
		}

		dayTextView.setText(dayFormat.format(time.getTime()));
		monthTextView.setText(monthFormat.format(time.getTime()));
		yearTextView.setText(yearFormat.format(time.getTime()));

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				sendResult();
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});

		// The maximum is stretched to the last second of its day, so any time on the maximum day
		// still counts as inside the range.
		Calendar maxCal = null;
		if (maxTime != null) {
			maxCal = Calendar.getInstance();
			maxCal.setTimeInMillis(maxTime);
			maxCal.set(Calendar.HOUR_OF_DAY, 23);
			maxCal.set(Calendar.MINUTE, 59);
			maxCal.set(Calendar.SECOND, 59);
		}

		// The minimum is moved back to midnight of its day, so any time on the minimum day counts
		// as inside the range.
		Calendar minCal = null;
		if (minTime != null) {
			minCal = Calendar.getInstance();
			minCal.setTimeInMillis(minTime);
			minCal.set(Calendar.HOUR_OF_DAY, 0);
			minCal.set(Calendar.MINUTE, 0);
			minCal.set(Calendar. SECOND, 0);
		}

		// A plus button stays enabled only while time is before max minus one unit. Example: with
		// a max on 15 March, dayPlusLimit is 14 March 23:59:59. From 14 March 10:00 one more day
		// reaches 15 March 10:00, after which the day plus button is disabled.
		yearPlusLimit = maxCal == null ? null : cloneAndAdd(maxCal, -1,
				Calendar.YEAR);
		monthPlusLimit = maxCal == null ? null : cloneAndAdd(maxCal, -1,
				Calendar.MONTH);
		dayPlusLimit = maxCal == null ? null : cloneAndAdd(maxCal, -1,
				Calendar.DATE);

		// A minus button stays enabled only while time is after min plus one unit. Example: with a
		// min on 10 March, dayMinusLimit is 11 March 00:00. From 11 March 10:00 one step back
		// reaches 10 March 10:00, which is not after the limit, so the button is disabled.
		yearMinusLimit = minCal == null ? null : cloneAndAdd(minCal, 1,
				Calendar.YEAR);
		monthMinusLimit = minCal == null ? null : cloneAndAdd(minCal, 1,
				Calendar.MONTH);
		dayMinusLimit = minCal == null ? null : cloneAndAdd(minCal, 1,
				Calendar.DATE);

		refreshDisplay();

		// Each runnable steps first, and add refreshes the enabled state. Returning isEnabled then
		// stops the repeat as soon as the step has reached its limit.
		monthPlusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(1, Calendar.MONTH);
						return monthPlusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

		monthMinusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(-1, Calendar.MONTH);
						return monthMinusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

		yearPlusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(1, Calendar.YEAR);
						return yearPlusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

		yearMinusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(-1, Calendar.YEAR);
						return yearMinusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

		dayPlusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(1, Calendar.DATE);
						return dayPlusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

		dayMinusButton.setOnTouchListener(new AutoFireOnTouchListener(
				new AutoFireRunnable() {
					@Override
					public boolean runAndGetNeedRepeating() {
						add(-1, Calendar.DATE);
						return dayMinusButton.isEnabled();
					}
				}, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
	}

	/**
	 * Works on a clone so that the six limits never share or change maxCal and minCal.
	 */
	private Calendar cloneAndAdd(final Calendar originalDate, final int number,
			final int field) {
		final Calendar newCalendar = (Calendar) originalDate.clone();
		newCalendar.add(field, number);
		return newCalendar;
	}

	/**
	 * Month and year steps follow Calendar.add, so a day that does not exist in the target month
	 * is reduced to that month's last day.
	 */
	private void add(final int day, final int field) {
		time.add(field, day);
		refreshDisplay();
	}

	/**
	 * Redraws the three fields and recomputes every button's enabled state from the checkbox and
	 * the limits. Any path that changes time or the checkbox must call it.
	 */
	private void refreshDisplay() {
		dayTextView.setText(dayFormat.format(time.getTime()));
		monthTextView.setText(monthFormat.format(time.getTime()));
		yearTextView.setText(yearFormat.format(time.getTime()));

		if (maxTime != null) {
			dayPlusButton.setEnabled(!checkBox.isChecked()
					&& time.before(dayPlusLimit));
			monthPlusButton.setEnabled(!checkBox.isChecked()
					&& time.before(monthPlusLimit));
			yearPlusButton.setEnabled(!checkBox.isChecked()
					&& time.before(yearPlusLimit));
		} else {
			dayPlusButton.setEnabled(!checkBox.isChecked());
			monthPlusButton.setEnabled(!checkBox.isChecked());
			yearPlusButton.setEnabled(!checkBox.isChecked());
		}

		if (minTime != null) {
			yearMinusButton.setEnabled(!checkBox.isChecked()
					&& time.after(yearMinusLimit));
			monthMinusButton.setEnabled(!checkBox.isChecked()
					&& time.after(monthMinusLimit));
			dayMinusButton.setEnabled(!checkBox.isChecked()
					&& time.after(dayMinusLimit));
		} else {
			dayMinusButton.setEnabled(!checkBox.isChecked());
			monthMinusButton.setEnabled(!checkBox.isChecked());
			yearMinusButton.setEnabled(!checkBox.isChecked());
		}
	}

	/**
	 * Does nothing when no action was registered, so the panel can still be dismissed normally.
	 */
	private void sendResult() {
		if (onSaveAction != null)
			onSaveAction.run();
	}

	/**
	 * Returns null only for an end-date panel with the box checked. Otherwise it returns the live
	 * Calendar that the buttons edit, not a copy.
	 */
	public Calendar getDate() {
		return isEndDate && checkBox.isChecked() ? null : time;
	}

	public void setOnSaveAction(final Runnable onSaveAction) {
		this.onSaveAction = onSaveAction;
	}
}
