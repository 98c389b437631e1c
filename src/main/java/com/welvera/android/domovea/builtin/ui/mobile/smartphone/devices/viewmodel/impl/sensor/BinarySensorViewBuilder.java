/*
 * Renders a binary sensor through the image-and-text base builder. The image and text status hooks
 * both pass their view holders straight to a BinarySensorViewBuilderHelper, made once in the
 * constructor from the device and the inherited status service, listener, image worker and
 * resources.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.BinarySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class BinarySensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private final BinarySensorViewBuilderHelper binarySensorViewBuilderHelper;

    public BinarySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Created only after super() returns, since the status service, listener, image worker and
        // resources it takes are fields of the base builder. Both hook overrides call it.
        binarySensorViewBuilderHelper = new BinarySensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker, resources);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        binarySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        binarySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
