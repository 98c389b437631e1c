/*
 * Title styles a step can take, as chosen by StepDto.getMode.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.dto;

public enum  StepTitleMode {
    SHIFTED_EPHEMERIS,
    EPHEMERIS,
    HOUR
}
