/*
 * Maps list positions to local server rows, or to one add-local placeholder when none are saved,
 * then to an optional remote row. All four overrides share the same virtual count, so they must
 * change together.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckServerAvailabilityAction;

public class ServerAdapter extends com.welvera.android.domovea.builtin.ui.mobile.common.connection.ServerAdapter {
	
	public ServerAdapter(Context ctx, Bundle savedInstanceState, NavigationAction noLocalAction, NavigationAction localSettingsAction, CheckServerAvailabilityAction checkServerAvailabilityAction, ListView parentListView, Runnable deleteAction)
	{
		super(ctx, savedInstanceState, noLocalAction, localSettingsAction, checkServerAvailabilityAction, parentListView, deleteAction);
	}

	@Override
	public int getCount()
	{
		// An empty list still takes one row for the placeholder: 0 servers gives 1, and 3 servers
		// give 3.
		int localCount = (serverList.size() == 0 ? 1 : serverList.size());
		// With 3 servers and a remote model this returns 4 rows, and the remote row sits at
		// position 3.
		return (remoteServerViewModel == null ? localCount : localCount+1); // si le serveur distant n'est pas défini on affiche pas sa case
	}

	@Override
	public Object getItem(int position)
	{
		Object item = null;
		int virtualCount = (serverList.size() == 0 ? 1 : serverList.size());
		
		if (remoteServerViewModel != null && position == virtualCount)
		{
			item = remoteServerViewModel;
		}
		else if (serverList.size() != 0)
		{
			item = serverList.get(position);
		}
		else
		{
			item = noLocalServerViewModel;
		}
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		// Rows without a stored server get fixed ids: -1 for the remote row and -2 for the
		// add-local placeholder, while local rows use their server's id.
		long id = -2;
		int virtualCount = (serverList.size() == 0 ? 1 : serverList.size());
		
		if (remoteServerViewModel != null && position == virtualCount)
		{
			id = -1;
		}
		else if (serverList.size() != 0)
		{
			id = serverList.get(position).id;
		}
		else
		{
			id = -2;
		}
		
		return id;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The placeholder type is the default, and it is kept when the list is empty and the
		// position is not the remote row.
		int viewType = ADD_LOCAL_SERVER_VIEWMODEL_TYPE;
		
		int virtualCount = (serverList.size() == 0 ? 1 : serverList.size());
		
		if (remoteServerViewModel != null && position == virtualCount)
		{
			viewType = DEFAULT_REMOTE_SERVER_VIEWMODEL_TYPE;
		}
		else if (serverList.size() != 0)
		{
			viewType = LOCAL_SERVER_VIEWMODEL_TYPE;
		}
		
		return viewType;
	}

	

}// Adapter pour afficher la liste des serveurs
