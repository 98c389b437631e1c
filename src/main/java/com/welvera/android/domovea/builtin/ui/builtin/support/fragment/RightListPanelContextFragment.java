/*
 * Shows a single-list right panel that displays the given adapter and takes a title. A title set
 * before the view exists is held in textId and applied in onViewCreated. Once the manager is
 * ready, the adapter and this panel as listener are attached to the list view, or the panel closes
 * when there is no adapter.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.network.ServerInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanelListView;

public class RightListPanelContextFragment<Type> extends AbstractRightPanelContextFragment implements RightPanel.Listener {
	protected RightPanelListView rightPanelListView;
	/**
	 * Holds a title requested before the list view exists; null means none is pending.
	 */
	private Integer textId = null;

	protected final RightListViewAdapter<Type> adapter;
	
	/**
	 * Leaves adapter null, so onManagerReady closes the panel.
	 */
	public RightListPanelContextFragment() {
		adapter = null;
	}
	
	public RightListPanelContextFragment(RightListViewAdapter<Type> adapter) {
		this.adapter = adapter;
	}
	
	public static RightListPanelContextFragment newInstance(RightListViewAdapter adapter) {
		return new RightListPanelContextFragment(adapter);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rightPanelListView = (RightPanelListView)view.findViewById(R.id.list_view);
		// Applies a title that setTitle stored before the view was created.
		if (textId != null)
			rightPanelListView.setTitleText(textId);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_connection_serverlistfragment;
	}

	@Override
	protected void onManagerReady() {
		// Without an adapter there is nothing to show, so the panel dismisses itself before
		// touching the list view.
		if(adapter == null) {
			dismiss();
			return;
		}
		rightPanelListView.setAdapter(adapter);
		rightPanelListView.setListener(this);
	}
	
	/**
	 * Apply requests are ignored by this panel.
	 */
	@Override
	public void onApplyRequested() {
	}
	
	public void setTitle(int id) {
		// Sets the title at once if the view exists; otherwise stores it for onViewCreated.
		if (rightPanelListView != null)
			rightPanelListView.setTitleText(id);
		else
			textId = id;
	}

	public static interface Listener {
		public void onServerSelected(ServerInfo serverInfo);
	}
}
