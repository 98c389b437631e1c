package com.welvera.android.domovea.builtin.connector.common;

import java.util.HashMap;
import java.util.Map;

/**
 *         <p>
 *         Enumeration of device metadata
 */
public enum MetadataEnum {
    /**
     * URN of the video stream
     */
    URN_VIDEO(0, "MotionImageUrl", "MotionImageUrl"),
    /**
     * URN of still images
     */
    URN_STILLIMAGE(1, "StillImageUrl", "StillImageUrl"),
    /**
     * Credentials login
     */
    CAMERA_LOGIN(2, "Login", "Login"),
    /**
     * Credentials password
     */
    CAMERA_PASSWORD(3, "Password", "Password"),
    /**
     * Camera presets
     */
    CAMERA_PRESETS(4, "CameraPresets", null),
    /**
     * Enable zoom, either "true" (string) or null (for disable)
     */
    ZOOM_ENABLED(5, "ZoomEnabled", "IsZoomEnabled"),
    /**
     * Enable tilt, either "true" (string) or null (for disable)
     */
    TILT_ENABLED(6, "TiltEnabled", "IsTiltEnabled"),
    /**
     * Enable pan, either "true" (string) or null (for disable)
     */
    PAN_ENABLED(7, "PanEnabled", "IsPanEnabled"),
    /**
     * Device identifier of the door button used to open the door when it's a
     * DoorPhone
     */
    BELL_URN(8, "BellUrn", null),
    /**
     * Device identifier of the relay that acts as a button to open the door
     * when it's a DoorPhone
     */
    PULSE_BUTTON_URN(9, "PulseButtonUrn", null),
    /**
     * Device identifier of the relay for the light when it's a DoorPhone
     */
    LIGHT_URN(10, "LightUrn", null),
    /**
     * Indicate whether the camera is a door phone or not, "true" (string) if
     * yes, null (?(for disable)) else
     */
    IS_DOOR_PHONE(11, "IsDoorPhone", null),
    /**
     * Indicate whether the pulse button should be displayed for a DoorPhone
     * camera
     */
    DISPLAY_PULSE_BUTTON(12, "DisplayPulseButton", null),
    /**
     * Indicate whether the light button should be displayed for a DoorPhone
     * camera
     */
    DISPLAY_LIGHT_BUTTON(13, "DisplayLightButtons", null),
    /**
     * Indicate the amount of delay for the jump button
     */
    JUMP_DELAY(14, "JumpDelay", null),
    /**
     * For these labels the local and remote names are spelled the same.
     */
    CUSTOM_LABEL_ON(15, "CustomLabelON", "CustomLabelON"),
    CUSTOM_LABEL_OFF(16, "CustomLabelOFF", "CustomLabelOFF"),
    CUSTOM_BEGINPRIORITY_LABEL(17, "CustomLabelBeginPriority",
            "CustomLabelBeginPriority"),
    CUSTOM_ENDPRIORITY_LABEL(18, "CustomLabelEndPriority",
            "CustomLabelEndPriority"),
    CUSTOM_BUTTON_LABEL_ON(19, "CustomButtonLabelON", "CustomButtonLabelON"),
    CUSTOM_BUTTON_LABEL_OFF(20, "CustomButtonLabelOFF", "CustomButtonLabelOFF"),
    /**
     * The remote spelling differs in case from the local one ("UP" against "Up"). Map lookups are
     * case-sensitive, so both spellings must stay exact.
     */
    CUSTOM_BUTTON_LABEL_UP(21, "CustomButtonLabelUP", "CustomButtonLabelUp"),
    CUSTOM_BUTTON_LABEL_DOWN(22, "CustomButtonLabelDOWN",
            "CustomButtonLabelDown"),
    /**
     * Zone names 1 to 9 take ids 23 to 31 in order, with identical local and remote names.
     */
    ZONE_NAME_1(23, "NAMEZ1", "NAMEZ1"), ZONE_NAME_2(24, "NAMEZ2", "NAMEZ2"), ZONE_NAME_3(
            25, "NAMEZ3", "NAMEZ3"), ZONE_NAME_4(26, "NAMEZ4", "NAMEZ4"), ZONE_NAME_5(
            27, "NAMEZ5", "NAMEZ5"), ZONE_NAME_6(28, "NAMEZ6", "NAMEZ6"), ZONE_NAME_7(
            29, "NAMEZ7", "NAMEZ7"), ZONE_NAME_8(30, "NAMEZ8", "NAMEZ8"), ZONE_NAME_9(
            31, "NAMEZ9", "NAMEZ9"),
	/**
     * State LABELS for Intrusion Alarm Zones
     */
    ZONE_STATE_1(32, "StateZ1", "STATEZ1"), ZONE_STATE_2(33, "StateZ2",
            "STATEZ2"), ZONE_STATE_3(34, "StateZ3", "STATEZ3"), ZONE_STATE_4(
            35, "StateZ4", "STATEZ4"), ZONE_STATE_5(36, "StateZ5", "STATEZ5"), ZONE_STATE_6(
            37, "StateZ6", "STATEZ6"), ZONE_STATE_7(38, "StateZ7", "STATEZ7"), ZONE_STATE_8(
            39, "StateZ8", "STATEZ8"), ZONE_STATE_9(40, "StateZ9", "STATEZ9"),
	/**
     * Unit used for the temperatures metadata (among the list of values: C, K,
     * F)
     */
    TEMPERATURE_UNIT(41, "TemperatureUnit", "TemperatureUnit"),
    /**
     * Unit used for the speed metadata (among the list of values: m/s, kts,
     * km/h, mph, bft, f/m)
     */
    SPEED_UNIT(42, "SpeedUnit", "SpeedUnit"),
    /**
     * Sequence mode, among the values : Not Managed, Stop and Manage, Continue
     * and Manage
     */
    SEQUENCE_MODE(43, "SequenceMode", "SequenceMode"),
    /**
     * Identifier of the members of a group for the aggregated value
     * calculation, among the following values: All, Shutter only, Light only,
     * Custom
     */
    GROUP_AGGREGATION_EXCLUSION(44, "GroupAggregationExclusion",
            "GroupAggregationExclusion"),
    /**
     * Mode of the members of a group for the incline position calculation,
     * among the values : Calculated, Custom
     */
    POSITION_INCLINATION_MODE(45, "PositionInclinationMode",
            "PositionInclinationMode"),
    /**
     * Indicates whether the group contains at least one device of shutter type
     */
    GROUP_HAS_SHUTTER(46, null, null),
    /**
     * Indicates whether the group contains at least one device of light type
     */
    GROUP_HAS_LIGHT(47, null, null),
    /**
     * Indicates whether the position is enable for the group, either PAN,
     * TILT_PAN, UNSUPPORTED. Can throw ENotSupported
     */
    POSITION_ENABLED(48, "PositionEnabled", "PositionEnabled"),
	/**
     * State of the alarms in the group G1
     */
    ALARM_STATE_G1(49, "AlarmStateG1", null), ALARM_STATE_G2(50,
            "AlarmStateG2", null), ALARM_STATE_G3(51, "AlarmStateG3", null), ALARM_STATE_G4(
            52, "AlarmStateG4", null),
	/**
     * Alarm group labels. Value "Name group 1" for "NAMEG1", in French "Nom
     * groupe 1", "Gruppe 1" in German, "Nombre de Grupo 1" in Spanish, "Nome
     * Gruppo 1" in Italian, "Groupe 1" in Dutch
     */
    ALARM_NAME_G1(53, "NAMEG1", "NAMEG1"), ALARM_NAME_G2(54, "NAMEG2",
            "NAMEG2"), ALARM_NAME_G3(55, "NAMEG3", "NAMEG3"), ALARM_NAME_G4(56,
            "NAMEG4", "NAMEG4"),
	/**
     * Scope for the Security Code Value, either SECURITYCODE_DEVICESCOPE or
     * SECURITYCODE_CLIENTSCOPE. It can also throw ENoSecurityMode if there is
     * no security code on the server. In case a device returns
     * SECURITYCODE_DEVICESCOPE, you can use setSecurityCode and
     * getSecurityCodeValue device operations which act as GET and SET for the
     * listed METADATA. If a device return SECURITYCODE_CLIENTSECURITYCODE, you
     * have to use getSecurityCodeValue/setSecurityCodeValue operations to get
     * and set value for the security code metadata.
     */
    SECURITY_CODE_SCOPE(57, "CodeClientSource", null),
	/**
     * Authorization of the SCENE learning for KNX scenes. For the KNX system,
     * there can be a time during which learning is possible when pressing the
     * prog button. When the learning time has come to an end, the KNX scene
     * should no longer be writable from the client. Value is a string either
     * "true" or "false"
     */
    SCENE_KNX_ALLOW_LEARNING(58, "AllowLearning", null),
    /**
     * Indicates whether the access to the distant videos has been activated for the device. Its value can be either "1" meaning that it has been activated, or empty (null or "") meaning that it has been disabled.
     */
    DISTANT_ACCESS_ACTIVATED(59,null, "DistantAccessActivated"),
    /**
     * Full URL address for the distant access to get the still images for a video device.
     */
    DISTANT_STILLIMAGE_URL(60,null, "DistantStillImageUrl"),
    /**
     * Full URL address for the distant acess to the stream for the video device.
     */
    DISTANT_STREAM_URL(61,null, "DistantStreamUrl"),
    /**
     * The login for the credential used for the distant video device.
     */
    DISTANT_LOGIN(62,null, "Login"),
    /**
     * The password for the credential used for the distant video device.
     */
    DISTANT_PASSWORD(63,null, "Password"),
    /**
     * Indicate if the timer is activated or not.
     * Value is a string either false or true.
     */
    TIMER_ACTIVATION(64, "TimerActivation", null),
    /**
     * Contain the duration before deactivation for opening/closing (for with_pulse_mode only).
     * Unit is 1/10th of seconds.
     * Value is an integer.
     */
    TIMER_DURATION(65, "TimerDuration", null),
    /**
     * Indicate the read/write mode (none, read, write and read/write)
     */
    READ_WRITE_MODE(66, "ReadWriteMode", "ReadWriteMode"),
    /**
     * Indicate the config information for the data format
     */
    DATA_FORMAT(67, "DataFormat", "DataFormat"),
    /**
     * Contain the symbolic description of the unit of the data.
     * Value string.
     */
    UNIT(68, "Unit", "Unit"),
    /**
     * Contain the kind of round used for the scenario (nbe of digits after the
     * comma)
     */
    ROUND_MODE(69, "RoundMode", "RoundMode"),
    /**
     * Contain the code (RBG info) of the RBG preset 1 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET1(70, "RGBPreset1", "RGBPreset1"),
    /**
     * Contain the code (RBG info) of the RBG preset 2 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET2(71, "RGBPreset2", "RGBPreset2"),
    /**
     * Contain the code (RBG info) of the RBG preset 3 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET3(72, "RGBPreset3", "RGBPreset3"),
    /**
     * Contain the code (RBG info) of the RBG preset 4 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET4(73, "RGBPreset4", "RGBPreset4"),
    /**
     * Contain the code (RBG info) of the RBG preset 5 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET5(74, "RGBPreset5", "RGBPreset5"),
    /**
     * Contain the code (RBG info) of the RBG preset 6 (used in the preset menu
     * for scenarios with RGB)
     */
    RGB_PRESET6(75, "RGBPreset6", "RGBPreset6"),
    /**
     * Indicate which kind of thermostat (heating, cooling ...) is controled. In
     * case of combined heating and cooling, the value is 2
     */
    THERMOSTAT_TYPE(76, "ThermostatType", "ThermostatType"),
    /**
     * Indicate which kind of encoding (1 byte, 7 bytes...) is used for sending
     * hvacMode data with group address.
     */
    ENCODING_HVACMODE(77, "EncodingHVACMode", "EncodingHVACMode"),
    /**
     * Indicate which kind of data (from thermostat) is used for manage the pilot light
     */
    STATE_INDICATION(78, "StateIndication", "StateIndication"),
    /**
     * Indicate if the mode HVAC is set to update or correction.
     */
    SETPOINT_MODE(79, "SetPointMode", "SetPointMode"),
    /**
     * Indicate which kind of data (from thermostat) is used for manage the LEDs
     */
    INDICATION(80, "Indication", "Indication"),
    /**
     * Indicate what is the initial set point temperature of the thermostat
     */
    SETPOINT_TEMPERATURE(81, "SetpointTemperature", "SetpointTemperature"),
    /**
     * tranmit the weather compensation feature of the KNX thermostat
     */
    SHIFTING_RANGE(82, "ShiftingRange", "ShiftingRange"),
    /**
     * Identifier of group created to calculate the consumed power or real-time devise per hour.
     */
    MEASURE_ELECTRICAL_CONSUMPTION_ID(83,null,null),
    /**
     * Identifier of group created to calculate the produced power or real-time devise per hour.
     */
    MEASURE_ELECTRICAL_PRODUCTION_ID(84,null,null),
    /**
     * Identifier of group created to calculate the average temperature.
     */
    MEASURE_TEMPERATURE_ID(85,null,null),
    /**
     * Identifier of group created to calculate the average humidity.
     */
    MEASURE_HUMIDITY_ID(86,null,null),
    /**
     * Identifier of group created to calculate the average luminosity.
     */
    MEASURE_LUMINOSITY_ID(87,null,null),
    /**
     * Identifier of group created to calculate the average CO2 level.
     */
    MEASURE_CO2_ID(88,null,null),
    /**
     * Identifier of group created to calculate the average wind speed.
     */
    MEASURE_WIND_SPEED_ID(89, null, null),
    /**
     * Indicate if the status of the shutter is based on motion time only or
     * based on up/down feedback only
     */
    SHUTTER_STATE_MODE(90, "ShutterStateMode", "ShutterStateMode"),
    /**
     * Custom label for UP button if value is set to 0
     * Custom label for DOWN button if value is set to 1
     */
    CUSTOM_LABEL_START(91, "CustomLabelStart", "CustomLabelStart"),

