/*
 * Static temperature and speed conversions in Float and Double forms, each returning null for a
 * null input instead of converting.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.utils;

public class ConversionUtils {

    public static final Float celciusToFahrenheit(final Float value) {
        // Example: 20 degrees Celsius gives 9 * 20 / 5 + 32 = 68 degrees Fahrenheit.
        return (value == null ? null : 9f * value / 5f + 32f);
    }

    public static final Double celciusToFahrenheit(final Double value) {
        return (value == null ? null : 9d * value / 5d + 32d);
    }

    public static final Float fahrenheitToCelcius(final Float value) {
        return (value == null ? null : (value - 32f) * 5f / 9f);
    }

    public static final Float meterPerSecondToKilometerPerHour(final Float value) {
        // One metre per second is 3.6 km/h, so 10 m/s gives 36 km/h.
        return (value == null ? null : value * 3.6f);
    }

    public static final Double meterPerSecondToKilometerPerHour(final Double value) {
        return (value == null ? null : value * 3.6d);
    }

    public static final Float kilometerPerHourToMeterPerSecond(final Float value) {
        return (value == null ? null : value / 3.6f);
    }

}
