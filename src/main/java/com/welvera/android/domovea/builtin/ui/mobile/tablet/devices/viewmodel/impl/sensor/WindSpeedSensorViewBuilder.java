/*
 * Builds a wind speed sensor's cell view on top of TextSensorViewBuilder. The constructor reads
 * the speed unit from device metadata and creates a wind-speed helper and a measure helper. Text
 * status rendering is delegated entirely to the wind-speed helper. The command part inflates an
 * inline command row, optionally adds a measure-history button, and renders the row with the
 * user's command right.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.WindSpeedSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WindSpeedSensorViewBuilder extends TextSensorViewBuilder {
    private final String unit;

    private final WindSpeedSensorViewBuilderHelper windSpeedSensorViewBuilderHelper;
    private final MeasureViewBuilderHelper measureViewBuilderHelper;

    public WindSpeedSensorViewBuilder(Device device, ViewBuilderArgs viewBuilderArgs) {
        super(device, viewBuilderArgs);

        // Only the unit's string is kept, and it is handed to the wind-speed helper for
        // formatting.
        unit = UnitEnum.getByKey(device.metadata.get(MetadataEnum.SPEED_UNIT.id)).unit;
        // Uses the inherited statusService, statusListener and fragmentManager, which the
        // superclass constructor has already set up.
        this.windSpeedSensorViewBuilderHelper = new WindSpeedSensorViewBuilderHelper(device, statusService, statusListener, unit);
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(device, fragmentManager);
    }

    @Override
    protected void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        windSpeedSensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }

    @Override
    protected View prepareCommandPartForCellView(View commandPartView) {
        // Only a ViewStub is inflated. A reused view is rendered again as it is.
        if (commandPartView instanceof ViewStub) {
            commandPartView = InlineCommandViewBuilder.inflate(((ViewStub) commandPartView));
        }

        // A new command builder is made on each call, so buttons added on an earlier call do not
        // carry over.
        InlineCommandViewBuilder commandViewBuilder = new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // The measure button is added only on tablets for devices that keep wind speed history,
        // placed at slot 6 of the command row.
        if (dataObject.hasMeasureHistory(MeasureHistoryType.WIND_SPEED) && isTablet) {
            commandViewBuilder.addButtonCommand(6, measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.WIND_SPEED));
        }

        // Rendering takes whether the data object grants command rights.
        commandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));

        return commandPartView;
    }
}
