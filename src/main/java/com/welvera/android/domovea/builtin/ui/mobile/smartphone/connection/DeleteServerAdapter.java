/*
 * Shows only the local servers, each in an edit row. Every position has the edit view type, the
 * count is exactly the server list's size, and the ids come from each server. Everything else,
 * including the views and the delete action, comes from ServerAdapter with the arguments passed
 * here.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ServerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckServerAvailabilityAction;

/**
 * The local servers in edit rows (drag handle, remove icon, delete button), with no extra row.
 */
public class DeleteServerAdapter extends ServerAdapter {

	public DeleteServerAdapter(Context context, Bundle savedInstanceState, NavigationAction noLocalNavigationAction,
			NavigationAction serverNavigationAction, CheckServerAvailabilityAction checkServerAvailabilityAction,
			Runnable deleteAction, ListView serverListView) {
		super(context, savedInstanceState, noLocalNavigationAction, serverNavigationAction, checkServerAvailabilityAction, serverListView, deleteAction);
	}

	@Override
	public int getCount() {
		return serverList.size();
	}

	@Override
	public Object getItem(int position) {
		return serverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the server's own id rather than its position, so it stays with the server when
		// its row moves.
		return serverList.get(position).id;
	}

	@Override
	public int getItemViewType(int position) {
		// One type for every row, so no row of another kind, such as an add row, ever appears.
		return EDIT_LOCAL_SERVER_VIEWMODEL_TYPE;
	}
}
