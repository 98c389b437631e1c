/*
 * Lets the user pick one default temperature sensor from a single-choice list and saves it through
 * the settings service. The stored sensor id is read first. The sensor list is then sorted and
 * turned into checkable rows, with the matching row pre-checked. A CheckableAdapter handles the
 * clicks, and a data-set observer writes the checked sensor's id back after each change.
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
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultTemperatureFragment.
 */
public class DefaultTemperatureFragment extends BindedDomoveaFragment {

	/**
	 * TAG.
	 */
	private static final String TAG = DefaultTemperatureFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_settings_defaulttemperaturefragment, null);
	}

	/**
	 * onManagerReady.
	 */
	@Override
	protected void onManagerReady() {
		ListView defaultTemperatureListView = (ListView) getView().findViewById(R.id.default_temperature_listview);

		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// Stays null if the settings cannot be read, so no sensor row starts checked.
		Integer id = null;
		try {
			// récupération du capteur par défaut
			id = settingsService.getDefaultTemperatureSensorId();
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		// This is read even when the settings read failed, so the list is shown without a
		// preselected row.
		List<DataObject> temperatureSensorList = itemsService.getTemperatureSensorList();
		// The list is sorted in place before the rows are built, so the on-screen order follows
		// it.
		DataObject.orderDataObjectList(temperatureSensorList);

		// construction du champs checkbox
		final List<CheckableAdapter.CheckableViewModel> checkableViewModelList = new ArrayList<CheckableAdapter.CheckableViewModel>();
		for (DataObject temperatureSensor : temperatureSensorList) {
			CheckableAdapter.CheckableViewModel checkableViewModel = new CheckableAdapter.CheckableViewModel(temperatureSensor.id, temperatureSensor.objectName,
					id != null && temperatureSensor.id == id);
			checkableViewModelList.add(checkableViewModel);
		}

		// adapter
		CheckableAdapter adapter = new CheckableAdapter(ctx, checkableViewModelList, false, true);
		defaultTemperatureListView.setAdapter(adapter);
		// Clicks go to the adapter, which updates the models and calls notifyDataSetChanged, and
		// that triggers the observer registered next.
		defaultTemperatureListView.setOnItemClickListener(adapter);

		// Quand on clique sur une checkbox, ça met à jour le capteur par défaut
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				// The first checked row's id becomes the new default. With single selection, at
				// most one row is checked after a click.
				for (CheckableAdapter.CheckableViewModel checkableCA : checkableViewModelList) {
					if (checkableCA.isChecked) {
						try {
							settingsService.setDefaultTemperatureSensorId(checkableCA.id);
						} catch (NotConnectedException e) {
							// A disconnected service is only logged, so the row stays checked on
							// screen without being saved.
							Log.w(TAG, "NotConnected exception ignored", e);
						}
						break;
					}
				}
			}
		});
	}
}
