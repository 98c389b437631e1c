/*
 * Shows a temperature sensor's reading as text in the unit stored in the device's metadata, and
 * keeps it updated from live status. The constructor resolves the unit once from the
 * TEMPERATURE_UNIT metadata entry, and every formatted reading uses that unit. handleTextStatus
 * builds a StatusHandlerPattern for one text holder and binds it to the shared StatusService and
 * listener under the identifier parsed from the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class TemperatureSensorViewBuilderHelper {

    /**
     * Typed as Device rather than DataObject because the constructor reads its metadata to find
     * the temperature unit.
     */
    private final Device dataObject;
    /**
     * Resolved only in the constructor, so a later change to the device's unit metadata affects
     * only helpers built after that change.
     */
    private final UnitEnum unit;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;

    public TemperatureSensorViewBuilderHelper(final Device dataObject,
                                              final StatusService statusService,
                                              final StatusSubsetListenerImpl statusListener) {
        super();
        this.dataObject =dataObject;
        this.statusService =statusService;
        this.statusListener =statusListener;
        // The unit key is looked up in metadata by the TEMPERATURE_UNIT id and converted with
        // UnitEnum.getByKey.
        this.unit =UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    /**
     * Binds a new handler on each call. handleHolderRecycling is empty, so nothing is reset when a
     * holder is reused.
     */
    public void handleTextStatus(final TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusTemperatureSensor, TextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusTemperatureSensor, TextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusTemperatureSensor status) {
                        // The temperature is narrowed to Float, so 21.5 shows as 21.5 in the
                        // resolved unit. A null temperature is passed on as null.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.temperature != null ?new Float(status.temperature.doubleValue()): null, unit));
                    }

                    @Override
                    protected void handleDefaultStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                        // Passes a null Float in the same resolved unit, matching a status that
                        // has no temperature.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, unit));
                    }
                };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.textStatus,statusPartViewHolder);
    }
}
