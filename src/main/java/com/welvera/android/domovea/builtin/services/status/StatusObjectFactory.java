/*
 * Turns the flat map of string properties reported for one device into a typed status object. The
 * identifier's item type picks the object class, and the server type picks the key names and value
 * formats. The public build method sends each item type to one private builder per device family.
 * Most builders create the status object and then fill it from either the LOCAL_ICE keys or the
 * WEB keys, which often spell and encode the same field differently. The tolerant helpers
 * parseDouble, parseInt and parseByte turn sentinel strings and malformed text into null, while
 * direct Integer.parseInt and Double.parseDouble calls make their keys required.
 */
package com.welvera.android.domovea.builtin.services.status;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.ISO8601Util;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmControl;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusAlarmZone;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusSecurity;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurenceStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.services.status.camera.DtmfModeEnum;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.services.status.common.TimerStateEnum;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricMeterConsumption;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricMeterProduction;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricTariff;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricalDeviceTariff;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricalEnergy;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricalPower;
import com.welvera.android.domovea.builtin.services.status.energy.StatusEnergyHistory;
import com.welvera.android.domovea.builtin.services.status.energy.StatusGasMeter;
import com.welvera.android.domovea.builtin.services.status.energy.StatusMixedElectricMeter;
import com.welvera.android.domovea.builtin.services.status.energy.StatusPulseElectricMeter;
import com.welvera.android.domovea.builtin.services.status.energy.StatusWaterMeter;
import com.welvera.android.domovea.builtin.services.status.hvac.ECSSystemStateEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.HeatingCoolingStatusEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusATC;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusATC.ATCDeviceProperties;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusECSModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGenericThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusGlobalModeSelector;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusHeatingCoolingThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusMixedCommandThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusThermostat;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusVentilation;
import com.welvera.android.domovea.builtin.services.status.hvac.SystemStateEnum;
import com.welvera.android.domovea.builtin.services.status.hvac.ZoneStateEnum;
import com.welvera.android.domovea.builtin.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusRGBLight;
import com.welvera.android.domovea.builtin.services.status.other.PriorityStateEnum;
import com.welvera.android.domovea.builtin.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.builtin.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.services.status.other.StatusPriority;
import com.welvera.android.domovea.builtin.services.status.output.StatusBinaryOuput;
import com.welvera.android.domovea.builtin.services.status.sensor.CO2ThresholdEnum;
import com.welvera.android.domovea.builtin.services.status.sensor.LuminosityThresholdEnum;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusAlarmSensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusBinarySensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusCO2Sensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusHumiditySensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusLuminositySensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusRainSensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWeatherStation;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusWindSpeedSensor;
import com.welvera.android.domovea.builtin.services.status.sensor.WeatherStationStateEnum;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter.ShutterDeviceProperties;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutterBlind;
import com.welvera.android.domovea.builtin.services.status.weathercomfort.StatusWeatherComfort;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.open.client.utils.ISOParseException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and holds no fields, so one build never depends on another; all state
 * lives in the status object being built and in the caller's maps.
 */
public class StatusObjectFactory {

    /**
     * Returns null when the item type has no case below, because result starts as null and the
     * switch has no default. It also returns null for OTHER items that are not the security
     * object, so callers must null-check. Several item types share one builder: for example, the
     * four shutter variants go to buildShutterStatus, and both camera kinds go to
     * buildCameraStatus.
     */
    @SuppressLint("ParserError")
    public static final AbstractPropertyObject build(BaseIdentifier identifier, Map<String, String> properties, ServerType type, Map<Integer, String> metadatas) {
        AbstractPropertyObject result = null;

        // identifier.teItemType must be non-null, because switching on a null enum reference
        // throws NullPointerException before any builder runs.
        switch (identifier.teItemType) {
            case BINARY_LIGHT:
                result = buildLightStatus(identifier, properties, type);
                break;
            case PULSE_ELECTRIC_METER:
                result = buildPulseElectricEnergyStatus(identifier, properties, type);
                break;
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
                result = buildDimmableLightStatus(identifier, properties, type);
                break;
            case RGB_LIGHT:
                result = buildRGBLightStatus(identifier, properties, type);
                break;
            case SHUTTER:
            case MIXED_SHUTTER:
            case EXTENDED_SHUTTER:
            case OTHER_SHUTTER:
                result = buildShutterStatus(identifier, properties, type);
                break;
            case SHUTTER_BLIND:
            case EXTENDED_SHUTTER_BLIND:
            case MIXED_SHUTTER_BLIND:
                result = buildShutterBlindStatus(identifier, properties, type);
                break;
            case BINARY_SENSOR:
                result = buildBinarySensorStatus(identifier, properties, type);
                break;
            case CO2_SENSOR:
                result = buildCO2SensorStatus(identifier, properties, type);
                break;
            case HUMIDITY_SENSOR:
                result = buildHumiditySensorStatus(identifier, properties, type);
                break;
            case LUMINOSITY_SENSOR:
                result = buildLuminositySensorStatus(identifier, properties, type);
                break;
            case RAIN_SENSOR:
                result = buildRainSensorStatus(identifier, properties, type);
                break;
            case WEATHER_STATION:
                result = buildWeatherStationStatus(identifier, properties, type);
                break;
            case WIND_SPEED_SENSOR:
                result = buildWindSpeedSensorStatus(identifier, properties, type);
                break;
            case TEMPERATURE_SENSOR:
                result = buildTemperatureSensorStatus(identifier, properties, type);
                break;
            case BINARY_OUTPUT:
            case OTHER_OUTPUT:
                result = buildBinaryOutpuStatus(identifier, properties, type);
                break;
            case PRIORITY:
                result = buildPriorityStatus(identifier, properties, type);
                break;
            case ALARM_CONTROL:
                result = buildOldAlarmStatus(identifier, properties, type);
                break;
            case ALARM_ZONE:
                result = buildAlarmZoneStatus(identifier, properties, type);
                break;
            case ALARM_SENSOR:
                result = buildAlarmSensorStatus(identifier, properties, type);
                break;
            case GLOBAL_ALARM_CONTROL:
                result = buildGlobalAlarmSensorStatus(identifier, properties, type);
                break;
            case AUDIO_ZONE:
                result = buildAudioZoneStatus(identifier, properties, type);
                break;
            case IP_CAMERA:
            case PTZ_CAMERA:
                result = buildCameraStatus(identifier, properties, type);
                break;
            case ELECTRICAL_ENERGY:
                result = buildEnergyStatus(identifier, properties, type);
                break;
            case ELECTRICAL_POWER:
                result = buildPowerStatus(identifier, properties, type);
                break;
            case ELECTRIC_METER:
                result = buildElectricMeterConsumptionStatus(identifier, properties, type);
                break;
            case PRODUCTION_ELECTRIC_METER:
            case SUB_ELECTRIC_METER:
                result = buildElectricMeterProductionStatus(identifier, properties, type);
                break;
            case ELECTRICAL_TARIFF:
                result = buildElectricTariffStatus(identifier, properties, type);
                break;
            case WEATHER_COMFORT:
                result = buildWeatherComfortStatus(identifier, properties, type);
                break;
            case MIXED_COMMAND_THERMOSTAT:
                result = buildMixedCommandThermostatStatus(identifier, properties, type);
                break;
            case ATC_THERMOSTAT:
                result = buildATCStatus(identifier, properties, type);
                break;
            case HEATING_COOLING_THERMOSTAT:
                result = buildHeatingCoolingThermostatStatus(identifier, properties, type);
                break;
            case GENERIC_THERMOSTAT_DEVICE:
                result = buildGenericThermostatStatus(identifier, properties, type);
                break;
            case THERMOSTAT:
                result = buildThermostatStatus(identifier, properties, type);
                break;
            case VENTILATION:
                result = buildVentilationStatus(identifier, properties, type);
                break;
            case GLOBAL_MODE_SELECTOR:
                result = buildGlobalModeSelectorStatus(identifier, properties, type);
                break;
            case SEQUENCE:
                result = buildSequenceStatus(identifier, properties, type);
                break;
            case GROUP:
                result = buildGroupStatus(identifier, properties, type);
                break;
            case MIXED_ELECTRIC_METER:
                result = buildMixedElectricMeterStatus(identifier, properties, type);
                break;
            case ECS_MODE_SELECTOR:
                result = buildECSModeSelectorStatus(identifier, properties, type);
                break;
            case GAS_METER:
                result = buildGasMeterStatus(identifier, properties, type);
                break;
            case WATER_METER:
                result = buildWaterMeterStatus(identifier, properties, type);
                break;
            case GENERIC_DEVICE:
                result = buildGenericDeviceStatus(identifier, properties, type);
                break;
            case OTHER:
                // OTHER covers more than one object, and only the one whose objectIdentifier
                // equals that of SECURITY_STATUS_IDENTIFIER gets a status. The comparison uses
                // equals rather than reference identity, and objectIdentifier must be non-null to
                // call it.
                if (identifier.objectIdentifier.equals(BaseIdentifier.SECURITY_STATUS_IDENTIFIER.objectIdentifier)) {
                    result = buildSecurityStatus(identifier, properties, type);
                }
                break;
            case HOUSE_STATUS:
                result = buildHouseStatus(identifier, properties, type);
                break;
        }
        // Metadata is attached only when a status was actually built; when the map is null,
        // metadatasChanged is not touched. The map is stored by reference, so later changes the
        // caller makes to it are visible through newMetadata.
        if (metadatas != null && result != null) {
            result.metadatasChanged = true;
            result.newMetadata = metadatas;
        }

        return result;
    }

