/*
 * Renders a wind speed sensor's status into an image-and-text view holder. The helper stores the
 * device, status service, listener and unit it is given at construction. Each handleStatus call
 * builds an anonymous StatusHandlerPattern and binds it to the device identifier, together with
 * the holder's text view and the holder. Its callbacks then write the formatted speed text and a
 * speed image, or, without a status, a placeholder text and the image chosen for a null speed.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWindSpeedSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WindSpeedSensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {

    private final UnitEnum unit;
    private final StatusSubsetListenerImpl statusListener;
    private final StatusService statusService;
    private final Device dataObject;

    public WindSpeedSensorViewBuilderHelper(Device dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, UnitEnum unit) {
        this.unit = unit;
        this.statusListener = statusListener;
        this.statusService = statusService;
        this.dataObject = dataObject;
    }


    /**
     * isBig chooses the image variant: SensorUtils receives !isBig, so a small part passes true
     * and a big part passes false.
     */
    public void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, final boolean isBig) {
        String textUnit = UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id)).unit;

        StatusHandlerPattern<StatusWindSpeedSensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWindSpeedSensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, StatusWindSpeedSensor status) {
                // A non-null Double speed is unboxed and narrowed to float, so 12.5 becomes 12.5f,
                // while a null speed stays null; the conditional yields a Float.
                holder.textStatus.setText(UnitUtils.formatUnit((status.speed != null ? (float) (double) status.speed : null), unit));
                holder.imageStatus.setImageResource(SensorUtils.imageWindSpeed(status.speed, unit, !isBig));
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // A typed null Float selects the same formatUnit overload as the live path.
                Float value = null;
                holder.textStatus.setText(UnitUtils.formatUnit(value, unit));
                holder.imageStatus.setImageResource(SensorUtils.imageWindSpeed(null, unit, !isBig));
            }
        };

        // Unlike the weather station binding, this one also passes the holder's text view and the
        // holder itself, so the handler callbacks receive this holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.textStatus, holder);

    }

}
