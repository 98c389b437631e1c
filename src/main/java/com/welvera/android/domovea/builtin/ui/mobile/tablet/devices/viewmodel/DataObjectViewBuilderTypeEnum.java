/*
 * Defines integer keys for the view-model types of the devices screens. The first key is 0 and
 * each later key is one more than the key before it. Because every key is built from its
 * predecessor, the keys stay consecutive and unique: 27 keys run from 0 to 26, and
 * MAX_VIEWMODEL_TYPE equals 26. A range from 0 to MAX_VIEWMODEL_TYPE therefore covers every key
 * with no gap.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel;

/**
 * Cette classe contient les clés des Type des ViewModel du domaine des devices.
 */
public class DataObjectViewBuilderTypeEnum {

    /**
     * Base of the chain; changing it shifts every other key by the same amount.
     */
    public static final int LIGHT_VIEWMODEL_TYPE = 0;

    public static final int SHUTTER_VIEWMODEL_TYPE = LIGHT_VIEWMODEL_TYPE + 1;

    public static final int AUDIOZONE_VIEWMODEL_TYPE = SHUTTER_VIEWMODEL_TYPE + 1;

    public static final int PRIORITY_VIEWMODEL_TYPE = AUDIOZONE_VIEWMODEL_TYPE + 1;

    public static final int TEXT_SENSOR_VIEWMODEL_TYPE = PRIORITY_VIEWMODEL_TYPE + 1;

    public static final int DEADMANBUTTON_VIEWMODEL_TYPE = TEXT_SENSOR_VIEWMODEL_TYPE + 1;

    public static final int PULSEBUTTON_VIEWMODEL_TYPE = DEADMANBUTTON_VIEWMODEL_TYPE + 1;

    public static final int PUSHBUTTON_VIEWMODEL_TYPE = PULSEBUTTON_VIEWMODEL_TYPE + 1;

    /**
     * Unlike its neighbours, this name has no _TYPE suffix, but it belongs to the same sequence
     * with value 8.
     */
    public static final int IMAGE_AND_TEXT_SENSOR_VIEWMODEL = PUSHBUTTON_VIEWMODEL_TYPE + 1;

    public static final int OUTPUT_VIEWMODEL_TYPE = IMAGE_AND_TEXT_SENSOR_VIEWMODEL + 1;

    public static final int SCENE_VIEWMODEL_TYPE = OUTPUT_VIEWMODEL_TYPE + 1;

    public static final int WEATHERSTATION_VIEWMODEL_TYPE = SCENE_VIEWMODEL_TYPE + 1;


    public static final int ECS_MODE_SELECTOR_VIEWMODEL_TYPE = WEATHERSTATION_VIEWMODEL_TYPE + 1;

    public static final int GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE = ECS_MODE_SELECTOR_VIEWMODEL_TYPE + 1;

    public static final int THERMOSTAT_VIEWMODEL_TYPE = GLOBAL_MODE_SELECTOR_VIEWMODEL_TYPE + 1;

    /**
     * Evaluates to 15, since it is the sixteenth link counted from 0.
     */
    public static final int GROUP_VIEWMODEL_TYPE = THERMOSTAT_VIEWMODEL_TYPE + 1;

    public static final int ENERGY_VIEWMODEL_TYPE = GROUP_VIEWMODEL_TYPE + 1;

    public static final int ALARM_VIEWMODEL_TYPE = ENERGY_VIEWMODEL_TYPE + 1;

    public static final int SEQUENCE_VIEWMODEL_TYPE = ALARM_VIEWMODEL_TYPE + 1;

    public static final int ALARM_ZONE_VIEWMODEL_TYPE = SEQUENCE_VIEWMODEL_TYPE + 1;

    public static final int GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE = ALARM_ZONE_VIEWMODEL_TYPE + 1;

    public static final int GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE = GLOBAL_ALARM_CONTROL_VIEWMODEL_TYPE + 1;

    public static final int CAMERA_VIEWMODEL_TYPE = GLOBAL_ALARM_ZONE_VIEWMODEL_TYPE + 1;

    public static final int GENERIC_DEVICE_VIEWMODEL_TYPE = CAMERA_VIEWMODEL_TYPE + 1;

    public static final int GENERIC_THERMOSTAT_VIEWMODEL_TYPE = GENERIC_DEVICE_VIEWMODEL_TYPE + 1;

    public static final int NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE = GENERIC_THERMOSTAT_VIEWMODEL_TYPE + 1;

    /**
     * Last link of the chain, with value 26. A key added after it must also become the value of
     * MAX_VIEWMODEL_TYPE, or it falls outside the declared range.
     */
    public static final int RGB_LIGHT_DEVICE_VIEWMODEL_TYPE = NOT_IMPLEMENTED_DEVICE_VIEWMODEL_TYPE + 1;


    /** Plus grande valeur des clés de type de ViewModel. */
    public static final int MAX_VIEWMODEL_TYPE = RGB_LIGHT_DEVICE_VIEWMODEL_TYPE;

}
