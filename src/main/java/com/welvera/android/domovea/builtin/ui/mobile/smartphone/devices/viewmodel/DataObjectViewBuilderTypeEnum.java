/*
 * Integer codes that tell the device list which kind of view model to build, one code per view
 * kind, kept in a plain class of static constants rather than a Java enum. The codes run without
 * gaps from 0 to 34, so each name maps to a distinct value and the set can be counted by a single
 * bound.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel;

public class DataObjectViewBuilderTypeEnum {
    /**
     * The numbering starts at zero and must stay dense; a new type takes the next free number
     * rather than reusing or skipping one, so no two names share a code.
     */
    public static final int GROUP_VIEWMODEL_TYPE=0;
    public static final int LIGHT_VIEWMODEL_TYPE=1;
    public static final int SHUTTER_VIEWMODEL_TYPE=2;
    public static final int TEXT_SENSOR_VIEWMODEL_TYPE=3;
    public static final int TEXT_AND_IMAGE_SENSOR_VIEWMODEL_TYPE=4;
    public static final int SCENE_VIEWMODEL_TYPE=5;
    public static final int WEATHERSTATION_VIEWMODEL_TYPE=6;
    public static final int AUDIOZONE_VIEWMODEL_TYPE=7;
    public static final int OUTPUT_VIEWMODEL_TYPE=8;
    public static final int PRIORITY_VIEWMODEL_TYPE=9;
    public static final int CAMERA_VIEWMODEL_TYPE=10;
    public static final int TWO_BUTTONS_COMMAND_VIEWMODEL_TYPE=11;
    public static final int ONE_TEXT_ENERGY_VIEWMODEL_TYPE=12;
    public static final int TWO_TEXT_ENERGY_VIEWMODEL_TYPE=13;
    /**
     * The dashboard variants occupy 19 to 24, with the security one placed later at 30, so these
     * codes are not grouped by range.
     */
    public static final int THERMOSTAT_VIEWMODEL_TYPE=14;
    public static final int SEQUENCE_VIEWMODEL_TYPE=15;
    public static final int GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE=16;
    public static final int ECS_MODE_SELECTOR_VIEWMODEL_TYPE=17;
    public static final int ALARM_VIEWMODEL_TYPE=18;
    public static final int DASHBOARD_LIGHT_VIEWMODEL_TYPE=19;
    public static final int DASHBOARD_SHUTTER_VIEWMODEL_TYPE=20;
    public static final int DASHBOARD_THERMOSTAT_VIEWMODEL_TYPE=21;
    public static final int DASHBOARD_HOMESTATUS_VIEWMODEL_TYPE=22;
    public static final int DASHBOARD_TEMPERATURE_VIEWMODEL_TYPE=23;
    public static final int DASHBOARD_NOTIFICATION_VIEWMODEL_TYPE=24;
    public static final int LUMINOSITYSENSOR_VIEWMODEL_TYPE=25;
    public static final int RAINSENSOR_VIEWMODEL_TYPE=26;
    public static final int ALARM_ZONE_VIEWMODEL_TYPE=27;
    public static final int GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE=28;
    public static final int GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE=29;
    public static final int DASHBOARD_SECURITY_VIEWMODEL_TYPE=30;
    public static final int GENERIC_DEVICE_VIEWMODEL_TYPE=31;
    public static final int RGB_LIGHT_DEVICE_VIEWMODEL_TYPE=32;
    public static final int GENERIC_THERMOSTAT_VIEWMODEL_TYPE = 33;
    /**
     * Currently the highest code, so a new type would take 35 and MAX_VIEWMODEL_TYPE would move to
     * 36.
     */
    public static final int NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE = 34;

    /**
     * This value is always one more than the highest VIEWMODEL_TYPE value above.
     */
    public static final int MAX_VIEWMODEL_TYPE = 35;


}
