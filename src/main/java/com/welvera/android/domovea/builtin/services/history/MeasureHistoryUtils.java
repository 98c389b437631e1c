/*
 * Picks the unit for a device's measure history type. Temperature and wind speed take their unit
 * from the device's metadata, and every other handled type uses a fixed unit.
 */
package com.welvera.android.domovea.builtin.services.history;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class MeasureHistoryUtils {
	public static UnitEnum getUnitEnum(Device mParentDevice, MeasureHistoryType historyType) {

		UnitEnum unitForProperty;

		switch (historyType) {
			case TEMPERATURE:
				unitForProperty = UnitEnum.CELSIUS;
				// Celsius is the default; a TEMPERATURE_UNIT entry in the device metadata
				// overrides it through UnitEnum.getByKey.
				if (mParentDevice.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id)) {
					String temperatureUnitKey = mParentDevice.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id);
					unitForProperty = UnitEnum.getByKey(temperatureUnitKey);
				}
				break;
			case CO2:
				unitForProperty = UnitEnum.PART_PER_MILLION;
				break;
			case LUMINOSITY:
				unitForProperty = UnitEnum.LUX;
				break;
			case HUMIDITY:
				unitForProperty = UnitEnum.PERCENTAGE;
				break;
			case WIND_SPEED:
				// Unlike temperature there is no default here: the unit comes only from the
				// SPEED_UNIT metadata entry.
				String speedUnitKey = mParentDevice.metadata.get(MetadataEnum.SPEED_UNIT.id);
				unitForProperty = UnitEnum.getByKey(speedUnitKey);
				break;
			case ELECTRICAL_CONSUMPTION:
			case ELECTRICAL_PRODUCTION:
				unitForProperty = UnitEnum.WATT_HOUR;
				break;
            case WATER:
                unitForProperty = UnitEnum.LITER;
                break;
            case GAS:
                unitForProperty = UnitEnum.GAS_CUBIC_METER;
                break;
			// Reached only by NONE, the one constant without a case, so asking for NONE throws; a
			// null type, as getById can return, already fails at the switch with a
			// NullPointerException.
			default:
				throw new IllegalStateException("Not handled measureHistoryType : " + historyType.name());
		}

		return unitForProperty;
	}

}
