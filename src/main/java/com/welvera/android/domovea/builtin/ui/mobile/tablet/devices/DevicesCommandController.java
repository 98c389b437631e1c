/*
 * Contract for the group command popup; it adds nothing to the popup source rectangle.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

public interface DevicesCommandController extends DomoveaTabletActionBarPopupFragmentController {

}
