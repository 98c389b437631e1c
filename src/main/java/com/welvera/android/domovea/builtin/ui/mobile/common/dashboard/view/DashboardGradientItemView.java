/*
 * Dashboard item view whose only override is the layout it inflates, the gradient item layout. Its
 * three constructors mirror the standard View constructors and pass their arguments through
 * unchanged.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;

public class DashboardGradientItemView extends DashboardItemView {

	public DashboardGradientItemView(Context context) {
		super(context);
	}

	public DashboardGradientItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DashboardGradientItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getDashboardItemLayoutid() {
		return R.layout.mobile_common_dashboard_gradientitemview;
	}
}
