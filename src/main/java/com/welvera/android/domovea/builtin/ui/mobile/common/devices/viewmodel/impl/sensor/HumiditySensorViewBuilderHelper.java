/*
 * Shows a humidity sensor's reading as percentage text that follows its live status. One
 * StatusHandlerPattern is built per text holder and bound to the shared StatusService and
 * listener, using the identifier parsed from dataObject. The handler formats the humidity through
 * UnitUtils with UnitEnum.PERCENTAGE and passes null when no value is present.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusHumiditySensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class HumiditySensorViewBuilderHelper extends TextSensorViewBuilderHelper {
    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;

    public HumiditySensorViewBuilderHelper(final DataObject dataObject,
                                                    final StatusService statusService,
                                                    final StatusSubsetListenerImpl statusListener) {
        super();
        this.dataObject =dataObject;
        this.statusService =statusService;
        this.statusListener =statusListener;
    }

    /**
     * Each call binds a new handler to the given holder's text view. handleHolderRecycling is
     * empty, so no per-holder state is cleared on reuse.
     */
    public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusHumiditySensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusHumiditySensor, TextStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(TextStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(TextStatusPartViewHolder holder, StatusHumiditySensor status) {
                        // The humidity value goes through doubleValue into a Float, so 55 becomes
                        // 55.0f. A null humidity becomes a null Float, which is the same input the
                        // default hook gives formatUnit.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.humidity != null ?new Float(status.humidity.doubleValue()): null, UnitEnum.PERCENTAGE));
                    }

                    @Override
                    protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
                        // The Float cast picks the Float overload for the null literal, giving the
                        // same output as a status whose humidity is null.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.PERCENTAGE));
                    }
                };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.textStatus,statusPartViewHolder);
    }
}
