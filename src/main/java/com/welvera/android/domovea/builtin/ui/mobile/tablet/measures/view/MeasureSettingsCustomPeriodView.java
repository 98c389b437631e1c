/*
 * Re-exposes the built-in measure custom period picker under the tablet measures view package as
 * an abstract class, so only a concrete subclass can be created; each of the three constructors
 * hands its arguments unchanged to the parent.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The custom period picker of the tablet measure settings: the built-in one.
 */
public abstract class MeasureSettingsCustomPeriodView extends com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureSettingsCustomPeriodView {

    public MeasureSettingsCustomPeriodView(Context context) {
        super(context);
    }

    public MeasureSettingsCustomPeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSettingsCustomPeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
