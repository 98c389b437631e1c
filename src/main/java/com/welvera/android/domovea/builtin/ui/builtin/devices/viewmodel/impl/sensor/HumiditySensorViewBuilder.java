/*
 * Builds a humidity sensor's views with no commands in the ribbon or detail. It reuses the
 * inherited image-and-text state parts and delegates their status to a humidity helper; measure
 * history uses the HUMIDITY type.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public class HumiditySensorViewBuilder extends ImageAndTextSensorViewBuilder {
    private HumiditySensorViewBuilderHelper humiditySensorViewBuilderHelper;

    public HumiditySensorViewBuilder(Device device, ViewBuilderArgs args) {
        super(device, args);
        // Created after super(), using the statusService, statusListener and imageWorker that the
        // base builder exposes.
        humiditySensorViewBuilderHelper = new HumiditySensorViewBuilderHelper(device, statusService, statusListener, imageWorker);
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View commandsContainer, ViewStub command, View commandSubItemsContainer, boolean insideCommandSubItemsContainer) {
        // No command
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View commandsContainer, ViewStub command, View commandSubItemsContainer, boolean insideCommandSubItemsContainer) {
        // No command
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub command) {
        // No command
    }

    @Override
    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        // Forwards the flag unchanged, so the helper chooses between small and big images.
        humiditySensorViewBuilderHelper.handleStatus(statusPartViewHolder, isBig);
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.HUMIDITY;
    }
}
