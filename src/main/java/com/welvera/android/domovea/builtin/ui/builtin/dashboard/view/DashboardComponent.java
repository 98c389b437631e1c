/*
 * Dashboard tile view that gives DashboardItemView its layout resource through
 * getDashboardItemLayoutid. Subclasses override that method to switch to a different layout.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.view;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;

public class DashboardComponent extends DashboardItemView {

    protected float domoTouchRatio = 0.94f;

    public DashboardComponent(Context context) {
        super(context);
    }

    @Override
    protected int getDashboardItemLayoutid() {
        return R.layout.builtin_dashboard_view_dashboardcomponent;
    }

}
