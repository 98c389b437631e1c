/*
 * Wraps a list adapter so that each row becomes the first child of a RelativeLayout of its own.
 * Every count, item, id, view type and enabled query goes straight to the wrapped adapter, and its
 * change notices are relayed to this wrapper's observers. When a row is recycled, getView keeps
 * the RelativeLayout and offers its old child back to the wrapped adapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

/**
 * The adapter of a drag and drop list: each row of the given adapter is shown inside a
 * RelativeLayout of its own (the row is its first child), as the adapters of these lists expect
 * when they look a row up by its position.
 */
class DragSortRowWrapper extends BaseAdapter implements WrapperListAdapter {

	private final ListAdapter adapter;

	DragSortRowWrapper(ListAdapter adapter) {
		this.adapter = adapter;
		// Without this relay, a list watching the wrapper would not refresh when the wrapped
		// adapter's data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	public int getCount() {
		return adapter.getCount();
	}

	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// Forwarding the view types means a recycled RelativeLayout only comes back for a position
		// of the same type, so its child suits the wrapped adapter's reuse.
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row;
		View child;
		if (convertView != null) {
			// The recycled view is one this method returned earlier, so it is always a
			// RelativeLayout.
			row = (RelativeLayout) convertView;
			View oldChild = row.getChildAt(0);
			// The wrapped adapter may reuse the old child. If it returns a different view, that
			// view replaces the old one at index 0, so the row stays the first child.
			child = adapter.getView(position, oldChild, row);
			if (child != oldChild) {
				row.removeViewAt(0);
				row.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else {
			row = new RelativeLayout(parent.getContext());
			// The outer layout is a direct child of the list, so it takes AbsListView params,
			// while the inner row takes RelativeLayout params.
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			child = adapter.getView(position, null, row);
			row.addView(child, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}
}
