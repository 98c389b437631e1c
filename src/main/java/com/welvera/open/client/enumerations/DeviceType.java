package com.welvera.open.client.enumerations;

/**
 * Each constant carries a fixed numeric code, currently 0 to 55 with no gaps, in declaration
 * order.
 */
public enum DeviceType {

	/**
	 * Binary Light device type
	 */
	BinaryLight(0),

	/**
	 * Binary Output device type
	 */
	BinaryOutput(1),

	/**
	 * Dimmable Light device type
	 */
	DimmableLight(2),

	/**
	 * Shutter device type
	 */
	Shutter(3),

	/**
	 * Scene device type
	 */
	Scene(4),

	/**
	 * Temperature Sensor device type
	 */
	TemperatureSensor(5),

	/**
	 * IP Camera device type
	 */
	IPCamera(6),

	/**
	 * PTZ Camera device type
	 */
	PTZCamera(7),

	/**
	 * Home Server device type
	 */
	HomeServer(8),

	/**
	 * Shutter Blind device type
	 */
	ShutterBlind(9),

	/**
	 * Binary Sensor device type
	 */
	BinarySensor(10),

	/**
	 * Thermostat device type
	 */
	Thermostat(11),

	/**
	 * Luminosity Sensor device type
	 */
	LuminositySensor(12),

	/**
	 * Rain Sensor device type
	 */
	RainSensor(13),

	/**
	 * Wind Speed Sensor device type
	 */
	WindSpeedSensor(14),

	/**
	 * Extended Shutter device type
	 */
	ExtendedShutter(15),

	/**
	 * Extended Shutter Blind device type
	 */
	ExtendedShutterBlind(16),

	/**
	 * Zone Audio device type
	 */
	AudioZone(17),

	/**
	 * Dimmable with Relative command Light device type
	 */
	RelativeDimmableLight(18),

	/**
	 * Heating/Cooling Thermostat device type
	 */
	HeatingCoolingThermostat(19),

	/**
	 * Weather Station device type
	 */
	WeatherStation(20),

	/**
	 * Humidity sensor device type
	 */
	HumiditySensor(21),

	/**
	 * CO2 sensor device type
	 */
	CO2Sensor(22),

	/**
	 * Alarm sensor device type
	 */
	AlarmSensor(23),

	/**
	 * Alarm control device type
	 */
	AlarmControl(24),

	/**
	 * Electrical energy device type
	 */
	ElectricalEnergy(25),

	/**
	 * Electrical power device type
	 */
	ElectricalPower(26),

	/**
	 * Electrical tariff device type
	 */
	ElectricalTariff(27),

	/**
	 * Priority device type
	 */
	Priority(28),

	/**
	 * Push button device type
	 */
	PushButton(29),

	/**
	 * Dead man button device type
	 */
	DeadManButton(30),

	/**
	 * Pulse button device type
	 */
	PulseButton(31),

	/**
	 * Electric meter device type
	 */
	ElectricMeter(32),

	/**
	 * Sub electric meter device type
	 */
	SubElectricMeter(33),

	/**
	 * Production electric meter device type
	 */
	ProductionElectricMeter(34),

	/**
	 * ECS Mode Selector device type
	 */
	ECSModeSelector(35),

	/**
	 * Group device type
	 */
	Group(36),

	GlobalModeSelector(37),

	PulseElectricMeter(38),

	MixedCommandThermostat(39),

	OtherOutput(40),

	MixedShutter(41),

	MixedShutterBlind(42),

	OtherShutter(43),

	AlarmZone(44),

	GlobalAlarmControl(45),

	Battery(46),

	GenericDevice(47),

	RGBLight(48),

	MixedThermostat(49),

	Ventilation(50),

	MixedElectricMeter(51),

	/**
	 * Water Meter
	 */
	WaterMeter(52),

	/**
	 * Gas Meter
	 */
	GasMeter(53),

