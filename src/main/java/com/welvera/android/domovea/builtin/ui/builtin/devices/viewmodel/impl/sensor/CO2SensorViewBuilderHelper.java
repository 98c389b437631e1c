/*
 * Renders a CO2 sensor's live status either on a gauge or as an image plus text. Each handle
 * method builds an anonymous StatusHandlerPattern for StatusCO2Sensor. Its handleStatus runs when
 * a status is received, and its handleDefaultStatus fills the same views with placeholder values.
 * The handler is then bound using the shared status service, the listener and an identifier parsed
 * from the data object. The callbacks write to the holder passed into the enclosing handle method,
 * so the caller must fill that holder's views before calling. The nested holder classes only group
 * view references.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusCO2Sensor;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor.view.CO2SensorGauge;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class CO2SensorViewBuilderHelper {
    private static final String UNIT = "ppm";

    /**
     * Collaborators supplied once by the owning view builder and shared by both handle methods;
     * dataObject is parsed into a BaseIdentifier at every bind.
     */
    private final DataObject dataObject;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;

    public CO2SensorViewBuilderHelper(DataObject dataObject, StatusService statusService,
                                   StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker) {
        this.dataObject = dataObject;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    /**
     * Binds the gauge to the device status; the holder's gaugeStatus must already be set, since
     * both callbacks and the bind call use it.
     */
    public void handleGaugeStatus(GaugeStatusPartViewHolder statusPartViewHolder) {
        StatusHandlerPattern<StatusCO2Sensor, GaugeStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCO2Sensor, GaugeStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(GaugeStatusPartViewHolder holder) {
                // Nothing
            }

            @Override
            protected void handleStatus(GaugeStatusPartViewHolder holder, StatusCO2Sensor status) {
                // A missing concentration resets the gauge with setPpm(0), matching
                // handleDefaultStatus, while a present one goes through setPpmPercent instead of
                // setPpm.
                if (status.co2Concentration == null) {
                    statusPartViewHolder.gaugeStatus.setPpm(0);
                } else {
                    statusPartViewHolder.gaugeStatus.setPpmPercent(status.co2Concentration);
                }


            }

            @Override
            protected void handleDefaultStatus(GaugeStatusPartViewHolder holder) {
                statusPartViewHolder.gaugeStatus.setPpm(0);
            }
        };


        // Passes the gauge as the view argument and the same holder as the holder argument, with
        // the identifier parsed from dataObject.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.gaugeStatus, statusPartViewHolder);
    }


    /**
     * Fills the image-and-text state part. The text is set in every case, while the threshold
     * image is set only when isBig is false, so on a big display this handler leaves the image
     * view untouched.
     */
    public void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder statusPartViewHolder, final boolean isBig) {
        StatusHandlerPattern<StatusCO2Sensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCO2Sensor, ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // Nothing
            }

            @Override
            protected void handleStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder, StatusCO2Sensor status) {
                // The ppm reading is boxed into a Float only when present, so a missing reading
                // reaches formatUnit as null instead of going through new Float.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit(status.co2ConcentrationPPM != null ? new Float(status.co2ConcentrationPPM) : null, UnitEnum.PART_PER_MILLION));

                // Each threshold maps to one of five images in order, e.g. ORANGE selects the
                // third; a null threshold falls to the else branch below.
                if (status.co2Threshold != null && !isBig) {
                    switch (status.co2Threshold) {
                        case GREEN1:
                            smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                            break;
                        case GREEN2:
                            smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold2, statusPartViewHolder.imageStatus);
                            break;
                        case ORANGE:
                            smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold3, statusPartViewHolder.imageStatus);
                            break;
                        case RED1:
                            smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold4, statusPartViewHolder.imageStatus);
                            break;
                        case RED2:
                            smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold5, statusPartViewHolder.imageStatus);
                            break;
                        default:
                            // Any threshold constant outside the five handled ones stops rendering
                            // with an IllegalStateException naming it.
                            throw new IllegalStateException("unhandled co2Threshold : " + status.co2Threshold.toString());
                    }
                } else if (! isBig) {
                    // No threshold available: first threshold image
                    smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                }
            }

            @Override
            protected void handleDefaultStatus(ImageAndTextSensorViewBuilderHelper.ImageAndTextStatusPartViewHolder holder) {
                // With no status, a small display shows the first threshold image, the same as a
                // status that carries no threshold.
                if (!isBig) {
                    smoothLoadImage(CO2SensorViewBuilderHelper.this.imageWorker, R.drawable.stateindication_state_co2threshold1, statusPartViewHolder.imageStatus);
                }
                // The null is cast to Float so the call takes the same Float parameter as in
                // handleStatus.
                statusPartViewHolder.textStatus.setText(UnitUtils.formatUnit((Float) null, UnitEnum.PART_PER_MILLION));
            }
        };

        // Unlike the gauge version, the image view is the view argument here.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.imageStatus, statusPartViewHolder);
    }


    /**
     * Holder for the gauge that handleGaugeStatus updates.
     */
    public static class GaugeStatusPartViewHolder {
        public CO2SensorGauge gaugeStatus;
    }

    public static class TextStatusPartViewHolder {
        public TextView textStatus;
    }

    /**
     * Both sub-holders are created with the object, so callers can assign their views directly
     * without null checks.
     */
    public static class GaugeAndTextStatusPartViewHolder {
        public GaugeStatusPartViewHolder gaugeStatusPartViewHolder = new GaugeStatusPartViewHolder();
        public TextStatusPartViewHolder textStatusPartViewHolder = new TextStatusPartViewHolder();
    }
}
