/*
 * Describes one chart legend entry: its title, colour, line width and point size in pixels, plus a
 * sparse array of ChartDetail values. getMin and getMax scan every entry of that array to find its
 * overall extremes.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;

public class LegendElement {

	public String title;

	public int color;

	public float lineWidthPx;

	public float pointSizePx;

	public SparseArray<ChartDetail> chartDetailMap;

	public Double getMin() {
		Double tempMin = null;
		if (chartDetailMap != null) {
			for (int j = 0; j < chartDetailMap.size(); j++) {
				ChartDetail chartDetail = chartDetailMap.valueAt(j);
				// Entries with a null min are skipped, and the first non-null min seeds tempMin. A
				// null or empty map, or one holding only null mins, returns null. Example: mins
				// 4.0, null, 2.5 give 2.5.
				if ((chartDetail.getMin() != null) && ((tempMin == null) || (tempMin > chartDetail.getMin()))) {
					tempMin = chartDetail.getMin();
				}
			}
		}
		return tempMin;
	}

	public Double getMax() {
		Double tempMax = null;
		if (chartDetailMap != null) {
			for (int j = 0; j < chartDetailMap.size(); j++) {
				ChartDetail chartDetail = chartDetailMap.valueAt(j);
				// Mirrors getMin but keeps the largest non-null max. It returns null when no entry
				// has one.
				if (chartDetail.getMax() != null && (tempMax == null || tempMax < chartDetail.getMax())) {
					tempMax = chartDetail.getMax();
				}
			}
		}
		return tempMax;
	}

	public LegendElement(String title, int color, float lineWidthPx, float pointSizePx, SparseArray<ChartDetail> chartDetailMap) {
		this.title = title;
		this.color = color;
		this.lineWidthPx = lineWidthPx;
		this.pointSizePx = pointSizePx;
		this.chartDetailMap = chartDetailMap;
	}
}
