/*
 * Fixes the data object type to Device and exposes the simple class name as a log tag; all view
 * building is inherited.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public abstract class DeviceViewBuilder extends BasicDataObjectViewBuilder<Device> {
	public static final String TAG = DeviceViewBuilder.class.getSimpleName();
	
	public DeviceViewBuilder(Device dataObject, ViewBuilderArgs defaultArgs) {
		super(dataObject, defaultArgs);
	}
}
