/*
 * Builds the row views for the energy list. It picks the cell layout for a display mode and looks
 * up the row's child views into a holder, so the adapter's getView can inflate and wire a new row
 * in two calls.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public class EnergyCellsUtil {

    /**
     * Returns a new row view with no parent. USAGE_DISPLAY_MODE (0) and any unknown value both
     * give the usage layout; only REGROUPEMENT_DISPLAY_MODE (1) gives the regroupement layout.
     */
    public static View energyLayoutForDisplayMode(int energyDisplayMode, LayoutInflater inflater) {
        View convertView = null;
        switch (energyDisplayMode) {
            case MultiEnergyAdapter.USAGE_DISPLAY_MODE:
                convertView = inflater.inflate(R.layout.mobile_common_energy_multienergy_cell_usage, null);
                break;
            case MultiEnergyAdapter.REGROUPEMENT_DISPLAY_MODE:
                convertView = inflater.inflate(R.layout.mobile_common_energy_multienergy_cell_regroupement, null);
                break;
            default:
                convertView = inflater.inflate(R.layout.mobile_common_energy_multienergy_cell_usage, null);
                break;
        }
        return convertView;
    }

    /**
     * Fills every holder field from the given view. A field is null when the inflated layout has
     * no view with that id, which is why setEnergySynthesis checks iconView, description and
     * trendArrow before using them.
     */
    public static void setCellHolder(MultiEnergyAdapter.EnergyCellHolder cellHolder, View convertView) {
        cellHolder.iconView = (ImageView) convertView.findViewById(R.id.mEnergyCellIcon);
        cellHolder.priceRate = (TextView) convertView.findViewById(R.id.mEnergyCellPriceRate);
        cellHolder.powerValue = (TextView) convertView.findViewById(R.id.mEnergyPowerValue);
        cellHolder.description = (TextView) convertView.findViewById(R.id.mDescription);
        cellHolder.trendArrow = (ImageView) convertView.findViewById(R.id.trend_arrow);
        cellHolder.trendText = (TextView) convertView.findViewById(R.id.trend_value);
    }

}
