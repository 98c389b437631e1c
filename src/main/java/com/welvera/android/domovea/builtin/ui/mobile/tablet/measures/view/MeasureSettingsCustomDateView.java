/*
 * Re-exposes the built-in measure custom date picker under the tablet measures view package
 * without adding behaviour: each of the three constructors hands its arguments unchanged to the
 * matching constructor of the parent class.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The custom date picker of the tablet measure settings: the built-in one.
 */
public class MeasureSettingsCustomDateView extends com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureSettingsCustomDateView {

    public MeasureSettingsCustomDateView(Context context) {
        super(context);
    }

    public MeasureSettingsCustomDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureSettingsCustomDateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
