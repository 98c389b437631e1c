/*
 * Favorites picker that lists all eligible devices in one flat list, with fast scroll over the
 * letter sections built by AbstractFavoritesAdapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;

import java.util.List;

/**
 * Add favorite screen: all devices.
 */
public class AddAllFavoritesFragment extends AbstractAddFavoritesFragment {

	@Override
	protected List<DataObject> getItems(FavoriteService favoriteService, int defaultgroup) throws NotConnectedException {
		// Same query as the by-group screen, except that the first flag is false.
		return favoriteService.getEligibleFavorites(false, true, defaultgroup);
	}

	@Override
	protected boolean isFastScrollEnable() {
		return true;
	}
}
