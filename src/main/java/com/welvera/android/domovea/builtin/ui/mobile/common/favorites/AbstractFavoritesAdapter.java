/*
 * Shared base for the favorites list adapters. It holds the row models, inflates and recycles
 * cells through a CellHolder, and leaves the filling of each cell to prepareCellView in
 * subclasses. It also acts as a SectionIndexer for fast scroll, keyed on the uppercased,
 * normalized first letter of each item's name. setModel replaces the rows and rebuilds the section
 * index before notifying the list, so section queries and getView work on the same data.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.utils.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the add or modifyFavorites list.
 */
public abstract class AbstractFavoritesAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener, SectionIndexer {
	protected final IconUtils iconUtils;
	/**
	 * Public and changed in place, both by setModel and by subclass click handlers. The section
	 * index is rebuilt only in setModel.
	 */
	public final List<ModifyFavoriteModel> dataObjectList = new ArrayList<ModifyFavoriteModel>();
	/**
	 * Maps each section letter to the position of its first row.
	 */
	private HashMap<String, Integer> sectionIndexer;
	/**
	 * Section letters, in the order they first appear in dataObjectList.
	 */
	private Object[] sections;

	public AbstractFavoritesAdapter(Context context, IconUtils iconUtils) {
		super(context);
		this.iconUtils = iconUtils;
	}

	public void setModel(List<ModifyFavoriteModel> model) {
		dataObjectList.clear();
		dataObjectList.addAll(model);
		prepareAlphaIndex();
		notifyDataSetChanged();
	}

	/**
	 * Prepare section index to be ready when the data object list is displayed.
	 */
	private void prepareAlphaIndex() {
		sectionIndexer = new HashMap<String, Integer>();
		final List<String> sectionList = new ArrayList<String>();

		int size = dataObjectList.size();

		// Only the first row with a given letter is recorded. Example: names Alarm, Blind, Bulb
		// give sections [A, B] with A -> 0 and B -> 1. A later name starting with A would still
		// map to 0.
		for (int x = 0; x < size; x++) {
			String firstLetter = getLetterForIndexer(dataObjectList.get(x).dataObject);
			if (!sectionIndexer.containsKey(firstLetter)) {
				sectionIndexer.put(firstLetter, x);
				sectionList.add(firstLetter);
			}
		}

		sections = sectionList.toArray();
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
			convertView = inflater.inflate(R.layout.mobile_common_favorites_modifyfavorites_cell, null);
			cellHolder = new CellHolder();
			cellHolder.addItem = (TextView) convertView.findViewById(R.id.add_item);
			cellHolder.deviceLayout = convertView.findViewById(R.id.device_layout);
			cellHolder.actionImage = (ImageView) convertView.findViewById(R.id.action_image);
			cellHolder.slideImage = (ImageView) convertView.findViewById(R.id.drag);
			cellHolder.deviceImage = (ImageView) convertView.findViewById(R.id.device_image);
			cellHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			cellHolder.deviceDescription = (TextView) convertView.findViewById(R.id.device_description);
			cellHolder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);
			cellHolder.topDivider = convertView.findViewById(R.id.top_divider);
			cellHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
			// The holder is stored as the view's tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (CellHolder) convertView.getTag();
		}

		// Prepare cell view
		prepareCellView(cellHolder, position);

		return convertView;
	}

	protected abstract void prepareCellView(CellHolder cellHolder, int position);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indexes are clamped into range. With sections [A, B], index 5 becomes 1 and
		// returns B's first position, 1.
		if (sectionIndex < 0) {
			sectionIndex = 0;
		}

		if (sectionIndex >= sections.length) {
			sectionIndex = sections.length - 1;
		}

		return sectionIndexer.get(sections[sectionIndex]);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSectionForPosition(int position) {
		String firstLetter = getLetterForIndexer(dataObjectList.get(position).dataObject);

		int i = 0;
		// Linear scan with a null-safe comparison, because a null name yields a null letter. It
		// returns sections.length when no section matches.
		while (i < sections.length && !(sections[i] == null ? firstLetter == null : sections[i].equals(firstLetter))) {
			i++;
		}

		return i;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getSections() {
		return sections;
	}

	private String getLetterForIndexer(DataObject dataObject) {
		// A null name maps to null and an empty name to the empty string. Otherwise the first
		// character is passed through TextHelper.normalize and uppercased, giving the same key
		// that prepareAlphaIndex stores.
		return (dataObject.objectName == null ? null : dataObject.objectName.isEmpty() ? "" : TextHelper.normalize(dataObject.objectName.substring(0, 1)).toUpperCase());
	}

	/**
	 * Filled once per inflated cell in getView. Its package-private fields are read by the
	 * subclasses' prepareCellView in this package.
	 */
	public static class CellHolder {
		TextView addItem;
		View deviceLayout;
		ImageView actionImage;
		ImageView slideImage;
		ImageView deviceImage;
		TextView deviceName;
		TextView deviceDescription;
		Button deleteButton;
		View topDivider;
		View bottomDivider;
	}
}
