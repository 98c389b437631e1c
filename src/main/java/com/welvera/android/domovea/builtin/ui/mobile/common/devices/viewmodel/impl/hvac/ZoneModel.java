/*
 * Plain display values for one zone row; a null image id hides that icon.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

public class ZoneModel {
	public boolean active;
	public String name;
	public Integer zoneStateImageId;
	public Integer zoneHvacModeImageId;
	public String temperature;
}
