/*
 * Builds a rain sensor's views with no commands in the ribbon or detail, delegating state-part
 * status to RainSensorViewBuilderHelper. The small state part is the inherited basic one. The big
 * one swaps in a rain-specific layout while keeping the same view lookup and handleStatus path.
 * Measure history uses the NONE type.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public class RainSensorViewBuilder extends ImageAndTextSensorViewBuilder {
    /**
     * Built after super() because it takes the base builder's statusService, statusListener and
     * imageWorker.
     */
    RainSensorViewBuilderHelper rainSensorViewBuilderHelper;

    public RainSensorViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        rainSensorViewBuilderHelper = new RainSensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
    }

    @Override
    protected void prepareBigStatePart(View commandsContainer, ViewStub statePart) {
        // Same steps as the basic big part with only the inflated layout changed, so that layout
        // must still contain the status and status_text ids.
        prepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_rain_sensor_big_statepart, true);
    }

    @Override
    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        rainSensorViewBuilderHelper.handleStatus(statusPartViewHolder, isBig);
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
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.NONE;
    }
}
