/*
 * Shows each server of the given list as one row with its friendly name, hiding the row layout's
 * delete button and drag handle. A tap runs the given action on that server. The same object
 * serves as both the list's adapter and its item-click listener, so a position indexes serverList
 * the same way in both roles.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.ServerAction;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

/**
 * Rows of the houses of the remote account; a tap hands the house to the action.
 */
public class RemoteServerAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	/**
	 * The list is stored by reference. Counting, lookup, row ids, views and clicks all index this
	 * same list by position.
	 */
	private final List<Server> serverList;
	private final ServerAction serverAction;

	public RemoteServerAdapter(Context context, List<Server> serverList, ServerAction serverAction) {
		super(context);
		this.serverList = serverList;
		this.serverAction = serverAction;
	}

	public int getCount() {
		return serverList.size();
	}

	public Object getItem(int position) {
		return serverList.get(position);
	}

	public long getItemId(int position) {
		// The row id is the server's own id field, not its position.
		return serverList.get(position).id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every call has to set the name and hide both
		// controls again.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.mobile_common_connection_connection_server, null);
		((TextView) v.findViewById(R.id.serverName)).setText(serverList.get(position).friendlyName);
		v.findViewById(R.id.button_delete).setVisibility(View.GONE);
		v.findViewById(R.id.drag).setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		serverAction.run(serverList.get(position));
	}
}
