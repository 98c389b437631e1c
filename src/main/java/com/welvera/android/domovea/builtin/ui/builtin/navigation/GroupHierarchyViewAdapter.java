/*
 * Adapts a flat list of ranked groups for the hierarchy panel, indenting each row by its rank and
 * reporting which group was tapped. The list order carries the tree: getHistory treats the nearest
 * earlier item with a rank one lower as the parent. Each row shows the group name and an icon that
 * loads asynchronously, and turns on up to four spacer views for the indent. A click rebuilds the
 * path from the top ancestor down to the tapped group and passes it to onSelectedItem, which
 * subclasses implement.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupHierarchyViewAdapter extends DomoveaAdapter {

	/**
	 * Order matters: getHistory finds ancestors by scanning backwards through this list.
	 */
	private final List<RankedObject<Group>> itemsList;

	private final IconUtils iconUtils;

	public GroupHierarchyViewAdapter(Context context, List<RankedObject<Group>> itemsList, IconUtils iconUtils) {
		super(context);

		this.itemsList = itemsList;
		this.iconUtils = iconUtils;
	}

	public int getCount() {
		return itemsList.size();
	}

	public Object getItem(int position) {
		return itemsList.get(position);
	}

	/**
	 * Positions stand in as ids, so ids are stable only while the list does not change.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached row views, kept in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public View layout;
		public TextView text;
		public View margin1;
		public View margin2;
		public View margin3;
		public View margin4;
		public ImageView image;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder viewHolder;

		if (itemView == null) {
			itemView = inflater.inflate(R.layout.builtin_navigation_group_hierarchy_item, null);

			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) itemView.findViewById(R.id.text_view);
			viewHolder.layout = itemView.findViewById(R.id.clickable_layout);

			viewHolder.image = (ImageView) itemView.findViewById(R.id.icon);
			viewHolder.margin1 = itemView.findViewById(R.id.margin_1);
			viewHolder.margin2 = itemView.findViewById(R.id.margin_2);
			viewHolder.margin3 = itemView.findViewById(R.id.margin_3);
			viewHolder.margin4 = itemView.findViewById(R.id.margin_4);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		final RankedObject<Group> object = itemsList.get(position);

		viewHolder.text.setText(object.object.objectName);

			iconUtils.asyncloadDataObjectIcon(object.object, viewHolder.image);

		// A recycled row keeps the visibility its previous item left, so all four spacers are
		// reset before the indent is set.
		viewHolder.margin1.setVisibility(View.GONE);
		viewHolder.margin2.setVisibility(View.GONE);
		viewHolder.margin3.setVisibility(View.GONE);
		viewHolder.margin4.setVisibility(View.GONE);

		// INVISIBLE spacers keep their space, so for rank 2 the first two spacers indent the row
		// and the other two take no space; any rank above 4 gets the same indent as rank 4.
		if (object.rank > 0) {
			viewHolder.margin1.setVisibility(View.INVISIBLE);
		}
		if (object.rank > 1) {
			viewHolder.margin2.setVisibility(View.INVISIBLE);
		}
		if (object.rank > 2) {
			viewHolder.margin3.setVisibility(View.INVISIBLE);
		}
		if (object.rank > 3) {
			viewHolder.margin4.setVisibility(View.INVISIBLE);
		}

		viewHolder.layout.setOnTouchListener(new DomoTouchListener(0.95f));

		// A new listener is set on each bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSelectedItem(getHistory(position));
			}

		});

		return itemView;
	}

	/**
	 * For items [Root r0, A r1, A1 r2, B r1, B1 r2] and position 4, the scan keeps B (rank 1) and
	 * then Root (rank 0), skipping A1 and A, and returns [Root, B, B1].
	 */
	private List<Group> getHistory(int position) {
		List<Group> groupHistory;
		
		RankedObject<Group> currentGroup = itemsList.get(position);
		int wantedRank = currentGroup.rank - 1;
		
		List<RankedObject<Group>> tempList = new ArrayList<RankedObject<Group>>();
		tempList.add(currentGroup);
		
		int cursorPosition = position-1;
		// The scan stops once rank 0 is found or the list start is passed; if an ancestor rank is
		// missing, the path stays shorter.
		while(wantedRank > -1 && cursorPosition > -1) {
			RankedObject<Group> cursor = itemsList.get(cursorPosition);
			if(cursor.rank == wantedRank) {
				tempList.add(cursor);
				wantedRank--;
			}
			cursorPosition--;
		}
		
		groupHistory = new ArrayList<Group>(tempList.size());
		
		// The ancestors were gathered from the tapped item upwards, so the list is reversed to run
		// from the top ancestor down.
		for(int i = tempList.size() - 1; i > -1; i--)
		{
			groupHistory.add(tempList.get(i).object);
		}
		
		return groupHistory;
	}

	/**
	 * Gets the path from the top ancestor down to the tapped group, with the tapped group last.
	 */
	protected abstract void onSelectedItem(List<Group> historyList);
}
