/*
 * Binds an alarm sensor's status to the image and text parts of a sensor cell. The constructor
 * picks the two labels once, from custom metadata labels or from string resources. Each handle
 * method builds a status handler for one holder type and binds it to that holder's view for the
 * device identifier. Alarm on and off map to distinct icons and labels, and both views fall back
 * to the off state until a status arrives.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import android.content.res.Resources;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusAlarmSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;

/**
 * Helper class used by builders to factorize common tools for alarm sensors.
 */
public class AlarmSensorViewBuilderHelper {

    /**
     * Stored as DataObject; only used to parse the BaseIdentifier that both bindings are keyed on.
     */
    private final DataObject dataObject;
    private final InAppBitmapWorker imageWorker;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    /**
     * Label for alarmStatus true; desactivate below is the label for false and for the default
     * state.
     */
    private final String activate;
    private final String desactivate;
    private final Resources resources;

    public AlarmSensorViewBuilderHelper(Device dataObject, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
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
     * Update ImageStatus
     *
     * @param statusPartViewHolder The view holding info container views
     */
    public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder) {
        // Recycling needs no reset here because every status path sets the image.
        StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusAlarmSensor status) {
                // alarmStatus true gives the alarm-on drawable; false gives the alarm-off
                // drawable.
                if (status.alarmStatus) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmon, statusPartViewHolder.imageStatus);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                // Until a status is known, the image shows the alarm-off drawable, the same as a
                // false alarmStatus.
                smoothLoadImage(imageWorker, R.drawable.stateindication_s_alarmoff, statusPartViewHolder.imageStatus);
            }
        };

        // Binding is keyed on the imageStatus view and the parsed device identifier.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }

    /**
     * Update TextStatus
     *
     * @param statusPartViewHolder The view holding info container views
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder) {
        // Same pattern as handleImageStatus, but it drives the text view with the resolved labels.
        StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAlarmSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusAlarmSensor status) {
                if (status.alarmStatus) {
                    // A true alarmStatus shows activate, and a false one shows desactivate.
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
