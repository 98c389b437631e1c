/*
 * Builds the view for a CO2 sensor on top of the image-and-text sensor layout. It shows the
 * concentration in parts per million plus an icon for the threshold level, has no command
 * controls, and reports CO2 as its history measure type with a chart title. Each handleStatus call
 * creates a StatusHandlerPattern, keyed by the device's BaseIdentifier, whose callbacks fill the
 * holder when a status arrives or when none is available.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusCO2Sensor;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * ViewBuilder for CO2 sensors
 */
public class CO2SensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private CO2SensorViewBuilderHelper co2SensorViewBuilderHelper;

    public CO2SensorViewBuilder(DataObject dataObject, ViewBuilderArgs parentContext) {
        super(dataObject, parentContext);
        // Created after super(...) returns, because it reads the status service, listener and
        // image worker fields that the superclass constructor supplies.
        co2SensorViewBuilderHelper = new CO2SensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
    }

    @Override
    protected void handleStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        StatusHandlerPattern<StatusCO2Sensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCO2Sensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                //Nothing to do here
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, StatusCO2Sensor status) {

                // The concentration is converted to a Float through doubleValue; for example, 412
                // becomes 412.0f. A null concentration passes null, so the text matches the
                // no-status case below.
                holder.textStatus.setText(UnitUtils.formatUnit(status.co2ConcentrationPPM != null ? new Float(status.co2ConcentrationPPM.doubleValue()) : null, UnitEnum.PART_PER_MILLION));

                // With no threshold, only the text changes, and the image keeps whatever it showed
                // before.
                if (status.co2Threshold != null) {
                    final int resourceId;
                    // The five levels map in order to drawables 1 to 5: GREEN1 to threshold1 up to
                    // RED2 to threshold5, with isBig choosing the _big variant. Any other enum
                    // constant throws IllegalStateException, so a new threshold value needs its
                    // own case here.
                    switch (status.co2Threshold) {
                        case GREEN1:
                            if ( isBig ) {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold1_big;
                            } else {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold1;
                            }
                            break;
                        case GREEN2:
                            if ( isBig ) {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold2_big;
                            } else {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold2;
                            }
                            break;
                        case ORANGE:
                            if ( isBig ) {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold3_big;
                            } else {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold3;
                            }
                            break;
                        case RED1:
                            if ( isBig ) {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold4_big;
                            } else {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold4;
                            }
                            break;
                        case RED2:
                            if ( isBig ) {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold5_big;
                            } else {
                                resourceId = R.drawable.builtin_stateindication_state_co2threshold5;
                            }
                            break;
                        default:
                            throw new IllegalStateException("unhandled co2Threshold : " + status.co2Threshold.toString());
                    }
                    // Every case either assigns resourceId or throws, which lets the image load
                    // once after the switch.
                    smoothLoadImage(imageWorker, resourceId, holder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {

                // With no status, a big view loads no image at all, while a regular view shows the
                // first threshold icon.
                if ( !isBig ) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_state_co2threshold1, holder.imageStatus);
                }

                holder.textStatus.setText(UnitUtils.formatUnit((Float) null, UnitEnum.PART_PER_MILLION));
            }
        };
        // The image view and the holder are both passed to the handler together with the device
        // identifier.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }

    /**
     * Both ribbon command lines and the detail command area are left empty.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        //Nothing to do here
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
        //Nothing to do here
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
        //Nothing yet
    }

    /**
     * Tells the superclass to load CO2 measure history for this sensor's chart.
     */
    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.CO2;
    }

    /**
     * Makes the chart show a title.
     */
    @Override
    protected boolean hasChartTitle() {
        return true;
    }
}
