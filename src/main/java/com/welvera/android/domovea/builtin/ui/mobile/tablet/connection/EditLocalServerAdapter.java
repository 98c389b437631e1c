/*
 * Lists every local server for editing, followed by one add row that is present even when the list
 * is empty; the rows before it use the edit view type, and deleteAction is passed on to
 * ServerAdapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ServerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckServerAvailabilityAction;

public class EditLocalServerAdapter extends ServerAdapter {

    public EditLocalServerAdapter(Context context, Bundle savedInstanceState,
                                  NavigationAction noLocalNavigationAction, NavigationAction serverNavigationAction,
                                  CheckServerAvailabilityAction checkServerAvailabilityAction, ListView serverListView, Runnable deleteAction) {
        super(context, savedInstanceState, noLocalNavigationAction, serverNavigationAction, checkServerAvailabilityAction, serverListView, deleteAction);
    }

    @Override
    public int getCount() {
        // With 3 servers there are 4 rows: positions 0 to 2 map to servers, and position 3 maps to
        // noLocalServerViewModel with id -2 and the add view type.
        return serverList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return (position < serverList.size()) ? serverList.get(position) : noLocalServerViewModel;
    }

    @Override
    public long getItemId(int position) {
        return (position < serverList.size()) ? serverList.get(position).id : -2L;
    }

    @Override
    public int getItemViewType(int position) {
        return (position < serverList.size()) ? EDIT_LOCAL_SERVER_VIEWMODEL_TYPE : ADD_LOCAL_SERVER_VIEWMODEL_TYPE;
    }
}
