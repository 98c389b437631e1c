/*
 * Enumerates the kinds of time-program items by numeric id, and getById turns a stored id back
 * into its constant.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

public enum TargetTypeEnum {
    NONE(0),
    TIME_PROGRAM(1),
    STEP(2),
    STEP_ACTION(3),
    WEEK_MODEL(4),
    WEEK_HISTORY(5),
    HOUSE_STATUS(6),
    PROGRAM_EXCEPTION(7),
    PROGRAM_CALENDAR(8);

    public int id;

    TargetTypeEnum(int id) {
        this.id = id;
    }

    /**
     * Linear scan over values(); an unknown id returns null.
     */
    public static TargetTypeEnum getById(int mode) {
        TargetTypeEnum result = null;
        for (TargetTypeEnum tte : values()) {
            if (tte.id == mode) {
                result = tte;
                break;
            }
        }
        return result;
    }
}
