/*
 * Shows a binary sensor's state in an image-and-text holder as an icon plus a label. The
 * constructor resolves the on and off labels once, with custom labels from the device metadata
 * taking priority over string resources. handleStatus creates a StatusHandlerPattern and binds it
 * to the status service under the device's identifier. When a status arrives, the on or off image
 * and label are shown; when none is available, the off look is shown.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusBinarySensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class BinarySensorViewBuilderHelper {
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final DataObject dataObject;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;
    private final String activate;
    private final String desactivate;

    public BinarySensorViewBuilderHelper(Device dataObject,
                                         StatusService statusService,
                                         StatusSubsetListenerImpl statusListener,
                                         InAppBitmapWorker imageWorker,
                                         Resources resources) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        // For example, metadata holding only CUSTOM_LABEL_ON as "Open" gives the labels "Open" and
        // the deactivate_key string. A key that is present but mapped to null yields a null label.
        if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_ON.id)) {
            this.activate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        } else {
            this.activate = resources.getString(R.string.activate_key);
        }
        if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_OFF.id)) {
            this.desactivate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        } else {
            this.desactivate = resources.getString(R.string.deactivate_key);
        }
    }

    /**
     * The image ids come from the caller, so the same helper serves both the regular and the big
     * sizes.
     */
    public void handleStatus(final ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final int onImageResourceId, final int offImageResourceId) {
        StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
            // Nothing needs releasing when a holder is reused.
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, StatusBinarySensor status) {
                // true shows the on image with the activate label; false shows the off image with
                // the deactivate label.
                if (status.binaryState) {
                    smoothLoadImage(imageWorker, onImageResourceId, statusPartViewHolder.imageStatus);
                    statusPartViewHolder.textStatus.setText(activate);
                } else {
                    smoothLoadImage(imageWorker, offImageResourceId, statusPartViewHolder.imageStatus);
                    statusPartViewHolder.textStatus.setText(desactivate);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // With no status yet, the default matches the inactive state exactly, so the user
                // cannot tell an unknown state from an off state.
                smoothLoadImage(imageWorker, offImageResourceId, statusPartViewHolder.imageStatus);
                statusPartViewHolder.textStatus.setText(desactivate);
            }
        };
        // The handler is keyed by the BaseIdentifier parsed from the device; a new handler is
        // created and bound on every handleStatus call.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }
}
