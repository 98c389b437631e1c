/*
 * Stores the offset between the server clock and the local clock, and adds it to the local time on
 * each request. The offset is zero until the first adjustment arrives.
 */
package com.welvera.android.domovea.builtin.services.time;

import java.util.Calendar;

public class ServerTimeServiceImpl implements ServerTimeService {
	private static final String TAG = TimeServiceImpl.class.getSimpleName();

	/**
	 * Guarded by lock. For example, server 12:00:05 against local 12:00:00 stores 5000, which is
	 * then added to every local reading.
	 */
	private long millisecondDiffBetweenSeverAndLocalTime = 0L;

	private final Object lock=new Object();

	@Override
	public Calendar getCurrentServerTime() {
		synchronized (lock) {
			Calendar ret = Calendar.getInstance();
			long time=ret.getTimeInMillis();
			time+=millisecondDiffBetweenSeverAndLocalTime;
			ret.setTimeInMillis(time);
			return ret;
		}
	}

	@Override
	public boolean isToday(Calendar date) {

		Calendar today=getCurrentServerTime();
		// Compares year and day-of-year fields, each read in its own Calendar's time zone.
		return (today.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
				today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR));
	}

	@Override
	public boolean afterToday(Calendar date) {
		// Compares instants, not days, so a later hour of the current server day already counts as
		// after.
		return date.after(getCurrentServerTime());
	}

	@Override
	public void dateAdjustementReceived(Calendar date) {
		synchronized (lock) {
			Calendar local=Calendar.getInstance();

			long time=date.getTimeInMillis()-local.getTimeInMillis();

			millisecondDiffBetweenSeverAndLocalTime=time;
		}

	}
}
