/*
 * Plain dashboard item view that supplies the standard item layout through
 * getDashboardItemLayoutid and otherwise relies on the base item view. Its three constructors pass
 * their arguments straight through.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;

public class DashboardItemViewImpl extends DashboardItemView {
	public DashboardItemViewImpl(Context context) {
		super(context);
	}

	public DashboardItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DashboardItemViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getDashboardItemLayoutid() {
		return R.layout.mobile_common_dashboard_itemview;
	}
}
