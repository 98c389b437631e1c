/*
 * Lets the user pick a period, from a begin date to an end date, plus a week model, and hands all
 * three to a ModifyCalendarAction when applied. onViewCreated derives todayDate from the saved
 * state or the arguments, truncated to midnight, and starts both ends of the period on that day.
 * The nested date picker edits beginDate or endDate in place, limited to today through one year
 * ahead, with the end never before the begin. onManagerReady, which needs the views from
 * onViewCreated, loads the week model by id or the service default and only then wires the apply
 * button. onSaveInstanceState writes the same keys back so a rebuilt fragment keeps period and
 * model.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.automation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.ChooseWeekModelAction;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.ChooseWeekModelFragment;

import java.util.Calendar;

public class AutomationCalendarModificationFragment extends BindedDomoveaFragment {

	/**
	 * Picker bound to one of the outer fragment's Calendar objects; an accepted date is written
	 * into that same instance, so beginDate or endDate changes in place. A public static class, as
	 * the support library adds no non-static fragment.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * Outer fragment supplying todayDate, beginDate, ctx and the onBeginDateChanged callback;
		 * null only when built by the no-argument constructor.
		 */
		private final AutomationCalendarModificationFragment modification;
		private final TextView textView;
		/**
		 * The outer fragment's own beginDate or endDate instance, not a copy, so set() in
		 * onDateSet changes the period directly.
		 */
		private Calendar calendar;
		/**
		 * true edits the begin date with todayDate as lower bound, false edits the end date with
		 * beginDate as lower bound.
		 */
		private boolean isBeginDate;
		
		/**
		 * Upper bound, set in onCreateDialog to todayDate plus one year and reused by onDateSet to
		 * check the chosen day.
		 */
		private Calendar maxDate;

		public DatePickerFragment(AutomationCalendarModificationFragment modification, TextView textView, Calendar calendar, boolean isBeginDate) {

			this.modification = modification;
			this.textView = textView;
			this.calendar = calendar;
			this.isBeginDate = isBeginDate;
		}

		/**
		 * Needed for the system to re-create the fragment; it leaves every reference null, which
		 * onCreate then handles.
		 */
		public DatePickerFragment() {
			this(null, null, null, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Re-created by the system, it has no period to edit: it closes.
			if (modification == null) {
				dismiss();
			}
		}

		@Override
		@SuppressLint("NewApi")
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the edited date as the default date in the picker
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// Cloned so that adding a year leaves todayDate unchanged; for a today on the 10th of
			// a month, maxDate is the 10th of that month one year later.
			maxDate = (Calendar) modification.todayDate.clone();
			// Can't choose a date more than one year after today
			maxDate.add(Calendar.YEAR, 1);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
			// setMinDate and setMaxDate exist only from Honeycomb on, so older devices get an
			// unbounded picker and onDateSet repeats the same checks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (isBeginDate) {
					datePickerDialog.getDatePicker().setMinDate(modification.todayDate.getTimeInMillis());
				} else {
					// The end picker starts at beginDate, so an end before the begin cannot be
					// picked where bounds are supported.
					datePickerDialog.getDatePicker().setMinDate(modification.beginDate.getTimeInMillis());
				}
				datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
			}
			return datePickerDialog;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {

			// Do something with the date chosen by the user
			Calendar tmpCalendar = (Calendar) calendar.clone();
			tmpCalendar.set(year, month, day);
			if (isBeginDate) {
				if (tmpCalendar.before(modification.todayDate) || tmpCalendar.after(maxDate)) {
					showErrorDialog();
					return;
				}
			} else {
				if (tmpCalendar.before(modification.beginDate) || tmpCalendar.after(maxDate)) {
					showErrorDialog();
					return;
				}
			}

			// Writes into the shared instance, so the outer fragment sees the new day without any
			// further call.
			calendar.set(year, month, day);

			String dateText = DateHelper.getDayFormat(calendar, modification.ctx);
			textView.setText(dateText);
			// Only a new begin date can overtake the end; a new end date is already bounded below
			// by beginDate.
			if (isBeginDate) {
				modification.onBeginDateChanged();
			}
		}

		/**
		 * Shows a non-cancelable message whose only button closes it; the chosen day has already
		 * been dropped, so the period stays as it was.
		 */
		private void showErrorDialog() {

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(R.string.datepicker_invalid_period_error);
			dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlgAlert.setCancelable(false);
			AlertDialog dialog = dlgAlert.create();
			dialog.show();

		}
	}

	private static final String TAG = AutomationCalendarModificationFragment.class.getSimpleName();

	/**
	 * Both arguments are unboxed by putInt and putLong, so a null value throws
	 * NullPointerException. selectTimeInMillis only fixes the day that becomes todayDate; its time
	 * of day is discarded in onViewCreated.
	 */
	public static AutomationCalendarModificationFragment newInstance(Integer weekModelId, Long selectTimeInMillis) {

		AutomationCalendarModificationFragment fragment = new AutomationCalendarModificationFragment();
		Bundle args = new Bundle();
		args.putInt("WeekModelId", weekModelId);
		args.putLong("selectTimeInMillis", selectTimeInMillis);
		fragment.setArguments(args);
		return fragment;
	}

	private TimeProgramService timeProgramService;
	private View weekTemplateButton;
	/**
	 * Created anew on each week template button click; both show methods add this instance, so
	 * they work only after such a click.
	 */
	private ChooseWeekModelFragment chooseWeekModelFragment;
	/**
	 * Called by the week template button to place the chooser on screen; without it the click
	 * throws IllegalStateException.
	 */
	private Runnable showChooseWeekModelRunnable;
	/**
	 * Passed on to each new chooser fragment.
	 */
	private boolean disableActionBar = true;

	/**
	 * Period start and end, both at midnight; hasChanges compares them with todayDate.
	 */
	private Calendar beginDate;
	private Calendar endDate;

	/**
	 * Reference day at midnight, the lower bound for the begin date and the base of the one-year
	 * limit.
	 */
	private Calendar todayDate;

	private TextView fromDateTextView;
	private TextView toDateTextView;
	private Button applyButton;
	
	private WeekModel weekModel;
	private TextView currentWeekTemplateName;
	private GradientDrawable currentWeekTemplateColor;
	private TextView toTextView;
	
	private ModifyCalendarAction modifyCalendarAction;

	/**
	 * The state saved before the system built this fragment again, read in place of the arguments.
	 */
	private Bundle savedState;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Same keys as newInstance, plus the chosen period. weekModel is only set once
		// onManagerReady has run; until then the arguments' model is kept.
		if (weekModel != null) {
			outState.putInt("WeekModelId", weekModel.id);
		}
		// Storing todayDate under the newInstance key lets onViewCreated derive the same midnight
		// again. These reads need the Calendars that onViewCreated sets.
		outState.putLong("selectTimeInMillis", todayDate.getTimeInMillis());
		outState.putLong("beginTimeInMillis", beginDate.getTimeInMillis());
		outState.putLong("endTimeInMillis", endDate.getTimeInMillis());
	}
	
	/**
	 * Runnable used to open the week model chooser
	 * @param showChooseWeekModelRunnable
	 */
	public void setShowChooseWeekModelRunnable(Runnable showChooseWeekModelRunnable) {
		this.showChooseWeekModelRunnable = showChooseWeekModelRunnable;
	}

	public void setDisableActionBar(boolean disableActionBar) {
		this.disableActionBar = disableActionBar;
	}

	public boolean isDisableActionBar() {
		return disableActionBar;
	}

	public void setModifyCalendarAction(ModifyCalendarAction modifyCalendarAction) {
		this.modifyCalendarAction = modifyCalendarAction;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.mobile_common_automation_automationcalendarmodificationfragment, null);
	}

	/**
	 * Uses the activity's manager and its container id, whereas the method below uses this
	 * fragment's own manager, a fixed container and a tag.
	 */
	public void showChooseWeekModelFragmentInActivity() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.automation_calendar_modification_fragment, chooseWeekModelFragment).show(chooseWeekModelFragment)
				.commit();

	}
	public void showChooseWeekModelFragmentInAnotherFragment(final int resourceId) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.choose_weekmodel_fragment, chooseWeekModelFragment, "ChooseWeekModelFragment");
		ft.commit();
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		weekTemplateButton = view.findViewById(R.id.week_template_button);
		currentWeekTemplateColor = (GradientDrawable) view.findViewById(R.id.current_weektemplate_color).getBackground();
		currentWeekTemplateName = (TextView) view.findViewById(R.id.current_weektemplate_name);
		fromDateTextView = (TextView) view.findViewById(R.id.from_date);
		toDateTextView = (TextView) view.findViewById(R.id.to_date);
		applyButton = (Button) view.findViewById(R.id.apply_button);
		
        // Each click builds a fresh chooser whose selection calls setWeekModel, then asks the host
        // runnable to show it.
        weekTemplateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseWeekModelFragment = ChooseWeekModelFragment.newInstance();
				chooseWeekModelFragment.setDisableActionBar(disableActionBar);
				chooseWeekModelFragment.setChooseWeekModelAction(new ChooseWeekModelAction() {
					
					@Override
					public void run(WeekModel weekModel) {
						setWeekModel(weekModel);
					}
				});
				if (showChooseWeekModelRunnable == null) {
					throw new IllegalStateException("AutomationCalendarModificationFragment need a runnable to open ChooseWeekModel view.");
				} else {
					showChooseWeekModelRunnable.run();
				}
			}
			
		});
        
        savedState = savedInstanceState;
        // Saved state wins over the arguments so a rebuilt fragment keeps its day; with neither,
        // todayDate stays the current time.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        todayDate = Calendar.getInstance();
        if (args != null) {
        	todayDate.setTimeInMillis(args.getLong("selectTimeInMillis"));
        }
        // Truncating to midnight makes todayDate comparable with picker results, which keep the
        // same zero time; a selectTimeInMillis at 14:35 becomes 00:00 of that day.
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);

        // Separate clones, so editing one end never moves the other end or todayDate.
        beginDate = (Calendar) todayDate.clone();
        endDate = (Calendar) todayDate.clone();
        // Restored only from saved state, where onSaveInstanceState always writes both keys.
        if (savedInstanceState != null) {
        	beginDate.setTimeInMillis(savedInstanceState.getLong("beginTimeInMillis"));
        	endDate.setTimeInMillis(savedInstanceState.getLong("endTimeInMillis"));
        }
        
        fromDateTextView.setText(DateHelper.getDayFormat(beginDate, ctx));
        fromDateTextView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Reads the field at click time, so it always edits the current beginDate
    			// instance.
    			showDatePickerDialog(fromDateTextView, beginDate, true);			
    		}
    		
    	});
        
        toDateTextView = (TextView) getView().findViewById(R.id.to_date);
        toDateTextView.setText(DateHelper.getDayFormat(endDate, ctx));
        toDateTextView.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Reads endDate at click time, which matters because onBeginDateChanged may
    			// replace it with a new Calendar.
    			showDatePickerDialog(toDateTextView, endDate, false);			
    		}
    		
    	});
        
	}

	public void showDatePickerDialog(TextView textView, Calendar calendar, boolean isBeginDate) {
		// Shown through the activity's manager, holding this fragment and the very Calendar to
		// edit.
		DialogFragment newFragment = new DatePickerFragment(this, textView, calendar, isBeginDate);
		newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	private void onBeginDateChanged() {
		// Example: with the period from the 5th to the 7th, moving the begin to the 9th makes the
		// end a copy of the 9th and refreshes its label. A new object is assigned, so later end
		// edits act on that copy.
		if (endDate.before(beginDate)) {
			endDate = (Calendar) beginDate.clone();			
			toDateTextView.setText(DateHelper.getDayFormat(endDate, ctx));
		}
		
	}
	@Override
	protected void onManagerReady() {

		timeProgramService = manager.getBusinessService(TimeProgramService.class);
		
		// Saved state holds WeekModelId only once a model was set, so otherwise the arguments
		// decide; with no id anywhere the service default is used.
		Bundle args = savedState != null && savedState.containsKey("WeekModelId") ? savedState : getArguments();
		if (args != null && args.containsKey("WeekModelId")) {
			int weekModelId = args.getInt("WeekModelId");
			WeekModel weekModel = timeProgramService.getWeekModelById(weekModelId);
			setWeekModel(weekModel);
		} else {
			setWeekModel(timeProgramService.getDefaultWeekModel());
		}
		

		// Wired only here, so pressing apply before the manager is ready does nothing.
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runModifyCalendarAction();
			}
			
		});
		
	}

	/**
	 * weekModel must be non-null; the swatch color and the localized name are both taken from it.
	 */
	private void setWeekModel(WeekModel weekModel) {
		this.weekModel = weekModel;
		currentWeekTemplateColor.setColor(weekModel.weekColor);
        currentWeekTemplateName.setText(LocalizationUtils.getDefaultWeekModelName(ctx,weekModel.name));		
	}

	/**
	 * Passes the selected period and week model to the callback
	 */
	private void runModifyCalendarAction() {
		if (modifyCalendarAction != null) {
			// Passes the fragment's own Calendar instances as they stand.
			modifyCalendarAction.run(beginDate, endDate, weekModel);
		} else {
			Log.w(TAG, "no modify calendar action defined -> nothing done");
		}
		
	}

	/**
	 * Same path as the apply button, for callers outside this fragment.
	 */
	public void forceApply() {
		runModifyCalendarAction();
	}

	/**
	 * False while the manager is not ready. Otherwise true if the model differs from the service
	 * default or either end differs from todayDate; Calendar.equals also compares settings such as
	 * the time zone, which the clones share with todayDate.
	 */
	public boolean hasChanges() {
		boolean changed = false;
		if (timeProgramService != null) {
			if (! weekModel.equals(timeProgramService.getDefaultWeekModel()) || !beginDate.equals(todayDate) || !endDate.equals(todayDate) ) {
				changed = true;
			}
		} else {
			Log.w(TAG, "hasChanges called whereas manager is not ready");
		}
		return changed;
	}




}
