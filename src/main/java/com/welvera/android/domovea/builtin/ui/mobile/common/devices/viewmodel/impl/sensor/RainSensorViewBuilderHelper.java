/*
 * Shows whether a rain sensor reports rain, as both a state image and a text label that follow its
 * live status. Each method builds one StatusHandlerPattern for its holder and binds it to the
 * shared StatusService and listener, using the identifier parsed from dataObject. Both handlers
 * branch only on isRaining and choose between two drawables or two string resources. The default
 * hooks show the no-rain image and text, so a sensor with no status reads as not raining.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusRainSensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;

/**
 * Has no base class and reaches the view holder types through ImageAndTextSensorViewBuilderHelper.
 */
public class RainSensorViewBuilderHelper  {

    /**
     * Captured once and shared by the image and text bindings made by this helper.
     */
    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public RainSensorViewBuilderHelper(final DataObject dataObject,
                                                    final StatusService statusService,
                                                    final StatusSubsetListenerImpl statusListener,
                                                    final InAppBitmapWorker imageWorker) {
        super();
        this.dataObject =dataObject;
        this.statusService =statusService;
        this.statusListener =statusListener;
        this.imageWorker =imageWorker;
    }

    /**
     * Creates and binds a new handler on each call. Nothing is released when a holder is recycled.
     */
    public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusRainSensor status) {
                        // There are only two outcomes here: rainyes when isRaining holds and
                        // rainno otherwise.
                        if(status.isRaining){
                            smoothLoadImage(imageWorker,R.drawable.stateindication_state_rainyes, statusPartViewHolder.imageStatus);
                        }else{
                            smoothLoadImage(imageWorker,R.drawable.stateindication_state_rainno, statusPartViewHolder.imageStatus);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                        // Uses the no-rain image, so the default hook matches a status with
                        // isRaining false.
                        smoothLoadImage(imageWorker,R.drawable.stateindication_state_rainno, statusPartViewHolder.imageStatus);
                    }
                };
        // Binds the handler to the image view under the sensor's parsed identifier.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.imageStatus,statusPartViewHolder);
    }


    /**
     * Mirrors the image binding for the text label, with one new handler per call.
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusRainSensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusRainSensor status) {
                        if(status.isRaining){
                            // setText is given the string resource id, so the label follows the
                            // app's localized strings.
                            statusPartViewHolder.textStatus.setText(R.string.raining_key);
                        }else{
                            statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                        // The default text matches the default image, both showing not raining.
                        statusPartViewHolder.textStatus.setText(R.string.no_raining_key);
                    }
                };
        // Binds the handler to the text view under the same identifier as the image binding.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.textStatus,statusPartViewHolder);
    }
}