    /**
     * A unique string list of child device categories separated by coma
     */
    GROUP_CHILDREN_CATEGORIES(92,null,null),
    /**
     *  Speed to set in forced speed to the ventilation product.
     */
    VENTILATION_MAXIMUM_SPEED(93, "MaximumSpeed", "MaximumSpeed"),
    /**
     * Maximum power value for mixed electric meter
     */
    MIXED_ELECTRIC_METER_MAXIMUM_POWER(94, "MaximumPowerValue", "MaximumPowerValue"),
    /**
     * Maximum devise per day value for mixed electric meter
     */
    MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY(95, "MaximumDevisePerDayValue", "MaximumDevisePerDayValue"),
    /**
     * Display for mixed electric meter : auto, power, devise per day, cost consumption, cos phi
     */
    MIXED_ELECTRIC_METER_DISPLAY(96, "ElectricMeterDisplay", "ElectricMeterDisplay"),


    /**
     * Weight of step pulse
     */
    WEIGHT_STEP(97, "WeightStep", "WeightStep"),
    /**
     * Display info for counter: m3 (default) / L / capacity consumption / flow speed instant.
     */
    VOLUME_METER_DISPlAY(98, "VolumeMeterDisplay", "VolumeMeterDisplay"),    /**
     * Maximum flow value (L) before create an alert
     */
    MAXIMUM_FLOW_VALUE(99, "MaximumFlowValue", "MaximumFlowValue"),
    /**
     * Alert Dialog is displayed if nobody uses water during x min
     */
    ALERT_THRESHOLD_LEAKAGE(100, "AlertThresholdLeakage", "AlertThresholdLeakage"),


