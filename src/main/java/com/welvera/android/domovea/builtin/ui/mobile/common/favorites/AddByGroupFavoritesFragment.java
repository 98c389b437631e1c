/*
 * Favorites picker that reuses the flat list of AbstractAddFavoritesFragment, with a group-based
 * query and no fast scroll.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;

import java.util.List;

/**
 * Add favorite screen: devices by group.
 */
public class AddByGroupFavoritesFragment extends AbstractAddFavoritesFragment {

	@Override
	protected List<DataObject> getItems(FavoriteService favoriteService, int defaultGroupId) throws NotConnectedException {
		// Differs from the all-devices query only in the first flag, which is true here.
		return favoriteService.getEligibleFavorites(true, true, defaultGroupId);
	}

	@Override
	protected boolean isFastScrollEnable() {
		return false;
	}
}
