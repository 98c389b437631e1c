/*
 * Plain holder of four nullable Float readings: min, max, average and value.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

public class DetailValue {

	public Float min;

	public Float max;

	public Float average;

	public Float value;

}
