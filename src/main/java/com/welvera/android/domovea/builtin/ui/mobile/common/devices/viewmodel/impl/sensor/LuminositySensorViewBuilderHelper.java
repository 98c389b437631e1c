/*
 * Binds a luminosity sensor's state image and lux reading to view holders so they follow its live
 * status. Each method wraps one holder in a StatusHandlerPattern and binds it to the shared
 * StatusService and listener, keyed by the identifier parsed from dataObject. The image handler
 * maps nine named luminosity states to nine drawables, and a missing state shows the same image as
 * DARK. The text handler formats the reading with UnitEnum.LUX. The holder types come from
 * ImageAndTextSensorViewBuilderHelper, which this class does not extend.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusLuminositySensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Holds the sensor's data object and the services needed to subscribe its views. It has no base
 * class, so the holder types are referenced through their outer class.
 */
public class LuminositySensorViewBuilderHelper {


    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public LuminositySensorViewBuilderHelper(final DataObject dataObject,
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
     * Creates a new image handler per call and binds it straight away. The handler has no
     * recycling work, so a reused holder just receives a new binding.
     */
    public void handleImageStatus(final ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder, StatusLuminositySensor status) {
                        // Guards the switch, because switching on a null enum value throws
                        // NullPointerException.
                        if(status.luminosityThresholdState!=null){
                            // The order of cases matches the drawable numbering: DARK is lum1,
                            // LIGHT_BULB lum2, CHANDELIER_LIGHTING lum3, NEON_LIGHTNING lum4,
                            // SUNLIGHT_ROOM lum5, RAIN lum6, CLOUDY lum7, PARTIALLY_CLOUDY lum8
                            // and FULL_SUN lum9. For example, a RAIN state loads lum6.
                            switch (status.luminosityThresholdState){
                                case DARK:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum1, statusPartViewHolder.imageStatus);
                                    break;
                                case LIGHT_BULB:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum2, statusPartViewHolder.imageStatus);
                                    break;
                                case CHANDELIER_LIGHTING:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum3, statusPartViewHolder.imageStatus);
                                    break;
                                case NEON_LIGHTNING:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum4, statusPartViewHolder.imageStatus);
                                    break;
                                case SUNLIGHT_ROOM:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum5, statusPartViewHolder.imageStatus);
                                    break;
                                case RAIN:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum6, statusPartViewHolder.imageStatus);
                                    break;
                                case CLOUDY:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum7, statusPartViewHolder.imageStatus);
                                    break;
                                case PARTIALLY_CLOUDY:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum8, statusPartViewHolder.imageStatus);
                                    break;
                                case FULL_SUN:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum9, statusPartViewHolder.imageStatus);
                                    break;
                                // A state constant that has no case here throws instead of keeping
                                // the old image, so adding a new state requires adding a case.
                                default:
                                    throw new IllegalStateException("unhandled luminosityThresholdState : "+status.luminosityThresholdState.toString());
                            }
                        }else{
                            // A null state is drawn as DARK (lum1).
                            smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum1, statusPartViewHolder.imageStatus);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageStatusPartViewHolder holder) {
                        // The default hook also uses lum1, so a sensor without a usable status
                        // looks the same as a dark one.
                        smoothLoadImage(imageWorker,R.drawable.stateindication_state_lum1, statusPartViewHolder.imageStatus);
                    }
                };
        // The image view and its holder are passed together with the identifier, so updates for
        // this sensor reach this image.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.imageStatus,statusPartViewHolder);
    }

    /**
     * Binds the lux reading text in the same way as the image, with one new handler per call.
     */
    public void handleTextStatus(final ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusLuminositySensor, ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder, StatusLuminositySensor status) {
                        // The luminosity is widened to double and then narrowed to Float, so 320
                        // becomes 320.0f. A null reading is passed as null, the same input the
                        // default hook uses.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.luminosity != null ?new Float(status.luminosity.doubleValue()): null, UnitEnum.LUX));
                    }

                    @Override
                    protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.TextStatusPartViewHolder holder) {
                        // The Float cast selects the Float overload of formatUnit for the null
                        // literal.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.LUX));
                    }
                };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.textStatus,statusPartViewHolder);
    }
}
