/*
 * Lets the user pick which kinds of search results to include, groups and devices, and saves that
 * choice as a search filter through the settings service. Once the manager is ready, it reads the
 * current filter and builds two checkable rows whose starting state comes from it. A
 * CheckableAdapter serves as both the list's adapter and its click listener. A data set observer
 * then turns the checked rows back into one filter each time the adapter reports a change.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import static com.welvera.android.domovea.builtin.services.settings.SearchFilter.ALL;
import static com.welvera.android.domovea.builtin.services.settings.SearchFilter.DEVICES;
import static com.welvera.android.domovea.builtin.services.settings.SearchFilter.GROUPS;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.CheckableAdapter.CheckableViewModel;

import java.util.ArrayList;
import java.util.List;

public class SearchOptionsFragment extends BindedDomoveaFragment
{
	// Static content management

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.mobile_common_settings_searchoptionsfragment, null);
	}

	// Custom content management

	@Override
	protected void onManagerReady()
	{
		ListView searchOptionsListView = (ListView) getView().findViewById(R.id.search_options_listview);
		
		final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		SearchFilter searchFilter = settingsService.getCurrentSearchFilter();

		final List<CheckableViewModel> checkableViewModelList = new ArrayList<CheckableViewModel>();

		// Each row carries its filter's id so that onChanged can map it back, and a current filter
		// of ALL starts with both rows checked.
		checkableViewModelList.add(new CheckableViewModel(GROUPS.id, getString(R.string.settings_filter_group_key), searchFilter.equals(GROUPS) || searchFilter.equals(ALL)));
		checkableViewModelList.add(new CheckableViewModel(DEVICES.id, getString(R.string.settings_filter_devices_key), searchFilter.equals(DEVICES) || searchFilter.equals(ALL)));
		
		CheckableAdapter adapter = new CheckableAdapter(ctx, checkableViewModelList, true, true);
		searchOptionsListView.setAdapter(adapter);
		searchOptionsListView.setOnItemClickListener(adapter);

		// Reads the isChecked flags straight from the list given to the adapter, so it relies on
		// the adapter updating those same model objects.
		adapter.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				super.onChanged();

				SearchFilter searchFilter = null;
				int counter = 0;
				// With one row checked, the loop leaves that row's filter; for example, if only
				// DEVICES is checked, counter is 1 and the filter is DEVICES. With both checked,
				// counter is 2, which equals the size, so ALL replaces the last match.
				for (CheckableViewModel viewModel : checkableViewModelList)
				{
					if (viewModel.isChecked)
					{
						searchFilter = SearchFilter.getById(viewModel.id);
						counter++;
					}
				}
				
				if(counter == checkableViewModelList.size())
				{
					searchFilter = SearchFilter.ALL;
				}

				// With no row checked the filter stays null and nothing is saved, so the filter
				// stored before remains.
				if (searchFilter != null)
				{
					settingsService.saveSearchFilter(searchFilter);
				}
			}
		});
	}
}
