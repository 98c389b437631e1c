package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ModelViewBuilder;

import java.util.List;

/**
 * Adapter for device cells. Each ModelViewBuilder renders its own cell. When manageSwipe is set,
 * touches go through CellTouchListener; otherwise a plain click listener is used.
 */
public class DevicesAdapter extends DomoveaAdapter implements ListAdapter, CellSwipeHandler {

	private static final String TAG = DevicesAdapter.class.getSimpleName();

	public static final int NO_SELECTION = -1;

	private final List<ModelViewBuilder> dataObjectViewModelList;
	private final boolean manageSwipe;
	private final ListView listView;

	private int selectedItemPosition;
	private int currentSwipedItemPosition;

	/**
	 * Holds the position of a cell swiped again while already swiped, or NO_SELECTION. The next
	 * handleCellClick consumes it and is ignored.
	 */
	private int bypassNextClick;


	/**
	 * Devices view model adapter constructor.
	 * 
	 * @param context
	 *            context used to inflate the cells
	 * @param dataObjectViewModelList
	 *            list of the data objects view models
	 * @param listView
	 *            list view displaying the cells
	 * @param manageSwipe
	 *            tells the adapter if he has to manage the swipe or not
	 */
	public DevicesAdapter(final Context context, final List<ModelViewBuilder> dataObjectViewModelList,
			final ListView listView, final boolean manageSwipe) {
		super(context);
		selectedItemPosition = NO_SELECTION;
		currentSwipedItemPosition = NO_SELECTION;
		bypassNextClick = NO_SELECTION;
		this.listView = listView;
		this.manageSwipe = manageSwipe;
		this.dataObjectViewModelList = dataObjectViewModelList;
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
		// Ids are plain positions, so they change whenever the list content changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return ((ModelViewBuilder) getItem(position)).getViewModelType();
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to return a value from 0 to 34, so every
		// getViewModelType must stay below this count.
		return 35;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);

		// splits the parts of displaying the cell to the model view (only the model
		// view know which view to display)
		View view = deviceViewModel.prepareCellView(inflater, convertView, position == 0,
				position == getCount() - 1);
		if (manageSwipe) {
			view.setOnTouchListener(new CellTouchListener(this, position));
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleCellClick(v, position);
				}
			});
		}

		return view;
	}

	@Override
	public void handleCellClick(View view, final int position) {
		// A click right after the swiped cell was swiped again is skipped once, then the flag
		// resets.
		if (bypassNextClick == NO_SELECTION) {
			// Unselects the old selected item, only if one was selected and it isn't the clicked one
			if ((selectedItemPosition != NO_SELECTION) && (selectedItemPosition != position)) {
				ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
				// changes the ui of the item if it is still displayed
				if ((selectedItemPosition >= listView.getFirstVisiblePosition())
						&& (selectedItemPosition <= listView.getLastVisiblePosition())) {
					// getChildAt takes an index among the visible children, hence the offset by
					// the first visible position. For example, position 12 with first visible 10
					// is child 2.
					View previousSelectedDeviceView = listView.getChildAt(selectedItemPosition
							- listView.getFirstVisiblePosition());
					previousSelectedDeviceViewModel.handleVisibleUnselection(previousSelectedDeviceView, listView);
				}
				// item not in the displayed range
				else {
					previousSelectedDeviceViewModel.handleInvisibleUnselection();
				}
			}

			// selects/unselects the clicked item
			ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
			// Reports the new state. A second click on the selected item unselects it and clears
			// selectedItemPosition.
			boolean isSelected = deviceViewModel.handleVisibleToggleSelection(view, listView);
			if (isSelected) {
				selectedItemPosition = position;
			}
			// the click is on the selected item, unselecting
			else {
				selectedItemPosition = NO_SELECTION;
			}

			// scrolls to the clicked item on api 14+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Delayed by 100 ms so the scroll starts after the selection change has been
				// applied to the cell.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.smoothScrollToPosition(position);
					}
				}, 100L);
			}
		}
		// bypasses this click as we are on the case when the swiped cell is touched just after
		// having been swiped again
		else {
			// reinit to default value
			bypassNextClick = NO_SELECTION;
		}
	}

	@Override
	public void handleCellSwipe(final int position) {
		// the already swiped cell is swiped again, the next click is bypassed
		if (position == currentSwipedItemPosition) {
			bypassNextClick = position;
		}

		// swipes a new cell, we unswipe the old one
		if ((currentSwipedItemPosition != NO_SELECTION) && (currentSwipedItemPosition != position)) {
			ModelViewBuilder previousSelectedDeviceViewModel = (ModelViewBuilder) getItem(currentSwipedItemPosition);
			View previousSelectedDeviceView = listView.getChildAt(currentSwipedItemPosition
					- listView.getFirstVisiblePosition());
			previousSelectedDeviceViewModel.setSwipeButtonVisibility(previousSelectedDeviceView, false, true);
		}

		// actually starts displaying swipe if it is the position of a cell at least
		if (position != NO_SELECTION) {
			ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(position);
			View view = listView.getChildAt(position - listView.getFirstVisiblePosition());
			deviceViewModel.setSwipeButtonVisibility(view, true, true);
		}

		currentSwipedItemPosition = position;
	}

	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	@Override
	public int getCurrentSwipedItemPosition() {
		return currentSwipedItemPosition;
	}

	public void restoreSelectedItemPosition(final int selectedItemPosition) {
		// The field is set before the lookup and cleared again when the item no longer exists.
		this.selectedItemPosition = selectedItemPosition;

		// marks the item view model as selected directly
		try {
			ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(selectedItemPosition);
			deviceViewModel.setSelected();
		}
		// catches exception if the related selected item was removed from the list
		catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "Can't restore selected item, position don't exist anymore : " + selectedItemPosition);
			this.selectedItemPosition = NO_SELECTION;
		}
	}

	public void restoreSwipedItemPosition(final int swipedItemPosition) {
		currentSwipedItemPosition = swipedItemPosition;

		// marks the item view model as swiped directly
		// catches exception if the related swiped item was removed from the list
		try {
			ModelViewBuilder deviceViewModel = (ModelViewBuilder) getItem(swipedItemPosition);
			deviceViewModel.setCellSwiped();
		} catch (IndexOutOfBoundsException e) {
			Log.w(TAG, "Can't restore swiped item, position don't exist anymore : " + swipedItemPosition);
			currentSwipedItemPosition = NO_SELECTION;
		}
	}
}
