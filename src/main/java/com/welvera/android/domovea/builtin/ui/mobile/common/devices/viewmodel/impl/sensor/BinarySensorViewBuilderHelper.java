/*
 * Binds a binary sensor's on/off state to the image and text parts of a sensor cell. The
 * constructor resolves the two labels once, from custom metadata labels or from string resources.
 * Each handle method creates a status handler for one holder type and binds it to that holder's
 * view for the device identifier. binaryState true shows the on icon and activate label, false
 * shows the off ones, and both views start in the off state until a status arrives.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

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
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;

/**
 * Helper class used by builders to factorize common tools for binary sensors.
 */
public class BinarySensorViewBuilderHelper {

    /**
     * Stored as DataObject; only used to parse the BaseIdentifier that both bindings are keyed on.
     */
    private final DataObject dataObject;
    private final InAppBitmapWorker imageWorker;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    /**
     * Label for binaryState true; desactivate below covers false and the default state.
     */
    private final String activate;
    private final String desactivate;
    private final Resources resources;

    public BinarySensorViewBuilderHelper(Device dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;

        // resolve metadata on/off status info (display custom labels for stateOn ans stateOff)
        if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_ON.id))
            activate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_ON.id);
        else
            activate = resources.getString(R.string.activate_key);

        // The key's presence, not a non-null value, selects the custom label, so a key mapped to
        // null gives a null label.
        if (dataObject.metadata.containsKey(MetadataEnum.CUSTOM_LABEL_OFF.id))
            desactivate = dataObject.metadata.get(MetadataEnum.CUSTOM_LABEL_OFF.id);
        else
            desactivate = resources.getString(R.string.deactivate_key);
    }

    /**
     * Update ImageStatus (if it is a binarySensor)
     *
     * @param statusPartViewHolder The view holding info container views
     */
    public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        // Recycling needs no reset here because every status path sets the image.
        StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusBinarySensor status) {
                // binaryState true gives stateindication_s_on; false gives stateindication_s_off.
                if (status.binaryState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, statusPartViewHolder.imageStatus);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, statusPartViewHolder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                // Until a status is known, the image uses the same off drawable as a false
                // binaryState.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, statusPartViewHolder.imageStatus);
            }
        };

        // Binding is keyed on the imageStatus view and the parsed device identifier.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }

    /**
     * Update TextStatus (if it is a binarySensor)
     *
     * @param statusPartViewHolder The view holding info container views
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        // Same pattern as handleImageStatus, but it drives the text view with the resolved labels.
        StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusBinarySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusBinarySensor status) {
                // A true binaryState shows activate, and a false one shows desactivate.
                if (status.binaryState) {
                    statusPartViewHolder.textStatus.setText(activate);
                } else {
                    statusPartViewHolder.textStatus.setText(desactivate);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                // Until a status is known, the text shows the off label.
                statusPartViewHolder.textStatus.setText(desactivate);
            }
        };

        // Binding is keyed on the textStatus view, separate from the image binding, so each view
        // is tracked on its own.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.textStatus, statusPartViewHolder);
    }
}
