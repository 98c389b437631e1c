/*
 * Builds a luminosity sensor's views with no commands in the ribbon or detail, delegating
 * state-part status to a luminosity helper and using the LUMINOSITY measure history type. The
 * small state part is inflated here directly, while the big one comes from the inherited
 * prepareStatePart.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public class LuminositySensorViewBuilder extends ImageAndTextSensorViewBuilder {

    private LuminositySensorViewBuilderHelper luminositySensorViewBuilderHelper;

    public LuminositySensorViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // The helper needs statusService, statusListener and imageWorker from the base builder, so
        // it is built after super().
        luminositySensorViewBuilderHelper = new LuminositySensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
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
    protected void prepareSmallStatePart(View commandsContainer, ViewStub statePart, boolean insideStatePartContainer) {
        // Does the same as the inherited prepareStatePart with the small basic layout and false.
        // The layout must be set before inflate, and the views found before handleStatus runs.
        ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder = new ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder();
        statePart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_basic_small_statepart);
        View statePartView = statePart.inflate();
        statusPartViewHolder.imageStatus = (ImageView) statePartView.findViewById(R.id.status);
        statusPartViewHolder.textStatus = (TextView) statePartView.findViewById(R.id.status_text);
        // Small display: the helper gets isBig false and passes true to
        // SensorUtils.luminosityImageId.
        handleStatus(statusPartViewHolder, false);
    }

    @Override
    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        luminositySensorViewBuilderHelper.handleStatus(statusPartViewHolder, isBig);
    }

    @Override
    protected MeasureHistoryType getMeasureType() {
        return MeasureHistoryType.LUMINOSITY;
    }

}
