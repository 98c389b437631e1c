/*
 * Bar data for an energy chart: a consumption value and a cost, both starting at 0; a detail is
 * empty only when value is null.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;

public class EnergyChartDetail extends ChartDetail
{
    public Double value = 0.;
    public Double cost = 0.;

    @Override
    public boolean isEmpty()
    {
        return value == null;
    }
}
