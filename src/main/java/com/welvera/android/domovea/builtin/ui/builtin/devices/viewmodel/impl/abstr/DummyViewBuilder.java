/*
 * A concrete builder whose state and command hooks all do nothing, so its list, ribbon and detail
 * views show only the shared parts: category, name, icon, descriptions and the favorite button.
 * hasCommandPartBis keeps its default of false, so the switch button never reaches the empty bis
 * hook.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;

public class DummyViewBuilder extends BasicDataObjectViewBuilder<DataObject> {

	public DummyViewBuilder(DataObject dataObject,ViewBuilderArgs defaultArgs) {
		super(dataObject, defaultArgs);
	}

	@Override
	protected void prepareSmallStatePart(View view, ViewStub stateView, boolean currentlyVisible) {}
	@Override
	protected void prepareBigStatePart(View view, ViewStub stateView) {}
	
	@Override
	protected void prepareCommandFirstLineForRibbon(View view, ViewStub commandView, View commandParentView, boolean currentlyVisible) {}
	@Override
	protected void prepareCommandSecondLineForRibbon(View view, ViewStub commandView2, View commandParentView2, boolean currentlyVisible) {}
	
	@Override
	protected void prepareCommandForDetail(View view, ViewStub commandView) {}
	
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandView2) {}
}
