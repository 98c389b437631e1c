package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import com.welvera.android.domovea.builtin.R;

/** Enum of measure's reference period mode options. */
public enum MeasureSettingsReferencePeriodMode {

	/** Option to set reference period's mode to none. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_NONE(R.string.measure_reference_period_combobox_custom_none),

	/** Option to set reference period's mode to custom. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_CUSTOM(R.string.measure_reference_period_combobox_custom_sliding),

	/** Option to set custom reference period until a specific date. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_FIXED_DATE(R.string.measure_reference_period_combobox_fixed_date),

	/** Option to set custom reference period for one day. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_DAY(R.string.measure_reference_period_combobox_day_sliding),

	/** Option to set custom reference period for one week. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_WEEK(R.string.measure_reference_period_combobox_week_sliding),

	/** Option to set custom reference period for one month. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_MONTH(R.string.measure_reference_period_combobox_month_sliding),

	/** Option to set custom reference period for one year. */
	MEASURE_SETTINGS_REFERENCE_PERIOD_MODE_YEAR(R.string.measure_reference_period_combobox_year_sliding);

	/** String resource id of the option label. */
	public int localeId;

	/** Constructor taking the label string resource id. */
	private MeasureSettingsReferencePeriodMode(int localeId) {
		// localeId is the string resource used as this option's label. The settings fragment maps
		// CUSTOM, DAY, WEEK, MONTH and YEAR to sliding references, FIXED_DATE to a fixed one, and
		// NONE to no reference.
		this.localeId = localeId;
	}
}
