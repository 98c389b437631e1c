package com.welvera.android.domovea.builtin.ui.common.favorites;

import com.welvera.android.domovea.builtin.bo.DataObject;

public interface SwipeActionBuilder {
    /**
     * Builder that never offers an action; pass it instead of a null builder.
     */
    SwipeActionBuilder EMPTY = new SwipeActionBuilder() {
        @Override
        public SwipeAction createSwipeAction(DataObject data) {
            return null;
        }
    };

    /**
     * @param data The data
     * @return The SwipeAction, or null if none
     */
    SwipeAction createSwipeAction(DataObject data);
}
