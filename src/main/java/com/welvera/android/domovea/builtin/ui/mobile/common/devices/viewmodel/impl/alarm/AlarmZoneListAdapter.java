/*
 * Backs a ListView of item view models and tracks at most one selected row by position. Rows are
 * built by each model's prepareCellView and recycled by the model's view type. A click first
 * unselects the previous row, through its view if it is on screen or without a view otherwise. It
 * then toggles the clicked row and scrolls to it. The selected position can be read and later
 * restored.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;

import java.util.ArrayList;
import java.util.List;

public class AlarmZoneListAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    private static final String TAG = AlarmZoneListAdapter.class.getSimpleName();

	/**
	 * The LayoutInflater to inflate product views.
	 */
	private final LayoutInflater inflater;

	/**
	 * The data to back views adapter with.
	 */
	private final List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();

	/**
	 * Marker for no selected row; restoreSelectedItemPosition also falls back to it.
	 */
	public static final int NO_SELECTION = -1;

	private int selectedItemPosition = NO_SELECTION;

	public AlarmZoneListAdapter(LayoutInflater layoutInflater) {
		this.inflater = layoutInflater;
	}

	/**
	 * Updates adapter with given data object.
	 * 
	 * @param dataObjectViewModelList
	 *            The collection of data to back adapter with.
	 */
	public void setModel(List<ModelViewBuilder> dataObjectViewModelList) {
		this.dataObjectViewModelList.clear();
		this.dataObjectViewModelList.addAll(dataObjectViewModelList);
		// A selection past the new end is dropped: selected 5 with a new list of 3 items resets to
		// NO_SELECTION, while a still-valid index keeps whatever item now sits there.
		if (selectedItemPosition >= this.dataObjectViewModelList.size()) {
			selectedItemPosition = NO_SELECTION;
		}
		AlarmZoneListAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataObjectViewModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataObjectViewModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ModelViewBuilder item = (ModelViewBuilder) getItem(position);
		return item.getViewModelType();
	}

	@Override
	public int getViewTypeCount() {
		// Every getViewModelType value must lie in 0 to 34 for the ListView's row recycling.
		return 35;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
		// A one-item list passes true for both first and last.
		return deviceViewModel.prepareCellView(inflater, convertView, position == 0, position == getCount() - 1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
		// Requires this adapter to be the click listener of a ListView; any other AdapterView
		// fails this cast.
		final ListView listView = (ListView) adapter;
		if (selectedItemPosition != NO_SELECTION && selectedItemPosition != position) {
            ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
			if (selectedItemPosition >= listView.getFirstVisiblePosition() && selectedItemPosition <= listView.getLastVisiblePosition()) {
				// Children are indexed from the first visible row: selected 12 with first visible
				// 10 gives child 2.
				View previousSelectedDeviceView = listView.getChildAt(selectedItemPosition - listView.getFirstVisiblePosition());
                previousSelectedDeviceViewModel.handleVisibleUnselection(previousSelectedDeviceView, listView);
			} else {
				previousSelectedDeviceViewModel.handleInvisibleUnselection();
			}
		}

		ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
		// A false result means the row ended up unselected, so no selection is kept.
		boolean isSelected = deviceViewModel.handleVisibleToggleSelection(view, listView);
		if (isSelected) {
			selectedItemPosition = position;
		} else {
			selectedItemPosition = NO_SELECTION;
		}

		// The scroll runs 100 ms later from the list's message queue, after this click handler has
		// returned.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(position);
			}
		}, 100);
	}

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	public void restoreSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;

        // Restoring NO_SELECTION or a position beyond the list makes get throw, so the warning is
        // logged and the selection is reset.
        try {
            ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
            deviceViewModel.setSelected();
        } catch(IndexOutOfBoundsException e) {
            Log.w(TAG, "Can't restore selected item, position don't exist anymore : " + selectedItemPosition);
            this.selectedItemPosition = NO_SELECTION;
        }
	}

}
