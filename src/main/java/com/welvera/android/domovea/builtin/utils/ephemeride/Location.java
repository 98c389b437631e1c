/*
 * Holds a latitude and longitude as BigDecimal values, built from strings or doubles, with any
 * string coordinate that fails to parse replaced by zero.
 */
package com.welvera.android.domovea.builtin.utils.ephemeride;

import android.util.Log;

import java.math.BigDecimal;

public class Location {

	private static final String TAG = Location.class.getSimpleName();
	
	private BigDecimal latitude;

	private BigDecimal longitude;

	public Location(String latitude, String longitude) {

		try {
			this.latitude = new BigDecimal(latitude);
		} catch (Exception e) {
			Log.d(TAG, "no latitude defined", e);
			// Null or non-numeric input such as "abc" lands here.
			this.latitude = new BigDecimal(0);
		}
		try {
			this.longitude = new BigDecimal(longitude);
		} catch (Exception e) {
            Log.d(TAG, "no longitude defined", e);
			this.longitude = new BigDecimal(0);
		}
	}

	public Location(double latitude, double longitude) {
		// The double constructor keeps the exact binary value, so 0.1 yields a long expansion,
		// unlike the string form.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	public BigDecimal getLatitude() {
		return latitude;
	}

	public BigDecimal getLongitude() {
		return longitude;
	}

}
