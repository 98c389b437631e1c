/*
 * An energy type selector that differs from AbstractEnergyTypeSelectorView only in the layout it
 * inflates. The three constructors pass their arguments straight to the base class.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;

public class EnergyTypeSelectorViewUsages extends AbstractEnergyTypeSelectorView {
    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_energy_type_selector_usages_view;
    }

    public EnergyTypeSelectorViewUsages(Context context) {
        super(context);
    }

    public EnergyTypeSelectorViewUsages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergyTypeSelectorViewUsages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
