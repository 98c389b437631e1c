package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Base class for component which contains listenable status which is also a part of
 * the view
 */
public abstract class StatusListenerDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

    protected StatusListenerDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs args) {
        super(model, args);
    }

    /**
     * By default the whole component is the state part. The stub is passed on unchanged and
     * whatever the state part returns becomes the component view. Subclasses overriding this
     * method, such as the group builder, skip prepareStatePartForComponentView entirely.
     */
    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

        return prepareStatePartForComponentView(convertView);
    }

    /**
     * Prepare status part for a view
     * @param convertView : {@link ViewStub}
     * @return view
     */
    protected abstract View prepareStatePartForComponentView(ViewStub convertView);
}