    /**
     * Identifier of group created to calculate the consumed water or real-time volume per hour.
     */
    MEASURE_WATER_ID(111,null,null),
    /**
     * Identifier of group created to calculate the consumed gas or real-time volume per hour.
     */
    MEASURE_GAS_ID(112,null,null),
    /**
     * Group containing the subscriptions.
     */
    SUBSCRIPTION_ID(113,null,null),
    /**
     * Group containing the tariffs information.
     */
    TARIFFS_ID(114,null,null),
    /**
     * Indicates whether the group contains at least one device of shutter type
     */
    GROUP_HAS_SHUTTER_WITH_STATUS(115, null, null),
    /**
     * Custom label for Ventilation boost timer
     */
    VENTILATION_CUSTOM_BOOST_TIMER_LABEL(116, "BoostTimerLabelStart", "BoostTimerLabelStart"),
    /**
     * A unique string list of energy types separeted by a coma
     */
    GROUP_HAS_ENERGY(117,"HasEnergyType", "HasEnergType"),
    /**
     * Indicates whether the group contains devices with electricity energy type
     */
    GROUP_HAS_ELECTRIC_DEVICE(118, null, null),
    /**
     * Indicates whether the group contains devices with water energy type
     */
    GROUP_HAS_WATER_DEVICE(119, null, null),
    /**
     * Indicates whether the group contains devices with gas energy type
     */
    GROUP_HAS_GAS_DEVICE(120, null, null),
    /**
     * Group containing the usage information.
     */
    USAGE_ID(121,null,null),
    /**
     * Group containing some data given by energy related product.
     */
    ENERGY_GATHERING_ID(122,null,null),
    /**
     * Speed to set in boost speed to the ventilation product.
     */
    VENTILATION_BOOST_SPEED(123, "BoostSpeed", "BoostSpeed"),
    /**
     * Indicates whether the device is a device of the SUBSCRIPTION_ID group
     */
    DATAOBJECT_IS_DEVICE_TARIFF(124, null, null),
    /**
     * Indicates whether the group contains devices with electricity energy type with energy value
     */
    GROUP_HAS_ELECTRIC_DEVICE_WITH_ENERGY(127, null, null),
    /**
     * Indicates whether the group contains devices with water energy type with energy value
     */
    GROUP_HAS_WATER_DEVICE_WITH_ENERGY(128, null, null),
    /**
     * Indicates whether the group contains devices with gas energy type with energy value
     */
    GROUP_HAS_GAS_DEVICE_WITH_ENERGY(129, null, null),

