/*
 * Holds the global mode selector state: system state, temperature unit, power and power-cut flags,
 * plus a fixed array of per-zone records.
 */
package com.welvera.android.domovea.builtin.services.status.hvac;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HVACModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class StatusGlobalModeSelector extends AbstractStatusObject {
    public static class Zone {
        public Boolean active;
        public HVACModeParamEnum hvacMode;
        public ZoneStateEnum zoneState;

        public Double temperature;
    }

    public SystemStateEnum systemState;
    public UnitEnum temperatureUnit;
    public Boolean powerCutState;
    public Boolean powerState;

    public StatusGlobalModeSelector(BaseIdentifier identifier) {
        super(identifier);
    }

    /**
     * Always has 9 slots, but they start null, so code reading a zone must check for null or
     * create the Zone first.
     */
    public Zone[] zones = new Zone[9];
}
