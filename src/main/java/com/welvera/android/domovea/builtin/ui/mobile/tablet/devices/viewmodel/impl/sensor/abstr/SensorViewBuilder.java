/*
 * Common base for sensor view builders: it only passes the device and builder arguments to the
 * generated-device base and adds no behaviour of its own.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;

public abstract class SensorViewBuilder extends AbstractGeneratedDeviceViewBuilder {

	public SensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}

}
