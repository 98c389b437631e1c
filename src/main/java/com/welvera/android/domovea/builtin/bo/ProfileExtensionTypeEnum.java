/*
 * Lists profile extension categories, each paired with a fixed integer typeNumber.
 */
package com.welvera.android.domovea.builtin.bo;

public enum ProfileExtensionTypeEnum {
    NONE(0),
    PC_CLIENT(1),
    DOMOTOUCH(2),
    ALL(3),
    COMMON(4);

    public int typeNumber;

    private ProfileExtensionTypeEnum(int typeNumber) {
        this.typeNumber = typeNumber;
    }
}
