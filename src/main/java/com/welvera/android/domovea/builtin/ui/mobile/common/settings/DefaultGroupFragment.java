/*
 * Lets the user pick one default group from a single-choice list and saves it through the settings
 * service. The current default id and the favorites root group are read first. The favorites root
 * is removed from the list of all groups, and the rest are sorted and wrapped as checkable rows. A
 * CheckableAdapter handles the clicks and the check state. A data-set observer saves whichever row
 * is checked after each change.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultGroupFragment.
 */
public class DefaultGroupFragment extends BindedDomoveaFragment {

	/**
	 * TAG.
	 */
	private static final String TAG = DefaultGroupFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_settings_defaultgroupfragment, null);
	}

	/**
	 * onManagerReady.
	 */
	@Override
	protected void onManagerReady() {
		final ListView defaultGroupListView = (ListView) getView().findViewById(R.id.default_group_listview);
		// Stays null when settings cannot be read, which means no row starts checked.
		Integer id = null;
		Group group = null;
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
		try {
			id = settingsService.getDefaultGroupId();
			// This runs only if getDefaultGroupId succeeded, so a NotConnectedException leaves
			// both id and group null.
			group = favoriteService.getFavoriteRoot();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		// Liste des groupes
		List<DataObject> groupList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.GROUP);
		// On supprime le groupe favoris root de cette liste
		groupList.remove(group);
		// The list is sorted before the rows are built, so the row order on screen follows this
		// ordering.
		DataObject.orderDataObjectList(groupList);

		// construction du champs checkbox
		final List<CheckableAdapter.CheckableViewModel> checkableViewModelList = new ArrayList<CheckableAdapter.CheckableViewModel>();
		for (DataObject group_ : groupList) {
			CheckableAdapter.CheckableViewModel checkableViewModel = new CheckableAdapter.CheckableViewModel(group_.id, group_.objectName,
					id != null && group_.id == id);
			checkableViewModelList.add(checkableViewModel);
		}

		// adapter
		CheckableAdapter adapter = new CheckableAdapter(ctx, checkableViewModelList, false, true);
		defaultGroupListView.setAdapter(adapter);
		// The adapter itself handles clicks. Each click toggles the models and calls
		// notifyDataSetChanged, which calls onChanged below.
		defaultGroupListView.setOnItemClickListener(adapter);
		// Quand on clique sur une checkbox, ça met à jour le groupe par défaut
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// Only the first checked row is saved. The adapter's single-selection rule leaves
				// one checked row after each click.
				for (CheckableAdapter.CheckableViewModel checkableCA : checkableViewModelList) {
					if (checkableCA.isChecked) {
						try {
							settingsService.setDefaultGroupId(checkableCA.id);
						} catch (NotConnectedException e) {
							Log.w(TAG, "NotConnected exception ignored", e);
						}
						// Stops after the first checked row so that only one id is written per
						// change.
						break;
					}
				}
			}
		});
	}
}
