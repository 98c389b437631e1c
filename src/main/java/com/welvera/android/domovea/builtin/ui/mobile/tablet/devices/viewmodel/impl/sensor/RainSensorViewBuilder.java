/*
 * Fills the tablet status part of a rain sensor, which has both a text half and an image half.
 * Each override takes its own half of the combined holder that ImageAndTextSensorViewBuilder hands
 * over. It then passes that half to RainSensorViewBuilderHelper, which is built without resources.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.RainSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class RainSensorViewBuilder extends ImageAndTextSensorViewBuilder {
    /**
     * A single helper is shared by the text override and the image override, so both halves follow
     * the same device and status listener.
     */
    private final RainSensorViewBuilderHelper rainSensorViewBuilderHelper;

    public RainSensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.rainSensorViewBuilderHelper = new RainSensorViewBuilderHelper(dataObject, statusService,
                statusListener, imageWorker);
    }

    @Override
    protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.rainSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.rainSensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }
}
