/*
 * Adds four default setpoints to the heating and cooling thermostat status and formats each one
 * for display in Celsius or Fahrenheit, showing "---" when no value is set. The nested enum pairs
 * each default setpoint with a local key, a remote key and a value type.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.DeviceProperties;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class StatusATC extends StatusHeatingCoolingThermostat {

    public Double defaultComfortSetpoint;
    /**
     * Chooses Celsius only when unit equals UnitEnum.CELSIUS.unit; any other string, or null,
     * formats as Fahrenheit. A null setpoint skips formatting and returns "---".
     */
    public String getDefaultComfortSetpoint(String unit) {
        if(defaultComfortSetpoint != null)
            return UnitUtils.formatUnit(defaultComfortSetpoint, unit != null && unit.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT);
        else
            return "---";
    }

    public Double defaultEcoSetpoint;
    /**
     * Follows the same rule as the comfort getter, applied to the eco setpoint.
     */
    public String getDefaultEcoSetPoint(String unit) {
        if(defaultEcoSetpoint != null)
            return UnitUtils.formatUnit(defaultEcoSetpoint, unit != null && unit.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT);
        else
            return "---";
    }

    public Double defaultStandbySetpoint;
    /**
     * Uses the same null and unit handling as the other default setpoint getters.
     */
    public String getDefaultStandbySetpoint(String unit) {
        if(defaultStandbySetpoint != null)
            return UnitUtils.formatUnit(defaultStandbySetpoint, unit != null && unit.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT);
        else
            return "---";
    }

    public Double defaultBuildingProtectionSetpoint;
    /**
     * Same pattern; the unit string only picks which UnitEnum is passed to UnitUtils.formatUnit.
     */
    public String getDefaultBuildingProtectionSetpoint(String unit) {
        if(defaultBuildingProtectionSetpoint != null)
            return UnitUtils.formatUnit(defaultBuildingProtectionSetpoint, unit != null && unit.equals(UnitEnum.CELSIUS.unit) ? UnitEnum.CELSIUS : UnitEnum.FAHRENHEIT);
        else
            return "---";
    }

    public StatusATC(BaseIdentifier identifier) { super(identifier); }

    /**
     * Implements DeviceProperties so each constant can report its local key, its remote key and
     * the class of its value.
     */
    public enum ATCDeviceProperties implements DeviceProperties {
        DEFAULT_COMFORT_SETPOINT("DefaultComfortSetpoint", "ComfortSetpointValue", Integer.class),
        DEFAULT_STANDBY_SETPOINT("DefaultStandbySetpoint", "StandbySetpointValue", Integer.class),
        DEFAULT_ECO_SETPOINT("DefaultEcoSetpoint", "EcoSetpointValue", Integer.class),
        DEFAULT_BUILDINGPROTECTION_SETPOINT("DefaultProtectionSetpoint", "BuildingSetpointValue", Integer.class);

        private final String localPropertyKey;
        private final String remotePropertyKey;
        private final Class propertyType;

        /**
         * Stores the three values as given; the fields are final, so a constant's keys and type
         * never change.
         */
        ATCDeviceProperties(String localPropertyKey, String remotePropertyKey, Class protpertyType) {
            this.localPropertyKey = localPropertyKey;
            this.remotePropertyKey = remotePropertyKey;
            this.propertyType = protpertyType;
        }

        public String getLocalPropertyKey() { return localPropertyKey; }

        public String getRemotePropertyKey() {
            return remotePropertyKey;
        }

        public Class getPropertyType() {
            return propertyType;
        }
    }
}
