/*
 * Inflates the reference-period settings panel into a ViewStub and keeps it in sync with a
 * MeasureConfiguration. prepareSettingsPart creates and wires the mode dropdown, the align-days
 * checkbox, the fixed-date button with its date picker, and the custom-date view. Picking a mode
 * shows one of three sub-panels and rewrites the interval text. initSelection must run after
 * prepareSettingsPart, because it uses the widgets built there. It stores the configuration that
 * the listeners then write into: alignDays, slidingDays and fixedDate.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.DateTimePickerDialog;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter.MeasureReferencePeriodAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view.DropDownList;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settings view for choosing the reference period of a measure.
 * 
 */
public class MeasureSettingsReferencePeriodView extends
		MeasureSettingsContainer implements DateTimePickerDialog.OnDateTimeSetListener {
	private View intervalContainer;
	private TextView intervalText;
	private View fixedDateView;
	private Button fixedDateButton;
	private TextView fixedDateText;
	private CheckBox alignDayBox;
	private MeasureSettingsCustomDateView customDateView;
	private DateTimePickerDialog datePickerDialog;
	private DropDownList<MeasureSettingsReferencePeriodMode> periodDropdownList;
	private MeasureReferencePeriodAdapter periodAdapter;
	/**
	 * Set only by initSelection and null before it; the checkbox and dropdown listeners test for
	 * null, while the custom-date and date-picker callbacks and getFixedDate dereference it
	 * directly.
	 */
	private MeasureConfiguration configuration;

	/**
	 * Instantiate a new MeasureSettingsReferencePeriodView with specified
	 * {@link Context}.
	 * 
	 * @param context
	 *            The context.
	 */
	public MeasureSettingsReferencePeriodView(Context context) {
		super(context);
	}

	/**
	 * Instantiate a new MeasureSettingsReferencePeriodView with specified
	 * {@link Context} and {@link AttributeSet}.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attrs.
	 */
	public MeasureSettingsReferencePeriodView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiate a new MeasureSettingsReferencePeriodView with specified {@link Context}, {@link AttributeSet}, and {@code defStyle}.
	 *
	 * @param context  The context.
	 * @param attrs The attrs.
	 * @param defStyle The default style.
	 */
	public MeasureSettingsReferencePeriodView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getMeasureContainerTitleId() {
		return R.string.measure_DisplayMode_Reference;
	}

	/**
	 * The given view is cast to ViewStub, so the caller must pass one; the widgets and listeners
	 * created here are what initSelection later drives.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected View prepareSettingsPart(View settingsView) {
		((ViewStub) settingsView)
				.setLayoutResource(R.layout.mobile_tablet_measure_measuresettingsreferenceperiodview_settings);
		final View inflatedView = ((ViewStub) settingsView).inflate();
		periodDropdownList = (DropDownList<MeasureSettingsReferencePeriodMode>) inflatedView
				.findViewById(R.id.spinner);
		intervalContainer = inflatedView
				.findViewById(R.id.interval_container);
		alignDayBox = (CheckBox) inflatedView.findViewById(R.id.checkbox);
		alignDayBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The enabled test stops setIntervalPeriodText from overwriting alignDays
						// in the DAY, WEEK, MONTH and YEAR presets, where it disables the box
						// before forcing its checked state.
						if (buttonView.isEnabled()&&(configuration!=null)) {
							configuration.alignDays = isChecked;
							customDateView.setAlignDays(isChecked);
						}
					}
				});

		intervalText = (TextView) inflatedView
				.findViewById(R.id.interval_text);
		fixedDateView = inflatedView.findViewById(R.id.fixed_date_part);
		fixedDateText = (TextView) inflatedView.findViewById(R.id.fixed_date_text);
		fixedDateButton = (Button) inflatedView
				.findViewById(R.id.fixed_date_button);
		fixedDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// datePickerDialog is only assigned further down this method, which is fine
				// because a click can only happen once the inflated view is shown.
				datePickerDialog.show();				
			}
		});
		customDateView = (MeasureSettingsCustomDateView) inflatedView
				.findViewById(R.id.custom_date_part);
		customDateView
				.setListener(new MeasureSettingsCustomDateView.MeasureSettingsCustomDateListener() {

					@Override
					public void onCustomDateChange(Calendar newDate) {
						// slidingDays becomes the day count that CalendarUtils.dayDiff computes
						// between the picked date and now; the text is then redrawn with the
						// checkbox enabled, as in CUSTOM mode.
						configuration.slidingDays = CalendarUtils.dayDiff(newDate,Calendar.getInstance());
						setIntervalPeriodText(configuration.slidingDays,true,configuration.alignDays);
						
					}
				});

		List<MeasureSettingsReferencePeriodMode> sources = getReferencePeriodSources();
		periodAdapter = new MeasureReferencePeriodAdapter(ctx,
				sources);
		periodDropdownList.setDropdownAdapter(periodAdapter);
		periodDropdownList
				.setListener(new DropDownList.Listener<MeasureSettingsReferencePeriodMode>() {

					@Override
					public void onSelectionChange(
							MeasureSettingsReferencePeriodMode item) {
						// Without a configuration only the panel visibility is updated, since
						// setIntervalPeriodMode reads configuration fields.
						if (configuration!=null)
							setIntervalPeriodMode(item);
						changeReferenceIntervalView(item);
					}
				});
		// The default selection is the last source, CUSTOM, given the order built by
		// getReferencePeriodSources.
		periodDropdownList.setSelectedItem(sources.get(sources.size() - 1));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE,-1);
		// The dialog opens on the current time, but its date picker is capped at yesterday, so a
		// fixed date can never be today or later.
		datePickerDialog = new DateTimePickerDialog(getContext(), this,
				Calendar.getInstance(),true,false,R.string.measure_reference_period_combobox_fixed_date);
		datePickerDialog.getDatePicker().setMaxDate(yesterday.getTimeInMillis());
		return inflatedView;	}

	@Override
	public void onDateTimeSet(TimePicker view, DatePicker date, Calendar value) {
		// The picked Calendar is stored as is, and the label is refreshed to show it.
		configuration.fixedDate = value;
		refreshTextDate();
	}

	private void refreshTextDate() {
		
		// Uses the default locale's medium date style; a null fixedDate shows the "none" string
		// instead.
		DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
		if (configuration.fixedDate!=null)
			fixedDateText.setText(df.format(configuration.fixedDate.getTime()));
		else
			fixedDateText.setText(getContext().getText(R.string.measure_reference_period_combobox_custom_none));
	}
	
	@Override
	protected void setEnabledSettings(boolean activatedState) {
		// Coming from outside to deactivate or activate all views inside setting
	}

	/**
	 * The insertion order is the order of the dropdown entries; NONE is not offered, although
	 * getModeFromConfig can return it.
	 */
	private List<MeasureSettingsReferencePeriodMode> getReferencePeriodSources() {
		List<MeasureSettingsReferencePeriodMode> sources = new ArrayList<MeasureSettingsReferencePeriodMode>();
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE);
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY);
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK);
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH);
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR);
		sources
				.add(MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM);

		return sources;
	}
	
	private void changeReferenceIntervalView(MeasureSettingsReferencePeriodMode mode) {


		// CUSTOM has no break on purpose and falls into the DAY to YEAR branch, which shows the
		// interval panel and hides the fixed-date panel; the check at the next case keeps the
		// custom view visible for CUSTOM only. NONE reaches the default branch and hides all three
		// panels. A null mode throws NullPointerException at the switch.
		switch (mode) {
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:
			customDateView.setVisibility(View.VISIBLE);
			if (configuration!=null)
				setIntervalPeriodText(configuration.slidingDays,true, configuration.alignDays);
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
			if (mode!=MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM)
				customDateView.setVisibility(View.GONE);
			intervalContainer.setVisibility(View.VISIBLE);
			fixedDateView.setVisibility(View.GONE);
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE:
			customDateView.setVisibility(View.GONE);
			intervalContainer.setVisibility(View.GONE);
			fixedDateView.setVisibility(View.VISIBLE);
			break;
		default:
			customDateView.setVisibility(View.GONE);
			intervalContainer.setVisibility(View.GONE);
			fixedDateView.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * config must be non-null. It is stored first because the dropdown listener and
	 * setIntervalPeriodMode read it. The custom view is seeded only for SLIDING configurations.
	 * The text, panel visibility and date label are then applied directly.
	 */
	public void initSelection(MeasureConfiguration config) {
		this.configuration = config;
		MeasureSettingsReferencePeriodMode mode = getModeFromConfig(config);
		periodDropdownList.setSelectedItem(mode);
		datePickerDialog.updateDate(config.fixedDate);
		if (config.referenceType==ReferenceTypeEnum.SLIDING)
			customDateView.initSelection(config.slidingDays, config.alignDays);
		setIntervalPeriodMode(mode);
		changeReferenceIntervalView(mode);
		refreshTextDate();
	}
	
	/**
	 * Returns null when referenceType is none of FIXED, SLIDING or NONE.
	 */
	private MeasureSettingsReferencePeriodMode getModeFromConfig(MeasureConfiguration config) {
		MeasureSettingsReferencePeriodMode mode=null;
		if (config.referenceType==ReferenceTypeEnum.FIXED)
			mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE;
		else if (config.referenceType==ReferenceTypeEnum.SLIDING) {
			// Any sliding day type without a case of its own falls back to CUSTOM.
			switch (config.slidingDayType) {
			case CUSTOM:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM;break;
			case DAY:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY;	break;
			case MONTH:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH;break;
			case WEEK:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK;	break;
			case YEAR:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR;
				break;
			default:
				mode = MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM;
				break;
			}
		} else if (config.referenceType==ReferenceTypeEnum.NONE) {
			mode= MeasureSettingsReferencePeriodMode.MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE;
		}
		return mode;
	}

	
	/**
	 * Gets the reference period mode.
	 * 
	 * @return {@link MeasureSettingsReferencePeriodMode} The selected reference period mode.
	 */
	public MeasureSettingsReferencePeriodMode getReferencePeriodMode() {
		// Reads the selection from the adapter, not from the dropdown widget.
		return periodAdapter.getSelectedItem();
	}
	
	public Calendar getFixedDate() {
		// Returns the configuration's own Calendar reference, so changes made by a caller affect
		// the stored fixed date.
		return configuration.fixedDate;
	}
	
	public boolean getAlignDays() {
		// Reflects the box as last forced by setIntervalPeriodText: false for DAY, true for WEEK,
		// MONTH and YEAR, and the user's choice in CUSTOM.
		return alignDayBox.isChecked();
	}
	
	public Calendar getCustomDate() {
		return customDateView.getCustomDate();
	}

	public void setIntervalPeriodMode(MeasureSettingsReferencePeriodMode mode) {
		// Presets take their length from SlidingDayTypeEnum.numberOfDay and lock the checkbox;
		// CUSTOM uses the stored slidingDays and unlocks it. FIXED_DATE and NONE leave the text
		// unchanged.
		switch (mode) {
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM:		
			setIntervalPeriodText(configuration.slidingDays,true, configuration.alignDays);
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY:
			setIntervalPeriodText(SlidingDayTypeEnum.DAY.numberOfDay, false,false);
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK:
			setIntervalPeriodText(SlidingDayTypeEnum.WEEK.numberOfDay,false, true);
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH:
			setIntervalPeriodText(SlidingDayTypeEnum.MONTH.numberOfDay,false, true);
			break;
		case MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR:
			setIntervalPeriodText(SlidingDayTypeEnum.YEAR.numberOfDay,false, true);
			break;
		default:
			break;
		}
	}
	
	private void setIntervalPeriodText(int days, boolean enabledCheckBox, boolean checked) {
		// Produces the interval label, the count and the days label joined by single spaces; for
		// example, 30 days gives "<interval label> 30 <days label>".
		intervalText.setText(String.format("%s %d %s",
				ctx.getResources()
						.getString(R.string.measure_reference_period_interval),
						days,
				ctx.getResources()
						.getString(R.string.measure_reference_period_days)));
		// The checkbox is enabled or disabled before it is checked, so its listener's isEnabled
		// test sees the new state.
		alignDayBox.setEnabled(enabledCheckBox);
		alignDayBox.setChecked(checked);
	}
}
