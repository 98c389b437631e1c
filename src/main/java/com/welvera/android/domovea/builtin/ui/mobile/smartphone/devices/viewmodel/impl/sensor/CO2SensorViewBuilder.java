/*
 * Renders a CO2 sensor as an image plus text. Both status hooks of ImageAndTextSensorViewBuilder
 * go to a single CO2SensorViewBuilderHelper created in the constructor. Unlike the alarm and
 * binary helpers, this helper is given no resources, only the device, status service, status
 * listener and image worker.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.CO2SensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class CO2SensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private final CO2SensorViewBuilderHelper co2SensorViewBuilderHelper;

    public CO2SensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Needs the inherited statusService, statusListener and imageWorker, so it can only be
        // built once super() has run.
        co2SensorViewBuilderHelper = new CO2SensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        co2SensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        co2SensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
