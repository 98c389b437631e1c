package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView ending with a blank space, sized so that the last rows can still be scrolled up to the
 * top of the list: the space is the list's height less the height of those rows.
 */
public class EndSpacedListView extends ListView {

	private final View endSpace;

	public EndSpacedListView(Context context) {
		this(context, null);
	}

	public EndSpacedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public EndSpacedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		endSpace = new View(context);
		endSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addFooterView(endSpace, null, false);
	}

	/**
	 * @param lastCellsHeight the height of the rows that must be able to reach the top
	 */
	public void updateLastCellHeight(int lastCellsHeight) {
		int spaceHeight = Math.max(0, getHeight() - lastCellsHeight);
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) endSpace.getLayoutParams();
		if (params.height != spaceHeight) {
			params.height = spaceHeight;
			endSpace.setLayoutParams(params);
		}
	}
}