    /**
     * Number of fronts for window sun & weather automatisms management
     */
    WEATHER_COMFORT_NUMBER_OF_FRONTS(130, "NumberOfFronts", "NumberOfFronts"),
    /**
     * Label of front 1 for window sun & weather automatisms management
     */
    WEATHER_COMFORT_FRONT_NAME_1(131, "FrontName1", "FrontName1"),
    /**
     * Label of front 2 for window sun & weather automatisms management
     */
    WEATHER_COMFORT_FRONT_NAME_2(132, "FrontName2", "FrontName2"),
    /**
     * Label of front 3 for window sun & weather automatisms management
     */
    WEATHER_COMFORT_FRONT_NAME_3(133, "FrontName3", "FrontName3"),
    /**
     * Label of front 4 for window sun & weather automatisms management
     */
    WEATHER_COMFORT_FRONT_NAME_4(134, "FrontName4", "FrontName4"),
    /**
     * Sun tracking automatism is enabled
     */
    USE_SUN_TRACKING(135, "UseSunTracking", "UseSunTracking"),
    /**
     * Weather comfort automatism is enabled
     */
    USE_WEATHER_COMFORT(136, "UseWeatherComfort", "UseWeatherComfort"),
    /**
     * Wind alarm automatism is enabled
     */
    USE_WIND_ALARM(137, "UseWindAlarm", "UseWindAlarm"),
    /**
     * Frost alarm automatism is enabled
     */
    USE_FROST_ALARM(139, "UseFrostAlarm", "UseFrostAlarm"),
    /**
     * Set point temperature configuration
     */
    THERMOSTAT_SET_POINT_TEMPERATURE_TYPE(
            138,
            "SetPointTemperatureType",
            "SetPointTemperatureType");
    /**
     * The 90 is only an initial capacity; the maps grow as more constants are added.
     */
    private static Map<String, MetadataEnum> byRemoteName = new HashMap<String, MetadataEnum>(
            90);
    private static Map<String, MetadataEnum> byLocalName = new HashMap<String, MetadataEnum>(
            90);
    private static Map<Integer, MetadataEnum> byId = new HashMap<Integer, MetadataEnum>(
            90);

