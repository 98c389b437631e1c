/*
 * Shows a multi-select right panel whose list comes from the given adapter and whose apply button
 * passes the chosen items to that adapter. The title, if any, is set when the view is created. The
 * adapter and this panel as listener are attached when the manager is ready. When re-created
 * without an adapter, the panel closes from onCreate.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewMultipleAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanelListView;

public class RightPanelListMulitpleContextFragment<Type> extends AbstractRightPanelContextFragment implements RightPanel.Listener {
	protected RightPanelListView rightPanelListView;
	
	protected final RightListViewMultipleAdapter<Type> adapter;
	/**
	 * Optional string resource for the panel title; null keeps the layout's own title.
	 */
	protected final Integer titleResource;

	public static RightPanelListMulitpleContextFragment newInstance(RightListViewMultipleAdapter adapter) {
		return new RightPanelListMulitpleContextFragment(adapter, null);
	}
	
	/**
	 * A null titleResource leaves the title as the layout defines it.
	 */
	public static RightPanelListMulitpleContextFragment newInstance(RightListViewMultipleAdapter adapter, Integer titleResource) {
		return new RightPanelListMulitpleContextFragment(adapter, titleResource);
	}
	
	public RightPanelListMulitpleContextFragment(RightListViewMultipleAdapter<Type> adapter, Integer titleResource) {
		this.adapter = adapter;
		this.titleResource = titleResource;
	}
	
	/**
	 * For the system, which re-creates a shown panel (rotation, process restore) this way. The
	 * adapter is not kept, so onCreate closes the panel.
	 */
	public RightPanelListMulitpleContextFragment() {
		this.adapter = null;
		this.titleResource = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes the panel as early as possible when it was re-created without an adapter.
		if (adapter == null) {
			dismiss();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rightPanelListView = (RightPanelListView)view.findViewById(R.id.list_view);
		// Shows the apply button, which leads to onApplyRequested.
		rightPanelListView.activateApplyButton();
		if(titleResource != null) {
			rightPanelListView.setTitleText(titleResource);
		}
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_connection_serverlistfragment;
	}

	@Override
	protected void onManagerReady() {
		// Attaches the adapter and registers this panel for apply events only once the manager is
		// ready.
		rightPanelListView.setAdapter(adapter);
		rightPanelListView.setListener(this);
	}
	
	@Override
	public void onApplyRequested() {
		// Passes apply to the adapter, which decides what the validated selection does.
		adapter.onSelectionValidated();
	}
}
