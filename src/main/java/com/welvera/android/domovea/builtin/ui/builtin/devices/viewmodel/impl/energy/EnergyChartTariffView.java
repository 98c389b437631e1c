/*
 * Wraps an inflated layout that holds a name label and a TariffView into one clickable row;
 * setName fills the label and setClickListener makes the whole row clickable with a
 * DomoTouchListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TariffView;

public class EnergyChartTariffView extends FrameLayout {

    private TextView name;
    private TariffView tariffView;

    public EnergyChartTariffView(Context context) {
        super(context);
        initView(null);
    }

    public EnergyChartTariffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public EnergyChartTariffView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Attaching to this lets the findViewById calls below find name and tariff inside the row.
        LayoutInflater.from(getContext()).inflate(R.layout.builtin_energy_energycharttariffview, this);

        name = (TextView) findViewById(R.id.name);
        tariffView = (TariffView) findViewById(R.id.tariff);

    }

    public void setClickListener(View.OnClickListener clickListener) {
        setOnClickListener(clickListener);
        // Every call adds a new DomoTouchListener with 0.95f, replacing the previous touch
        // listener.
        setOnTouchListener(new DomoTouchListener(0.95f));
    }

    public void setName(String name) {
        this.name.setText(name);
    }
}
