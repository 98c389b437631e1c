/*
 * Renders a temperature sensor as text only. It extends TextSensorViewBuilder and forwards its
 * single status hook to a TemperatureSensorViewBuilderHelper, which the constructor builds from
 * the device and the inherited status service and listener.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.TemperatureSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilder;

public class TemperatureSensorViewBuilder extends TextSensorViewBuilder {
    private final TemperatureSensorViewBuilderHelper temperatureSensorViewBuilderHelper;

    public TemperatureSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // No image worker or resources are passed, as the base is text-only. The inherited fields
        // used here are only available after super().
        temperatureSensorViewBuilderHelper = new TemperatureSensorViewBuilderHelper(dataObject, statusService, statusListener);
    }

    @Override
    protected void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        temperatureSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
