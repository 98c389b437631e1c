/*
 * Decides how an energy device's readings are displayed: as a count value (VOLUME), a flow value
 * (FLOW) or both (FLOW_AND_VOLUME). getDisplayType picks the constant from the device's item type.
 * For mixed electric meters and for gas and water meters it reads a metadata string instead and
 * resolves it through getByName against each constant's aliases. Unmatched names and unhandled
 * item types both end in IllegalStateException.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.utils;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;

import java.util.Arrays;
import java.util.List;

public enum EnergyDisplayTypeEnum {
	VOLUME("Energy","OnlyCountValue"),
	FLOW("Power","OnlyFlowValue"),
	FLOW_AND_VOLUME("PowerAndEnergy","CountAndFlowValue");
	
	/**
	 * Aliases matched by getByName, taken from the constructor varargs; each constant declares
	 * two.
	 */
	private List<String> names;
	
	EnergyDisplayTypeEnum(String... name) {
		this.names = Arrays.asList(name);
	}
	
	
	/**
	 * Scans constants in declaration order and returns the first with an alias exactly equal to
	 * name, case-sensitive; for example "CountAndFlowValue" gives FLOW_AND_VOLUME. A null name
	 * equals no alias, so it throws.
	 */
	public static EnergyDisplayTypeEnum getByName(String name) {
		for(EnergyDisplayTypeEnum displayTypeEnum : EnergyDisplayTypeEnum.values()) {
			for(String n : displayTypeEnum.names) {
				if(n.equals(name)) {
					return displayTypeEnum;
				}
			}
		}
		
		throw new IllegalStateException("No display type found with name: " + name);
	}
	
	
	public static EnergyDisplayTypeEnum getDisplayType(Device device){
		EnergyDisplayTypeEnum edte;
		
		switch(ItemTypeEnum.getById(device.objectType)){
		case ELECTRIC_METER:
		case SUB_ELECTRIC_METER:
		case PRODUCTION_ELECTRIC_METER:
			edte = EnergyDisplayTypeEnum.FLOW_AND_VOLUME;
			break;
		case ELECTRICAL_POWER:
			edte = EnergyDisplayTypeEnum.FLOW;
			break;
		case ELECTRICAL_ENERGY:
			edte = EnergyDisplayTypeEnum.VOLUME;
			break;
		case PULSE_ELECTRIC_METER:
			edte = EnergyDisplayTypeEnum.VOLUME;
			break;
		case MIXED_ELECTRIC_METER:
			// The display choice comes from the device's metadata; a value matching no alias makes
			// getByName throw.
			edte = EnergyDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.MIXED_ELECTRIC_METER_DISPLAY.id));
			break;
		case GAS_METER:
		case WATER_METER:
			edte = EnergyDisplayTypeEnum.getByName(device.metadata.get(MetadataEnum.VOLUME_METER_DISPlAY.id));
			break;
		default:
			// Types outside the meter cases above are rejected rather than given a default.
			throw new IllegalStateException("Device no handled.");
		}
		
		return edte;
	}
	
}
