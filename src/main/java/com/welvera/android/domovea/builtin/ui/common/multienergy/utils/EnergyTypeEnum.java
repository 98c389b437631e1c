/*
 * Classifies a device as electric, gas or water by comparing its objectType with ItemTypeEnum ids.
 * Any other type yields null rather than an exception, so callers must check for null.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.utils;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;

/**
 *
 * Helps to determine the type for a device
 */
public enum EnergyTypeEnum{
	ELECTRIC, GAS, WATER;
	
	public static EnergyTypeEnum getEnergyType(Device device) {
		EnergyTypeEnum result = null;

        // Seven electric item types are grouped here, including power-only, energy-only and
        // production meters.
        if(device.objectType == ItemTypeEnum.ELECTRIC_METER.id || device.objectType == ItemTypeEnum.ELECTRICAL_ENERGY.id 
        		|| device.objectType == ItemTypeEnum.ELECTRICAL_POWER.id || device.objectType == ItemTypeEnum.MIXED_ELECTRIC_METER.id 
                || device.objectType == ItemTypeEnum.PRODUCTION_ELECTRIC_METER.id || device.objectType == ItemTypeEnum.PULSE_ELECTRIC_METER.id
                || device.objectType == ItemTypeEnum.SUB_ELECTRIC_METER.id) {
        	result = EnergyTypeEnum.ELECTRIC;
        } else if(device.objectType == ItemTypeEnum.WATER_METER.id) {
        	result = EnergyTypeEnum.WATER;
        } else if(device.objectType == ItemTypeEnum.GAS_METER.id) {
        	result = EnergyTypeEnum.GAS;
        }
		// Still null when objectType matched none of the listed ids.
		return result;
	}
}
