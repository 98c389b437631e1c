/*
 * Builds a flat list screen where the user picks devices to add as favorites. When the manager is
 * ready, onManagerReady asks the subclass's getItems for the candidate items and looks up each
 * item's direct parent groups. It then wraps every item in a ModifyFavoriteModel whose command
 * calls FavoriteService.addFavorite. The models go to an AddFavoritesAdapter that serves as both
 * the ListView's adapter and its click listener, so a tap removes the row and runs the command.
 * Subclasses choose the item query and whether fast scroll is on.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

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
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractAddFavoritesFragment extends ImageWorkerDomoveaFragment {
	private final static String TAG = AbstractAddFavoritesFragment.class.getSimpleName();

	/**
	 * Filled once, when the class loads, with the id of each ItemTypeEnum constant in declaration
	 * order.
	 */
	private static final List<Integer> TYPES = new ArrayList<Integer>();

	static {
		for (ItemTypeEnum type : ItemTypeEnum.values()) {
			TYPES.add(type.id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_favorites_addfavoriteslistfragment, null);
	}

	/**
	 * Runs the whole sequence synchronously: query, model building, then adapter binding. It
	 * dereferences getView(), so the layout from onCreateView must already be in place.
	 */
	@Override
	protected void onManagerReady() {
		// business services
		final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		// load used services
		List<DataObject> allItems = null;
		Map<DataObject, List<Group>> groupsDataObjectMap = null;
		// If the connection is missing when the items or their parents load, the warning is logged
		// and allItems is left null, so the screen shows an empty list instead of failing.
		try {
			allItems = getItems(favoriteService, settingsService.getDefaultGroupId());
			// Parents are fetched in one call for the whole list, then read per item from the
			// returned map.
			groupsDataObjectMap = itemsService.getDirectParents(allItems, true);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
			allItems = null;
		}

		// generate model
		final List<ModifyFavoriteModel> models = new ArrayList<ModifyFavoriteModel>();
		if (allItems != null) {
			for (final DataObject obj : allItems) {
				// type.category is read without a check, so each item's objectType must match an
				// ItemTypeEnum id.
				final ItemTypeEnum type = ItemTypeEnum.getById(obj.objectType);
				final ModifyFavoriteModel model = new ModifyFavoriteModel();
				model.category = type.category;
				model.isCategory = false;
				model.dataObject = obj;
				model.directParents = groupsDataObjectMap.get(obj);
				// The command captures obj and the service. It does not run here; the adapter
				// starts it when the row is tapped.
				model.command = new Runnable() {
					@Override
					public void run() {
						try {
							favoriteService.addFavorite(obj);
						} catch (NotConnectedException e) {
							Log.w(TAG, "NotConnected exception ignored", e);
						}
					}
				};
				models.add(model);
			}
		}

		// get views
		final ListView modifyFavoriteListView = (ListView) getView().findViewById(R.id.addFavoritesListView);
		// Fast scroll jumps using the letter sections that AbstractFavoritesAdapter builds in
		// setModel.
		modifyFavoriteListView.setFastScrollEnabled(isFastScrollEnable());

		// create adpters and attachments
		final AddFavoritesAdapter addFavoriteAdapter = new AddFavoritesAdapter(ctx, new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver));
		modifyFavoriteListView.setAdapter(addFavoriteAdapter);
		modifyFavoriteListView.setOnItemClickListener(addFavoriteAdapter);

		// set model
		addFavoriteAdapter.setModel(models);
	}

	/**
	 * Returns this screen's candidate items in display order. Throwing NotConnectedException
	 * leaves the list empty.
	 */
	protected abstract List<DataObject> getItems(FavoriteService favoriteService, int defaultGroupId) throws NotConnectedException;

	protected abstract boolean isFastScrollEnable();

}
