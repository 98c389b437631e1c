/*
 * Holds a date with its sunrise, sunset, noon and midnight times as Calendar values.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.Calendar;

public class EphemerideInfoData extends Entity {

	public Calendar date;
	public Calendar sunsetTime;
	public Calendar sunriseTime;
	public Calendar noonTime;
	public Calendar midnightTime;

}
