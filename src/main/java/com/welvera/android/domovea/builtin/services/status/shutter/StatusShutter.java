/*
 * Holds the last known status of a shutter device as public fields. It derives how a
 * weather-comfort control should be shown from the sun tracking string and the automation flag.
 * The nested property enum pairs each local property key with the key used remotely and with the
 * value type expected for it.
 */
package com.welvera.android.domovea.builtin.services.status.shutter;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.DeviceProperties;

public class StatusShutter extends AbstractStatusObject {

    /**
     * Each constant gives the local key, the remote key and the Java type of the value. The two
     * keys differ for several entries; for example, CurrentState pairs with Status.
     */
    public enum ShutterDeviceProperties implements DeviceProperties {

        CURRENT_POSITION("CurrentPosition", "Position", Integer.class),
        CURRENT_STATE("CurrentState", "Status", Integer.class),
        CURRENT_INCLINATION("CurrentInclination", "Inclination", Integer.class),

        WEATHER_COMFORT("WeatherComfort", "WeatherComfort", Boolean.class),
        WEATHER_COMFORT_RUNNING("WeatherComfortRunning", "WeatherComfortRunning", Boolean.class),
        SUN_TRACKING_STATE("SunTrackingState", "SunTrackingState", String.class),

        SHUTTER_AUTOMATION_ACTIVATION("ShutterAutomationActivation", "AutomationActivation", Boolean.class),

        IS_WIND_ALARM("IsWindAlarm", "WindAlarmIndication", Boolean.class),
        IS_FROST_ALARM("IsFrostAlarm", "FrostAlarmIndication", Boolean.class);

        private final String localPropertyKey;
        private final String remotePropertyKey;
        private final Class propertyType;

        ShutterDeviceProperties(String localPropertyKey, String remotePropertyKey, Class protpertyType) {
            this.localPropertyKey = localPropertyKey;
            this.remotePropertyKey = remotePropertyKey;
            this.propertyType = protpertyType;
        }

        @Override
        public String getLocalPropertyKey() {
            return localPropertyKey;
        }

        @Override
        public String getRemotePropertyKey() {
            return remotePropertyKey;
        }

        @Override
        public Class getPropertyType() {
            return propertyType;
        }
    }

    public enum WeatherComfortDisplay {
        DISPLAY_ENABLED,
        DISPLAY_DISABLED,
        DISPLAY_MISSING
    }

    /**
     * Stays null until assigned; the boolean fields below default to false.
     */
    public ShutterStateEnum currentState;
    public Integer currentPosition;
    public boolean weatherComfort;
    public boolean weatherComfortRunning;
    public String sunTrackingState;
    public boolean shutterAutomationActivation;

    public boolean isWindAlarm;
    public boolean isFrostAlarm;

    /**
     * Returns DISPLAY_MISSING when no front is tracked. Otherwise the automation flag chooses:
     * shutterAutomationActivation true gives DISPLAY_ENABLED, and false gives DISPLAY_DISABLED.
     */
    public WeatherComfortDisplay weatherComfortDisplay(){
        return sunTrackingIsTrackingAnyFront() ?
                shutterAutomationActivation ? WeatherComfortDisplay.DISPLAY_ENABLED : WeatherComfortDisplay.DISPLAY_DISABLED
                : WeatherComfortDisplay.DISPLAY_MISSING;
    }

    /**
     * True only when sunTrackingState is non-null and differs from the exact literal compared
     * here; any other string counts as tracking some front.
     */
    public boolean sunTrackingIsTrackingAnyFront() {
        return null != sunTrackingState && !sunTrackingState.equals("XXXX");
    }

    public StatusShutter(BaseIdentifier identifier) {
        super(identifier);
    }
}
