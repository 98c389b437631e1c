/*
 * Lists house statuses, each row showing a label, an optional icon and a check mark when the
 * status is selected. Tapping a row runs that status's command and then a go-back callback. The
 * adapter owns its own list, which setModel refills and then notifies observers so the list view
 * redraws. All rows share one layout, so a single view type is declared, and each row's child
 * views are cached in a holder kept in the view tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.status;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public class StatusesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener
{
	public static class CellHolder
	{
		ImageView imageView;
		TextView nameView;
		ImageView selectedView;
	}

	private final List<HouseStatusModel> dataObjectList;

	/**
	 * Posted after each click, once the command's thread has been started.
	 */
	private final Runnable goBack;

	public StatusesAdapter(Context context, Runnable goBack)
	{
		super(context);
		this.dataObjectList = new ArrayList<HouseStatusModel>();
		this.goBack = goBack;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list show
	 * only after setModel is called again.
	 */
	public void setModel(List<HouseStatusModel> model)
	{
		this.dataObjectList.clear();
		this.dataObjectList.addAll(model);

		notifyDataSetChanged();
	}

	// View management

	@Override
	public int getCount()
	{
		return dataObjectList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataObjectList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * With one view type, any convertView handed back was inflated by getView and carries a
	 * CellHolder tag.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CellHolder statusPartViewHolder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.mobile_smartphone_status_housestatus_cell, null);
			statusPartViewHolder = new CellHolder();

			statusPartViewHolder.nameView = (TextView) convertView.findViewById(R.id.house_status_name);
			statusPartViewHolder.imageView = (ImageView) convertView.findViewById(R.id.house_status_image);
			statusPartViewHolder.selectedView = (ImageView) convertView.findViewById(R.id.house_status_checked);

			convertView.setTag(statusPartViewHolder);
		}
		else
		{
			statusPartViewHolder = (CellHolder) convertView.getTag();
		}

		HouseStatusModel model = dataObjectList.get(position);
		statusPartViewHolder.nameView.setText(model.label);

		// A null defaultImageId hides the icon and skips loading it. Otherwise the icon is made
		// visible again, because a recycled row may have been hidden for an earlier status.
		Integer imageId = model.defaultImageId;
		if (imageId == null)
		{
			statusPartViewHolder.imageView.setVisibility(View.GONE);
		}
		else
		{
			statusPartViewHolder.imageView.setVisibility(View.VISIBLE);
			model.iconUtils.asyncloadDataObjectIcon(model.iconPath, model.defaultImageId, statusPartViewHolder.imageView, null);
		}

		// Visibility is set in both branches because a recycled row keeps the state of the status
		// it showed before.
		if (model.isSelected)
		{
			statusPartViewHolder.selectedView.setVisibility(View.VISIBLE);
			statusPartViewHolder.selectedView.setImageResource(R.drawable.buttons_b_boxcheckpic);
		}
		else
		{
			statusPartViewHolder.selectedView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		HouseStatusModel model = dataObjectList.get(position);
		// The command runs on a new thread so it does not block the UI thread. goBack is posted to
		// a Handler on the current thread's looper, so it runs after this click handler returns,
		// without waiting for the command to finish.
		new Thread(model.command).start();
		new Handler().post(goBack);
	}
}
