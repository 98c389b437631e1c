/*
 * Keeps a CO2 sensor's status image and concentration text in step with that sensor's live status.
 * Each public method builds a StatusHandlerPattern for one view holder and binds it to the shared
 * StatusService and listener, keyed by the identifier parsed from dataObject. The image side maps
 * the reported threshold level to one of five state drawables through smoothLoadImage. The text
 * side formats the ppm reading with UnitUtils. Both sides fall back to the first threshold image
 * or a null reading when no value is available.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusCO2Sensor;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr.ImageAndTextSensorViewBuilderHelper;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Adds the CO2 bindings on top of the image-and-text sensor helper, which supplies the
 * ImageStatusPartViewHolder and TextStatusPartViewHolder types used below.
 */
public class CO2SensorViewBuilderHelper extends ImageAndTextSensorViewBuilderHelper {


    /**
     * These collaborators are fixed at construction and shared by every handler this helper
     * creates, so all of its bindings go through one status service and listener.
     */
    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    private static final String UNIT ="ppm";

    public CO2SensorViewBuilderHelper(final DataObject dataObject,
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
     * Each call creates a new anonymous handler and binds it at once, so calling this again for a
     * reused holder makes a fresh binding. handleHolderRecycling has nothing to undo here.
     */
    public void handleImageStatus(final ImageStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusCO2Sensor, ImageStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusCO2Sensor, ImageStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(ImageStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(ImageStatusPartViewHolder holder, StatusCO2Sensor status) {
                        // A null threshold is checked first because switching on a null enum
                        // throws NullPointerException.
                        if(status.co2Threshold!=null){
                            // Five levels map in order to five drawables: GREEN1 to threshold1 up
                            // to RED2 to threshold5, so an ORANGE status shows the threshold3
                            // image.
                            switch (status.co2Threshold){
                                case GREEN1:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                                    break;
                                case GREEN2:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold2, statusPartViewHolder.imageStatus);
                                    break;
                                case ORANGE:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold3, statusPartViewHolder.imageStatus);
                                    break;
                                case RED1:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold4, statusPartViewHolder.imageStatus);
                                    break;
                                case RED2:
                                    smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold5, statusPartViewHolder.imageStatus);
                                    break;
                                // Any enum constant not listed above fails loudly here instead of
                                // leaving the previous image on screen.
                                default:
                                    throw new IllegalStateException("unhandled co2Threshold : "+status.co2Threshold.toString());
                            }
                        }else{
                            // A status with no threshold shows the same image as GREEN1.
                            smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(ImageStatusPartViewHolder holder) {
                        // The default hook uses the same lowest-level image as a missing
                        // threshold, so both cases look alike.
                        smoothLoadImage(imageWorker,R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                    }
                };
        // The handler is keyed by the identifier parsed from dataObject and attached to the image
        // view and its holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.imageStatus,statusPartViewHolder);
    }


    public void handleTextStatus(final TextStatusPartViewHolder statusPartViewHolder){
        final StatusHandlerPattern<StatusCO2Sensor, TextStatusPartViewHolder, BaseIdentifier> statusHandler =
                new StatusHandlerPattern<StatusCO2Sensor, TextStatusPartViewHolder, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(TextStatusPartViewHolder statusPartViewHolderOld) {

                    }

                    @Override
                    protected void handleStatus(TextStatusPartViewHolder holder, StatusCO2Sensor status) {
                        // The ppm value is widened to double and then narrowed to Float, so 412.5
                        // is shown as 412.5 while very precise values can lose digits. A null
                        // reading is passed on as null.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.co2ConcentrationPPM != null ?new Float(status.co2ConcentrationPPM.doubleValue()): null, UnitEnum.PART_PER_MILLION));
                    }

                    @Override
                    protected void handleDefaultStatus(TextStatusPartViewHolder holder) {
                        // The default hook passes the same null Float that a missing reading
                        // produces, so both render identically. The cast picks the Float overload
                        // of formatUnit.
                        statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float)null, UnitEnum.PART_PER_MILLION));
                    }
                };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),statusPartViewHolder.textStatus,statusPartViewHolder);
    }
}
