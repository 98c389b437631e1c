/*
 * Pairs each ephemeris trigger mode with a string resource for its label, and adds a NoEphemeride
 * entry for triggers that carry no mode, so a picker can offer all three choices.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerEphemerideModeEnum;

public enum EphemerideModeWrapperEnum {
  /**
   * The null mode marks this entry; parse can never match it and returns it only as the fallback.
   */
  NoEphemeride(null, R.string.builtin_ephemeris_mode___no_ephemeride),
  Sunrise(TriggerEphemerideModeEnum.Sunrise, R.string.builtin_ephemeris_mode___sunrise),
  Sunset(TriggerEphemerideModeEnum.Sunset, R.string.builtin_ephemeris_mode___sunset);

  public TriggerEphemerideModeEnum ephemerideMode;
  public int labelId;

  EphemerideModeWrapperEnum(TriggerEphemerideModeEnum ephemerideMode, int labelId) {
    this.ephemerideMode = ephemerideMode;
    this.labelId = labelId;
  }

  /**
   * Scans the entries in declaration order for an equal mode; a null argument, or one no entry
   * carries, gives NoEphemeride, so the result is never null.
   */
  public static EphemerideModeWrapperEnum parse(TriggerEphemerideModeEnum ephemerideMode) {
    if (ephemerideMode != null) {
      EphemerideModeWrapperEnum[] ephemerideModeWrapperEnums = EphemerideModeWrapperEnum.values();
      for (EphemerideModeWrapperEnum ephemerideModeWrapperEnum : ephemerideModeWrapperEnums) {
        if (ephemerideMode.equals(ephemerideModeWrapperEnum.ephemerideMode)) {
          return ephemerideModeWrapperEnum;
        }
      }
    }
    return NoEphemeride;
  }
}
