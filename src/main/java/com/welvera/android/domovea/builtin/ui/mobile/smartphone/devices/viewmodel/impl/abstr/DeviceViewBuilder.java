package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Basic view model for a device, as a single part (no expandable part is defined).
 */
public abstract class DeviceViewBuilder extends BasicDataObjectViewBuilder<Device> {

	public static final String TAG = DeviceViewBuilder.class.getSimpleName();

	public DeviceViewBuilder(Device device, ViewBuilderArgs args) {
		super(device, args);
	}

	/**
	 * False makes a tap select the cell and go straight to the detail view, and it keeps the arrow
	 * overlay hidden.
	 */
	@Override
	protected boolean hasExpandablePart() {
		return false;
	}
	
	@Override
	protected View prepareExpandablePartForCellView(View viewOrViewStub) {
		// This is a single part device, so rien à faire
		return null;
	}
	
}
