/*
 * Contract for one list item's view model: it reports a view type for row recycling, builds the
 * cell and detail views, and applies the selection, unselection and swipe changes that the list
 * adapter drives from clicks.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

public interface ModelViewBuilder {

	int getViewModelType();

	void setSwipeButtonVisibility(View convertView, boolean applyMargin,
			boolean withAnimation);

	boolean handleVisibleToggleSelection(View view, ListView parent);

	void handleVisibleUnselection(View view, ListView parent);

	void handleInvisibleUnselection();

	void setCellSwiped();

	void setSelected();

	View prepareCellView(LayoutInflater inflater, View productView, boolean first, boolean last);
	
	View prepareDetailView(LayoutInflater inflater, ViewStub detailViewStub, Runnable runToCellView);

}
