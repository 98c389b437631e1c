/*
 * Pairs a time label and a day-display flag with DetailValue readings for three devices.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

public class DetailValues {

	public String timeLabel;

	public DetailValue mainDevice;

	public DetailValue comparisonDevice1;

	public DetailValue comparisonDevice2;

	public boolean dayDisplay;

}