	/**
	 * Weather Comfort
	 */
	WeatherComfort(54),

	/**
	 * A new constant also needs a matching case in findDeviceType, or looking up its code throws.
	 */
	MixedAtcThermostat(55),;

	/**
	 * Set once per constant and independent of ordinal(), so reordering the constants leaves the
	 * codes unchanged.
	 */
	private final int value;

	private DeviceType(int value) {
		this.value = value;

	}

	/**
	 * Maps a code back to its constant. Codes with no case, including negatives and anything above
	 * 55, throw instead of returning null, so callers reading codes from elsewhere must be ready
	 * for the exception.
	 */
	public static DeviceType findDeviceType(int value) {

		switch (value) {
			case 0: {
				return BinaryLight;
			}

			case 1: {
				return BinaryOutput;
			}

			case 2: {
				return DimmableLight;
			}

			case 3: {
				return Shutter;
			}

			case 4: {
				return Scene;
			}

			case 5: {
				return TemperatureSensor;
			}

			case 6: {
				return IPCamera;
			}

			case 7: {
				return PTZCamera;
			}

			case 8: {
				return HomeServer;
			}

			case 9: {
				return ShutterBlind;
			}

			case 10: {
				return BinarySensor;
			}

			case 11: {
				return Thermostat;
			}

			case 12: {
				return LuminositySensor;
			}

			case 13: {
				return RainSensor;
			}

			case 14: {
				return WindSpeedSensor;
			}

			case 15: {
				return ExtendedShutter;
			}

			case 16: {
				return ExtendedShutterBlind;
			}

			case 17: {
				return AudioZone;
			}

			case 18: {
				return RelativeDimmableLight;
			}

			case 19: {
				return HeatingCoolingThermostat;
			}

			case 20: {
				return WeatherStation;
			}

			case 21: {
				return HumiditySensor;
			}

			case 22: {
				return CO2Sensor;
			}

			case 23: {
				return AlarmSensor;
			}

			case 24: {
				return AlarmControl;
			}

			case 25: {
				return ElectricalEnergy;
			}

			case 26: {
				return ElectricalPower;
			}

			case 27: {
				return ElectricalTariff;
			}

			case 28: {
				return Priority;
			}

			case 29: {
				return PushButton;
			}

			case 30: {
				return DeadManButton;
			}

			case 31: {
				return PulseButton;
			}

			case 32: {
				return ElectricMeter;
			}

			case 33: {
				return SubElectricMeter;
			}

			case 34: {
				return ProductionElectricMeter;
			}

			case 35: {
				return ECSModeSelector;
			}

			case 36: {
				return Group;
			}

			case 37: {
				return GlobalModeSelector;
			}

			case 38: {
				return PulseElectricMeter;
			}

			case 39: {
				return MixedCommandThermostat;
			}

			case 40: {
				return OtherOutput;
			}

			case 41: {
				return MixedShutter;
			}

			case 42: {
				return MixedShutterBlind;
			}

			case 43: {
				return OtherShutter;
			}

			case 44: {
				return AlarmZone;
			}

			case 45: {
				return GlobalAlarmControl;
			}

			case 46: {
				return Battery;
			}
			case 47: {
				return GenericDevice;
			}
			case 48: {
				return RGBLight;
			}
			case 49: {
				return MixedThermostat;
			}

			case 50: {
				return Ventilation;
			}
			case 51: {
				return MixedElectricMeter;
			}

			case 52: {
				return WaterMeter;
			}

			case 53: {
				return GasMeter;
			}

			case 54: {
				return WeatherComfort;
			}

			case 55: {
				return MixedAtcThermostat;
			}

			// Unchecked exception whose message includes the rejected code.
			default: {
				throw new RuntimeException("Unknown value :" + value);
			}
		}
	}

	/**
	 * Inverse of findDeviceType: for every constant x, findDeviceType(x.getValue()) returns x.
	 */
	public int getValue() {
		return value;
	}
}
