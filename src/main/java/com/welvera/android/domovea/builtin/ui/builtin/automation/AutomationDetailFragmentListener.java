/*
 * Callback the detail fragment's host activity implements to handle back presses.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

public interface AutomationDetailFragmentListener {
    void onDetailBackPressed(AutomationDetailFragment fragment);
}
