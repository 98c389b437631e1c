/*
 * Shows the favourite devices as a DeviceListFragment, built from the favourite root and sorted in
 * favourite order, with an edit button that swaps to ModifyFavoritesActivity. The list fragment is
 * added in onManagerReady rather than onCreate, once the service manager can be used.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

public class FavoritesActivity extends MenuActivity {
	
	private static final String TAG = FavoritesActivity.class.getSimpleName();
	
	@Override
	protected void selectMenuItem() {
		menuBar.setFavoriteSelected();
	}
	@Override
	public ButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
						
			@Override
			public void onClick(View view) {			

				Intent intent = new Intent();
				intent.setClass(FavoritesActivity.this,ModifyFavoritesActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing
				// ModifyFavoritesActivity. Finishing this activity then means the list and edit
				// screens replace each other instead of piling up.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				FavoritesActivity.this.finish();
				
			}
		};
		return new ButtonData(clickListener, getString(R.string.edit_key),false);		

	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.favorites_key);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// When the activity is recreated, the fragment manager restores the "deviceList" fragment
		// itself, so adding it again would put a second copy in frameLayout.
		if (savedInstanceState == null) {
			FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
			try {
				final DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(
						favoriteService.getFavoriteRoot(), null, false, DeviceOrderType.FAVORITE);
				getSupportFragmentManager().beginTransaction()
				.add(R.id.frameLayout, deviceListFragment, "deviceList")
				.show(deviceListFragment).commit();
			} catch (NotConnectedException e) {
				// If not connected, no fragment is added and the frame stays empty.
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_favorites_favoritesactivity;
	}

	

}
