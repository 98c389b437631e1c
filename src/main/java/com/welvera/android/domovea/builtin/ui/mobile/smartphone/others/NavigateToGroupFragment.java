/*
 * Builds the group picker once the manager is bound. It loads all groups from ItemsService, drops
 * the favorites root, sorts them, and hands them to a GroupsAdapter that buckets them by first
 * letter. Every letter section starts expanded, and tapping a header keeps it open, so the list
 * reads as a flat alphabetical index. The host Intent's "parentName" extra is passed on for
 * navigation to DevicesActivity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.others;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.List;

public class NavigateToGroupFragment extends BindedDomoveaFragment {
	
	private static final String TAG = NavigateToGroupFragment.class.getSimpleName();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_smartphone_others_navigategroupfragment, null);
    }
	
	@Override
	protected void onManagerReady() {
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
    	List<DataObject> groups = itemsService.getListByType(DeviceOrderType.DEVICE, ItemTypeEnum.GROUP);
    	try {
	    	Group favoriteRoot = favoriteService.getFavoriteRoot();
	    	// When offline, the favorites root cannot be fetched, so it stays in the list and only
	    	// a warning is logged.
	    	groups.remove(favoriteRoot);
		} catch (NotConnectedException e) { Log.w(TAG, "NotConnected exception ignored", e); }
    	
	    // Sorting must happen before the adapter groups the items, since each letter bucket keeps
	    // the order it receives.
	    DataObject.orderDataObjectList(groups);
	    
	    final ExpandableListView modifyFavoriteListView = (ExpandableListView)getView().findViewById(R.id.groupsListView);
	    String parentName = getActivity().getIntent().getStringExtra("parentName");
	    GroupsAdapter groupsAdapter = new GroupsAdapter(ctx, groups, parentName, getActivity(), settingsService);
	    modifyFavoriteListView.setAdapter(groupsAdapter);
    	modifyFavoriteListView.setOnChildClickListener(groupsAdapter);
    	
    	final int count = groupsAdapter.getGroupCount();
		// Expands indices 0 to count-1; with 3 letters, positions 1 to 3 expand groups 0, 1 and 2.
		for (int position=1; position<=count; position++) modifyFavoriteListView.expandGroup(position-1);
		modifyFavoriteListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	    	@Override
			public boolean onGroupClick(ExpandableListView arg0, View itemView, int itemPosition, long itemId) {
				// Returning true consumes the click, so the default toggle never collapses a
				// section and a tap only expands it again.
				modifyFavoriteListView.expandGroup(itemPosition);
				return true;
			}
    	});
	}
}
