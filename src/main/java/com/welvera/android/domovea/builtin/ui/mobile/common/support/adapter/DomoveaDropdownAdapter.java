package com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

/**
 * Adapter of a drop-down list: the main view shows the selected item; the opened list shows the
 * selected item again on its first row (which selects nothing), then every item.
 */
public abstract class DomoveaDropdownAdapter<ItemType> extends DomoveaAdapter {

	protected final List<ItemType> items;
	private ItemType selectedItem;

	public DomoveaDropdownAdapter(Context ctx, List<ItemType> items) {
		super(ctx);
		this.items = items;
		if (!items.isEmpty()) {
			selectedItem = items.get(0);
		}
	}

	@Override
	public int getCount() {
		return items.size() + 1;
	}

	@Override
	public ItemType getItem(int position) {
		return position == 0 ? selectedItem : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return getMainView(null, parent);
		}
		return getItemView(getItem(position), null, parent);
	}

	public ItemType getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ItemType selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	/**
	 * The view showing the selected item; when convertView is given, it is updated in place.
	 */
	public abstract View getMainView(View convertView, ViewGroup parent);

	/**
	 * The row of one item in the opened list.
	 */
	protected abstract View getItemView(ItemType item, View convertView, ViewGroup parent);
}
