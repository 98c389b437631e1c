/*
 * Lists local servers for selection and shows a single add row only when there are none; it passes
 * no delete action to ServerAdapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ServerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckServerAvailabilityAction;

public class LocalServerAdapter extends ServerAdapter {

    public LocalServerAdapter(Context context, Bundle savedInstanceState,
                              NavigationAction noLocalNavigationAction, NavigationAction serverNavigationAction,
                              CheckServerAvailabilityAction checkServerAvailabilityAction, ListView serverListView) {
        super(context, savedInstanceState, noLocalNavigationAction, serverNavigationAction, checkServerAvailabilityAction, serverListView, null);
    }

    @Override
    public int getCount() {
        // With 0 servers there is one row, the add model with id -2 and the add view type,
        // whatever the position; with 2 servers there are 2 rows and no add row.
        return (serverList.size() != 0) ? serverList.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // When the list is empty the position is not checked, so every position maps to the add
        // model.
        return (serverList.size() != 0) ? serverList.get(position) : noLocalServerViewModel;
    }

    @Override
    public long getItemId(int position) {
        return (serverList.size() != 0) ? serverList.get(position).id : -2L;
    }

    @Override
    public int getItemViewType(int position) {
        return (serverList.size() != 0) ? LOCAL_SERVER_VIEWMODEL_TYPE : ADD_LOCAL_SERVER_VIEWMODEL_TYPE;
    }
}
