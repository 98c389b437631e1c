/*
 * Binds a luminosity sensor's status to an image-and-text state part. handleStatus builds an
 * anonymous StatusHandlerPattern for StatusLuminositySensor. With a status, the image follows the
 * luminosity threshold state and the text shows the reading in lux; without one, the text gets a
 * null lux value and the image a default from SensorUtils. The handler is then bound with the
 * stored status service, the listener and an identifier parsed from the data object.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusLuminositySensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class LuminositySensorViewBuilderHelper {
    private static final String UNIT = "lux";

    /**
     * Collaborators handed in by LuminositySensorViewBuilder; dataObject is parsed into a
     * BaseIdentifier on each bind.
     */
    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public LuminositySensorViewBuilderHelper(DataObject dataObject, StatusService statusService,
                                   StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    /**
     * Both callbacks write to the statusPartViewHolder given here rather than to their holder
     * parameter, so its views must be set before the call. The image is set for both display
     * sizes, with !isBig passed to SensorUtils.
     */
    public void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // Nothing
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, StatusLuminositySensor status) {
                // Manage images
                smoothLoadImage(LuminositySensorViewBuilderHelper.this.imageWorker, SensorUtils.luminosityImageId(status.luminosityThresholdState, ! isBig), statusPartViewHolder.imageStatus);
                // The image above depends on the threshold state, not on this reading; the reading
                // is boxed into a Float only when present, so null reaches formatUnit unchanged.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.luminosity != null ? new Float(status.luminosity) : null, UnitEnum.LUX));
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // null is cast to Float so the call takes the same Float parameter as in
                // handleStatus.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.LUX));
                // Manage default image cases
                smoothLoadImage(LuminositySensorViewBuilderHelper.this.imageWorker, SensorUtils.defaultLuminosityImageID(! isBig), statusPartViewHolder.imageStatus);
            }
        };

        // The text view is the view argument here, as in the humidity helper.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
