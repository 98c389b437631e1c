/*
 * Callbacks for when a modal popup is shown and when it is closed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

public interface DomoveaTabletActionBarModalPopupFragmentController {

    void onPopupShown();

    void onPopupClosed();

}
