/*
 * Maps each camera grid arrangement to the number of cameras it holds: two, three, or six for the
 * remaining case.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

public enum CameraGridPositioningEnum {
	
	CAMERA_GRID_POSITIONING_2_CAMERAS(2),
	CAMERA_GRID_POSITIONING_3_CAMERAS(3),
	CAMERA_GRID_POSITIONING_OTHERS_CAMERAS(6);
	
	private int value;

	private CameraGridPositioningEnum(int value) {
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
}
