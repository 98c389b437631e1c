/*
 * Renders a humidity sensor as text only. It extends TextSensorViewBuilder and passes its one
 * status hook to a HumiditySensorViewBuilderHelper, built in the constructor from the device,
 * status service and status listener.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.HumiditySensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr.TextSensorViewBuilder;

public class HumiditySensorViewBuilder extends TextSensorViewBuilder {
    private final HumiditySensorViewBuilderHelper humiditySensorViewBuilderHelper;

    public HumiditySensorViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Takes no image worker or resources, matching the text-only base class. It uses inherited
        // fields, so it is built after super().
        humiditySensorViewBuilderHelper = new HumiditySensorViewBuilderHelper(dataObject, statusService, statusListener);
    }

    @Override
    protected void handleTextStatus(TextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        humiditySensorViewBuilderHelper.handleTextStatus(statusPartViewHolder);
    }
}
