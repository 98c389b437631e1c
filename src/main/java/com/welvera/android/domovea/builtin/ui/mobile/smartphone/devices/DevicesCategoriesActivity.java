/*
 * Category picker screen: its layout hosts a DevicesCategoriesFragment with id main_fragment,
 * Cancel goes back, and OK returns the chosen categories. On OK, the selected categories other
 * than ALL become their enum ordinals under "categoriesFilter". They are placed in the launching
 * intent, sent back with RESULT_OK, and the activity finishes, which DevicesActivity picks up in
 * onActivityResult.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;

public class DevicesCategoriesActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_devices_categoriesactivity);
	}

	@Override
	public ButtonData getActionBarLeftButton() {

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		return new ButtonData(clickListener, getString(R.string.cancel_key),
				false);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DevicesCategoriesFragment fragment;
				// The fragment is looked up by the id it has in this activity's layout; its
				// selected items are cast to ArrayList to iterate them.
				fragment = (DevicesCategoriesFragment) getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment);
				ArrayList<CategoryEnum> categories = (ArrayList<CategoryEnum>) fragment.getSelectedItems();
				// The launching intent is reused as the result, so its existing extras travel back
				// alongside the filter.
				Intent intent = getIntent();
				ArrayList<Integer> categoriesInt = new ArrayList<Integer>();

				// ALL is dropped and each other category becomes its ordinal; selecting only ALL
				// therefore returns an empty list, which DevicesActivity treats as no filter.
				for (CategoryEnum categorie : categories) {
					if (categorie != CategoryEnum.ALL)
						categoriesInt.add(categorie.ordinal());
				}

				intent.putIntegerArrayListExtra("categoriesFilter",
						categoriesInt);

				setResult(RESULT_OK, intent);
				finish();
			}
		};
		return new ButtonData(clickListener, getString(R.string.ok_key), false);
	}

	@Override
	public CharSequence getActionBarTitle() {
		// The action bar title is left empty on this screen.
		return "";
	}

}
