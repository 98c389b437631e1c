/*
 * Shows a panel anchored to the top right where the user picks a week model and a begin and end
 * date, then sends that choice to TimeProgramService as week model rules. onCreateDialog places
 * the window, and onViewCreated binds the views and rebuilds the dates from the saved state or the
 * arguments. onManagerReady then resolves the week model and wires the apply and template buttons,
 * so it relies on the view fields and savedState set in onViewCreated. The date buttons open
 * AutomationDateFragment, whose save action writes straight into the beginDate and endDate objects
 * held here. Apply hands those objects and the week model to modifyCalendarAction.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.automation.seven.ChooseWeekModelAction;
import com.welvera.android.domovea.builtin.ui.builtin.automation.seven.ChooseWeekModelAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.builtin.ui.common.automation.utils.LocalizationUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class AutomationCalendarModificationFragment extends DialogDomoveaFragment {

	private static final String TAG = AutomationCalendarModificationFragment.class.getSimpleName();

	/**
	 * Keys shared by the creation arguments and the saved instance state, so both bundles can be
	 * read with the same names.
	 */
	private static final String EXTRA_WEEKMODEL_ID = "WeekModelId";
	private static final String EXTRA_TIME = "selectTimeInMillis";
	private static final String EXTRA_BEGIN = "beginTimeInMillis";
	private static final String EXTRA_END = "endTimeInMillis";

	private TimeProgramService timeProgramService;
	
	private DomoImageButton closeButton;
	private View weekTemplateButton;
	private DomoButton fromDateButton;
	private DomoButton toDateButton;
	private Button applyButton;
	private Button cancelButton;

	/**
	 * Null until onManagerReady calls setWeekModel; it changes afterwards only through the week
	 * model chooser.
	 */
	private WeekModel weekModel;
	/**
	 * Range being edited; the date pickers' save actions change these objects in place rather than
	 * replacing them.
	 */
	private Calendar beginDate;
	private Calendar endDate;
	/**
	 * Selected day cut to midnight; used as the starting range and as the baseline that hasChanges
	 * compares against.
	 */
	private Calendar todayDate;

	private TextView currentWeekTemplateName;
	private TextView currentWeekTemplateDescription;
	private GradientDrawable currentWeekTemplateColor;

	private DateFormat dateFormat;
	
	private boolean disableActionBar = true;

	/**
	 * Kept from onViewCreated because onManagerReady, which runs later, still needs the restored
	 * week model id.
	 */
	private Bundle savedState;

	/**
	 * Receives the live beginDate and endDate objects, not copies, so the worker thread sends
	 * whatever they hold when it calls the service.
	 */
	private final ModifyCalendarAction modifyCalendarAction = new ModifyCalendarAction() {
		@Override
		public void run(final Calendar beginDate, final Calendar endDate, final WeekModel weekModel) {
			// The service call runs on a worker thread. The panel closes once the rules are sent;
			// when not connected it stays open behind an error message, so apply can be pressed
			// again.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looked up on the worker thread each time the action runs, independently of
					// the timeProgramService field.
					TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					try {
						timeProgramService.setWeekModelRules(weekModel, beginDate, endDate);
						dismiss();
					} catch (NotConnectedException e) {
						Log.w(TAG, "NotConnected exception, rules not stored", e); //$NON-NLS-1$
						// The error dialog is posted to the UI thread because Android views and
						// dialogs may only be touched from that thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BasicAsyncTask.showErrorDialog(activity, R.string.connection_failed_key);
							}
						});
					}
				}
			}).start();
		}
	};
	
	/**
	 * Create a new instance initialized with the given week model
	 * and selected date.
	 */
	public static AutomationCalendarModificationFragment newInstance(Integer weekModelId, Long selectTimeInMillis) {
		// Both values are unboxed into the bundle, so a null for either argument throws
		// NullPointerException here.
		AutomationCalendarModificationFragment f = new AutomationCalendarModificationFragment();

		// Supply the week model id and the selected time as arguments.
		Bundle args = new Bundle();
		args.putInt(EXTRA_WEEKMODEL_ID, weekModelId);
		args.putLong(EXTRA_TIME, selectTimeInMillis);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// weekModel is only set once onManagerReady has run; until then the arguments' model is kept.
		if (weekModel != null) {
			outState.putInt(EXTRA_WEEKMODEL_ID, weekModel.id);
		}
		// todayDate is already cut to midnight, so saving it under EXTRA_TIME and cutting it again
		// on restore leaves the day unchanged.
		outState.putLong(EXTRA_TIME, todayDate.getTimeInMillis());
		outState.putLong(EXTRA_BEGIN, beginDate.getTimeInMillis());
		outState.putLong(EXTRA_END, endDate.getTimeInMillis());
	}
	
	public void setDisableActionBar(boolean disabled) {
		disableActionBar = disabled;
	}
	
	public boolean isDisableActionBar() {
		return disableActionBar;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog result = super.onCreateDialog(savedInstanceState);
		Bundle b = getArguments();
		// Arguments are mandatory; callers are expected to build the fragment through newInstance.
		if (b == null) {
			throw new IllegalStateException("AutomationCalendarModificationFragment no arguments found");
		}
		
		Window window = result.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

		// Pins the dialog to the top right edge and gives it the right panel enter and exit
		// animations.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wlp);
		
		result.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
	    
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.builtin_automation_automationcalendarmodificationfragment, null);
	}

	/**
	 * Lists every week model from the service, marks the current one as selected and opens it in a
	 * list panel; picking an entry updates this panel and closes the list.
	 */
	public void showChooseWeekModelFragment() {
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);

		List<WeekModel> weekModelList = timeProgramService.getWeekModelList();

		final ChooseWeekModelAdapter adapter = new ChooseWeekModelAdapter(ctx, weekModelList);
		adapter.setSelectedItem(weekModel);
		
		RightListPanelContextFragment f = RightListPanelContextFragment.newInstance(adapter);
		// A final copy is needed so the anonymous action below can dismiss the list panel.
		final RightListPanelContextFragment fragment = f;

		ChooseWeekModelAction chooseWeekModelAction = new ChooseWeekModelAction() {
			@Override
			public void run(WeekModel weekModelParam) {
				setWeekModel(weekModelParam);
				fragment.dismiss();
			}
		};

		adapter.setChooseWeekModelAction(chooseWeekModelAction);

		fragment.show(getFragmentManager(), "ChooseWeekModelFragment"); //$NON-NLS-1$
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// A tap on the area left of the panel closes it without applying anything.
		view.findViewById(R.id.left_part).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// Registering a listener, even a null one, makes the right part clickable, so taps on the
		// panel body are absorbed there.
		view.findViewById(R.id.right_part).setOnClickListener(null);
		
		closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		weekTemplateButton = view.findViewById(R.id.week_template_button);

		currentWeekTemplateColor = (GradientDrawable) view.findViewById(R.id.current_weektemplate_color).getBackground();
		currentWeekTemplateName = (TextView) view.findViewById(R.id.current_weektemplate_name);
		currentWeekTemplateDescription = (TextView) view.findViewById(R.id.current_weektemplate_description);

		fromDateButton = (DomoButton) view.findViewById(R.id.from_date);
		toDateButton = (DomoButton) view.findViewById(R.id.to_date);

		applyButton = (Button) view.findViewById(R.id.apply_button);
		cancelButton = (Button) view.findViewById(R.id.cancel_button);

		// Dates are shown in the medium style of the locale taken from the current configuration.
		dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, ctx.getResources().getConfiguration().locale);

		savedState = savedInstanceState;
		// Saved state takes precedence over the arguments, so after a recreation the last shown
		// day is used instead of the one passed to newInstance.
		Bundle b = savedInstanceState != null ? savedInstanceState : getArguments();
		todayDate = Calendar.getInstance();
		if (b != null) {
			todayDate.setTimeInMillis(b.getLong(EXTRA_TIME));
		}

		// Example: a selected time of 14:30 on 5 May becomes 5 May 00:00, so whole days can be
		// compared with equals in hasChanges.
		todayDate.set(Calendar.HOUR_OF_DAY, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.MILLISECOND, 0);

		// Separate clones, so that moving one bound never moves the other or todayDate.
		beginDate = (Calendar) todayDate.clone();
		endDate = (Calendar) todayDate.clone();
		// Only the saved state carries EXTRA_BEGIN, so a fresh panel starts with both bounds on
		// todayDate.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_BEGIN)) {
			beginDate.setTimeInMillis(savedInstanceState.getLong(EXTRA_BEGIN));
			endDate.setTimeInMillis(savedInstanceState.getLong(EXTRA_END));
		}

		fromDateButton.setText(dateFormat.format(beginDate.getTime()));
		fromDateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Calendar object itself is passed, so the picker's save action updates
				// beginDate directly.
				showDatePickerDialog(fromDateButton, beginDate, true);
			}
		});

		toDateButton.setText(dateFormat.format(endDate.getTime()));
		toDateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(toDateButton, endDate, false);
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Don't commit */
				dismiss();
			}
		});
	}

	/**
	 * Opens a date picker seeded with c. Because the begin flag is inverted into the picker's end
	 * date flag, it only changes the picker's title. On save, c receives the picked date and b
	 * shows it.
	 */
	public void showDatePickerDialog(TextView b, Calendar c, boolean isBeginDate) {
		AutomationDateFragment f;
		final AutomationDateFragment df;

		df = f = AutomationDateFragment.newInstance(c.getTimeInMillis(), !isBeginDate);

		final TextView textView = b;
		final Calendar fc = c;
		final boolean fisBeginDate = isBeginDate;

		f.setOnSaveAction(new Runnable() {
			@Override
			public void run() {
				// fc is beginDate or endDate itself, so this copy is what changes the range held
				// by the fragment.
				fc.setTime(df.getDate().getTime());
				textView.setText(dateFormat.format(fc.getTime()));

				// Keep the range consistent: the other bound follows the edited one
				if (endDate.before(beginDate)) {
					// Example: with a range of 5 to 10 May, moving the begin date to 12 May sets
					// the end date to 12 May; moving the end date to 3 May instead sets the begin
					// date to 3 May.
					if (fisBeginDate) {
						endDate.setTime(beginDate.getTime());
						toDateButton.setText(dateFormat.format(endDate.getTime()));
					} else {
						beginDate.setTime(endDate.getTime());
						fromDateButton.setText(dateFormat.format(beginDate.getTime()));
					}
				}
			}
		});

		f.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	@Override
	protected void onManagerReady() {
		this.timeProgramService = manager.getBusinessService(TimeProgramService.class);

		// The saved model id is preferred; if it is absent, the id from the arguments is used, and
		// the default model is used when neither bundle has one.
		Bundle b = savedState != null && savedState.containsKey(EXTRA_WEEKMODEL_ID) ? savedState : getArguments();

		if (b != null && b.containsKey(EXTRA_WEEKMODEL_ID)) {
			int weekModelId = b.getInt(EXTRA_WEEKMODEL_ID);
			WeekModel weekModel = timeProgramService.getWeekModelById(weekModelId);
			setWeekModel(weekModel);
		} else {
			setWeekModel(timeProgramService.getDefaultWeekModel());
		}

		// Apply and the template chooser are wired only here, so neither can act before the
		// service and a week model are available.
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				runModifyCalendarAction();
			}
		});

		weekTemplateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseWeekModelFragment();
			}
		});

		weekTemplateButton.setOnTouchListener(new DomoTouchListener(0.95f, weekTemplateButton));
	}

	/**
	 * Stores the model and shows its colour swatch, its localized name and its description; an
	 * empty or null description is hidden with GONE so it takes no space.
	 */
	private void setWeekModel(WeekModel weekModel) {
		this.weekModel = weekModel;
		currentWeekTemplateColor.setColor(weekModel.weekColor);
		currentWeekTemplateName.setText(LocalizationUtils.getDefaultWeekModelName(ctx, weekModel.name));
		currentWeekTemplateDescription.setText(weekModel.description);
		
		if (weekModel.description==null || weekModel.description.length()==0) {
			currentWeekTemplateDescription.setVisibility(View.GONE);
		} else {
			currentWeekTemplateDescription.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the current range and week model through modifyCalendarAction; the panel itself is
	 * closed by that action on success.
	 */
	private void runModifyCalendarAction() {
		if (modifyCalendarAction != null) {
			modifyCalendarAction.run(beginDate, endDate, weekModel);
		} else {
			Log.w(TAG, "no modify calendar action defined -> nothing done"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Gives other code the same effect as pressing apply.
	 */
	public void forceApply() {
		runModifyCalendarAction();
	}

	/**
	 * True when the week model differs from the service default or either bound differs from
	 * todayDate. Example: default model with a range of today to today gives false, and moving the
	 * end date by one day gives true. It stays false while the manager is not ready and
	 * timeProgramService is still null.
	 */
	public boolean hasChanges() {
		boolean result = false;
		if (timeProgramService!=null) {
			result = !weekModel.equals(timeProgramService.getDefaultWeekModel()) ||
					!beginDate.equals(todayDate) || !endDate.equals(todayDate);
		} else {
			Log.w(TAG, "hasChanges called whereas manager is not ready");
		}
		return result;
	}
}
