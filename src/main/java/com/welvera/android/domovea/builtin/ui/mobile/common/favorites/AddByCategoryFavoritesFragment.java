/*
 * Builds the add-favorites screen grouped by category. onManagerReady loads the eligible items and
 * their direct parent groups. It wraps each item in a ModifyFavoriteModel whose command calls
 * FavoriteService.addFavorite, and groups the models by their type's category. Categories that
 * have a favorite order are sorted by it, and each non-empty one becomes a header row followed by
 * its items in query order. The flat list goes to an AddByCategoryFavoritesAdapter, which also
 * handles taps.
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
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add favorite screen: devices by category.
 */
public class AddByCategoryFavoritesFragment extends ImageWorkerDomoveaFragment {
	private final static String TAG = AddByCategoryFavoritesFragment.class.getSimpleName();

	/**
	 * Filled once, when the class loads, with the id of every ItemTypeEnum constant.
	 */
	private static final List<Integer> TYPES = new ArrayList<Integer>();

	static {
		for (ItemTypeEnum type : ItemTypeEnum.values()) {
			TYPES.add(type.id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_favorites_addbycategoryfavoriteslistfragment, null);
	}

	@Override
	protected void onManagerReady() {
		// business services
		final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

		// load used services
		List<DataObject> allItems = null;
		Map<DataObject, List<Group>> groupsDataObjectMap = null;
		// On NotConnectedException the warning is logged and allItems is reset to null. No rows
		// are built and the list stays empty.
		try {
			allItems = getItems(favoriteService, settingsService.getDefaultGroupId());
			groupsDataObjectMap = itemsService.getDirectParents(allItems, true);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
			allItems = null;
		}

		// generate model
		final Map<CategoryEnum, List<ModifyFavoriteModel>> models = new HashMap<CategoryEnum, List<ModifyFavoriteModel>>();
		if (allItems != null) {
			for (final DataObject obj : allItems) {
				// Each item's objectType must match an ItemTypeEnum id, because type.category is
				// read without a check.
				final ItemTypeEnum type = ItemTypeEnum.getById(obj.objectType);
				final ModifyFavoriteModel model = new ModifyFavoriteModel();
				model.category = type.category;
				model.isCategory = false;
				model.dataObject = obj;
				model.directParents = groupsDataObjectMap.get(obj);
				// Captures obj and the service. The adapter starts it on a new thread once the
				// row's slide-out ends.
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
				// Items whose category has no favorite order are left out of the screen.
				if (type.category.getFavoriteOrder() != null) {
					if (!models.containsKey(type.category))
						models.put(type.category, new ArrayList<ModifyFavoriteModel>());
					models.get(type.category).add(model);
				}
			}
		}

		// ordering categories
		final List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
		// Only categories with a favorite order are collected, so the comparator never sees a null
		// order.
		for (final CategoryEnum cat : CategoryEnum.values()) {
			if (cat.getFavoriteOrder() != null)
				categories.add(cat);
		}
		Collections.sort(categories, new Comparator<CategoryEnum>() {
			@Override
			public int compare(CategoryEnum lhs, CategoryEnum rhs) {
				return lhs.getFavoriteOrder().compareTo(rhs.getFavoriteOrder());
			}
		});
		final List<ModifyFavoriteModel> viewModelList = new ArrayList<ModifyFavoriteModel>();
		// Example: category X has order 1 and no items, and Y has order 2 with items d1 and d2.
		// The list becomes [Y header, d1, d2], and X gets no header.
		for (CategoryEnum cat : categories) {
			if (models.containsKey(cat)) {
				ModifyFavoriteModel model = new ModifyFavoriteModel();
				model.category = cat;
				model.isCategory = true;
				viewModelList.add(model);

				for (ModifyFavoriteModel mo : models.get(cat)) {
					viewModelList.add(mo);
				}
			}
		}

		// get views
		final ListView modifyFavoriteListView = (ListView) getView().findViewById(R.id.addFavoritesListView);

		// create adpters and attachments
		final AddByCategoryFavoritesAdapter addFavoriteAdapter = new AddByCategoryFavoritesAdapter(ctx, new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver));
		modifyFavoriteListView.setAdapter(addFavoriteAdapter);
		modifyFavoriteListView.setOnItemClickListener(addFavoriteAdapter);

		// set model
		addFavoriteAdapter.setModel(viewModelList);
	}

	/**
	 * Not abstract here. Both flags are false, which differs from the all-devices query only in
	 * the second flag.
	 */
	protected List<DataObject> getItems(FavoriteService favoriteService, int defaultGroupId) throws NotConnectedException {
		return favoriteService.getEligibleFavorites(false, false, defaultGroupId);
	}
}
