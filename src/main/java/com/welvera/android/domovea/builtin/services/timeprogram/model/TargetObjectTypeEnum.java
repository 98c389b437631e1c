/*
 * Enumerates the kinds of object a time program can target, each with an id and a separate
 * stepOrder value. getById turns a stored id back into a constant, and
 * getCorrespondingDataObjectType maps a constant to the DataObjectTypeEnum value of the same name.
 */
package com.welvera.android.domovea.builtin.services.timeprogram.model;

import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public enum TargetObjectTypeEnum {
    NONE(0,0),
    DEVICE(1,2),
    SEQUENCE(2,4),
    CAMERA(3,3),
    GROUP(4,1);

    public int id;

    /**
     * Ordering value kept apart from id, so the two sequences differ: GROUP has id 4 but stepOrder
     * 1.
     */
    public Integer stepOrder;

    TargetObjectTypeEnum(int id, Integer stepOrder) {
        this.id = id;
        this.stepOrder = stepOrder;
    }

    /**
     * Scans values() in order; an id with no match, such as 9, returns null.
     */
    public static TargetObjectTypeEnum getById(int mode) {
        TargetObjectTypeEnum result = null;
        for (TargetObjectTypeEnum tote : values()) {
            if (tote.id == mode) {
                result = tote;
                break;
            }
        }
        return result;
    }

    public Integer getStepOrder() {
        return stepOrder;
    }

    /**
     * targetType must not be null, because a switch on a null enum throws NullPointerException;
     * NONE falls to default and returns null.
     */
    public static Integer getCorrespondingDataObjectType(final TargetObjectTypeEnum targetType) {
        Integer result;
        switch (targetType) {
            case DEVICE:
                result = DataObjectTypeEnum.DEVICE;
                break;
            case SEQUENCE:
                result = DataObjectTypeEnum.SEQUENCE;
                break;
            case CAMERA:
                result = DataObjectTypeEnum.CAMERA;
                break;
            case GROUP:
                result = DataObjectTypeEnum.GROUP;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }
}
