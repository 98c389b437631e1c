/*
 * Lists device categories as rows with a name, an optional icon and a checkbox, and lets the user
 * tick them. getView sets each row's first check state from the ordinals in selectedCat. After
 * that, onItemClick, selectAll and unselectAll change only the checkboxes of the rows attached to
 * the list view at that moment. getSelectedItems reads the selection back from those checkboxes,
 * and the registered listener is told after every change.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public class DevicesCategoriesAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Receives the selection after each change. The list has no ALL entry when getSelectedItems
	 * builds it, but selectAll passes the full category list and unselectAll passes null.
	 */
	public interface OnSelectionChangeListener {

		void onSelectionChanged(List<CategoryEnum> selectedCategories);

	}

	private final List<CategoryEnum> categories;
	private OnSelectionChangeListener listener;
	/**
	 * Holds category ordinals, not list positions; a null list leaves every box unchecked.
	 */
	private final ArrayList<Integer> selectedCat;
	private final ListView listView;


	/**
	 * Caches a row's child views in the row's tag. onItemClick, getSelectedItems, selectAll and
	 * unselectAll read that tag back, so every row the list shows must come from getView.
	 */
	public class ViewHolder {

		public TextView text;
		public ImageView image;
		public CheckBox checkbox;

	}


	public DevicesCategoriesAdapter(final Context context, final List<CategoryEnum> categories,
			final ArrayList<Integer> selectedCat, final ListView listView) {
		super(context);
		this.categories = categories;
		this.selectedCat = selectedCat;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mobile_smartphone_devices_categories_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.text = (TextView) convertView.findViewById(android.R.id.text1);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The checkbox does not take clicks itself, so a touch on it goes to the row and
			// onItemClick does the toggling.
			viewHolder.checkbox.setClickable(false);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CategoryEnum category = (CategoryEnum) getItem(position);
		viewHolder.text.setText(category.getNameResourceId());
		// Icons are optional; the image is set only when the category gives a resource id.
		if (category.getIconResId() != null) {
			viewHolder.image.setImageResource(category.getIconResId());
		}

		// Checked only when the category is in selectedCat.
		viewHolder.checkbox.setChecked(selectedCat != null && selectedCat.contains(category.ordinal()));

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		// The new state is the inverse of the tapped row's box, and an ALL row then pushes that
		// same state to the other rows.
		final boolean newCheckState = !viewHolder.checkbox.isChecked();
		viewHolder.checkbox.setChecked(newCheckState);

		// Si "toutes" on modifie tous les autres
		if (categories.get(position) == CategoryEnum.ALL) {
			// Starts at child index 1 and walks only the rows attached to the parent, setting each
			// checkbox to the state just chosen for ALL.
			for (int i = 1; i < parent.getChildCount(); ++i) {
				ViewHolder currentViewHolder = (ViewHolder) parent.getChildAt(i).getTag();
				currentViewHolder.checkbox.setChecked(newCheckState);
			}
		}

		if (listener != null) {
			listener.onSelectionChanged(getSelectedItems());
		}
	}

	public List<CategoryEnum> getSelectedItems() {
		List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
		// Child index i maps to adapter position firstVisiblePosition + i; for example, with first
		// visible position 3, child 0 is category 3. A ticked ALL row is left out of the result.
		for (int i = 0; i < listView.getChildCount(); ++i) {
			ViewHolder currentViewHolder = (ViewHolder) listView.getChildAt(i).getTag();
			if (currentViewHolder.checkbox.isChecked()) {
				CategoryEnum category = (CategoryEnum) listView.getItemAtPosition(listView.getFirstVisiblePosition() + i);
				if (category != CategoryEnum.ALL) {
					categories.add(category);
				}
			}
		}
		return categories;
	}

	public void selectAll() {
		for (int i = 0; i < listView.getChildCount(); ++i) {
			ViewHolder currentViewHolder = (ViewHolder) listView.getChildAt(i).getTag();
			// The ALL row is skipped, so its own checkbox keeps its state.
			if (listView.getItemAtPosition(listView.getFirstVisiblePosition() + i) != CategoryEnum.ALL) {
				currentViewHolder.checkbox.setChecked(true);
			}
		}

		if (listener != null) {
			listener.onSelectionChanged(categories);
		}
	}

	public void unselectAll() {
		for (int i = 0; i < listView.getChildCount(); ++i) {
			ViewHolder currentViewHolder = (ViewHolder) listView.getChildAt(i).getTag();
			if (listView.getItemAtPosition(listView.getFirstVisiblePosition() + i) != CategoryEnum.ALL) {
				currentViewHolder.checkbox.setChecked(false);
			}
		}

		if (listener != null) {
			listener.onSelectionChanged(null);
		}
	}

	public void setListener(final OnSelectionChangeListener listener) {
		this.listener = listener;
	}
}
