/*
 * Maps the generic DeviceViewBuilder hooks onto one primary state part and an optional secondary
 * one. The cell's state part always comes from preparePrimaryStatePart with isDetail false. For
 * the detail view, hasSecondaryStatePart decides the path: the secondary part with the
 * one-argument prepareCellPartForCellView, or the primary part with isDetail true and the
 * two-argument overload with false.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sensor.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public abstract class SensorViewBuilder extends DeviceViewBuilder {

	// ==============================
	// Constructor
	// ==============================
	public SensorViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}

	// ==============================
	// Abstract methods
	// ==============================

	protected abstract boolean hasSecondaryStatePart();

	/**
	 * Implementations here treat v as a ViewStub to inflate on first use, or as a view they
	 * returned earlier whose tag holds its holder.
	 */
	protected abstract View preparePrimaryStatePart(final View v, final boolean isDetail);

	/**
	 * Called only when hasSecondaryStatePart returns true; the subclasses that return false return
	 * null here.
	 */
	protected abstract View prepareSecondaryStatePart(final View v);

	// ======================================
	// From DeviceViewBuilder
	// ====================================

	@Override
	protected View prepareStatePartForCellView(final View v) {
		return preparePrimaryStatePart(v, false);
	}

	@Override
	protected View prepareCellPartForDetailView(ViewStub stubPartView) {
		// The choice of overload depends on the secondary-part flag, so changing
		// hasSecondaryStatePart also changes how the detail cell part is built.
		return hasSecondaryStatePart() ? prepareCellPartForCellView(stubPartView) : prepareCellPartForCellView(stubPartView, false);
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub stubPartView) {
		// Without a secondary part, the detail view shows the primary part again with isDetail
		// true, for example the wide text layout in TextSensorViewBuilder.
		return hasSecondaryStatePart() ? prepareSecondaryStatePart(stubPartView) : preparePrimaryStatePart(stubPartView, true);
	}
}
