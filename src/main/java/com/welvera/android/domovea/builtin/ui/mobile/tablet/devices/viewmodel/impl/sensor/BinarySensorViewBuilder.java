/*
 * Fills the tablet status part of a binary sensor, which has both a text half and an image half.
 * ImageAndTextSensorViewBuilder hands over a holder that contains both halves. Each override
 * passes only its own half to BinarySensorViewBuilderHelper, which is built from the device and
 * from inherited services, including imageWorker and resources.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.BinarySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class BinarySensorViewBuilder extends ImageAndTextSensorViewBuilder {
    /**
     * A single helper serves both the text override and the image override, so both halves read
     * the same device, status service and status listener.
     */
    private final BinarySensorViewBuilderHelper binarySensorViewBuilderHelper;

    public BinarySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.binarySensorViewBuilderHelper = new BinarySensorViewBuilderHelper(dataObject, statusService,
                statusListener, imageWorker, resources);
    }

    @Override
    protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.binarySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.binarySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }
}
