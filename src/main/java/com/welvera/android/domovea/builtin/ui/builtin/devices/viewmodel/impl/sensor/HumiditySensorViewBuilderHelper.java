/*
 * Binds a humidity sensor's status to an image-and-text state part. handleStatus builds an
 * anonymous StatusHandlerPattern for StatusHumiditySensor whose callbacks format the humidity as a
 * percentage and pick an image through SensorUtils. It then binds the handler with the stored
 * status service, the listener and an identifier parsed from the device. Unlike the CO2 helper,
 * the image is set for both small and big displays, with !isBig passed to SensorUtils.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusHumiditySensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class HumiditySensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {
    /**
     * Collaborators handed in by HumiditySensorViewBuilder; the device is parsed into a
     * BaseIdentifier on each bind.
     */
    private final Device device;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public HumiditySensorViewBuilderHelper(Device device, StatusService statusService,
                         StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
        this.device = device;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    public void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        StatusHandlerPattern<StatusHumiditySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHumiditySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
                // Nothing
            }

            // The parameter shadows the outer statusPartViewHolder, so these callbacks write to
            // the holder the handler receives.
            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, StatusHumiditySensor status) {
                // Humidity is boxed into a Float only when present; a null reading reaches
                // formatUnit as null.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.humidity != null ? new Float(status.humidity) : null, UnitEnum.PERCENTAGE));
                // Manage images
                smoothLoadImage(HumiditySensorViewBuilderHelper.this.imageWorker, SensorUtils.imageHumidity(status.humidity, ! isBig), statusPartViewHolder.imageStatus);
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder) {
                // The no-status text comes from formatNullValueForUnit, not from formatUnit with a
                // null value as in the other helpers.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatNullValueForUnit(UnitEnum.PERCENTAGE));
                // Manage default image cases
                smoothLoadImage(HumiditySensorViewBuilderHelper.this.imageWorker, SensorUtils.defaultHumidityImageID(! isBig), statusPartViewHolder.imageStatus);
            }
        };

        // The text view, not the image view, is passed as the view argument to bind.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(device), statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
