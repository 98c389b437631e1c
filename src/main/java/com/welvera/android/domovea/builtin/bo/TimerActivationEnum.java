package com.welvera.android.domovea.builtin.bo;

/**
 * Value of a device's TimerActivation metadata. Only DISABLED changes what the screens offer.
 */
public enum TimerActivationEnum {
    DISABLED;

    /**
     * Returns null for a missing or unknown name.
     */
    public static TimerActivationEnum getByName(String name) {
        for (TimerActivationEnum val : values()) {
            if (val.name().equals(name)) {
                return val;
            }
        }
        return null;
    }
}
