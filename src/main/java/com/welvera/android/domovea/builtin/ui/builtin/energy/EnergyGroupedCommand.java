/*
 * Shows one energy type's icon with its cost and consumption, as a faded, disabled row until data
 * arrives. Each value setter ignores NaN and keeps the old text; otherwise it writes the formatted
 * value, shows it and enables the row. setEnergySynthesis runs the type, consumption and cost
 * setters, then enables the row even when both values were NaN.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class EnergyGroupedCommand extends LinearLayout {
    private ImageView energyImageView;
    private TextView costTextView;
    private TextView consumptionTextView;

    /**
     * Public and set by setEnergyType, so callers can read which type this row shows.
     */
    public MultiEnergySynthesis.EnergyTypeEnum energyType;

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.builtin_energy_grouped_command_view, this);

        energyImageView = (ImageView) findViewById(R.id.energy_image);
        costTextView = (TextView) findViewById(R.id.cost_text);
        consumptionTextView = (TextView) findViewById(R.id.conso_text);

        // This goes through the override below, so a new row starts faded at alpha 0.2.
        setEnabled(false);
    }

    public EnergyGroupedCommand(Context context) {
        super(context);
        initView();
    }

    public EnergyGroupedCommand(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnergyGroupedCommand(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setCost(double cost) {
        // NaN marks a missing value, so the call is ignored and the row keeps its text and enabled
        // state. For example, setCost(NaN) on a new row leaves it disabled, while setCost(2.5)
        // shows the euro-formatted amount and enables the row.
        if (!Double.isNaN(cost)) {
            String costString = UnitUtils.formatUnit(Double.valueOf(cost), UnitEnum.CURRENCY_EURO);

            costTextView.setText(costString);
            costTextView.setVisibility(View.VISIBLE);
            setEnabled(true);
        }
    }

    public void setConsumption(double consumption, UnitEnum unit) {
        if (!Double.isNaN(consumption)) {
            String consumptionString = UnitUtils.formatUnit(Double.valueOf(consumption), unit);

            consumptionTextView.setText(consumptionString);
            consumptionTextView.setVisibility(View.VISIBLE);
            setEnabled(true);
        }
    }


    public void setEnergySynthesis(EnergySynthesis energySynthesis, MultiEnergySynthesis.EnergyTypeEnum en) {
        setEnergyType(en);
        // Consumption and cost both pass through the NaN-checked setters above.
        setConsumption(energySynthesis.getConsumption().getValue(), energySynthesis.getConsumption().getUnit());
        setCost(energySynthesis.getCost());

        // Enables the row even when both values were NaN and were ignored.
        setEnabled(true);
    }

    /**
     * Types other than ELECTRIC, WATER and GAS are recorded but keep the previous icon.
     */
    public void setEnergyType(MultiEnergySynthesis.EnergyTypeEnum energyType) {
        this.energyType = energyType;

        switch (energyType) {
            case ELECTRIC:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_electricity));
                break;
            case WATER:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_water));
                break;
            case GAS:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_gas));
                break;

            default:
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state and the alpha always change together here.
        super.setEnabled(enabled);

        // Disabled commands are shown faded
        setAlpha(enabled ? 1.0f : 0.2f);
    }
}
