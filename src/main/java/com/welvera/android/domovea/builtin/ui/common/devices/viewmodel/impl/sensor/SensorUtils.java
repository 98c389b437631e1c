/*
 * Maps sensor readings to drawable or string resource IDs for luminosity, humidity, rain,
 * temperature and wind, each with a small or normal variant chosen by smallVersion. A null reading
 * falls back to the matching default image. An unhandled unit or enum constant throws
 * IllegalStateException. The wind and temperature methods first normalize their units so that one
 * set of cut-offs serves both accepted units.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.sensor;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.status.sensor.LuminosityThresholdEnum;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Holds only static methods, and the private constructor also stops subclassing outside this
 * class.
 */
public abstract class SensorUtils {

    private SensorUtils() {
        // prevents instance
    }

    /**
     * Each default image is the lowest step of its scale: lum1, humidity1, norain, temperature1
     * and anemometer1.
     */
    public static Integer defaultLuminosityImageID(boolean smallVersion) {
        return smallVersion ? R.drawable.builtin_s_lum1_small : R.drawable.builtin_s_lum1;
    }

    public static Integer defaultHumidityImageID(boolean smallVersion) {
        return smallVersion ? R.drawable.builtin_s_humidity1_small : R.drawable.builtin_s_humidity1;
    }

    public static Integer defaultRainStateImageID(boolean smallVersion) {
        return smallVersion ? R.drawable.builtin_s_norain_small : R.drawable.builtin_s_norain;
    }

    public static Integer defaultTemperatureImageID(boolean smallVersion) {
        return smallVersion ? R.drawable.builtin_s_temperature1_small : R.drawable.builtin_s_temperature1;
    }

    public static Integer defaultWindImageID(boolean smallVersion) {
        return smallVersion ? R.drawable.builtin_s_anemometer1_small : R.drawable.builtin_s_anemometer1;
    }

    /**
     * Maps the nine handled LuminosityThresholdEnum constants, in order, to lum1 through lum9. A
     * null constant gives the default, which is the same image as DARK.
     */
    public static Integer luminosityImageId(LuminosityThresholdEnum luminosityEnum, boolean smallVersion) {
        Integer resID;

        if (luminosityEnum != null) {
            switch (luminosityEnum) {
                case DARK:
                    resID = smallVersion ? R.drawable.builtin_s_lum1_small : R.drawable.builtin_s_lum1;
                    break;
                case LIGHT_BULB:
                    resID = smallVersion ? R.drawable.builtin_s_lum2_small : R.drawable.builtin_s_lum2;
                    break;
                case CHANDELIER_LIGHTING:
                    resID = smallVersion ? R.drawable.builtin_s_lum3_small : R.drawable.builtin_s_lum3;
                    break;
                case NEON_LIGHTNING:
                    resID = smallVersion ? R.drawable.builtin_s_lum4_small : R.drawable.builtin_s_lum4;
                    break;
                case SUNLIGHT_ROOM:
                    resID = smallVersion ? R.drawable.builtin_s_lum5_small : R.drawable.builtin_s_lum5;
                    break;
                case RAIN:
                    resID = smallVersion ? R.drawable.builtin_s_lum6_small : R.drawable.builtin_s_lum6;
                    break;
                case CLOUDY:
                    resID = smallVersion ? R.drawable.builtin_s_lum7_small : R.drawable.builtin_s_lum7;
                    break;
                case PARTIALLY_CLOUDY:
                    resID = smallVersion ? R.drawable.builtin_s_lum8_small : R.drawable.builtin_s_lum8;
                    break;
                case FULL_SUN:
                    resID = smallVersion ? R.drawable.builtin_s_lum9_small : R.drawable.builtin_s_lum9;
                    break;
                default:
                    // Reached only for a constant that is not listed in the cases above.
                    throw new IllegalStateException("unhandled LuminosityThresholdEnum : " + luminosityEnum.toString());

            }
        } else {
            resID = defaultLuminosityImageID(smallVersion);
        }
        return resID;
    }

