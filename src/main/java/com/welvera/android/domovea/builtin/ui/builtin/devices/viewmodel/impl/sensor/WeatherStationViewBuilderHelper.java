/*
 * Declares a class in the sensor package with no members.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

public class WeatherStationViewBuilderHelper {
}
