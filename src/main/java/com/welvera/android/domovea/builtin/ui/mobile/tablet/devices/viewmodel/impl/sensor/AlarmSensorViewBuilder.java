/*
 * Fills the tablet status part of an alarm sensor, which has both a text half and an image half.
 * ImageAndTextSensorViewBuilder hands over a holder that contains both halves. Each override
 * passes only its own half to AlarmSensorViewBuilderHelper, which is built from the device and
 * from inherited services, including imageWorker and resources.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.AlarmSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class AlarmSensorViewBuilder extends ImageAndTextSensorViewBuilder {
    /**
     * A single helper serves both the text override and the image override, so both halves are
     * driven by the same device, status service and status listener.
     */
    private final AlarmSensorViewBuilderHelper alarmSensorViewBuilderHelper;

    public AlarmSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.alarmSensorViewBuilderHelper = new AlarmSensorViewBuilderHelper(dataObject, statusService,
                statusListener, this.imageWorker, resources);
    }

    @Override
    protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.alarmSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.alarmSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }
}
