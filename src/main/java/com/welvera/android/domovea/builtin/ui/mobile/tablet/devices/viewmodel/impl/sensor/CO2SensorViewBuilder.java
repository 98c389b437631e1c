/*
 * Shows a CO2 sensor on the tablet. Its status text and image come from
 * CO2SensorViewBuilderHelper, and the command part of the cell can carry a measure button from
 * MeasureViewBuilderHelper. Both helpers are built in the constructor from the same device and
 * inherited services. The button is added only when the device keeps CO2 measure history and the
 * inherited isTablet flag is true.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.CO2SensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

/**
 * Extends {@link ImageAndTextSensorViewBuilder}
 */
public class CO2SensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private final CO2SensorViewBuilderHelper co2SensorViewBuilderHelper;
    /**
     * Builds the measure command from the device and the inherited fragmentManager. It is used
     * only in the command part of the cell.
     */
    private final MeasureViewBuilderHelper measureViewBuilderHelper;

    public CO2SensorViewBuilder(Device device, ViewBuilderArgs viewBuilderArgs) {
        super(device, viewBuilderArgs);
        this.co2SensorViewBuilderHelper = new CO2SensorViewBuilderHelper(device, statusService, statusListener,
                imageWorker);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(device, fragmentManager);
    }

    @Override
    protected void handleImageStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.co2SensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }

    @Override
    protected void handleTextStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.co2SensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    /**
     * A ViewStub is inflated into the inline command layout, and any other view is reused because
     * it is already inflated. The builder is an InlineCommandWithStateViewBuilder held as an
     * InlineCommandViewBuilder. Unlike the plain builder used for scenes, it also takes the status
     * and resource services, the listener and the device.
     */
    @Override
    protected View prepareCommandPartForCellView(View rootView) {
        final View commandPartView;
        if (rootView instanceof ViewStub) {
            commandPartView = InlineCommandViewBuilder.inflate((ViewStub) rootView);
        } else {
            commandPartView = rootView;
        }

        final InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandWithStateViewBuilder(resources,
                statusService, resourceService, statusListener, dataObject);

        // Both conditions are needed. For example, a device with CO2 history but with isTablet
        // false gets no button here, and render still runs on the inflated view. The value 6 is
        // the same one used by the humidity, luminosity and temperature builders.
        if (this.dataObject.hasMeasureHistory(MeasureHistoryType.CO2) && isTablet) {
            inlineCommandViewBuilder.addButtonCommand(6,
                    this.measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.CO2));
        }

        inlineCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(this.dataObject));

        return commandPartView;
    }
}
