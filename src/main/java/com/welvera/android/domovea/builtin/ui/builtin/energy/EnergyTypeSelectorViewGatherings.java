/*
 * An energy type selector that differs from AbstractEnergyTypeSelectorView only in the layout it
 * inflates. The three constructors pass their arguments straight to the base class.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;

public class EnergyTypeSelectorViewGatherings extends AbstractEnergyTypeSelectorView {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_energy_type_selector_gatherings_view;
    }

    public EnergyTypeSelectorViewGatherings(Context context) {
        super(context);
    }

    public EnergyTypeSelectorViewGatherings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergyTypeSelectorViewGatherings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
