/*
 * Narrows BasicDataObjectViewBuilder to Device objects, so device builders share the basic cell
 * and detail layout.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

public abstract class DeviceViewBuilder extends BasicDataObjectViewBuilder<Device>{
    public static final String TAG = DeviceViewBuilder.class.getSimpleName();
    
    public DeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }
}
