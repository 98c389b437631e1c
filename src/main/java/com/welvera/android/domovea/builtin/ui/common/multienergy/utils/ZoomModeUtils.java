/*
 * Remembers the chart zoom mode per id in SharedPreferences. There is one preferences file per
 * current house, named PREFS plus the house id, keyed by the id as a string and storing
 * MeasureZoomMode.id. Reads fall back to the seven-day DEFAULT when no house is selected or
 * nothing is stored. Writes are dropped when no house is selected, and the Integer overload logs
 * and skips a null id.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;

public class ZoomModeUtils {

	private final static String PREFS = "ENERGY_ZOOM_MODE";

	private final static MeasureZoomMode DEFAULT = MeasureZoomMode.MEASURE_ZOOM_MODE_7DAYS;

	public static MeasureZoomMode getMeasureZoomMode(Context context,
			Integer id) {
		// A null id returns DEFAULT without touching preferences.
		return id == null ? DEFAULT : getMeasureZoomMode(context, id.intValue());
	}

	public static MeasureZoomMode getMeasureZoomMode(Context context, int id) {
		MeasureZoomMode result = null;

		Server currentHouse = ServicesContext.getInstance().currentHouse;
		if (currentHouse != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFS + currentHouse.id, Context.MODE_PRIVATE);
			// An id never saved for this house yields DEFAULT's id, so the lookup starts from a
			// stored or default value.
			int zoomValue = sharedPreferences.getInt(Integer.toString(id),
					DEFAULT.id);
			result = MeasureZoomMode.getById(zoomValue);
		} else {
			result = DEFAULT;
		}

		return result;
	}

	public static void setMeasureZoomMode(Context context, Integer id,
			MeasureZoomMode zoomMode) {
		if (id == null) {
			Log.e(ZoomModeUtils.class.getSimpleName(), "Null group id");
		} else {
			setMeasureZoomMode(context, id.intValue(), zoomMode);
		}
	}

	public static void setMeasureZoomMode(Context context, int id,
			MeasureZoomMode zoomMode) {
		Server currentHouse = ServicesContext.getInstance().currentHouse;
		if (currentHouse != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					PREFS + currentHouse.id, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(Integer.toString(id), zoomMode.id);
			// commit writes synchronously, so a read right after sees the new mode.
			editor.commit();
		}
	}
}
