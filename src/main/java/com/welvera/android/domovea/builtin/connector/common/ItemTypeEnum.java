/*
 * Catalogs item types, each with a numeric id, an optional string name, an optional local id and
 * the CategoryEnum it belongs to. A static block runs once after all constants are built and
 * indexes them in three lookup tables, which the three static getters read. Each table leaves out
 * constants whose key is null. Every lookup returns null when nothing matches.
 */
package com.welvera.android.domovea.builtin.connector.common;

import android.util.SparseArray;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ItemTypeEnum {

	/**
	 * OTHER has no name but has local id -1, so getByLocalId(-1) returns it while no name lookup
	 * can.
	 */
	OTHER(0, null, -1, CategoryEnum.NONE),
	HOUSE_STATUS(1, "HomeStatus", null, CategoryEnum.AUTOMATION),
	GROUP(2, "Group", 36, CategoryEnum.GROUPED_COMMAND),
	BINARY_LIGHT(3, "BinaryLight", 0, CategoryEnum.LIGHTNINGS),
	ALARM_CONTROL(4, "AlarmControl", 24, CategoryEnum.SECURITY),
	ALARM_SENSOR(5, "AlarmSensor",  23, CategoryEnum.SECURITY),
	ALARM_ZONE(6, "AlarmZone",  44, CategoryEnum.SECURITY),
	GLOBAL_ALARM_CONTROL(7, "GlobalAlarmControl",  45, CategoryEnum.SECURITY),
	AUDIO_ZONE(8, "AudioZone",  17, CategoryEnum.OTHERS),
	BINARY_OUTPUT(9, "BinaryOutput", 1, CategoryEnum.APPLIANCES),
	BINARY_SENSOR(10, "BinarySensor", 10, CategoryEnum.SAFETY),
	CO2_SENSOR(11, "CO2Sensor",  22, CategoryEnum.SAFETY),
	DEAD_MAN_BUTTON(12, "DeadManButton",  30, CategoryEnum.COMMAND),
	DIMMABLE_LIGHT(13, "DimmableLight", 2, CategoryEnum.LIGHTNINGS),
	ECS_MODE_SELECTOR(14, "ECSModeSelector",  35, CategoryEnum.HVAC),
	ELECTRICAL_ENERGY(15, "ElectricalEnergy",  25, CategoryEnum.ENERGY_MANAGEMENT),
	ELECTRICAL_POWER(16, "ElectricalPower", 26, CategoryEnum.ENERGY_MANAGEMENT),
	ELECTRICAL_TARIFF(17, "ElectricalTariff",  27, CategoryEnum.NONE),
	ELECTRIC_METER(18, "ElectricMeter", 32, CategoryEnum.ENERGY_MANAGEMENT),
	GLOBAL_MODE_SELECTOR(19, "GlobalModeSelector",  37, CategoryEnum.HVAC),
	TEMPERATURE_SENSOR(20, "TemperatureSensor", 5, CategoryEnum.HVAC),
	THERMOSTAT(21, "Thermostat", 11, CategoryEnum.HVAC),
	HEATING_COOLING_THERMOSTAT(22, "HeatingCoolingThermostat",  19, CategoryEnum.HVAC),
	HUMIDITY_SENSOR(23, "HumiditySensor",  21, CategoryEnum.SAFETY),
	LUMINOSITY_SENSOR(24, "LuminositySensor", 12, CategoryEnum.SAFETY),
	PRIORITY(25, "Priority",  28, CategoryEnum.OTHERS),
	PRODUCTION_ELECTRIC_METER(26, "ProductionElectricMeter",  34, CategoryEnum.ENERGY_MANAGEMENT),
	PULSE_BUTTON(27, "PulseButton",  31, CategoryEnum.COMMAND),
	PUSH_BUTTON(28, "PushButton",  29, CategoryEnum.COMMAND),
	RAIN_SENSOR(29, "RainSensor", 13, CategoryEnum.SAFETY),
	RELATIVE_DIMMABLE_LIGHT(30, "RelativeDimmableLight", 18, CategoryEnum.LIGHTNINGS),
	SCENE(31, "Scene", 4, CategoryEnum.KNXSCENE),
	SUB_ELECTRIC_METER(32, "SubElectricMeter",  33, CategoryEnum.ENERGY_MANAGEMENT),
	WEATHER_STATION(33, "WeatherStation", 20, CategoryEnum.SAFETY),
	WIND_SPEED_SENSOR(34, "WindSpeedSensor", 14, CategoryEnum.SAFETY),
	SHUTTER(35, "Shutter", 3, CategoryEnum.SHUTTER),
	EXTENDED_SHUTTER(36, "ExtendedShutter",  15, CategoryEnum.SHUTTER),
	EXTENDED_SHUTTER_BLIND(37, "ExtendedShutterBlind",  16, CategoryEnum.SHUTTER),
	SHUTTER_BLIND(38, "ShutterBlind",  9, CategoryEnum.SHUTTER),
	MIXED_SHUTTER_BLIND(39, "MixedShutterBlind",  42, CategoryEnum.SHUTTER),
	MIXED_SHUTTER(40, "MixedShutter",  41, CategoryEnum.SHUTTER),
	OTHER_SHUTTER(41, "OtherShutter",  43, CategoryEnum.SHUTTER),
	OTHER_OUTPUT(42, "OtherOutput",  40, CategoryEnum.APPLIANCES),
	MIXED_COMMAND_THERMOSTAT(43, "MixedCommandThermostat",  39, CategoryEnum.HVAC),
	PULSE_ELECTRIC_METER(44, "PulseElectricMeter",  38, CategoryEnum.ENERGY_MANAGEMENT),
	IP_CAMERA(45, "IPCamera",  6, CategoryEnum.CAMERA),
	PTZ_CAMERA(46, "PTZCamera",  7, CategoryEnum.CAMERA),

	SEQUENCE(47, "Sequence", null, CategoryEnum.AUTOMATION),

	/**
	 * These six constants have neither a name nor a local id, so only getById reaches them.
	 */
	RESOURCE_ARCHIVE(48, null, null, CategoryEnum.NONE),
	RESOURCE_CUSTOMRESOURCE(49, null, null, CategoryEnum.NONE),
	RESOURCE_CAMERAPRESET(50, null, null, CategoryEnum.NONE),
	NOTIFICATION_BASIC(51, null, null, CategoryEnum.NONE),
	NOTIFICATION_DOORPHONE(52, null, null, CategoryEnum.NONE),
	NOTIFICATION_EXTENDED(53, null, null, CategoryEnum.NONE),

	GENERIC_DEVICE(54, "GenericDevice",  47, CategoryEnum.OTHERS),
	RGB_LIGHT(55, "RGBLight",  48, CategoryEnum.LIGHTNINGS),
	GENERIC_THERMOSTAT_DEVICE(56, "MixedThermostat",  49, CategoryEnum.HVAC),
	SIP_CAMERA(57, null,  null, CategoryEnum.CAMERA),
	SHORTCUT(58, null,  null, CategoryEnum.SHORTCUT),
	VENTILATION(59, "Ventilation", 50, CategoryEnum.HVAC),
	MIXED_ELECTRIC_METER(60, "MixedElectricMeter", 51, CategoryEnum.ENERGY_MANAGEMENT),
	WATER_METER(61, "WaterMeter", 52, CategoryEnum.ENERGY_MANAGEMENT),
	GAS_METER(62, "GasMeter", 53, CategoryEnum.ENERGY_MANAGEMENT),
	WEATHER_COMFORT(63, "WeatherComfort", 54, CategoryEnum.SHUTTER),
	ATC_THERMOSTAT(64, "MixedAtcThermostat", 55, CategoryEnum.HVAC),

	;
	/**
	 * Enum constants must be declared first, so the maps come after them. The static block below
	 * can fill the maps because it runs after every constructor has set id, name and localId.
	 */
	private static final Map<String, ItemTypeEnum> mapByName = new HashMap<String, ItemTypeEnum>();
	private static final SparseArray<ItemTypeEnum> mapById = new SparseArray<ItemTypeEnum>();
	private static final SparseArray<ItemTypeEnum> mapByLocalId = new SparseArray<ItemTypeEnum>();
	static {
		// Each constant goes into the id table. If two constants shared a key, the later one would
		// replace the earlier one.
		for (ItemTypeEnum p : EnumSet.allOf(ItemTypeEnum.class)) {
			if (p.name != null) {
				mapByName.put(p.name, p);
			}
			mapById.put(p.id, p);
			if (p.localId != null) {
				mapByLocalId.put(p.localId, p);
			}
		}
	}
	/**
	 * id, name and localId are the keys the static block reads; category is not indexed.
	 */
	public int id;
	public String name;
	public Integer localId;
	public CategoryEnum category;
	private ItemTypeEnum(int id, String name, Integer localId, CategoryEnum category) {
		this.id = id;
		this.name = name;
		this.localId = localId;
		this.category = category;
	}
	/**
	 * Exact, case-sensitive match on name: getByName("Shutter") gives SHUTTER, while "shutter"
	 * gives null, and so does null.
	 */
	public static ItemTypeEnum getByName(String name) {
		return mapByName.get(name);
	}
	/**
	 * getById(35) returns SHUTTER; an id with no constant, such as 65, returns null from the
	 * SparseArray.
	 */
	public static ItemTypeEnum getById(int id) {
		return mapById.get(id);
	}
	/**
	 * getByLocalId(3) also returns SHUTTER, whose local id differs from its id, so ids and local
	 * ids must not be mixed up.
	 */
	public static ItemTypeEnum getByLocalId(int localId) {
		return mapByLocalId.get(localId);
	}
}
