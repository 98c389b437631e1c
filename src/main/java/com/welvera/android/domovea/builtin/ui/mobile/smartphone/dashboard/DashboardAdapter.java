package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard list adapter that also tracks one selected row at a time; NO_SELECTION means no row is
 * selected.
 */
public class DashboardAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {

	private static final String TAG = DashboardAdapter.class.getSimpleName();

	public static final int NO_SELECTION = -1;

	/**
	 * Owned list: setModel copies into it and never keeps the caller's list.
	 */
	private final List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>();

	private int selectedItemPosition = NO_SELECTION;


	/**
	 * Initialize the adapter
	 * @param context The context
	 */
	public DashboardAdapter(Context context) {
		super(context);
	}

	/**
	 * Sets the content of the adapter, clearing the dataObjectViewModels list and copying the given one
	 * @param dataObjectViewModels The data to fill the adapter with
	 */
	public void setModel( List<ModelViewBuilder> dataObjectViewModels ) {

		// An empty list empties the dashboard. selectedItemPosition is reset to NO_SELECTION when
		// it falls past the end of the new list.
		dataObjectViewModelList.clear();
		dataObjectViewModelList.addAll(dataObjectViewModels);
		if (selectedItemPosition >= dataObjectViewModelList.size()) {
			selectedItemPosition = NO_SELECTION;
		}
	    
		notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return dataObjectViewModelList.size();
	}

	/** {@inheritDoc} */
	@Override
	public Object getItem(int position) {
		return dataObjectViewModelList.get(position) ;
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item across setModel calls.
		return position;
	}


	@Override
	public int getItemViewType(int position) {
		// Must return a value from 0 to getViewTypeCount() - 1, since ListView uses it to pick
		// recycled views.
		return ((ModelViewBuilder)getItem(position)).getViewModelType();
	}

	@Override
	public int getViewTypeCount() {
		// Every view model type must stay below this count; a new type at or above it needs this
		// raised.
		return 35; // hardcoded
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Give the display to the deviceViewModel and ask to get the View
		ModelViewBuilder deviceViewModel = (ModelViewBuilder)getItem(position);
		
		// First and last flags are computed from the position: a list of one item gives both true.
		return deviceViewModel.prepareCellView(inflater, convertView, position == 0, position==getCount()-1);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		final ListView listView = (ListView)parent;
		
		// Clicking the row that is already selected skips unselection and only toggles it below.
		if ( selectedItemPosition!=NO_SELECTION && selectedItemPosition != position ) {
			// If there was a previous element that was selected, ask its view model to unselect it. The view may not be available ...

			ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);

			if (    selectedItemPosition >= listView.getFirstVisiblePosition()
					&& selectedItemPosition <= listView.getLastVisiblePosition()) {
				
				// getChildAt takes an index among visible children, not an adapter position: first
				// visible 5 and selected 7 gives child 2.
				View previousSelectedDeviceView = listView.getChildAt(selectedItemPosition - listView.getFirstVisiblePosition());
				previousSelectedDeviceViewModel.handleVisibleUnselection(previousSelectedDeviceView, listView); // Ask unselection ..
			} else {
				previousSelectedDeviceViewModel.handleInvisibleUnselection();
			}
		}

		// Toggle selection
		ModelViewBuilder deviceViewModel = (ModelViewBuilder)getItem(position);
		// The returned state decides the new selection; false clears it.
		boolean isSelected = deviceViewModel.handleVisibleToggleSelection(view, listView);

		if ( isSelected ) {
			selectedItemPosition = position ; 
		} else  {
			selectedItemPosition = NO_SELECTION;
		}
		
		// The delayed scroll runs only on Ice Cream Sandwich and later; earlier versions leave the
		// list where it is.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		
    	  // Scroll so the item will be visible, after a small delay
		    listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.smoothScrollToPosition(position);
				}
			}, 100);
        }
	}
	

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}


	/**
	 * Restores a value from getSelectedItemPosition. The field is reset to NO_SELECTION if the
	 * position is gone; NO_SELECTION (-1) also lands in the catch and only logs a warning.
	 */
	public void restoreSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition ;
		
		try {
			ModelViewBuilder deviceViewModel = (ModelViewBuilder)getItem(selectedItemPosition);
			deviceViewModel.setSelected(); // register as selected item
		} catch (IndexOutOfBoundsException e ) {
			Log.w(TAG, "Can't restore selected item, position don't exist anymore : "+selectedItemPosition);
			this.selectedItemPosition = NO_SELECTION;
		}
		
	}

}