    /**
     * Fills one Zone for each slot of the zones array that StatusGlobalModeSelector already
     * allocates. The loop counts from 1 because the property keys number zones from 1, and it
     * writes to index i - 1. For example, with an array length of 4, keys TemperatureZ1 to
     * TemperatureZ4 fill zones[0] to zones[3]. Each zone is a fresh object, so no zone shares
     * state with another.
     */
    private static AbstractPropertyObject buildGlobalModeSelectorStatus(BaseIdentifier identifier, Map<String,
            String> properties,
                                                            ServerType type) {
        StatusGlobalModeSelector status = new StatusGlobalModeSelector(identifier);
        // The local branch reads numeric ids. SystemState, TemperatureUnit, HvacModeZn and
        // ZoneStateZn are therefore required: Integer.parseInt throws NumberFormatException on a
        // missing or non-integer value, and the whole build fails.
        if (type == ServerType.LOCAL_ICE) {
            status.powerCutState = BooleanUtils.parseBoolean(properties.get("PowerCutState"));
            status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
            status.systemState = SystemStateEnum.getById(Integer.parseInt(properties.get("SystemState")));
            status.temperatureUnit = UnitEnum.getById(Integer.parseInt(properties.get("TemperatureUnit")));
            StatusGlobalModeSelector.Zone zone;
            for (int i = 1; i <= status.zones.length; ++i) {
                zone = new StatusGlobalModeSelector.Zone();
                // Temperature uses the tolerant parseDouble. An unreadable zone temperature such
                // as nan becomes null instead of aborting the build, unlike the mode and state ids
                // on the next lines.
                zone.temperature = parseDouble(properties.get("TemperatureZ" + i));
                zone.hvacMode = HVACModeParamEnum.getByStatusId(Integer.parseInt(properties.get("HvacModeZ" + i)));
                zone.zoneState = ZoneStateEnum.getById(Integer.parseInt(properties.get("ZoneStateZ" + i)));
                status.zones[i - 1] = zone;
            }

        }
        else {
            // The web branch resolves enums by name rather than by id and also reads each zone's
            // Active flag, which the local branch leaves unset. It has no power state or
            // temperature unit. The index sits in the middle of the key, for example
            // Zone2Temperature for zones[1].
            if (type == ServerType.WEB) {
                status.powerCutState = BooleanUtils.parseBoolean(properties.get("PowerCutState"));
                status.systemState = SystemStateEnum.getByName(properties.get("SelectorState"));
                StatusGlobalModeSelector.Zone zone;
                for (int i = 1; i <= status.zones.length; ++i) {
                    zone = new StatusGlobalModeSelector.Zone();
                    zone.temperature = parseDouble(properties.get("Zone" + i + "Temperature"));
                    zone.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("Zone" + i + "Mode"));
                    zone.zoneState = ZoneStateEnum.getByName(properties.get("Zone" + i + "State"));
                    zone.active = BooleanUtils.parseBoolean(properties.get("Zone" + i + "Active"));
                    status.zones[i - 1] = zone;
                }
            }
        }
        // Reached when neither branch set a state, which happens for any other server type, or
        // when the lookup gave null. Any object this builder returns therefore has a non-null
        // systemState, defaulting to AUTOMATIC.
        if (status.systemState == null) {
            status.systemState = SystemStateEnum.AUTOMATIC;
        }
        return status;
    }

    /**
     * Local reads HouseStatus as an id string and web reads Status as a name. Any other server
     * type returns an object whose status is left unset.
     */
    private static AbstractPropertyObject buildHouseStatus(BaseIdentifier identifier, Map<String,
            String> properties,
                                                                        ServerType type) {
        StatusHouse status = new StatusHouse(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.status = HouseStatusEnum.getByLocalId(properties.get("HouseStatus"));
        }
        else {
            if (type == ServerType.WEB) {
                status.status = HouseStatusEnum.getByRemoteName(properties.get("Status"));
            }
        }

        return status;
    }

    /**
     * Ignores the server type: both keys are read the same way for every server. NumberOfAttempts
     * is required, since Integer.parseInt throws on a missing or non-numeric value.
     */
    private static AbstractPropertyObject buildSecurityStatus(BaseIdentifier identifier, Map<String, String> properties, ServerType type) {
        StatusSecurity status = new StatusSecurity(identifier);
        status.isBlocked = BooleanUtils.parseBoolean(properties.get("IsBlocked"));
        status.numberOfLeftAttempts = Integer.parseInt(properties.get("NumberOfAttempts"));
        return status;
    }

    /**
     * Both servers fill the same two fields under different keys. Map lookups are case-sensitive,
     * so the web key isBlocked, with a lowercase first letter, is distinct from the local
     * IsBlocked. Web reports the alarm state under Status.
     */
    private static AbstractPropertyObject buildAlarmZoneStatus(BaseIdentifier identifier,
                                                                       Map<String, String> properties,
                                                                       ServerType type) {
        StatusAlarmZone status = new StatusAlarmZone(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.alarmState = BooleanUtils.parseBoolean(properties.get("AlarmState"));
            status.isBlocked = BooleanUtils.parseBoolean(properties.get("IsBlocked"));
        }
        else {
            if (type == ServerType.WEB) {
                status.alarmState = BooleanUtils.parseBoolean(properties.get("Status"));
                status.isBlocked = BooleanUtils.parseBoolean(properties.get("isBlocked"));
            }
        }

        return status;
    }

    /**
     * Local reports the four group states directly. Web reports each group as an enabled flag plus
     * a state, and copies the state only when its group is enabled. A disabled group therefore
     * keeps the object's default for stateGn rather than the reported value.
     */
    private static AbstractPropertyObject buildGlobalAlarmSensorStatus(BaseIdentifier identifier,
                                                                       Map<String, String> properties,
                                                                       ServerType type) {
        StatusGlobalAlarmControl status = new StatusGlobalAlarmControl(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.state = GlobalAlarmControlStateEnum.getByLocalId(properties.get("State"));
            status.stateG1 = BooleanUtils.parseBoolean(properties.get("StateG1"));
            status.stateG2 = BooleanUtils.parseBoolean(properties.get("StateG2"));
            status.stateG3 = BooleanUtils.parseBoolean(properties.get("StateG3"));
            status.stateG4 = BooleanUtils.parseBoolean(properties.get("StateG4"));
            status.isAnomaly = BooleanUtils.parseBoolean(properties.get("IsAnomaly"));
            status.isSilentAlert = BooleanUtils.parseBoolean(properties.get("IsSilentAlert"));
            status.isIntrusion = BooleanUtils.parseBoolean(properties.get("IsIntrusion"));
            // The local key is InIntrusionConfirmed, not IsIntrusionConfirmed. Lookups are exact,
            // so this spelling is the one that gets matched.
            status.isIntrusionConfirmed = BooleanUtils.parseBoolean(properties.get("InIntrusionConfirmed"));
            status.isDiscretePreAlarm = BooleanUtils.parseBoolean(properties.get("IsDiscretePreAlarm"));
            status.isFullPreAlarm = BooleanUtils.parseBoolean(properties.get("IsFullPreAlarm"));
            status.isFireAlarm = BooleanUtils.parseBoolean(properties.get("IsFireAlarm"));
            status.isTechnicalAlarm = BooleanUtils.parseBoolean(properties.get("IsTechnicalAlarm"));
            status.isDoorOpened = BooleanUtils.parseBoolean(properties.get("IsDoorOpened"));
            status.isBlocked = BooleanUtils.parseBoolean(properties.get("IsBlocked"));
        }
        else {
            if (type == ServerType.WEB) {
                status.state = GlobalAlarmControlStateEnum.getByRemoteName(properties.get("State"));
                // Example: with group_2_enabled false and group_2_state true, stateG2 is not
                // assigned at all.
                if (BooleanUtils.parseBoolean(properties.get("group_1_enabled"))) {
                    status.stateG1 = BooleanUtils.parseBoolean(properties.get("group_1_state"));
                }
                if (BooleanUtils.parseBoolean(properties.get("group_2_enabled"))) {
                    status.stateG2 = BooleanUtils.parseBoolean(properties.get("group_2_state"));
                }
                if (BooleanUtils.parseBoolean(properties.get("group_3_enabled"))) {
                    status.stateG3 = BooleanUtils.parseBoolean(properties.get("group_3_state"));
                }
                if (BooleanUtils.parseBoolean(properties.get("group_4_enabled"))) {
                    status.stateG4 = BooleanUtils.parseBoolean(properties.get("group_4_state"));
                }
                // The web flags use camel case with a lowercase first letter and no Is prefix,
                // unlike the local keys above; each is paired with the same field as its local
                // counterpart.
                status.isBlocked = BooleanUtils.parseBoolean(properties.get("isBlocked"));
                status.isDoorOpened = BooleanUtils.parseBoolean(properties.get("doorOpened"));
                status.isAnomaly = BooleanUtils.parseBoolean(properties.get("anomaly"));
                status.isSilentAlert = BooleanUtils.parseBoolean(properties.get("silentAlert"));
                status.isIntrusion = BooleanUtils.parseBoolean(properties.get("intrusion"));
                status.isIntrusionConfirmed = BooleanUtils.parseBoolean(properties.get("intrusionConfirmed"));
                status.isDiscretePreAlarm = BooleanUtils.parseBoolean(properties.get("discretePreAlarm"));
                status.isFullPreAlarm = BooleanUtils.parseBoolean(properties.get("fullPreAlarm"));
                status.isFireAlarm = BooleanUtils.parseBoolean(properties.get("fireAlarm"));
                status.isTechnicalAlarm = BooleanUtils.parseBoolean(properties.get("technicalAlarm"));
            }
        }
        return status;
    }

    /**
     * Every property is optional: a field is set only when its key is present, and the others keep
     * their defaults. A present but malformed value still throws, because Integer.parseInt and
     * Double.parseDouble are called directly rather than the tolerant helpers.
     */
    private static AbstractPropertyObject buildGroupStatus(BaseIdentifier identifier,
                                                                       Map<String, String> properties,
                                                                       ServerType type) {
        StatusGroup status = new StatusGroup(identifier);
        if (type == ServerType.LOCAL_ICE) {
            if (properties.containsKey("CurrentState")) {
                status.currentState = ShutterStateEnum.getById(Integer.parseInt(properties.get("CurrentState")));
            }
            if (properties.containsKey("PowerState")) {
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
            }
            if (properties.containsKey("ElectricalCostSinceMidnight")) {
                // Double.parseDouble does not apply the comma-to-dot replacement that parseDouble
                // does, so a value such as 1,5 throws NumberFormatException here.
                status.electricalCostSinceMidnight = Double.parseDouble(properties.get("ElectricalCostSinceMidnight"));
            }
            if (properties.containsKey("ElectricalConsumptionSinceMidnight")) {
                status.electricalConsumptionSinceMidnight = Double.parseDouble(properties.get(
                        "ElectricalConsumptionSinceMidnight"));
            }
            if (properties.containsKey("GasCostSinceMidnight")) {
                status.gasCostSinceMidnight = Double.parseDouble(properties.get("GasCostSinceMidnight"));
            }
            if (properties.containsKey("GasConsumptionSinceMidnight")) {
                status.gasConsumptionSinceMidnight = Double.parseDouble(properties.get("GasConsumptionSinceMidnight"));
            }
            if (properties.containsKey("WaterCostSinceMidnight")) {
                status.waterCostSinceMidnight = Double.parseDouble(properties.get("WaterCostSinceMidnight"));
            }
            if (properties.containsKey("WaterConsumptionSinceMidnight")) {
                status.waterConsumptionSinceMidnight = Double.parseDouble(properties.get(
                        "WaterConsumptionSinceMidnight"));
            }
        }
        else {
            // The web branch reads only a light power flag and a shutter state, from status_Light
            // and status_Shutter. All cost and consumption fields stay unset.
            if (type == ServerType.WEB) {
                if (properties.containsKey("status_Light")) {
                    status.powerState = BooleanUtils.parseBoolean(properties.get("status_Light"));
                }
                if (properties.containsKey("status_Shutter")) {
                    status.currentState = ShutterStateEnum.getByName(properties.get("status_Shutter"));
                }
            }
        }
        return status;
    }

    /**
     * Local requires PriorityState and ECSSystemState as integers. Web has no priority state and
     * resolves the system state by name from SystemStatus.
     */
    private static AbstractPropertyObject buildECSModeSelectorStatus(BaseIdentifier identifier,
                                                                         Map<String, String> properties,
                                                                         ServerType type) {
        StatusECSModeSelector status = new StatusECSModeSelector(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.state = BooleanUtils.parseBoolean(properties.get("State"));
            status.priorityState = PriorityStateEnum.getById(Integer.parseInt(properties.get("PriorityState")));
            status.ecsSystemState = ECSSystemStateEnum.getById(Integer.parseInt(properties.get("ECSSystemState")));
        }
        else {
            if (type == ServerType.WEB) {
                status.state = BooleanUtils.parseBoolean(properties.get("Status"));
                status.ecsSystemState = ECSSystemStateEnum.getByName(properties.get("SystemStatus"));
            }
        }
        return status;
    }

    /**
     * Power comes from literal string equality: local is on only for exactly 1, and web only for
     * exactly True. A missing key, a lowercase true, or 0 all read as off. The timer state is
     * local-only and goes through the tolerant parseInt, so a missing TimerState passes null to
     * getById.
     */
    private static StatusLight buildLightStatus(BaseIdentifier identifier, Map<String, String> properties,
                                                ServerType type) {
        StatusLight status = new StatusLight(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.powerState = "1".equals(properties.get("PowerState"));
            status.timerState = TimerStateEnum.getById(parseInt(properties.get("TimerState")));
        }
        else
            if (type == ServerType.WEB) {
                status.powerState = "True".equals(properties.get("Status"));
            }
        return status;
    }

    /**
     * Uses the same power and timer logic as buildLightStatus. LoadLevel is then read with the
     * same key whatever the server type.
     */
    private static StatusDimmableLight buildDimmableLightStatus(BaseIdentifier identifier,
                                                                Map<String, String> properties,
                                                                ServerType type) {
        StatusDimmableLight status = new StatusDimmableLight(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.powerState = "1".equals(properties.get("PowerState"));
            status.timerState = TimerStateEnum.getById(parseInt(properties.get("TimerState")));
        }
        else
            if (type == ServerType.WEB) {
                status.powerState = "True".equals(properties.get("Status"));
            }
        status.loadLevel = parseInt(properties.get("LoadLevel"));
        // Out-of-range levels are discarded rather than clamped: 150 or -5 become null, while 0
        // and 100 are kept. The null check comes first because parseInt may already have returned
        // null, and the comparisons unbox the Integer.
        if ((status.loadLevel != null) && ((status.loadLevel < 0) || (status.loadLevel> 100))) {
            status.loadLevel = null;
        }
        return status;
    }

    /**
     * Each channel is validated on its own, so one bad value only nulls its own field and leaves
     * the others intact.
     */
    private static StatusRGBLight buildRGBLightStatus(BaseIdentifier identifier, Map<String, String> properties,
                                                      ServerType type) {
        StatusRGBLight status = new StatusRGBLight(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.powerState = "1".equals(properties.get("PowerState"));
            status.timerState = TimerStateEnum.getById(parseInt(properties.get("TimerState")));
        }
        else
            if (type == ServerType.WEB) {
                status.powerState = "True".equals(properties.get("Status"));
            }
        status.loadLevel = parseInt(properties.get("LoadLevel"));
        if ((status.loadLevel != null) && ((status.loadLevel < 0) || (status.loadLevel> 100))) {
            status.loadLevel = null;
        }

        // Red, green and blue use the same 0 to 100 range as LoadLevel, not 0 to 255, so a
        // reported 128 becomes null.
        status.redValue = parseInt(properties.get("RedValue"));
        if ((status.redValue != null) && ((status.redValue < 0) || (status.redValue > 100))) {
            status.redValue = null;
        }
        status.greenValue = parseInt(properties.get("GreenValue"));
        if ((status.greenValue != null) && ((status.greenValue < 0) || (status.greenValue > 100))) {
            status.greenValue = null;
        }
        status.blueValue = parseInt(properties.get("BlueValue"));
        if ((status.blueValue != null) && ((status.blueValue < 0) || (status.blueValue> 100))) {
            status.blueValue = null;
        }
        // Hue allows 0 to 360 inclusive, so both 0 and 360 are kept and 361 becomes null.
        // Saturation goes back to the 0 to 100 range.
        status.hueValue = parseInt(properties.get("HueValue"));
        if ((status.hueValue != null) && ((status.hueValue < 0) || (status.hueValue > 360))) {
            status.hueValue = null;
        }
        status.saturationValue = parseInt(properties.get("SaturationValue"));
        if ((status.saturationValue != null) && ((status.saturationValue < 0) || (status.saturationValue> 100))) {
            status.saturationValue = null;
        }
        return status;
    }

    /**
     * Serves all four plain shutter item types. The local branch takes every key from the
     * ShutterDeviceProperties local keys. The web branch uses the remote keys for the alarm and
     * comfort flags, but the literal Status and Position keys for state and position.
     */
    private static StatusShutter buildShutterStatus(BaseIdentifier identifier, Map<String, String> properties,
                                                    ServerType type) {
        StatusShutter status = new StatusShutter(identifier);

        if (type == ServerType.LOCAL_ICE) {
            // Position uses the tolerant parseInt and may be null. CURRENT_STATE goes through
            // Integer.parseInt, so its key must be present and numeric.
            status.currentPosition =
                    parseInt(properties.get(ShutterDeviceProperties.CURRENT_POSITION.getLocalPropertyKey()));
            status.currentState =
                    ShutterStateEnum.getById(Integer.parseInt(
                            properties.get(ShutterDeviceProperties.CURRENT_STATE.getLocalPropertyKey())));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getLocalPropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getLocalPropertyKey()));
            status.weatherComfort =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                            .getLocalPropertyKey()));
            status.weatherComfortRunning =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                            .getLocalPropertyKey()));
            // The sun tracking state is kept as the raw string, with no parsing, for both servers.
            status.sunTrackingState =
                    properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getLocalPropertyKey());
            status.shutterAutomationActivation =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.SHUTTER_AUTOMATION_ACTIVATION
                            .getLocalPropertyKey()));
        }
        else
            if (type == ServerType.WEB) {
                status.currentState = ShutterStateEnum.getByName(properties.get("Status"));
                // Only null is special-cased here. A present value goes straight to
                // Integer.parseInt, so a sentinel such as nan throws instead of becoming null as
                // it would through parseInt.
                if (properties.get("Position") == null) {
                    status.currentPosition = null;
                }
                else {
                    status.currentPosition = Integer.parseInt(properties.get("Position"));
                }
                status.isFrostAlarm =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                                .getRemotePropertyKey()));
                status.isWindAlarm =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                                .getRemotePropertyKey()));
                status.weatherComfort =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                                .getRemotePropertyKey()));
                status.weatherComfortRunning =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                                .getRemotePropertyKey()));
                status.sunTrackingState =
                        properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getRemotePropertyKey());
                status.shutterAutomationActivation =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.SHUTTER_AUTOMATION_ACTIVATION
                                .getRemotePropertyKey()));
            }
        return status;
    }

    /**
     * Adds inclination to the shutter fields. In the local branch, position, state and inclination
     * all use Integer.parseInt, so all three must be present and numeric. In the web branch, only
     * position tolerates a missing value.
     */
    private static StatusShutterBlind buildShutterBlindStatus(BaseIdentifier identifier,
                                                              Map<String, String> properties,
                                                              ServerType type) {
        StatusShutterBlind status = new StatusShutterBlind(identifier);
        if (type == ServerType.LOCAL_ICE) {

            status.currentPosition =
                    Integer.parseInt(properties.get(ShutterDeviceProperties.CURRENT_POSITION.getLocalPropertyKey()));
            status.currentState =
                    ShutterStateEnum.getById(Integer.parseInt(
                            properties.get(ShutterDeviceProperties.CURRENT_STATE.getLocalPropertyKey())));
            status.currentInclinaison =
                    Integer.parseInt(properties.get(ShutterDeviceProperties.CURRENT_INCLINATION
                            .getLocalPropertyKey()));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getLocalPropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getLocalPropertyKey()));
            status.weatherComfort =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                            .getLocalPropertyKey()));
            status.weatherComfortRunning =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                            .getLocalPropertyKey()));
            status.sunTrackingState =
                    properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getLocalPropertyKey());
            status.shutterAutomationActivation =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.SHUTTER_AUTOMATION_ACTIVATION
                            .getLocalPropertyKey()));
        }
        else
            if (type == ServerType.WEB) {
                // The web position is read from the remote key in ShutterDeviceProperties, whereas
                // buildShutterStatus reads the literal Position key.
                if (properties.get(ShutterDeviceProperties.CURRENT_POSITION.getRemotePropertyKey()) == null) {
                    status.currentPosition = null;
                }
                else {
                    status.currentPosition =
                            Integer.parseInt(properties.get(ShutterDeviceProperties.CURRENT_POSITION
                                    .getRemotePropertyKey()));
                }
                status.currentState =
                        ShutterStateEnum.getByName(properties.get(ShutterDeviceProperties.CURRENT_STATE
                                .getRemotePropertyKey()));
                // Inclination is required on web as well: a missing remote key makes
                // Integer.parseInt throw NumberFormatException.
                status.currentInclinaison =
                        Integer.parseInt(properties.get(ShutterDeviceProperties.CURRENT_INCLINATION
                                .getRemotePropertyKey()));
                status.isFrostAlarm =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                                .getRemotePropertyKey()));
                status.isWindAlarm =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                                .getRemotePropertyKey()));
                status.weatherComfort =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                                .getRemotePropertyKey()));
                status.weatherComfortRunning =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                                .getRemotePropertyKey()));
                status.sunTrackingState =
                        properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getRemotePropertyKey());
                status.shutterAutomationActivation =
                        BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.SHUTTER_AUTOMATION_ACTIVATION
                                .getRemotePropertyKey()));
            }

        return status;
    }

    /**
     * The test is on WEB only, so every other server type, not just LOCAL_ICE, reads BinaryState.
     */
    private static StatusBinarySensor buildBinarySensorStatus(BaseIdentifier identifier,
                                                              Map<String, String> properties,
                                                              ServerType type) {
        StatusBinarySensor status = new StatusBinarySensor(identifier);
        if (type == ServerType.WEB) {
            status.binaryState = BooleanUtils.parseBoolean(properties.get("Status"));
        }
        else {
            status.binaryState = BooleanUtils.parseBoolean(properties.get("BinaryState"));
        }

        return status;
    }

    /**
     * Both concentrations are read with the same keys for any server and may be null. Only the
     * threshold differs: it is a name on web and a required integer id everywhere else.
     */
    private static StatusCO2Sensor buildCO2SensorStatus(BaseIdentifier identifier,
                                                        Map<String, String> properties,
                                                        ServerType type) {
        StatusCO2Sensor status = new StatusCO2Sensor(identifier);
        status.co2Concentration = parseDouble(properties.get("CO2Concentration"));
        status.co2ConcentrationPPM = parseDouble(properties.get("CO2ConcentrationPPM"));
        if (type == ServerType.WEB) {
            status.co2Threshold = CO2ThresholdEnum.getByName(properties.get("CO2Threshold"));
        }
        else {
            status.co2Threshold =
                    CO2ThresholdEnum.getById(Integer.parseInt(properties.get("CO2ConcentrationThresholdState")));
        }

        return status;
    }

    /**
     * Does not look at the server type: Humidity is read the same way for every server. A comma
     * decimal such as 45,5 is accepted through parseDouble.
     */
    private static StatusHumiditySensor buildHumiditySensorStatus(BaseIdentifier identifier,
                                                                  Map<String, String> properties,
                                                                  ServerType type) {
        StatusHumiditySensor status = new StatusHumiditySensor(identifier);
        status.humidity = parseDouble(properties.get("Humidity"));
        return status;
    }

    /**
     * The web threshold key is ThresholdState and is resolved by name. Other servers use
     * LuminosityThreshold, which must hold an integer id.
     */
    private static StatusLuminositySensor buildLuminositySensorStatus(BaseIdentifier identifier,
                                                                      Map<String, String> properties,
                                                                      ServerType type) {
        StatusLuminositySensor status = new StatusLuminositySensor(identifier);
        status.luminosity = parseDouble(properties.get("Luminosity"));
        if (type == ServerType.WEB) {
            status.luminosityThresholdState = LuminosityThresholdEnum.getByName(properties.get("ThresholdState"));
        }
        else {
            status.luminosityThresholdState =
                    LuminosityThresholdEnum.getById(Integer.parseInt(properties.get("LuminosityThreshold")));
        }

        return status;
    }

    /**
     * A single flag read with the same key for every server type.
     */
    private static StatusRainSensor buildRainSensorStatus(BaseIdentifier identifier,
                                                          Map<String, String> properties,
                                                          ServerType type) {
        StatusRainSensor status = new StatusRainSensor(identifier);
        status.isRaining = BooleanUtils.parseBoolean(properties.get("IsRaining"));
        return status;
    }

    /**
     * Combines several sensor readings in one object. The frost and wind alarms reuse the shutter
     * property keys: the remote ones on web and the local ones for any other server.
     */
    private static StatusWeatherStation buildWeatherStationStatus(BaseIdentifier identifier,
                                                                  Map<String, String> properties,
                                                                  ServerType type) {
        StatusWeatherStation status = new StatusWeatherStation(identifier);
        status.luminosity = parseDouble(properties.get("Luminosity"));
        if (type == ServerType.WEB) {
            status.luminosityThreshold = LuminosityThresholdEnum.getByName(properties.get("LuminosityThreshold"));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getRemotePropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getRemotePropertyKey()));
        }
        else {
            status.luminosityThreshold =
                    LuminosityThresholdEnum.getById(Integer.parseInt(properties.get("LuminosityThreshold")));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getLocalPropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getLocalPropertyKey()));
        }
        // A missing WeatherStationState maps to NONE. A present but non-numeric value becomes a
        // null Integer in parseInt and is still passed to getById.
        String weatherStationState = properties.get("WeatherStationState");
        if (weatherStationState != null) {
            Integer stateInt = parseInt(weatherStationState);
            status.weatherStationState = WeatherStationStateEnum.getById(stateInt);
        }
        else {
            status.weatherStationState = WeatherStationStateEnum.NONE;
        }
        // Rain, speed and temperature use the same keys for every server. Speed and temperature
        // may be null.
        status.isRaining = BooleanUtils.parseBoolean(properties.get("IsRaining"));
        status.speed = parseDouble(properties.get("Speed"));
        status.temperature = parseDouble(properties.get("Temperature"));

        return status;
    }

    /**
     * Reads Speed tolerantly, with no server-specific keys.
     */
    private static StatusWindSpeedSensor buildWindSpeedSensorStatus(BaseIdentifier identifier,
                                                                    Map<String, String> properties,
                                                                    ServerType type) {
        StatusWindSpeedSensor status = new StatusWindSpeedSensor(identifier);
        status.speed = parseDouble(properties.get("Speed"));
        return status;
    }

    /**
     * Reads Temperature tolerantly, with no server-specific keys.
     */
    private static StatusTemperatureSensor buildTemperatureSensorStatus(BaseIdentifier identifier,
                                                                        Map<String, String> properties,
                                                                        ServerType type) {
        StatusTemperatureSensor status = new StatusTemperatureSensor(identifier);
        status.temperature = parseDouble(properties.get("Temperature"));
        return status;
    }

    /**
     * Reads the weather comfort flags with the shutter property keys. The else covers every server
     * other than LOCAL_ICE, so any such type uses the remote keys.
     */
    private static AbstractStatusObject buildWeatherComfortStatus(BaseIdentifier identifier,
                                                                      Map<String, String> properties,
                                                                      ServerType type) {
        StatusWeatherComfort status = new StatusWeatherComfort(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.weatherComfort =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                            .getLocalPropertyKey()));
            status.weatherComfortRunning =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                            .getLocalPropertyKey()));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getLocalPropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getLocalPropertyKey()));
            status.sunTrackingState =
                    properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getLocalPropertyKey());
        }
        else {
            status.weatherComfort =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT
                            .getRemotePropertyKey()));
            status.weatherComfortRunning =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.WEATHER_COMFORT_RUNNING
                            .getRemotePropertyKey()));
            status.isFrostAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_FROST_ALARM
                            .getRemotePropertyKey()));
            status.isWindAlarm =
                    BooleanUtils.parseBoolean(properties.get(ShutterDeviceProperties.IS_WIND_ALARM
                            .getRemotePropertyKey()));
            status.sunTrackingState =
                    properties.get(ShutterDeviceProperties.SUN_TRACKING_STATE.getRemotePropertyKey());
        }
        return status;
    }

    /**
     * Serves both binary and other outputs and follows buildLightStatus: 1 means on locally and
     * True on web, and anything else reads as off.
     */
    private static StatusBinaryOuput buildBinaryOutpuStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusBinaryOuput status = new StatusBinaryOuput(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.powerState = "1".equals(properties.get("PowerState"));
            status.timerState = TimerStateEnum.getById(parseInt(properties.get("TimerState")));
        }
        else
            if (type == ServerType.WEB) {
                status.powerState = "True".equals(properties.get("Status"));
            }
        return status;
    }

    /**
     * Local passes the raw PriorityState string to getById, whereas buildECSModeSelectorStatus
     * parses it to an int first. Web resolves the state by name from State.
     */
    private static StatusPriority buildPriorityStatus(BaseIdentifier identifier,
                                                      Map<String, String> properties,
                                                      ServerType type) {
        StatusPriority status = new StatusPriority(identifier);

        if (type == ServerType.LOCAL_ICE) {
            status.priorityState = PriorityStateEnum.getById(properties.get("PriorityState"));
        }
        else
            if (type == ServerType.WEB) {
                status.priorityState = PriorityStateEnum.getByName(properties.get("State"));
            }

        return status;
    }

    /**
     * Any server other than WEB reads AlarmStatus; WEB reads Status.
     */
    private static StatusAlarmSensor buildAlarmSensorStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusAlarmSensor status = new StatusAlarmSensor(identifier);
        if (type == ServerType.WEB) {
            status.alarmStatus = BooleanUtils.parseBoolean(properties.get("Status"));
        }
        else {
            status.alarmStatus = BooleanUtils.parseBoolean(properties.get("AlarmStatus"));
        }

        return status;
    }

    /**
     * Serves ALARM_CONTROL items. DefaultCause is kept as the raw string and is read only outside
     * WEB.
     */
    private static StatusAlarmControl buildOldAlarmStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusAlarmControl status = new StatusAlarmControl(identifier);
        if (type == ServerType.WEB) {
            status.alarmStatus = BooleanUtils.parseBoolean(properties.get("Status"));
        }
        else {
            status.alarmStatus = BooleanUtils.parseBoolean(properties.get("AlarmStatus"));
            status.defaultCause = properties.get("DefaultCause");
        }
        return status;
    }

    /**
     * Volume is required on both servers, since it goes through Integer.parseInt. Mute and
     * loudness are local-only, and web power is on only for exactly True.
     */
    private static StatusAudioZone buildAudioZoneStatus(BaseIdentifier identifier,
                                                        Map<String, String> properties,
                                                        ServerType type) {
        StatusAudioZone status = new StatusAudioZone(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.mute = BooleanUtils.parseBoolean(properties.get("Mute"));
            status.loudness = BooleanUtils.parseBoolean(properties.get("Loudness"));
            status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
            status.volume = Integer.parseInt(properties.get("Volume"));
        }
        else
            if (type == ServerType.WEB) {
                status.volume = Integer.parseInt(properties.get("Volume"));
                status.powerState = "True".equals(properties.get("Status"));
            }
        return status;
    }

    /**
     * Local fills the connection, door phone and SIP settings from plain strings and flags that
     * must equal 1. Web fills only the snapshot bytes.
     */
    private static StatusCamera buildCameraStatus(BaseIdentifier identifier,
                                                  Map<String, String> properties,
                                                  ServerType type) {
        StatusCamera status = new StatusCamera(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.bellUrn = properties.get("BellUrn");
            status.lightUrn = properties.get("LightUrn");
            status.pulseButtonUrn = properties.get("PulseButtonUrn");
            // Each flag compares to exactly 1, so any other value, including a missing key, reads
            // as false.
            status.displayLightButton = "1".equals(properties.get("DisplayLightButtons"));
            status.displayPulseButton = "1".equals(properties.get("DisplayPulseButton"));
            status.isDoorPhone = "1".equals(properties.get("IsDoorPhone"));

            status.cameraLogin = properties.get("Login");
            status.cameraPassword = properties.get("Password");
            status.mjpegStream = properties.get("MotionImageUrl");
            status.stillImageStream = properties.get("StillImageUrl");
            status.jumpDelay = properties.get("JumpDelay");
            status.isSipDoophone = "1".equals(properties.get("IsSipDoorphone"));
            status.sipConfigurationVersion = properties.get("SipConfigurationVersion");
            status.sipCallList = properties.get("SipCallList");
            status.sipPeerNumber = properties.get("SipDoorphoneNumber");
            // The DTMF mode and codes use the tolerant parseInt, so a missing code is null rather
            // than an error.
            status.dtmfModeEnum = DtmfModeEnum.getById(parseInt(properties.get("DtmfMode")));
            status.dtmfDoorCode = parseInt(properties.get("DtmfDoor"));
            status.dtmfLightCode = parseInt(properties.get("DtmfLight"));
            status.ip = properties.get("IpAddress");
            // The port is copied only when it parses, so an unreadable value leaves the field at
            // whatever StatusCamera starts with.
            Integer port = parseInt(properties.get("Port"));
            if (port != null) {
                status.port = port;
            }
        }
        else
            if (type == ServerType.WEB) {
                if (properties != null) {
                    // The snapshot is Base64 text decoded with Base64.DEFAULT, the library's default
                    // alphabet and padding rules.
                    status.snapshot = Base64.decode(properties.get("Snapshot"), Base64.DEFAULT);
                }
            }

        return status;
    }

    /**
     * Reads an indexed list of tariffs: TariffNumber gives the count n, and entries use suffixes 0
     * to n-1. With TariffNumber 2, EnergyTariff0 and the three other keys ending in 0 are read,
     * then the same four ending in 1. A missing count gives an empty list, never null, so callers
     * can iterate directly.
     */
    private static List<StatusElectricalDeviceTariff> parseElectricalDeviceTariffs(Map<String, String> properties) {
        List<StatusElectricalDeviceTariff> result = new ArrayList<StatusElectricalDeviceTariff>();
        if (properties.containsKey("TariffNumber")) {
            // Every indexed value is required. Energy uses Double.parseDouble, which allows no
            // comma decimals and no sentinels, and the ids use Integer.parseInt. A gap throws and
            // aborts the whole build.
            int nbElts = Integer.parseInt(properties.get("TariffNumber"));
            StatusElectricalDeviceTariff tariff;
            for (int i = 0 ; i < nbElts ; i++) {
                tariff = new StatusElectricalDeviceTariff();
                tariff.energy = Double.parseDouble(properties.get("EnergyTariff" + i));
                tariff.domoveaTariffId = Integer.parseInt(properties.get("DomoveaTariffId" + i));
                tariff.tariffId = Integer.parseInt(properties.get("TariffId" + i));
                // Boolean.parseBoolean returns true only for true in any letter case, so 1 or a
                // missing key gives false.
                tariff.isDomoveaTariff = Boolean.parseBoolean(properties.get("IsDomoveaTariff" + i));
                result.add(tariff);
            }
        }
        return result;
    }

    /**
     * Uses the same indexed scheme as the tariffs, counted by HistoryNumber, with keys CostN,
     * EnergyN and DateN for each index N from 0.
     */
    private static List<StatusEnergyHistory> parseEnergyHistories(Map<String, String> properties) {
        List<StatusEnergyHistory> result = new ArrayList<StatusEnergyHistory>();
        if (properties.containsKey("HistoryNumber")) {
            int nbElts = Integer.parseInt(properties.get("HistoryNumber"));
            StatusEnergyHistory histo;
            for (int i = 0 ; i < nbElts ; i++) {
                histo = new StatusEnergyHistory();
                histo.cost = Double.parseDouble(properties.get("Cost" + i));
                histo.energy = Double.parseDouble(properties.get("Energy" + i));
                // An unparsable date is the only tolerated failure: the entry is still added with
                // a null date, while a bad cost or energy throws out of the method.
                try {
                    histo.date = ISO8601Util.parseDateISO8601(properties.get("Date" + i)).getTime();
                }
                catch (ISOParseException e) {
                    histo.date = null;
                }
                result.add(histo);
            }
        }
        return result;
    }

    /**
     * The meaning of a key depends on the server. Locally, Energy is the total and
     * ElectricalEnergy is the current volume; on web, Energy is the current volume and TotalEnergy
     * is the total. Tariff, the tariff list and the history are local-only. A Tariff outside the
     * byte range becomes null through parseByte.
     */
    private static StatusElectricalEnergy buildEnergyStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusElectricalEnergy status = new StatusElectricalEnergy(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.volume = parseDouble(properties.get("ElectricalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.tariff = parseByte(properties.get("Tariff"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else if (type == ServerType.WEB) {
            status.volume = parseDouble(properties.get("Energy"));
            status.totalVolume = parseDouble(properties.get("TotalEnergy"));
        }
        return status;
    }

    /**
     * Uses the same key mapping as buildEnergyStatus, without the current tariff byte.
     */
    private static StatusPulseElectricMeter buildPulseElectricEnergyStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusPulseElectricMeter status = new StatusPulseElectricMeter(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.volume = parseDouble(properties.get("ElectricalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else if (type == ServerType.WEB) {
            status.volume = parseDouble(properties.get("Energy"));
            status.totalVolume = parseDouble(properties.get("TotalEnergy"));
        }
        return status;
    }

    /**
     * Flow comes from Power for every server type. Instant cost, threshold, tariffs and history
     * are local-only.
     */
    private static StatusElectricalPower buildPowerStatus(BaseIdentifier identifier,
                                                          Map<String, String> properties,
                                                          ServerType type) {
        StatusElectricalPower status = new StatusElectricalPower(identifier);
        status.flow = parseDouble(properties.get("Power"));

        if (type == ServerType.LOCAL_ICE) {
            status.instantCost = parseDouble(properties.get("InstantCost"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else {
            if (type == ServerType.WEB) {
                // rien a ajouter par rapport au Flow;
            }
        }
        return status;
    }

    /**
     * Serves production and sub meters. It combines the power fields of buildPowerStatus with the
     * volume mapping of buildEnergyStatus, without a current tariff byte.
     */
    private static StatusElectricMeterProduction buildElectricMeterProductionStatus(BaseIdentifier identifier,
                                                                                    Map<String, String> properties,
                                                                                    ServerType type) {
        StatusElectricMeterProduction status = new StatusElectricMeterProduction(identifier);
        status.flow = parseDouble(properties.get("Power"));

        if (type == ServerType.LOCAL_ICE) {
            status.instantCost = parseDouble(properties.get("InstantCost"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.volume = parseDouble(properties.get("ElectricalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else
            if (type == ServerType.WEB) {
                status.volume = parseDouble(properties.get("Energy"));
                status.totalVolume = parseDouble(properties.get("TotalEnergy"));
            }
        return status;
    }

    /**
     * Same as buildElectricMeterProductionStatus, plus the current Tariff byte read locally.
     */
    private static StatusElectricMeterConsumption buildElectricMeterConsumptionStatus(BaseIdentifier identifier,
                                                                                      Map<String, String> properties,
                                                                                      ServerType type) {
        StatusElectricMeterConsumption status = new StatusElectricMeterConsumption(identifier);
        status.flow = parseDouble(properties.get("Power"));

        if (type == ServerType.LOCAL_ICE) {
            status.instantCost = parseDouble(properties.get("InstantCost"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.volume = parseDouble(properties.get("ElectricalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.tariff = parseByte(properties.get("Tariff"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else
            if (type == ServerType.WEB) {
                status.volume = parseDouble(properties.get("Energy"));
                status.totalVolume = parseDouble(properties.get("TotalEnergy"));
            }
        return status;
    }

    /**
     * Both servers read the Tariff key; only other server types leave tariff unset. A value such
     * as 3 is kept, while 300 exceeds the byte range and becomes null.
     */
    private static StatusElectricTariff buildElectricTariffStatus(BaseIdentifier identifier,
                                                                  Map<String, String> properties,
                                                                  ServerType type) {
        StatusElectricTariff status = new StatusElectricTariff(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.tariff = parseByte(properties.get("Tariff"));
        }
        else
            if (type == ServerType.WEB) {
                status.tariff = parseByte(properties.get("Tariff"));
            }
        return status;
    }

    /**
     * Fills status, mode and a list of occurrences. Web yields at most one occurrence, from
     * NextLaunchDate. Local yields one per instance index, skipping placeholders and dates that
     * fail to parse.
     */
    private static StatusSequence buildSequenceStatus(BaseIdentifier identifier,
                                                      Map<String, String> properties,
                                                      ServerType type) {
        StatusSequence status = new StatusSequence(identifier);
        if (type == ServerType.WEB) {
            status.status = SequenceStatusEnum.getByRemoteName(properties.get("Status"));
            status.mode = SequenceModeEnum.getByRemoteName(properties.get("Mode"));
            // hideOffset is set only on web, where each occurrence's scheduled date is the same as
            // its original date.
            status.hideOffset = true;
            // A NextLaunchDate that contains the fixed placeholder value counts as no next launch
            // and adds nothing.
            if (properties.containsKey("NextLaunchDate") &&
                !properties.get("NextLaunchDate").contains("01/01/0001 00:00:00")) {
                SequenceOccurence occurence = new SequenceOccurence();
                // parseCalendar returns null when the text does not match its pattern, so the
                // occurrence can be added with null dates.
                occurence.originalDate = parseCalendar(properties.get("NextLaunchDate"));
                // Both fields refer to the same Calendar object, so changing one through the
                // occurrence changes the other too.
                occurence.scheduledDate = occurence.originalDate;
                status.occurenceList.add(occurence);
            }
        }
        else if (type == ServerType.LOCAL_ICE) {
            // Status and mode come from id strings passed straight to getByLocalId. InstanceNumber
            // below is required and counts instances from index 0.
            status.status = SequenceStatusEnum.getByLocalId(properties.get("SequenceStatus"));
            status.mode = SequenceModeEnum.getByLocalId(properties.get("SequenceMode"));
            int instanceNumber = Integer.parseInt(properties.get("InstanceNumber"));
            SequenceOccurence occurence;
            for (int i = 0 ; i < instanceNumber ; ++i) {
                try {
                    occurence = new SequenceOccurence();
                    occurence.identifier = properties.get("InstancePatternId" + i);
                    // InstanceOriginalDate must exist for every index, since contains is called on
                    // it directly and only ISOParseException is caught. A value containing the
                    // placeholder drops the instance entirely.
                    if (!properties.get("InstanceOriginalDate" + i).contains("9999-12-31T23:59:59")) {
                        occurence.originalDate = ISO8601Util.parseDateISO8601(properties.get(
                                "InstanceOriginalDate" + i));
                        // A missing or placeholder scheduled date falls back to the original date
                        // and shares the same object.
                        if (properties.get("InstanceScheduledDate" + i) != null && 
                            !properties.get("InstanceScheduledDate" + i).contains("9999-12-31T23:59:59")) {
                            occurence.scheduledDate =
                                    ISO8601Util.parseDateISO8601(properties.get("InstanceScheduledDate" + i));
                        }
                        else {
                            occurence.scheduledDate = occurence.originalDate;
                        }
                        // The occurrence is added only after both dates have parsed. An
                        // ISOParseException on either date skips that instance, and the loop
                        // continues with the next index.
                        occurence.setStatus(SequenceOccurenceStatusEnum.getByLocalId(properties.get(
                                "InstanceState" + i)));
                        status.occurenceList.add(occurence);
                    }
                }
                catch (ISOParseException e) {

                }
            }
        }
        return status;
    }

    /**
     * Web reads the setpoint from SetPointValue and the mode by name. Local reads StatusSetpoint,
     * the mode by numeric id and two units, and all three ids are required because they go through
     * Integer.parseInt.
     */
    private static StatusThermostat buildThermostatStatus(BaseIdentifier identifier,
                                                          Map<String, String> properties,
                                                          ServerType type) {
        StatusThermostat status = new StatusThermostat(identifier);
        if (type == ServerType.WEB) {
            status.temperature = parseDouble(properties.get("Temperature"));
            status.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("HVACMode"));
            status.statusSetpoint = parseDouble(properties.get("SetPointValue"));
        }
        else
            if (type == ServerType.LOCAL_ICE) {
                status.temperature = parseDouble(properties.get("Temperature"));
                status.temperatureUnit = UnitEnum.getById(Integer.parseInt(properties.get("Unit")));
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
                status.statusSetpoint = parseDouble(properties.get("StatusSetpoint"));
                status.hvacMode = HVACModeParamEnum.getByStatusId(Integer.parseInt(properties.get("StatusHVACMode")));
                status.setpointTemperatureUnit =
                        UnitEnum.getById(Integer.parseInt(properties.get("UnitsSetpoint")));
            }
        return status;
    }

    /**
     * Here the local Unit and StatusHVACMode go through the tolerant parseInt, so they may reach
     * the lookups as null, while HeatingCoolingMode stays required.
     */
    private static StatusHeatingCoolingThermostat buildHeatingCoolingThermostatStatus(BaseIdentifier identifier,
                                                                          Map<String, String> properties,
                                                                          ServerType type) {

        StatusHeatingCoolingThermostat status = new StatusHeatingCoolingThermostat(identifier);
        if (type == ServerType.WEB) {
            status.temperature = parseDouble(properties.get("Temperature"));
            status.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("HVACMode"));
            status.statusSetpoint = parseDouble(properties.get("SetPointValue"));
            status.heatingCoolingMode = HeatingCoolingModeParamEnum.getByName(properties.get("HeatingCoolingMode"));
        }
        else
            if (type == ServerType.LOCAL_ICE) {
                status.temperature = parseDouble(properties.get("Temperature"));
                status.temperatureUnit = UnitEnum.getById(parseInt(properties.get("Unit")));
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
                status.statusSetpoint = parseDouble(properties.get("StatusSetpoint"));
                status.hvacMode = HVACModeParamEnum.getByStatusId(parseInt(properties.get("StatusHVACMode")));
                status.heatingCoolingMode =
                        HeatingCoolingModeParamEnum.getById(Integer.parseInt(properties.get("HeatingCoolingMode")));
            }
        return status;
    }

    /**
     * Adds the heating/cooling indication. The web key is HeatingCoolingIndication and is resolved
     * by name; the local key is HeatingCoolingStatus and needs an integer id.
     */
    private static StatusGenericThermostat buildGenericThermostatStatus(BaseIdentifier identifier,
                                                                        Map<String, String> properties,
                                                                        ServerType type) {

        StatusGenericThermostat status = new StatusGenericThermostat(identifier);
        if (type == ServerType.WEB) {
            status.temperature = parseDouble(properties.get("Temperature"));
            status.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("HVACMode"));
            status.statusSetpoint = parseDouble(properties.get("SetPointValue"));
            status.heatingCoolingMode = HeatingCoolingModeParamEnum.getByName(properties.get("HeatingCoolingMode"));
            status.heatingCoolingStatus =
                    HeatingCoolingStatusEnum.getByName(properties.get("HeatingCoolingIndication"));
        }
        else
            if (type == ServerType.LOCAL_ICE) {
                status.temperature = parseDouble(properties.get("Temperature"));
                status.temperatureUnit = UnitEnum.getById(Integer.parseInt(properties.get("Unit")));
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
                status.statusSetpoint = parseDouble(properties.get("StatusSetpoint"));
                status.hvacMode = HVACModeParamEnum.getByStatusId(Integer.parseInt(properties.get("StatusHVACMode")));
                status.heatingCoolingMode =
                        HeatingCoolingModeParamEnum.getById(Integer.parseInt(properties.get("HeatingCoolingMode")));
                status.heatingCoolingStatus =
                        HeatingCoolingStatusEnum.getById(Integer.parseInt(properties.get("HeatingCoolingStatus")));
            }
        return status;
    }

    /**
     * Reads the same keys, in the same way, as buildGenericThermostatStatus, but into a
     * StatusMixedCommandThermostat.
     */
    private static StatusMixedCommandThermostat buildMixedCommandThermostatStatus(BaseIdentifier identifier,
                                                                                  Map<String, String> properties,
                                                                                  ServerType type) {

        StatusMixedCommandThermostat status = new StatusMixedCommandThermostat(identifier);
        if (type == ServerType.WEB) {
            status.temperature = parseDouble(properties.get("Temperature"));
            status.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("HVACMode"));
            status.statusSetpoint = parseDouble(properties.get("SetPointValue"));
            status.heatingCoolingMode = HeatingCoolingModeParamEnum.getByName(properties.get("HeatingCoolingMode"));
            status.heatingCoolingStatus =
                    HeatingCoolingStatusEnum.getByName(properties.get("HeatingCoolingIndication"));
        }
        else
        if (type == ServerType.LOCAL_ICE) {
                status.temperature = parseDouble(properties.get("Temperature"));
                status.temperatureUnit = UnitEnum.getById(Integer.parseInt(properties.get("Unit")));
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
                status.statusSetpoint = parseDouble(properties.get("StatusSetpoint"));
                status.hvacMode = HVACModeParamEnum.getByStatusId(Integer.parseInt(properties.get("StatusHVACMode")));
                status.heatingCoolingMode =
                        HeatingCoolingModeParamEnum.getById(Integer.parseInt(properties.get("HeatingCoolingMode")));
                status.heatingCoolingStatus =
                        HeatingCoolingStatusEnum.getById(Integer.parseInt(properties.get("HeatingCoolingStatus")));
        }
        return status;
    }

    /**
     * Adds four default setpoints whose keys come from ATCDeviceProperties: remote keys on web and
     * local keys otherwise. All four use parseDouble and may be null. As in the heating/cooling
     * builder, the local Unit and StatusHVACMode use the tolerant parseInt.
     */
    private static StatusATC buildATCStatus(BaseIdentifier identifier, Map<String, String> properties,
                                            ServerType type) {

        StatusATC status = new StatusATC(identifier);
        if (type == ServerType.WEB) {
            status.temperature = parseDouble(properties.get("Temperature"));
            status.hvacMode = HVACModeParamEnum.getByStatusName(properties.get("HVACMode"));
            status.statusSetpoint = parseDouble(properties.get("SetPointValue"));
            status.heatingCoolingMode = HeatingCoolingModeParamEnum.getByName(properties.get("HeatingCoolingMode"));
            status.defaultComfortSetpoint =
                    parseDouble(properties.get(ATCDeviceProperties.DEFAULT_COMFORT_SETPOINT.getRemotePropertyKey()));
            status.defaultStandbySetpoint =
                    parseDouble(properties.get(ATCDeviceProperties.DEFAULT_STANDBY_SETPOINT.getRemotePropertyKey()));
            status.defaultEcoSetpoint =
                    parseDouble(properties.get(ATCDeviceProperties.DEFAULT_ECO_SETPOINT.getRemotePropertyKey()));
            status.defaultBuildingProtectionSetpoint =
                    parseDouble(properties.get(ATCDeviceProperties.DEFAULT_BUILDINGPROTECTION_SETPOINT
                            .getRemotePropertyKey()));
        }
        else
            if (type == ServerType.LOCAL_ICE) {
                status.temperature = parseDouble(properties.get("Temperature"));
                status.temperatureUnit = UnitEnum.getById(parseInt(properties.get("Unit")));
                status.powerState = BooleanUtils.parseBoolean(properties.get("PowerState"));
                status.statusSetpoint = parseDouble(properties.get("StatusSetpoint"));
                status.hvacMode = HVACModeParamEnum.getByStatusId(parseInt(properties.get("StatusHVACMode")));
                status.heatingCoolingMode =
                        HeatingCoolingModeParamEnum.getById(Integer.parseInt(properties.get("HeatingCoolingMode")));
                status.defaultComfortSetpoint =
                        parseDouble(properties.get(ATCDeviceProperties.DEFAULT_COMFORT_SETPOINT
                                .getLocalPropertyKey()));
                status.defaultStandbySetpoint =
                        parseDouble(properties.get(ATCDeviceProperties.DEFAULT_STANDBY_SETPOINT
                                .getLocalPropertyKey()));
                status.defaultEcoSetpoint =
                        parseDouble(properties.get(ATCDeviceProperties.DEFAULT_ECO_SETPOINT.getLocalPropertyKey()));
                status.defaultBuildingProtectionSetpoint =
                        parseDouble(properties.get(ATCDeviceProperties.DEFAULT_BUILDINGPROTECTION_SETPOINT
                                .getLocalPropertyKey()));
            }

        return status;
    }

    /**
     * Speed comes from VentilationSpeed on both servers and is parsed tolerantly; only the local
     * branch adds a timer state.
     */
    private static StatusVentilation buildVentilationStatus(BaseIdentifier identifier,
                                                            Map<String, String> properties,
                                                            ServerType type) {
        StatusVentilation status = new StatusVentilation(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.speed = parseInt(properties.get("VentilationSpeed"));
            status.timerState = TimerStateEnum.getById(parseInt(properties.get("TimerState")));
        }
        else
            if (type == ServerType.WEB) {
                status.speed = parseInt(properties.get("VentilationSpeed"));
            }
        return status;
    }


    /**
     * Every non-local server takes the else branch. There, volume comes from TotalEnergy and
     * totalVolume from Energy, a different pairing from the web one in buildEnergyStatus, where
     * Energy feeds volume.
     */
    private static AbstractStatusObject buildMixedElectricMeterStatus(BaseIdentifier identifier,
                                                                      Map<String, String> properties,
                                                                      ServerType type) {
        StatusMixedElectricMeter status = new StatusMixedElectricMeter(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.volume = parseDouble(properties.get("ElectricalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.flow = parseDouble(properties.get("Power"));
            status.instantCost = parseDouble(properties.get("InstantCost"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.tariff = parseByte(properties.get("Tariff"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else {
            status.volume = parseDouble(properties.get("TotalEnergy"));
            status.totalVolume = parseDouble(properties.get("Energy"));
            status.flow = parseDouble(properties.get("Power"));
        }

        return status;
    }

    /**
     * Locally, VolumeCount feeds volume and Count feeds totalVolume; other servers use the reverse
     * pairing. Flow comes from Flow on every server. The tariff list is read by the same indexed
     * parser, with the same keys, as the electric meters.
     */
    private static AbstractStatusObject buildGasMeterStatus(BaseIdentifier identifier, Map<String, String> properties,
                                                            ServerType type) {
        StatusGasMeter status = new StatusGasMeter(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.volume = parseDouble(properties.get("VolumeCount"));
            status.totalVolume = parseDouble(properties.get("Count"));
            status.flow = parseDouble(properties.get("Flow"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.tariff = parseByte(properties.get("Tariff"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else {
            status.volume = parseDouble(properties.get("Count"));
            status.totalVolume = parseDouble(properties.get("VolumeCount"));
            status.flow = parseDouble(properties.get("Flow"));
        }

        return status;
    }

    /**
     * Uses the same keys and the same pairing as buildGasMeterStatus, but into a StatusWaterMeter.
     */
    private static AbstractStatusObject buildWaterMeterStatus(BaseIdentifier identifier,
                                                              Map<String, String> properties,
                                                              ServerType type) {
        StatusWaterMeter status = new StatusWaterMeter(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.volume = parseDouble(properties.get("VolumeCount"));
            status.totalVolume = parseDouble(properties.get("Count"));
            status.flow = parseDouble(properties.get("Flow"));
            status.thresholdStatus = BooleanUtils.parseBoolean(properties.get("ThresholdStatus"));
            status.tariff = parseByte(properties.get("Tariff"));
            status.tariffs = parseElectricalDeviceTariffs(properties);
            status.histos = parseEnergyHistories(properties);
        }
        else {
            status.volume = parseDouble(properties.get("Count"));
            status.totalVolume = parseDouble(properties.get("VolumeCount"));
            status.flow = parseDouble(properties.get("Flow"));
        }

        return status;
    }

    /**
     * The state is stored as the raw string: ReadState locally and Value on any other server.
     */
    private static StatusGenericDevice buildGenericDeviceStatus(BaseIdentifier identifier, Map<String, String> properties, ServerType type) {
        StatusGenericDevice status = new StatusGenericDevice(identifier);
        if (type == ServerType.LOCAL_ICE) {
            status.state = properties.get("ReadState");
        }
        else {
            status.state = properties.get("Value");
        }
        return status;
    }

    /**
     * Tolerant decimal parser: sentinel strings, text that is not a number, and NaN all give null,
     * so callers never receive NaN. Every comma is first replaced by a dot, so 21,5 gives 21.5. A
     * value with both separators, such as 1.234,5, becomes 1.234.5 and gives null.
     */
    private static Double parseDouble(String stringValue) {
        Double result;
        if (isNullValue(stringValue)) {
            result = null;
        }
        else {
            result = null;
            try {
                result = Double.valueOf(stringValue.replace(",", "."));
                // Double.valueOf accepts NaN in that exact spelling, which isNullValue does not
                // catch, and this check turns it into null. Infinity is not filtered and is
                // returned as is.
                if (result.isNaN()) {
                    result = null;
                }
            }
            catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * Tolerant byte parser that accepts -128 to 127. Values such as 128 or 3.0 throw
     * NumberFormatException inside and return null. No comma replacement is done.
     */
    private static Byte parseByte(String stringValue) {
        Byte result;
        if (isNullValue(stringValue)) {
            result = null;
        }
        else {
            result = null;
            try {
                result = Byte.parseByte(stringValue);
            }
            catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * Tolerant int parser: decimals such as 21.5, values outside the int range, and sentinels give
     * null instead of an exception. Callers that need a required value call Integer.parseInt
     * directly.
     */
    private static Integer parseInt(String stringValue) {
        Integer result;
        if (isNullValue(stringValue)) {
            result = null;
        }
        else {
            result = null;
            try {
                result = Integer.parseInt(stringValue);
            }
            catch (NumberFormatException e) {

            }
        }
        return result;
    }

    /**
     * Sentinels are matched with exact, case-sensitive equals, so NaN or NULL are not caught here,
     * and neither is text with surrounding spaces.
     */
    private static boolean isNullValue(String stringValue) {
        return stringValue == null ||
               stringValue.equals("Non Num\u00e9rique") ||
               stringValue.equals("nan") ||
               stringValue.equals("null");
    }

    /**
     * Public helper for the day/month/year and 24-hour time pattern used by NextLaunchDate. A new
     * SimpleDateFormat is made on each call, so the class, which is not thread-safe, is never
     * shared between callers. Parsing uses the default time zone and lenient mode, so an
     * out-of-range field rolls over instead of failing.
     */
    public static Calendar parseCalendar(String stringValue) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar result = Calendar.getInstance();
        try {
            result.setTime(dateFormat.parse(stringValue));
        }
        catch (ParseException e) {
            // Returns null instead of the Calendar from getInstance, which would otherwise come
            // back holding the current time as if it had been parsed.
            result = null;
        }

        return result;
    }
}
