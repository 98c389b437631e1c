/*
 * Shows three pages of favourite-adding fragments in a ViewPager, with three toggle buttons
 * standing in for tabs: all devices, by group and by category. Each button's click handler checks
 * that button through selectButton and jumps the pager to the matching page. The page indexes 0, 1
 * and 2 must stay in step with the order used by TabAdapter.getItem. The left action bar button
 * leaves this screen for either the favourites list or the edit screen, depending on whether any
 * favourite exists.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

public class AddFavoriteTabActivity extends MenuActivity {

	private static final String TAG = AddFavoriteTabActivity.class
			.getSimpleName();

	private ViewPager viewPager;
	private ToggleButton allButton;
	private ToggleButton groupButton;
	private ToggleButton categoryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.favorites_viewpager);
		allButton = (ToggleButton) findViewById(R.id.all_button);
		groupButton = (ToggleButton) findViewById(R.id.group_button);
		categoryButton = (ToggleButton) findViewById(R.id.category_button);

		viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		// Page 0 is the "all" page, which matches the allButton checked at the end of onCreate.
		viewPager.setCurrentItem(0);

		allButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectButton(allButton);
				// The false argument switches without the scroll animation. Index 0 is the
				// AddAllFavoritesFragment in TabAdapter.
				viewPager.setCurrentItem(0, false);
			}
		});

		groupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectButton(groupButton);
				viewPager.setCurrentItem(1, false);
			}
		});

		categoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectButton(categoryButton);
				viewPager.setCurrentItem(2, false);
			}
		});
		// Sets the starting state: "all" checked and the other two unchecked.
		selectButton(allButton);
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setFavoriteSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_favorites_addfavoritestabactivity;
	}

	/**
	 * Keeps exactly one toggle checked. A ToggleButton flips its own state before the click
	 * listener runs, so clicking the already checked button would leave it unchecked. The final
	 * setChecked(true) puts it back.
	 */
	private void selectButton(ToggleButton selectedButton) {
		if (selectedButton != allButton) {
			allButton.setChecked(false);
		}
		if (selectedButton != groupButton) {
			groupButton.setChecked(false);
		}
		if (selectedButton != categoryButton) {
			categoryButton.setChecked(false);
		}
		selectedButton.setChecked(true);
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		// The service is looked up once, when the button data is built, and the listener keeps
		// that reference.
		final FavoriteService favoriteService = manager
				.getBusinessService(FavoriteService.class);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// With no favourites, the list screen would have nothing to show, so the user
					// goes to the edit screen instead.
					if (favoriteService.isFavoriteListEmpty()) {
						intentHelper
								.goToActivity(ModifyFavoritesActivity.class);
					} else {
						intentHelper.goToActivity(FavoritesActivity.class);
					}
				} catch (NotConnectedException e) {
					// When not connected, the click only logs a warning and the user stays on this
					// screen.
					Log.w(TAG, "NotConnected exception ignored", e);
					
				}
			}
		};
		return new ButtonData(clickListener, getString(R.string.favorites_key),
				true);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.favorites_key);
	}

	/**
	 * Builds a new fragment for each page on request. Position 0 gives all devices, 1 gives by
	 * group and 2 gives by category; any other position gives null.
	 */
	public static class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 0 ? new AddAllFavoritesFragment() : position == 1 ? new AddByGroupFavoritesFragment()
					: position == 2 ? new AddByCategoryFavoritesFragment() : null;
		}

		@Override
		public int getCount() {
			// Must equal the number of cases handled in getItem; a larger count would make the
			// pager ask for a null fragment.
			return 3;
		}

	}



}
