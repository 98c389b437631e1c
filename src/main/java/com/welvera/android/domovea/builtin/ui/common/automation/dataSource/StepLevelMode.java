package com.welvera.android.domovea.builtin.ui.common.automation.dataSource;

/***
 * Defines the step view detailed mode or short list mode
 *
 */
public enum StepLevelMode {
    /**
     * Step item is displayed in detail and open only one item 
     * in the same time.
     */
    DETAIL,
    /**
     * Step item is displayed in a smaller view and open multiple items.
     */
    LIST
}
