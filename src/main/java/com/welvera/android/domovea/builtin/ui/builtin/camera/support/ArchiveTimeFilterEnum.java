package com.welvera.android.domovea.builtin.ui.builtin.camera.support;

public enum ArchiveTimeFilterEnum {
    NONE,
    /**
     * All dates are valid
     */
    ALL,
    /**
     * Valid if date is in last month
     */
    LAST_MONTH,
    /**
     * Valid if date is in last 10 days
     */
    LAST_TEN_DAYS,
    /**
     * Valid if date is today
     */
    TODAY,
    /**
     * Kept last, so its ordinal, 5, equals the number of entries before it.
     */
    FILTER_COUNT;
}
