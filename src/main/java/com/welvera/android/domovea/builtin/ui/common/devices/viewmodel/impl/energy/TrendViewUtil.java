/*
 * Chooses a trend image resource and formats trend text for an energy Measure, running the value
 * through UnitUtils first.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.math.BigDecimal;

public class TrendViewUtil {


	public static int getTrendImage(Measure measure, boolean productionMeter) {
		return getTrendImage(measure.getValue(), measure.getUnit(), productionMeter);
	}

	/**
	 * A null trend is still preprocessed as 0.0 but always returns the transparent color resource.
	 * Otherwise a processed value above 2 picks an up image and one below -2 picks a down image,
	 * with green and red swapped by productionMeter; anything else gets the neutral image. For
	 * example, 3 on a non-production meter gives s_redtendency_up.
	 */
	public static int getTrendImage(final Double trend, UnitEnum valueUnit, boolean productionMeter) {
		Double trendValue = 0.0d;
		if (trend != null) {
			trendValue = UnitUtils.convertToDisplayableUnit(valueUnit, trend).getValue().doubleValue();
		}
		BigDecimal value = UnitUtils.preprocessValueBeforeFormat(trendValue, valueUnit);

		return
				(value != null && trend != null)
						?
						value.compareTo(BigDecimal.valueOf(2)) > 0 ?
								productionMeter ? R.drawable.s_greentendency_up : R.drawable.s_redtendency_up :
								value.compareTo(BigDecimal.valueOf(-2)) < 0 ?
										productionMeter ? R.drawable.s_redtendency_down : R.drawable.s_greentendency_down :
										R.drawable.s_withetendency
						: android.R.color.transparent;
	}

	public static String getTrendText(Measure trend) {
		return UnitUtils.formatUnit(trend.getValue(), trend.getUnit());
	}
}
