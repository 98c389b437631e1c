/*
 * Sort modes for device lists, each linked to the string resource that labels it; SORT_LIST gives
 * the order in which the modes are offered.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.List;

public enum SortModeDevicesEnum {
    NONE(R.string.builtin_order_mode___none),
    ALPHA(R.string.builtin_order_mode___alpha),
    CATEGORY(R.string.builtin_order_mode___category),
    CUSTOM(R.string.builtin_order_mode___custom)
    ;

    /**
     * Its order (NONE, CATEGORY, ALPHA, CUSTOM) differs from declaration order, so index it rather
     * than using ordinal().
     */
    public static final List<SortModeDevicesEnum> SORT_LIST = new ArrayList<>();

    static {
        SORT_LIST.add(NONE);
        SORT_LIST.add(CATEGORY);
        SORT_LIST.add(ALPHA);
        SORT_LIST.add(CUSTOM);
    }

    private int nameId;

    SortModeDevicesEnum(int nameId) {
        this.nameId = nameId;
    }

    public int getNameId() {
        return nameId;
    }
}
