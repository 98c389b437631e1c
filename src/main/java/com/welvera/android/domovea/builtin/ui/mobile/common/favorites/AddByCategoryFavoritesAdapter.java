/*
 * Adapter for the by-category favorites list. Category header rows and device rows share one list
 * of ModifyFavoriteModel and are told apart by isCategory. prepareCellView shows either the header
 * name or the device layout in a recycled cell. Tapping a device row slides it out, removes it,
 * and drops its header if no device row is left under that header. It then starts the row's
 * command on a new thread and refreshes the list. Header rows ignore taps.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the add favorites list by category.
 */
public class AddByCategoryFavoritesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {
	/**
	 * Headers and devices are interleaved as AddByCategoryFavoritesFragment builds them: each
	 * header is followed by its category's devices.
	 */
	protected final List<ModifyFavoriteModel> dataObjectList = new ArrayList<ModifyFavoriteModel>();
	private final IconUtils iconUtils;

	public AddByCategoryFavoritesAdapter(Context context, IconUtils iconUtils) {
		super(context);
		this.iconUtils = iconUtils;
	}

	public void setModel(List<ModifyFavoriteModel> model) {
		dataObjectList.clear();
		dataObjectList.addAll(model);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Over the adapter to print datas.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder cellHolder;

		// Check the existence of the convertView
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobile_common_favorites_category_cell, null);
			cellHolder = new CellHolder();
			cellHolder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			cellHolder.deviceLayout = convertView.findViewById(R.id.device_layout);
			cellHolder.actionImage = (ImageView) convertView.findViewById(R.id.action_image);
			cellHolder.deviceImage = (ImageView) convertView.findViewById(R.id.device_image);
			cellHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			cellHolder.deviceDescription = (TextView) convertView.findViewById(R.id.device_description);
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}

		// Prepare cell view
		prepareCellView(cellHolder, position);

		return convertView;
	}

	protected void prepareCellView(CellHolder cellHolder, int position) {
		final ModifyFavoriteModel model = dataObjectList.get(position);

		if (model.isCategory) {
			cellHolder.categoryName.setVisibility(View.VISIBLE);
			cellHolder.deviceLayout.setVisibility(View.GONE);

			cellHolder.actionImage.setVisibility(View.GONE);
			cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);

			cellHolder.categoryName.setText(model.category.getNameResourceId());
		}
		else {
			// The icon is loaded only when the inflated cell has a device image view.
			if (cellHolder.deviceImage != null)
				iconUtils.asyncloadDataObjectIcon(model.dataObject, cellHolder.deviceImage);

			cellHolder.categoryName.setVisibility(View.GONE);
			cellHolder.deviceLayout.setVisibility(View.VISIBLE);

			cellHolder.actionImage.setVisibility(View.VISIBLE);
			cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);

			cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);

			cellHolder.deviceName.setText(model.dataObject.objectName);
			String description = model.getDescription();
			// A null or whitespace-only description hides the description view, so a recycled cell
			// does not keep the text of an earlier row.
			if (description != null && !"".equals(description.trim())) {
				cellHolder.deviceDescription.setVisibility(View.VISIBLE);
				cellHolder.deviceDescription.setText(description);
			} else {
				cellHolder.deviceDescription.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getCount() {
		return dataObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObjectList.get(position);
	}

	/**
	 * Listen on click action on the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
		final ModifyFavoriteModel model = dataObjectList.get(position);

		// Header rows cannot be picked.
		if (model.isCategory)
			return;

		// The row is removed only when the slide-out animation ends, using the model captured at
		// click time and its current position.
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_right);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The position is looked up again because rows may have been removed since the
				// click. A result of -1 means this model is already gone.
				int currentPosition = dataObjectList.indexOf(model);
				if (currentPosition < 0)
					return;
				//remove category if alone
				if (dataObjectList.get(currentPosition-1).isCategory) {
					// This relies on a device row never being at index 0, which holds because the
					// list starts with a header. Example: in [H1, D1, H2, D2], removing D1 finds
					// H1 before it and H2 after it, so H1 goes too. Removing D2, the last row,
					// also drops H2. In [H2, D2, D3], removing D2 keeps H2.
					if (dataObjectList.size() == currentPosition+1 || dataObjectList.get(currentPosition+1).isCategory) {
						dataObjectList.remove(currentPosition-1);
					}
				}
				// The model is removed by identity after the header, so the shifted index does not
				// matter. The command then runs on its own thread, away from the UI thread, before
				// the list redraws.
				dataObjectList.remove(model);
				new Thread(model.command).start();
				notifyDataSetChanged();
			}
		});
		view.startAnimation(animation);
	}

	/**
	 * Views of one inflated cell, kept as the cell's tag.
	 */
	public static class CellHolder {
		TextView categoryName;
		View deviceLayout;
		ImageView actionImage;
		ImageView deviceImage;
		TextView deviceName;
		TextView deviceDescription;
	}
}
