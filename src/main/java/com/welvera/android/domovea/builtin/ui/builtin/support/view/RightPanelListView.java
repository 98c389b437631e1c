/*
 * A right panel whose content is a ListView, filled through either of two adapter types.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewMultipleAdapter;

public class RightPanelListView extends RightPanel {

	private ListView itemsListView;

	public RightPanelListView(Context context) {
		super(context);
	}

	public RightPanelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightPanelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * This runs during construction, after the list layout has replaced the content stub.
	 */
	@Override
	protected void initView(Context context, AttributeSet attrs) {
		super.initView(context, attrs);
		
		itemsListView = (ListView)view.findViewById(R.id.list_view);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.common_support_view_right_panel_list_view;
	}
	
	/**
	 * The adapter serves as both the data source and the item click handler, so setting a new one
	 * replaces both.
	 */
	public void setAdapter(RightListViewAdapter adapter) {
		itemsListView.setAdapter(adapter);
		itemsListView.setOnItemClickListener(adapter);
	}
	
	/**
	 * The same wiring applies to the other adapter type.
	 */
	public void setAdapter(RightListViewMultipleAdapter adapter) {
		itemsListView.setAdapter(adapter);
		itemsListView.setOnItemClickListener(adapter);
	}
}
