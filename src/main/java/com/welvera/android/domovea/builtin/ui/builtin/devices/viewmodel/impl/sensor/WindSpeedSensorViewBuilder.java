/*
 * Builds views for a wind speed sensor on top of the generic image-and-text sensor builder.
 * Measure history uses WIND_SPEED, and the ribbon and secondary detail command hooks add nothing.
 * Status rendering is delegated to a WindSpeedSensorViewBuilderHelper, created in the constructor
 * with this builder's services, listener and speed unit.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WindSpeedSensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private final WindSpeedSensorViewBuilderHelper windSpeedSensorViewBuilderHelper;

    public WindSpeedSensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The speed unit comes from the SPEED_UNIT metadata entry, and the helper keeps it for
        // formatting text and choosing images.
        UnitEnum unit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id));
        windSpeedSensorViewBuilderHelper = new WindSpeedSensorViewBuilderHelper(dataObject, commandService, statusService, statusListener , unit);
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView,ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView,ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.WIND_SPEED;
    }

    @Override
    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, boolean isBig) {
        windSpeedSensorViewBuilderHelper.handleStatus(statusPartViewHolder, isBig);
    }
}
