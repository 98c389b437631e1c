/*
 * Gives the source rectangle, as a Rect, for an action-bar popup.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.graphics.Rect;

public interface DomoveaTabletActionBarPopupFragmentController {

    Rect getSource();

}
