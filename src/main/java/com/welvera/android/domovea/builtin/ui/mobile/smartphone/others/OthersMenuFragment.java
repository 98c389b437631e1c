/*
 * Shows a popup menu of shortcuts: add a favourite, browse device categories, navigate to a group,
 * or cancel. newInstance packs the options into the fragment arguments, onActivityCreated wires
 * each button from those arguments, and onManagerReady then hides shortcuts that the settings turn
 * off. Every button first calls closePopup, which removes this fragment and turns the host's
 * action bar back on, and only then starts the chosen screen. The host activity must be a
 * DomoveaSmartphoneActionBarActivity, because closePopup casts to it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesCategoriesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.AddFavoriteTabActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;

public class OthersMenuFragment extends StatusListenerDomoveaFragment {

	private boolean categoriesEnabled;
	private Button favoritesButton;
	private Button categoriesButton;
	private Button navigateButton;

	/**
	 * The argument keys "Group", "categoriesEnabled" and "categoriesFilter" must match the ones
	 * read in onActivityCreated and in the categories click handler. A null group or a null list
	 * leaves its key out of the bundle rather than storing null.
	 */
	public static OthersMenuFragment newInstance(boolean categoriesEnabled, Group group, ArrayList<Integer> categoriesInt) {
		OthersMenuFragment fragment = new OthersMenuFragment();
		Bundle args = new Bundle();
		if (group != null) {
			args.putParcelable("Group", group);
		}
		args.putBoolean("categoriesEnabled", categoriesEnabled);
		if (categoriesInt != null) {
			args.putIntegerArrayList("categoriesFilter", categoriesInt);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_smartphone_devices_othersmenufragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One listener serves the cancel button: it only closes the popup and opens nothing.
		View.OnClickListener closePopup = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		};
		Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(closePopup);
		favoritesButton = (Button) getView().findViewById(R.id.add_to_favorites_button);
		favoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
				intentHelper.goToActivity(AddFavoriteTabActivity.class);
			}
		});
		// When this is false, the categories button is hidden and never gets a listener, so it
		// cannot start DevicesCategoriesActivity.
		categoriesEnabled = getArguments().getBoolean("categoriesEnabled");
		categoriesButton = (Button) getView().findViewById(R.id.categories_button);
		if (categoriesEnabled) {
			categoriesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// commit() inside closePopup only schedules the removal, so the fragment is
					// still attached when getArguments and getActivity run just after it.
					closePopup();
					// This is null when newInstance got no group, and the null is still put as the
					// "Group" extra.
					Group group = getArguments().getParcelable("Group");
					Intent intent = new Intent();
					intent.setClass(getActivity(), DevicesCategoriesActivity.class);
					intent.putExtra("Group", group);
					// The filter is passed on only if newInstance got a list, so otherwise the
					// target activity sees no "categoriesFilter" extra at all.
					if (getArguments().containsKey("categoriesFilter")) {
						ArrayList<Integer> categoriesInt = getArguments().getIntegerArrayList("categoriesFilter");
						intent.putIntegerArrayListExtra("categoriesFilter", categoriesInt);
					}
					// The activity, not this fragment, starts it with request code 0, so the
					// result goes to the host activity's onActivityResult.
					getActivity().startActivityForResult(intent, 0);
				}
			});
		} else {
			categoriesButton.setVisibility(View.GONE);
		}
		navigateButton = (Button) getView().findViewById(R.id.navigate_to_group_button);
		navigateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
				intentHelper.goToActivity(NavigateToGroupActivity.class);
			}
		});
	}

	@Override
	protected void onManagerReady() {
		// The settings can only hide buttons here, never show them again. A categories button
		// already hidden because categories were disabled stays hidden. One devices-shortcut flag
		// hides both the categories and navigate buttons.
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		if (!settingsService.showDevicesShortcut()) {
			categoriesButton.setVisibility(View.GONE);
			navigateButton.setVisibility(View.GONE);
		}
		if (!settingsService.showFavoritesShortcut()) {
			favoritesButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes this fragment from the host's fragment manager and turns the action bar back on, so
	 * the action bar is usable again once the popup is gone.
	 */
	private void closePopup() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.remove(this);
		transaction.commit();
		((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
	}
}
