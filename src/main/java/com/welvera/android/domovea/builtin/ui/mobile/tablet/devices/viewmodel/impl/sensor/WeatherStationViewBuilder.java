/*
 * Builds the status part of a weather station's cell view. On the first call it inflates a layout
 * in place of a ViewStub, caches the child views in a StatusPartViewHolder and stores that holder
 * as the view's tag; later calls with an already inflated view reuse the holder from the tag. Each
 * call then sets up three measure-history buttons and binds an anonymous StatusHandlerPattern.
 * That handler writes temperature, wind speed and luminosity text using units read once in the
 * constructor, picks a luminosity icon from the threshold, and shows rain state. Its default
 * branch fills the same views with empty-value text and fixed icons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.GreyedImageButton;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.sensor.abstr.SensorViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.MeasureWrapperFragment;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WeatherStationViewBuilder extends SensorViewBuilder {
    /**
     * Resolved once from device metadata at construction and used by both handleStatus and
     * handleDefaultStatus, so a unit change in metadata is only seen by a newly built instance.
     */
    private final UnitEnum speedUnit;
    private final UnitEnum temperatureUnit;

    public WeatherStationViewBuilder(Device device, ViewBuilderArgs viewBuilderArgs) {
        super(device, viewBuilderArgs);

        speedUnit = UnitEnum.getByKey(device.metadata.get(MetadataEnum.SPEED_UNIT.id));
        temperatureUnit = UnitEnum.getByKey(device.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.WEATHERSTATION_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View statusPartView) {
        StatusPartViewHolder statusPartViewHolder;
        // A ViewStub means the cell has not been inflated yet. Any other view was inflated on an
        // earlier call and already carries its holder in the tag.
        if (statusPartView instanceof ViewStub) {
            ((ViewStub) statusPartView).setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_weatherstation_statepart_viewmodel);
            statusPartView = ((ViewStub) statusPartView).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.temperatureStatusText = (TextView) statusPartView.findViewById(R.id.temperature_status_text);
            statusPartViewHolder.windStatusText = (TextView) statusPartView.findViewById(R.id.wind_status_text);
            statusPartViewHolder.luminosityStatusText = (TextView) statusPartView.findViewById(R.id.luminosity_status_text);

            statusPartViewHolder.luminosityStatus = (ImageView) statusPartView.findViewById(R.id.luminosity_status);
            statusPartViewHolder.rainStatus = (ImageView) statusPartView.findViewById(R.id.rain_status);
            statusPartViewHolder.rainStatusText = (TextView) statusPartView.findViewById(R.id.rain_status_text);

            statusPartViewHolder.temperatureMeasureCommandButton = (GreyedImageButton) statusPartView.findViewById(R.id.temperature_measure_button);
            statusPartViewHolder.windspeedMeasureCommandButton = (GreyedImageButton) statusPartView.findViewById(R.id.windspeed_measure_button);
            statusPartViewHolder.luminosityMeasureCommandButton = (GreyedImageButton) statusPartView.findViewById(R.id.luminosity_measure_button);
            // Must be set here, because the else branch casts getTag() back to
            // StatusPartViewHolder on every later call.
            statusPartView.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) statusPartView.getTag();
        }

        // Runs for both fresh and reused views, so each button's visibility and listener always
        // reflect the current dataObject rather than whatever the view showed before.
        handleMeasure(MeasureHistoryType.TEMPERATURE, statusPartViewHolder.temperatureMeasureCommandButton);
        handleMeasure(MeasureHistoryType.WIND_SPEED, statusPartViewHolder.windspeedMeasureCommandButton);
        handleMeasure(MeasureHistoryType.LUMINOSITY, statusPartViewHolder.luminosityMeasureCommandButton);

        // Anonymous handler so it can read temperatureUnit, speedUnit and imageWorker from this
        // builder. A new handler is created on every call.
        StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(StatusPartViewHolder viewHolder, StatusWeatherStation status) {
                // A present reading is converted via doubleValue() to a Float, while a missing one
                // stays null, so formatUnit receives null for absent data. For example, a
                // temperature of 21.5 becomes Float 21.5 formatted with temperatureUnit, and
                // luminosity is always formatted in LUX.
                viewHolder.temperatureStatusText.setText(UnitUtils.formatUnit(status.temperature != null ? new Float(status.temperature.doubleValue()) : null, temperatureUnit));
                viewHolder.windStatusText.setText(UnitUtils.formatUnit(status.speed != null ? new Float(status.speed.doubleValue()) : null, speedUnit));
                viewHolder.luminosityStatusText.setText(UnitUtils.formatUnit(status.luminosity != null ? new Float(status.luminosity.doubleValue()) : null, UnitEnum.LUX));

                // A null threshold shows the same smlum1 icon as DARK.
                if (status.luminosityThreshold == null) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, viewHolder.luminosityStatus);
                } else {
                    // Each listed threshold maps to its own icon, smlum1 through smlum9, in the
                    // order the cases appear.
                    switch (status.luminosityThreshold) {
                        case DARK:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, viewHolder.luminosityStatus);
                            break;

                        case LIGHT_BULB:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum2, viewHolder.luminosityStatus);
                            break;

                        case CHANDELIER_LIGHTING:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum3, viewHolder.luminosityStatus);
                            break;

                        case NEON_LIGHTNING:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum4, viewHolder.luminosityStatus);
                            break;

                        case SUNLIGHT_ROOM:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum5, viewHolder.luminosityStatus);
                            break;

                        case RAIN:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum6, viewHolder.luminosityStatus);
                            break;

                        case CLOUDY:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum7, viewHolder.luminosityStatus);
                            break;

                        case PARTIALLY_CLOUDY:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum8, viewHolder.luminosityStatus);
                            break;

                        case FULL_SUN:
                            smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum9, viewHolder.luminosityStatus);
                            break;

                        // Any threshold value not listed above makes the status update throw
                        // instead of leaving a stale icon.
                        default:
                            throw new IllegalStateException("unhandled luminosityThresholdState : " + status.luminosityThreshold.toString());
                    }
                }

                // The rain icon and its text are always set together, so they cannot disagree.
                if (status.isRaining) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainyes, viewHolder.rainStatus);
                    viewHolder.rainStatusText.setText(R.string.raining_key);
                } else {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, viewHolder.rainStatus);
                    viewHolder.rainStatusText.setText(R.string.no_raining_key);
                }
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder viewHolder) {
                // A typed Float null feeds formatUnit the same argument type that handleStatus
                // passes for a missing reading, so the placeholders look the same as that case.
                Float defaultValue = null;
                viewHolder.temperatureStatusText.setText(UnitUtils.formatUnit(defaultValue, temperatureUnit));
                viewHolder.windStatusText.setText(UnitUtils.formatUnit(defaultValue, speedUnit));
                viewHolder.luminosityStatusText.setText(UnitUtils.formatUnit(defaultValue, UnitEnum.LUX));
                // The default icons match the null-threshold case (smlum1) and the not-raining
                // case.
                smoothLoadImage(imageWorker, R.drawable.stateindication_luminosity_state_smlum1, viewHolder.luminosityStatus);
                smoothLoadImage(imageWorker, R.drawable.stateindication_state_rainno, viewHolder.rainStatus);
                viewHolder.rainStatusText.setText(R.string.no_raining_key);
            }

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder viewHolder) {
            }
        };

        // Binding happens after the handler and the buttons are set up. The identifier is parsed
        // from dataObject, the luminosity ImageView is the view argument, and the holder matches
        // the handler's view-holder type.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.luminosityStatus, statusPartViewHolder);

        return statusPartView;
    }

    /**
     * Shows the button only when the device keeps history of this measure type and the screen is a
     * tablet. Otherwise the button is hidden and its listener cleared, so a reused view cannot
     * open a dialog for the wrong device. measureHistoryType is final so the anonymous listener
     * can capture it.
     */
    private void handleMeasure(final MeasureHistoryType measureHistoryType, GreyedImageButton measureCommandButton) {
        if (dataObject.hasMeasureHistory(measureHistoryType) && isTablet) {
            measureCommandButton.setVisibility(View.VISIBLE);
            measureCommandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a new MeasureWrapperFragment for this device and measure
                    // type and shows it through fragmentManager under the "MeasureView" tag.
                    MeasureWrapperFragment measureWrapperFragment = MeasureWrapperFragment.newInstance(dataObject, measureHistoryType);
                    measureWrapperFragment.show(fragmentManager, "MeasureView");
                }
            });
        } else {
            measureCommandButton.setVisibility(View.GONE);
            measureCommandButton.setOnClickListener(null);
        }
    }

    /**
     * Filled once right after inflation and then reached only through the view's tag, which avoids
     * repeated findViewById lookups on reused cells.
     */
    public static class StatusPartViewHolder {
        public TextView temperatureStatusText;
        public TextView windStatusText;
        public TextView luminosityStatusText;

        public ImageView luminosityStatus;
        public ImageView rainStatus;
        public TextView rainStatusText;

        public GreyedImageButton temperatureMeasureCommandButton;
        public GreyedImageButton windspeedMeasureCommandButton;
        public GreyedImageButton luminosityMeasureCommandButton;
    }
}
