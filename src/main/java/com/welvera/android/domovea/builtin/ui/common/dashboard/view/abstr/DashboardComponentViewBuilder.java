package com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr;

import android.view.LayoutInflater;
import android.view.View;

/**
 * When implementing a custom dashboard component view, a {@link DashboardComponentViewBuilder} is
 * bound to a sub class of dashboard component item view and returns the prepared custom view.
 *
 */
public interface DashboardComponentViewBuilder {

    /**
     * The target is the item view being prepared. Its component view stub, from
     * getComponentpartViewStub, is the placeholder the custom view is expected to fill.
     */
    View prepareDashboardComponentView(LayoutInflater inflater, DashboardItemView target);
}
