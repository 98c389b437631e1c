/*
 * Shows a wind speed sensor's current reading as text with a unit. The constructor settles the
 * unit once from a unit string, and handleTextStatus builds a status handler whose callbacks write
 * the formatted speed, or a formatted null when there is no speed or no status, into the holder's
 * text view. It then binds that handler to the status service and listener for the device
 * identified by the data object.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWindSpeedSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Fills the text view of a TextStatusPartViewHolder from the sensor status.
 */
public class WindSpeedSensorViewBuilderHelper extends TextSensorViewBuilderHelper {

    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final UnitEnum unit;

    /**
     * The unit string is compared with the unit text of the two wind speed enum constants. For
     * example, passing METER_PER_SECOND.unit selects METER_PER_SECOND, while a null string matches
     * neither, because equals with a null argument returns false.
     */
    public WindSpeedSensorViewBuilderHelper(DataObject dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, String unit){
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        //unknown units leave the unit unset
        this.unit = UnitEnum.METER_PER_SECOND.unit.equals(unit) ? UnitEnum.METER_PER_SECOND :
                UnitEnum.KILOMETER_PER_HOUR.unit.equals(unit) ? UnitEnum.KILOMETER_PER_HOUR : null;
    }

    //set sensor statusText
    public void handleTextStatus(TextStatusPartViewHolder statusPartViewHolder) {

        final StatusHandlerPattern<StatusWindSpeedSensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusWindSpeedSensor, TextStatusPartViewHolder, BaseIdentifier>() {

                    @Override
                    protected void handleHolderRecycling(TextStatusPartViewHolder holder) {
                        // Nothing to do
                    }

                    @Override
                    protected void handleStatus(TextStatusPartViewHolder holder, StatusWindSpeedSensor o) {
                        // The speed is carried into a Float through doubleValue. A null speed
                        // passes null, so the formatter receives the same null input as in the
                        // default case.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(o.speed != null ? new Float(o.speed.doubleValue()) : null, unit));
                    }

                    @Override
                    protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
                        // The null is held in a Float variable so that the argument has a definite
                        // type when the compiler chooses the formatUnit method.
                        Float i = null;
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(i, unit));
                    }
                };

        // The handler is bound to this device's identifier, parsed from the data object, with the
        // text view and the holder, so the callbacks above are what write the text.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
