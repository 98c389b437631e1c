/*
 * Shows an alarm sensor's status as an image and a text by passing both
 * ImageAndTextSensorViewBuilder status hooks to one AlarmSensorViewBuilderHelper. The constructor
 * builds that helper from the device and the inherited status service, status listener, image
 * worker and resources.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.AlarmSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class AlarmSensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private final AlarmSensorViewBuilderHelper alarmSensorViewBuilderHelper;

    public AlarmSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Built after super() because it reads fields inherited from the base builder. Both hooks
        // call it, so it must be set before either hook runs.
        alarmSensorViewBuilderHelper = new AlarmSensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        alarmSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        alarmSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