    /**
     * Accepts only kilometres per hour or metres per second. A non-null speed with any other unit
     * throws, and with a null unit the message building throws NullPointerException instead.
     */
    public static Integer imageWindSpeed(Double windSpeed, UnitEnum windSpeedUnit, boolean smallVersion) {
        Integer resID;
        if (windSpeed != null) {
            double displayedWindSpeed = windSpeed;

            if (windSpeedUnit == UnitEnum.KILOMETER_PER_HOUR || windSpeedUnit == UnitEnum.METER_PER_SECOND) {

                // thresholds are in m/s
                if (windSpeedUnit == UnitEnum.KILOMETER_PER_HOUR)
                    displayedWindSpeed /= 3.6;

                // All cut-offs are strict: above 12 gives anemometer5, above 8 gives 4, above 4
                // gives 3, above 0 gives 2, and zero or negative gives 1. So 10 m/s picks
                // anemometer4, while exactly 8 picks anemometer3.
                resID = (displayedWindSpeed > 12) ?
                        (smallVersion ? R.drawable.builtin_s_anemometer5_small : R.drawable.builtin_s_anemometer5) :
                        (displayedWindSpeed > 8) ?
                                (smallVersion ? R.drawable.builtin_s_anemometer4_small : R.drawable.builtin_s_anemometer4) :
                                (displayedWindSpeed > 4) ?
                                        (smallVersion ? R.drawable.builtin_s_anemometer3_small : R.drawable.builtin_s_anemometer3) :
                                        (displayedWindSpeed > 0) ?
                                                (smallVersion ? R.drawable.builtin_s_anemometer2_small : R.drawable.builtin_s_anemometer2) :
                                                (smallVersion ? R.drawable.builtin_s_anemometer1_small : R.drawable.builtin_s_anemometer1);
            } else {
                throw new IllegalStateException("unhandled WindSpeed UnitEnum : " + windSpeedUnit.toString());
            }
        } else {
            resID = defaultWindImageID(smallVersion);
        }
        return resID;
    }

    public static Integer imageRainState(boolean isRaining, boolean smallVersion) {
        // The flag is primitive, so there is no null case and no default image here.
        return isRaining ? (smallVersion ? R.drawable.builtin_s_rain_small : R.drawable.builtin_s_rain) : (smallVersion ? R.drawable.builtin_s_norain_small : R.drawable.builtin_s_norain);
    }

    public static Integer textIdRainState(boolean isRaining) {
        // Returns string resource IDs, not drawables.
        return isRaining ? R.string.raining_key : R.string.no_raining_key;
    }

    /**
     * Accepts only CELSIUS or FAHRENHEIT. Any other non-null unit throws IllegalStateException,
     * and a null unit throws NullPointerException from toString.
     */
    public static Integer imageTemperature(Double temperature, UnitEnum temperatureUnit, boolean smallVersion) {
        Integer resID;
        if (temperature != null) {
            double displayedTemperature = temperature;

            if (temperatureUnit == UnitEnum.CELSIUS || temperatureUnit == UnitEnum.FAHRENHEIT) {
                // Converts to Celsius so that the thresholds below apply in Celsius. For example,
                // 68 °F gives (68 - 32) / 1.8 = 20.
                if (temperatureUnit == UnitEnum.FAHRENHEIT)
                    displayedTemperature = (temperature - 32) / 1.8;

                // All cut-offs are strict: above 30 gives temperature5, above 20 gives 4, above 10
                // gives 3, above 0 gives 2, and otherwise 1. So exactly 20 picks temperature3.
                resID = (displayedTemperature > 30) ?
                        (smallVersion ? R.drawable.builtin_s_temperature5_small : R.drawable.builtin_s_temperature5) :
                        (displayedTemperature > 20) ?
                                (smallVersion ? R.drawable.builtin_s_temperature4_small : R.drawable.builtin_s_temperature4) :
                                (displayedTemperature > 10) ?
                                        (smallVersion ? R.drawable.builtin_s_temperature3_small : R.drawable.builtin_s_temperature3) :
                                        (displayedTemperature > 0) ?
                                                (smallVersion ? R.drawable.builtin_s_temperature2_small : R.drawable.builtin_s_temperature2) :
                                                (smallVersion ? R.drawable.builtin_s_temperature1_small : R.drawable.builtin_s_temperature1);
            } else {
                throw new IllegalStateException("unhandled Temperature UnitEnum : " + temperatureUnit.toString());
            }
        } else {
            resID = defaultTemperatureImageID(smallVersion);
        }
        return resID;
    }

    /**
     * Takes no unit, so the value is compared as given. Below 0.5 gives humidity1, below 33.5
     * gives 2, below 66.5 gives 3, below 99.5 gives 4, and anything higher gives 5. For example,
     * 50 picks humidity3 and 100 picks humidity5.
     */
    public static Integer imageHumidity(Double humidity, boolean smallVersion) {
        return humidity != null ?
                humidity < 0.5 ?
                        (smallVersion ? R.drawable.builtin_s_humidity1_small : R.drawable.builtin_s_humidity1) :
                        humidity < 33.5 ?
                                (smallVersion ? R.drawable.builtin_s_humidity2_small : R.drawable.builtin_s_humidity2) :
                                humidity < 66.5 ?
                                        (smallVersion ? R.drawable.builtin_s_humidity3_small : R.drawable.builtin_s_humidity3) :
                                        humidity < 99.5 ?
                                                (smallVersion ? R.drawable.builtin_s_humidity4_small : R.drawable.builtin_s_humidity4) :
                                                (smallVersion ? R.drawable.builtin_s_humidity5_small : R.drawable.builtin_s_humidity5)
                : defaultHumidityImageID(smallVersion);
    }
}
