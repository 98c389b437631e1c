/*
 * Leaves the whole component area to the subclass. The stub goes unchanged to
 * prepareStatePartForComponentView, which chooses the layout, and the view it returns is what the
 * base class returns after attaching the tap-to-detail action.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;

public abstract class StatusListenerDashboardComponentViewBuilder extends
		StandardDashboardComponentViewBuilder {

	protected StatusListenerDashboardComponentViewBuilder(DashboardModel model,
			ViewBuilderArgs args) {
		super(model, args);
	}
	
	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

		return this.prepareStatePartForComponentView(convertView);
	}

	protected abstract View prepareStatePartForComponentView(ViewStub statePartViewStub);
}