    static {
        // Enum constructors cannot read these static maps, so registration happens here after all
        // constants exist. This block must stay below the map initialisers, or the maps are still
        // null when it runs.
        for (MetadataEnum item : MetadataEnum.values()) {
            // Constants with a null remote name cannot be found by getByRemoteName.
            if (item.remoteName != null) {
                // When two constants share a remote name, the one declared later replaces the
                // earlier in the map.
                byRemoteName.put(item.remoteName, item);
            }
            if (item.localName != null) {
                // The same last-declared-wins rule applies to duplicate local names.
                byLocalName.put(item.localName, item);
            }
            // Every constant is registered by id, including those with no names. A shared id keeps
            // only the last constant declared with it.
            byId.put(item.id, item);
        }
    }

    /**
     * The maps hold the values captured at class initialisation; assigning these fields later does
     * not update the lookups.
     */
    public int id;
    public String localName;
    public String remoteName;

    private MetadataEnum(final int id, String localName, String remoteName) {
        this.id = id;
        this.localName = localName;
        this.remoteName = remoteName;
    }

    /**
     * Returns null for an unknown or null name. The match is exact and case-sensitive.
     */
    public static MetadataEnum getByLocalName(String localName) {
        return byLocalName.get(localName);
    }

    /**
     * Returns null for an unknown or null name. The match is exact and case-sensitive.
     */
    public static MetadataEnum getByRemoteName(String remoteName) {
        return byRemoteName.get(remoteName);
    }

    /**
     * Ids are not contiguous: for example 101 to 110 are unassigned, so getById returns null for
     * those.
     */
    public static MetadataEnum getById(int id) {
        return byId.get(id);
    }
}
