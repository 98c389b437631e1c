/*
 * Builds the Android views for a weather station device: a small and a big state part showing
 * temperature and a weather-state image, with blinking frost and wind alarm icons in the big one,
 * and a detail command part with temperature, wind, luminosity and rain readings. Each part
 * inflates its layout into a ViewStub and looks up its child views. It then binds an anonymous
 * StatusHandlerPattern that writes into those views from a StatusWeatherStation, or fills
 * placeholders through its default callback. Temperature and wind units are read from device
 * metadata once, at construction.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.builtin.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.MeasureDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor.SensorUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class WeatherStationViewBuilder extends MeasureDataObjectViewBuilder<Device> {

    /**
     * Unit for temperature text and images, resolved from the device metadata in the constructor
     * and shared by every status handler this builder creates.
     */
    private final UnitEnum temperatureUnit;
    private final UnitEnum windUnit;

    public WeatherStationViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        // Both units are read once here, after super(...), from dataObject metadata, and all
        // handlers created later use these final values.
        temperatureUnit = temperatureUnit();
        windUnit = windUnit();
    }



    @Override
    protected int getDetailViewResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_weatherstation_detail;
    }


    @Override
    protected void prepareSmallStatePart(View baseView, final ViewStub statePart, boolean currentlyVisible) {
        doPrepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_weatherstation_small_statepart );
    }

    @Override
    protected void prepareBigStatePart(View baseView, final ViewStub statePart) {
        doPrepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_weatherstation_big_statepart);
    }





    /**
     * The ribbon has no command lines for this device, so both ribbon hooks leave their stubs
     * uninflated.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // setLayoutResource must come before inflate, and a ViewStub can be inflated only once, so
        // this method is expected to run once per stub.
        commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_weatherstation_detail_commandpart);
        View view = commandPart.inflate();


        final ImageView temperatureImageView = (ImageView) view.findViewById(R.id.temperature_status_imageview);
        final TextView temperatureTextView = (TextView) view.findViewById(R.id.temperature_status_textview);
        final ImageView rainImageView = (ImageView) view.findViewById(R.id.rain_status_imageview);
        final TextView rainTextView = (TextView) view.findViewById(R.id.rain_status_textview);
        final ImageView windImageView = (ImageView) view.findViewById(R.id.wind_status_imageview);
        final TextView windTextView = (TextView) view.findViewById(R.id.wind_status_textview);
        final ImageView luxImageView = (ImageView) view.findViewById(R.id.lux_status_imageview);
        final TextView luxTextView = (TextView) view.findViewById(R.id.lux_status_textview);

        // The holder type is Void because the views are captured as final locals rather than kept
        // in a view holder, so recycling has nothing to release.
        StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {

            }

            @Override
            protected void handleStatus(Void holder, StatusWeatherStation status) {
                // Temperature and wind images are picked by SensorUtils from the value and unit;
                // false is the flag the wind speed helper passes for a big part, since it sends
                // !isBig.
                temperatureTextView.setText(UnitUtils.formatUnit(valueOrNull(status.temperature), temperatureUnit));
                smoothLoadImage(imageWorker, SensorUtils.imageTemperature(status.temperature, temperatureUnit, false), temperatureImageView);

                windTextView.setText(UnitUtils.formatUnit(valueOrNull(status.speed), windUnit));
                smoothLoadImage(imageWorker, SensorUtils.imageWindSpeed(status.speed, windUnit, false), windImageView);

                // Luminosity text shows the raw value in lux, while the icon follows the threshold
                // when the status has one and falls back to the default icon otherwise.
                luxTextView.setText(UnitUtils.formatUnit(status.luminosity, UnitEnum.LUX));

                if (status.luminosityThreshold != null) {
                    smoothLoadImage(imageWorker, SensorUtils.luminosityImageId(status.luminosityThreshold, false), luxImageView);
                } else {
                    smoothLoadImage(imageWorker, SensorUtils.defaultLuminosityImageID(false), luxImageView);
                }

                // Rain uses a text resource and an image that are both derived from the isRaining
                // flag, and it has no measure button below.
                rainTextView.setText(SensorUtils.textIdRainState(status.isRaining));
                smoothLoadImage(imageWorker, SensorUtils.imageRainState(status.isRaining, false), rainImageView);

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Without a status, each reading shows formatUnit of a null Double in its unit,
                // with the cast picking the Double overload. Images are set directly instead of
                // through smoothLoadImage, and rain falls back to the not-raining text.
                temperatureTextView.setText(UnitUtils.formatUnit((Double) null, temperatureUnit));
                temperatureImageView.setImageResource(SensorUtils.defaultTemperatureImageID(false));

                windTextView.setText(UnitUtils.formatUnit((Double) null, windUnit));
                windImageView.setImageResource(SensorUtils.defaultWindImageID(false));

                luxTextView.setText(UnitUtils.formatUnit((Double) null, UnitEnum.LUX));
                luxImageView.setImageResource(SensorUtils.defaultLuminosityImageID(false));

                rainTextView.setText(R.string.no_raining_key);
                rainImageView.setImageResource(SensorUtils.defaultRainStateImageID(false));

            }
        };

        // Binding connects the handler to this device's status through the shared status service
        // and listener, keyed by the identifier parsed from dataObject.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

        DomoImageButton temperatureMeasureButton = (DomoImageButton)view.findViewById(R.id.temperature_measure_button);
        DomoImageButton windMeasureButton = (DomoImageButton)view.findViewById(R.id.wind_measure_button);
        DomoImageButton luxMeasureButton = (DomoImageButton)view.findViewById(R.id.lux_measure_button);

        // Only temperature, wind speed and luminosity get history buttons, and each button is
        // shown only when the device has that history.
        handleMeasureButton(MeasureHistoryType.TEMPERATURE, temperatureMeasureButton);
        handleMeasureButton(MeasureHistoryType.WIND_SPEED, windMeasureButton);
        handleMeasureButton(MeasureHistoryType.LUMINOSITY, luxMeasureButton);

    }




    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {

    }

    @Override
    protected boolean isMeasurePartAllowed() {
        // The standard measure part is turned off; history is reached instead through the detail
        // buttons, which call showMeasureParts.
        return false;
    }


    /******************* Librairies ********************/

    protected void doPrepareStatePart(final ViewStub statePart, int layoutId) {

        // Callers pass either the small or the big state-part layout; the stub is inflated with it
        // and a handler is bound to the result.
        statePart.setLayoutResource(layoutId);
        View view = statePart.inflate();



        final ImageView weatherImageView = (ImageView) view.findViewById(R.id.weather_status_imageview);
        final TextView weatherTextView = (TextView) view.findViewById(R.id.weather_status_textview);
        final ImageView frostAlert = (ImageView) view.findViewById(R.id.status_frost);
        final ImageView windAlert = (ImageView) view.findViewById(R.id.status_wind);

        // Big is inferred from the layout: alarms are handled only when both the frost and wind
        // alert views exist. In a layout lacking either, findViewById returns null and the alarm
        // updates are skipped.
        boolean isBigStatePart = false;
        if(frostAlert != null && windAlert != null)
            isBigStatePart = true;

        // Copied to a final local so the anonymous handler can capture it.
        final boolean finalIsBigStatePart = isBigStatePart;
        StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusWeatherStation, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
            }

            @Override
            protected void handleStatus(Void holder, StatusWeatherStation status) {
                weatherTextView.setText(UnitUtils.formatUnit(valueOrNull(status.temperature), temperatureUnit));

                // The weather icon is shown only for a state other than NONE that carries an image
                // resource; otherwise GONE removes it from the layout.
                if(status.weatherStationState != WeatherStationStateEnum.NONE  && status.weatherStationState.imageResourceId != null) {
                    weatherImageView.setVisibility(View.VISIBLE);
                    smoothLoadImage(imageWorker, status.weatherStationState.imageResourceId,weatherImageView);
                } else {
                    weatherImageView.setVisibility(View.GONE);
                }

                if(finalIsBigStatePart) {

                    // An active alarm shows its icon and restarts the alpha animation, which is
                    // loaded fresh for each status. An inactive one clears the animation before
                    // hiding, so nothing keeps running on a gone view.
                    if(status.isFrostAlarm) {
                        frostAlert.setVisibility(View.VISIBLE);
                        Animation alphaAnim = AnimationUtils.loadAnimation(frostAlert.getContext(), R.anim.alpha_anim);
                        frostAlert.startAnimation(alphaAnim);
                    } else {
                        frostAlert.clearAnimation();
                        frostAlert.setVisibility(View.GONE);
                    }

                    if(status.isWindAlarm) {
                        windAlert.setVisibility(View.VISIBLE);
                        Animation alphaAnim = AnimationUtils.loadAnimation(windAlert.getContext(), R.anim.alpha_anim);
                        windAlert.startAnimation(alphaAnim);
                    } else {
                        windAlert.clearAnimation();
                        windAlert.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // With no status, the temperature text is reset to its placeholder and the weather
                // icon is hidden.
                weatherTextView.setText(UnitUtils.formatUnit((Double) null, temperatureUnit));
                weatherImageView.setVisibility(View.GONE);


            }
        };

        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject));

    }


        /**
         * When dataObject has the given history, the button is shown and wired to showMeasureParts
         * for that type. Otherwise it is hidden and its click listener removed, so a reused button
         * cannot open a history the device lacks.
         */
        private void handleMeasureButton(final MeasureHistoryType measureHistoryType, DomoImageButton measureButton) {
            if (dataObject.hasMeasureHistory(measureHistoryType)) {
                measureButton.setVisibility(View.VISIBLE);
                measureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMeasureParts(measureHistoryType);
                    }
                });
            } else {
                measureButton.setVisibility(View.GONE);
                measureButton.setOnClickListener(null);
            }
        }

    /**
     * Maps the metadata entry stored under the TEMPERATURE_UNIT id to a UnitEnum via getByKey;
     * windUnit does the same with SPEED_UNIT.
     */
    private UnitEnum temperatureUnit() {
        return UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id));
    }

    private UnitEnum windUnit() {
        return UnitEnum.getByKey(dataObject.metadata.get(MetadataEnum.SPEED_UNIT.id));
    }

    private Double valueOrNull(Double value) {
        return value == null ? null : value;
    }



}
