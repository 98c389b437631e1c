/*
 * Callback contract that receives the camera the user has picked.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.tools.navigation;

import com.welvera.android.domovea.builtin.bo.Camera;

public interface ChooseCameraAction {
	void run(Camera choosenCamera);
}
