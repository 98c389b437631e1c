/*
 * A right-side panel view that adds nothing to RightPanel except naming the thermostat settings
 * panel layout to show; both constructors pass straight through to the base class.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;

public class ATCSettingsRightPanel extends RightPanel {

    public ATCSettingsRightPanel(Context context) {
        super(context);
    }

    public ATCSettingsRightPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_hvac_atc_settings_panel;
    }
}
