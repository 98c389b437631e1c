/*
 * Lists remote servers one row each, all of the remote view type, with no add row, list view or
 * delete action passed to ServerAdapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import android.content.Context;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation.NavigationAction;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.ServerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state.CheckRemoteServerAvailabilityAction;

public class RemoteServerAdapter extends ServerAdapter {

    /**
     * Kept with its remote type so refresh can reset its cache; the same object is also passed to
     * ServerAdapter.
     */
    private final CheckRemoteServerAvailabilityAction checkServerAvailabilityAction;

    public RemoteServerAdapter(Context context, Bundle savedInstanceState,
                               NavigationAction serverNavigationAction,
                               CheckRemoteServerAvailabilityAction checkServerAvailabilityAction) {
        super(context, savedInstanceState, null, serverNavigationAction, checkServerAvailabilityAction, null, null);
        this.checkServerAvailabilityAction = checkServerAvailabilityAction;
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
        return serverList.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return REMOTE_SERVER_VIEWMODEL_TYPE;
    }

    @Override
    public void refresh() {
        // The cache is cleared before the inherited refresh, so each refresh, such as those from
        // the fragment's 30-second loop, checks availability again instead of reusing cached
        // results.
        checkServerAvailabilityAction.resetCache();
        super.refresh();
    }

    /**
     * Exposes the navigation action inherited from ServerAdapter.
     */
    public NavigationAction getServerNagigationAction() {
        return this.serverNavigationAction;
    }
}
