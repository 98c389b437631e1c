/*
 * Shows the ranked groups from the items service in a list and keeps one group selected across
 * rebuilds. Once the manager is ready, onManagerReady builds a GroupHierarchyAdapter that serves
 * as both the list's adapter and its click listener, and passes it the master-detail handler, so
 * setDevicesMasterDetailHandler has to be called before then. A selection requested before the
 * adapter exists is parked in a field and applied when the adapter is built. Saved state then
 * restores the scroll position and, when no authorized-group list is set, the previous selection.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.List;

public class GroupHierarchyFragment extends ImageWorkerDomoveaFragment {

    /**
     * Bundle keys written by onSaveInstanceState and read back in the restore step of
     * onManagerReady.
     */
    private static final String LIST_STATE_KEY = "listState";
    private static final String SELECTED_GROUP = "selectedGroup";

    private static final String TAG = GroupHierarchyFragment.class.getSimpleName();

    private ListView groupsListView;
    private IconUtils iconUtils;
    private GroupHierarchyAdapter adapter;
    private DevicesMasterDetailHandler devicesMasterDetailHandler;
    private Group selectedGroup;

    public static GroupHierarchyFragment newInstance() {
        return new GroupHierarchyFragment();
    }

    public GroupHierarchyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_tablet_devices_groupslistfragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onManagerReady dereferences this field, so this lookup has to have run before the
        // manager becomes ready.
        groupsListView = (ListView) getView().findViewById(R.id.groups_listView);
    }

    @Override
    protected void onManagerReady() {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        try {
            List<RankedObject<Group>> groups = itemsService.getAllRankedGroup();

            iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
            // The handler field is read only here, so a later call to
            // setDevicesMasterDetailHandler does not reach this adapter.
            adapter = new GroupHierarchyAdapter(ctx, groups, iconUtils, devicesMasterDetailHandler, groupsListView);
            groupsListView.setAdapter(adapter);
            groupsListView.setOnItemClickListener(adapter);

            // Applies a selection that setSelectedGroup parked while no adapter existed.
            if (selectedGroup != null) {
                adapter.setSelectedGroup(selectedGroup);
            }

        } catch (NotConnectedException notConnected) {
            // After a lost connection the adapter stays null, which the later null checks and
            // setSelectedGroup depend on.
            Log.w(TAG, "NotConnected exception ignored", notConnected);
        }

        // Restaure l'état de la liste.
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            if (listState != null) {
                // Restores the scroll position saved under LIST_STATE_KEY.
                groupsListView.onRestoreInstanceState(listState);
            }

            SettingsService settingService = manager.getBusinessService(SettingsService.class);
            List<String> authorizedGroupList = settingService.getAuthorizeGroupList();
            // The saved selection is applied only when no authorized-group list is configured and
            // the adapter was built. It runs after the parked selection, so it overrides that one.
            if(authorizedGroupList == null && adapter != null) {
                // This local shadows the field, so the field keeps its earlier value and only the
                // adapter receives the restored group.
                Group selectedGroup = savedInstanceState.getParcelable(SELECTED_GROUP);
                adapter.setSelectedGroup(selectedGroup);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before onActivityCreated the list view is still null, so list state is saved only once
        // the view exists.
        if (groupsListView != null) {
            outState.putParcelable(LIST_STATE_KEY, groupsListView.onSaveInstanceState());
        }

        if (adapter != null) {
            // Stores the adapter's current selection, which may be null.
            outState.putParcelable(SELECTED_GROUP, adapter.getSelectedGroup());
        }

        super.onSaveInstanceState(outState);
    }

    public void setDevicesMasterDetailHandler(DevicesMasterDetailHandler devicesMasterDetailHandler) {
        this.devicesMasterDetailHandler = devicesMasterDetailHandler;
    }

    /**
     * Before the manager is ready the adapter does not exist yet, so the group is kept for
     * onManagerReady. After that it goes straight to the adapter once the adapter exists.
     */
    public void setSelectedGroup(Group group) {
        // Also covers the case where the manager is ready but loading failed and left the adapter
        // null. The group is then parked, and only onManagerReady reads it again.
        if (!isManagerReady() || adapter == null) {
            selectedGroup = group;
        } else {
            adapter.setSelectedGroup(group);
        }
    }
}
