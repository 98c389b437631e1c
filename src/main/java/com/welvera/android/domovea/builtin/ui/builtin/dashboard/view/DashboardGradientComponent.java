package com.welvera.android.domovea.builtin.ui.builtin.dashboard.view;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

public class DashboardGradientComponent extends DashboardComponent {

    public DashboardGradientComponent(Context context) {
        super(context);
        // The listener is set after super(context) returns, so it replaces any touch listener set
        // during superclass construction. It is given the literal 0.95, not the inherited
        // domoTouchRatio.
        setOnTouchListener(new DomoTouchListener(0.95f));
    }

    @Override
    protected int getDashboardItemLayoutid() {
        return R.layout.builtin_dashboard_view_gradientcomponent;
    }
}
