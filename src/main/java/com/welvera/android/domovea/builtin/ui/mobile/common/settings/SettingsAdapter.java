/*
 * Shows a list of settings entries, each a display name with an optional action, and runs the
 * action of the entry the user taps. It serves as both the list's adapter and its item click
 * listener, and both read the same list, so a clicked position matches the row shown there. Row
 * views are recycled through a holder kept in the view tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class SettingsAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener
{
	private static final String TAG = SettingsAdapter.class.getSimpleName();

	/**
	 * The action may be null; tapping such a row only logs a warning.
	 */
	public static class SettingsViewModel
	{
		public String displayName;
		public Runnable action;

		public SettingsViewModel(String displayName, Runnable action)
		{
			this.displayName = displayName;
			this.action = action;
		}
	}

	public static class SettingsViewHolder
	{
		public TextView displayName;
	}

	/**
	 * Held as passed in, with no copy; getCount, getView and onItemClick all read this list
	 * directly.
	 */
	private final List<SettingsViewModel> settingsViewModelList;

	public SettingsAdapter(Context context, List<SettingsViewModel> settingsViewModelList)
	{
		super(context);
		this.settingsViewModelList = settingsViewModelList;
	}

	@Override
	public int getCount()
	{
		return settingsViewModelList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return settingsViewModelList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SettingsViewHolder settingsHolder;
		// A row is inflated and given a holder only when there is no view to reuse; reused views
		// get their holder back from the tag, which skips another findViewById.
		if (convertView == null)
		{
			settingsHolder = new SettingsViewHolder();

			convertView = inflater.inflate(R.layout.mobile_common_settings_settings_settings, null);

			settingsHolder.displayName = (TextView) convertView.findViewById(R.id.display_name);

			convertView.setTag(settingsHolder);
		}
		else
		{
			settingsHolder = (SettingsViewHolder) convertView.getTag();
		}

		SettingsViewModel settings = settingsViewModelList.get(position);
		settingsHolder.displayName.setText(settings.displayName);

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The action runs on the thread that delivers the click, the UI thread, so long work
		// inside it blocks the list.
		Runnable action = settingsViewModelList.get(position).action;
		if (action != null)
		{
			action.run();
		}
		else
		{
			Log.w(TAG, "SettingsAdapter : No action defined for position : " + position);
		}
	}
}
