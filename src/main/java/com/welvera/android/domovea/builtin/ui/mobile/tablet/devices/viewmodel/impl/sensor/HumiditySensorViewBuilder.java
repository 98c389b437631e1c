/*
 * Shows a humidity sensor on the tablet as text only, because it extends TextSensorViewBuilder.
 * The status text is filled by HumiditySensorViewBuilderHelper. The command part of the cell uses
 * a stateful inline builder. It adds a humidity measure button from MeasureViewBuilderHelper only
 * when the device has humidity history and isTablet is true.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.HumiditySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

/**
 * Extends {@link TextSensorViewBuilder}
 */
public class HumiditySensorViewBuilder extends TextSensorViewBuilder {
    private final HumiditySensorViewBuilderHelper humiditySensorViewBuilderHelper;
    /**
     * Builds the humidity measure command from the device and fragmentManager. It is used only in
     * the command part of the cell.
     */
    private final MeasureViewBuilderHelper measureViewBuilderHelper;

    public HumiditySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.humiditySensorViewBuilderHelper = new HumiditySensorViewBuilderHelper(dataObject, statusService, statusListener);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    /**
     * The holder here is itself the text holder, so it is passed whole. The image-and-text sensors
     * instead pass a textStatusPartViewHolder taken from a combined holder.
     */
    @Override
    protected void handleTextStatus(final TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        this.humiditySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }

    /**
     * Follows the same steps as the CO2 and luminosity builders. A ViewStub is inflated or an
     * already inflated view is reused, at most one measure button is added, and the view is then
     * rendered once.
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

        // If the device has no humidity history, or if isTablet is false, no measure button is
        // added. Render then runs on the view with nothing added by this method.
        if (this.dataObject.hasMeasureHistory(MeasureHistoryType.HUMIDITY) && isTablet) {
            inlineCommandViewBuilder.addButtonCommand(6,
                    this.measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.HUMIDITY));
        }

        inlineCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(this.dataObject));

        return commandPartView;
    }
}
