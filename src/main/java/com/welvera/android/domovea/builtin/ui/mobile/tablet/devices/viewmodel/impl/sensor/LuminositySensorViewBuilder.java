/*
 * Shows a luminosity sensor on the tablet with both a text half and an image half. Both halves are
 * filled by LuminositySensorViewBuilderHelper, and each override takes its own half of the
 * combined holder. The command part of the cell uses a stateful inline builder. It gets a
 * luminosity measure button from MeasureViewBuilderHelper only when the device has luminosity
 * history and isTablet is true.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.LuminositySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

/**
 * Extends {@link ImageAndTextSensorViewBuilder}
 */
public class LuminositySensorViewBuilder extends ImageAndTextSensorViewBuilder {
    /**
     * Built with imageWorker, which the text-only humidity and temperature helpers do not take. It
     * is shared by the text override and the image override.
     */
    private final LuminositySensorViewBuilderHelper luminositySensorViewBuilderHelper;
    private final MeasureViewBuilderHelper measureViewBuilderHelper;

    public LuminositySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.luminositySensorViewBuilderHelper = new LuminositySensorViewBuilderHelper(dataObject, statusService, statusListener, imageWorker);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    /**
     * Only textStatusPartViewHolder is passed on. The image half is left to handleImageStatus.
     */
    @Override
    protected void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.luminositySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder.textStatusPartViewHolder);
    }

    @Override
    protected void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
        this.luminositySensorViewBuilderHelper.handleImageStatus(statusPartViewHolder.imageStatusPartViewHolder);
    }

    /**
     * A ViewStub is inflated into the inline command layout, and any other view is reused because
     * it is already inflated. A stateful inline builder then receives at most one measure button
     * before it renders once, together with whether the device grants a command right.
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

        // Both conditions must hold. A phone, where isTablet is false, gets no measure button even
        // when the device has luminosity history. The value 6 matches the CO2, humidity and
        // temperature builders.
        if (this.dataObject.hasMeasureHistory(MeasureHistoryType.LUMINOSITY) && isTablet) {
            inlineCommandViewBuilder.addButtonCommand(6,
                    this.measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.LUMINOSITY));
        }

        inlineCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(this.dataObject));

        return commandPartView;
    }
}
