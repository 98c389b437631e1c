/*
 * The favourites edit screen. It hosts a ModifyFavoritesFragment declared in its layout and gives
 * that fragment the action that opens AddFavoriteTabActivity. Its OK button swaps back to
 * FavoritesActivity, the mirror of the edit button on that screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.ModifyFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

public class ModifyFavoritesActivity extends MenuActivity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		//c'est pour le "ajouter un favori"
		ModifyFavoritesFragment fragment = (ModifyFavoritesFragment) getSupportFragmentManager()
				.findFragmentById(R.id.modify_favorites_fragment);
		// The fragment comes from the inflated layout, so it exists right after super.onCreate.
		// The fragment runs this Runnable when the user asks to add a favourite.
		fragment.setAddToFavoriteNavigationAction(new Runnable() {

			@Override
			public void run() {
				intentHelper
						.goToActivity(AddFavoriteTabActivity.class);
			}
		});
		

	}

	@Override
	protected void selectMenuItem() {
		menuBar.setFavoriteSelected();
	}


	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_favorites_modifyfavoritesactivity;
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent();
				intent.setClass(ModifyFavoritesActivity.this,FavoritesActivity.class);
				// Together with the finish below, this clears any activities above an existing
				// FavoritesActivity and drops this screen, so the user returns to a single list
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ModifyFavoritesActivity.this.finish();
				
			}
		};
		return new ButtonData(clickListener, getString(R.string.ok_key), false);
	}
	

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.favorites_key);
	}
	

}
