/*
 * Renders a luminosity sensor as an image plus text. Both status hooks pass their holders to a
 * LuminositySensorViewBuilderHelper built from the device and the inherited status service,
 * listener and image worker. It also overrides two base values: the layout id returned for the
 * image state part, and the view-model type. Both differ from what the alarm, binary and CO2
 * builders inherit.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.LuminositySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;

public class LuminositySensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private final LuminositySensorViewBuilderHelper luminositySensorViewBuilderHelper;

    public LuminositySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Built after super() because its service, listener and image-worker arguments are
        // inherited fields.
        luminositySensorViewBuilderHelper = new LuminositySensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        luminositySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        luminositySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }

    /**
     * Returns a luminosity-specific layout resource id in place of the one the base builder
     * provides.
     */
    @Override
    protected int getStatePartImageRessource() {
        return R.layout.mobile_smartphone_devices_viewmodel_impl_luminositysensor_statepart_image;
    }

    /**
     * Gives luminosity its own view-model type, whereas the alarm, binary and CO2 builders keep
     * the inherited one.
     */
    @Override
    public int getViewModelType() {

        return DataObjectViewBuilderTypeEnum.LUMINOSITYSENSOR_VIEWMODEL_TYPE;
    }
}
