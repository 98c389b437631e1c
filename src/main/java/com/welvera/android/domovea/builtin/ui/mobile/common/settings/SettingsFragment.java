/*
 * Shows a settings list supplied by the caller and hands it to a SettingsAdapter, which displays
 * the entries and runs their actions on tap. The caller must set the list before onManagerReady
 * runs, because that is where the adapter is built from the field. The list view itself is looked
 * up in onViewCreated.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.SettingsAdapter.SettingsViewModel;

import java.util.List;

public class SettingsFragment extends BindedDomoveaFragment
{
	// Static content management

	public static SettingsFragment newInstance()
	{
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.mobile_common_settings_settingsfragment, null);
	}

	// Model

	private List<SettingsViewModel> settingsViewModelList;

	// Views

	private ListView settingsListView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		settingsListView = (ListView) view.findViewById(R.id.settings_listview);
	}

	@Override
	protected void onManagerReady()
	{
		// The adapter keeps this list reference, so a later call to setSettingsViewModelList does
		// not reach an adapter that already exists.
		SettingsAdapter adapter = new SettingsAdapter(ctx, settingsViewModelList);
		settingsListView.setAdapter(adapter);
		settingsListView.setOnItemClickListener(adapter);
	}

	// Custom content management

	public void setSettingsViewModelList(List<SettingsViewModel> settingsViewModelList)
	{
		// Only stores the list; it has no effect until onManagerReady builds the adapter.
		this.settingsViewModelList = settingsViewModelList;
	}
}
