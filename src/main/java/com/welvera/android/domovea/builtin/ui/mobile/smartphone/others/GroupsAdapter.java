/*
 * Presents groups in an expandable list sectioned by the first letter of their names, with a
 * fast-scroll index over those letters. The constructor buckets the data into a sorted map: its
 * values become the list's groups and its keys become the index sections, so group i and section i
 * match. Tapping a child opens DevicesActivity for that group and finishes the host activity. When
 * group protection is enabled, a code popup must be passed first.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.others;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.utils.text.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupsAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, SectionIndexer {
	
	@SuppressWarnings("unused")
	private static final String TAG = GroupsAdapter.class.getSimpleName();
	
	/**
	 * Keys of orderedData in ascending order, fixed at construction.
	 */
	private final Object[] sections;
	protected Context ctx;
	protected LayoutInflater inflater;
	/**
	 * Only whether this is null matters here: non-null means a code is required before navigating.
	 */
	private List<String> authorizedGroupList = null;
	private String parentName;
	/**
	 * A TreeMap, so letters iterate in ascending order; each value is a ListWithFirstLetter
	 * holding its items in input order.
	 */
	private final Map<Character, List<DataObject>> orderedData;
	private final Activity activity;

	/**
	 * Every item in data must be a Group, because children are cast to Group when displayed and
	 * clicked. The items are copied into new bucket lists, so the adapter keeps no reference to
	 * the list passed in.
	 */
	public GroupsAdapter(Context context, List<DataObject> data, String parentName, Activity activity, SettingsService settingsService) {
		this.ctx = context;
		this.parentName = parentName;
		this.activity = activity;
		orderedData = groupByFirstLetter(data);
		sections = orderedData.keySet().toArray();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is loaded only when protection is on, so with protection off every click
        // navigates at once.
        if (settingsService.isProtectGroupEnabled()) authorizedGroupList = settingsService.getAuthorizeGroupList();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<String> names = (List<String>)getGroup(groupPosition);
		return names.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
	    ChildViewHolder viewHolder;
		if (v == null) {
		    v = inflater.inflate(R.layout.mobile_smartphone_others_groups_list_item, null);
	    	viewHolder = new ChildViewHolder();
	    	viewHolder.text = (TextView)v.findViewById(android.R.id.text1);
	        v.setTag(viewHolder);
	    } 
		else {
	    	viewHolder = (ChildViewHolder)v.getTag();
	    }
		Group group = (Group)getChild(groupPosition, childPosition);
		viewHolder.text.setText(group.objectName);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> names = (List<String>)getGroup(groupPosition);
		return names.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		int pos = 0;
		// Walks the map values in key order up to the requested index, so each lookup is linear in
		// the number of letters; an index past the end gives null.
		for (List<DataObject> list : orderedData.values()) {
			if (pos == groupPosition) return list;
			pos++;
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return orderedData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
	    GroupViewHolder viewHolder;
		if (v == null) {
		    v = inflater.inflate(R.layout.mobile_smartphone_others_groups_list_group, null);
	    	viewHolder = new GroupViewHolder();
	    	viewHolder.text = (TextView)v.findViewById(android.R.id.text1);
	        v.setTag(viewHolder);
	    }
		else {
	    	viewHolder = (GroupViewHolder)v.getTag();
	    }
		// The cast holds because groupByFirstLetter creates every map value as a
		// ListWithFirstLetter.
		ListWithFirstLetter<?> group = (ListWithFirstLetter<?>)getGroup(groupPosition);
		viewHolder.text.setText(String.valueOf(group.firstLetter));
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public class GroupViewHolder {
		public TextView text;
	}
	
	public class ChildViewHolder {
		public TextView text;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
		final Group group = (Group)getChild(groupPosition, childPosition);
    	if (group == null) throw new IllegalStateException("Group is null. We call DevicesActivity with a null value in DataObject extra");
    	if (authorizedGroupList != null) {
    		final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
    		protectionFragment.setController(new ProtectionCodeFragment.Controller() {
				
				@Override
				public void onPopupShown() { /* On ne fait rien lorsque la popup est affichée */ }
				
				@Override
				public void onPopupClosed() { /* On ne fait rien lorsqu'on ferme la popup */ }
				
				@Override
				public void onCorrectCodeTyped() {
					// Clearing the list after a correct code means later clicks through this
					// adapter skip the popup.
					authorizedGroupList = null;
					protectionFragment.dismiss();
					gotoGroup(group);
				}
			});
    		// Requires the activity to be a FragmentActivity, so that its support fragment manager
    		// can be reached.
    		protectionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "ProtectionCode");
    	}
    	else gotoGroup(group);
		return true;
	}
	
	private void gotoGroup(final Group group) {
    	IntentHelper.goToActivity(ctx, DevicesActivity.class, parentName, new IntentHelper.IntentPutExtra() {
			@Override
			public void putExtra(Intent intent) {
				intent.putExtra("DataObject", group);
			}
    	});
		// Finishing the host removes this picker from the back stack once DevicesActivity has been
		// started.
		activity.finish();
	}
	
	// Pour l'index
	@Override
	public int getPositionForSection(int section) {
		// Clamps the section into the valid range; with 5 sections, 7 maps to 4 and -2 maps to 0.
		// Sections and group positions share indices, so the section number is also the group
		// position.
		if (section < 0) section = 0;
		if (section >= sections.length ) section = sections.length-1;
		return section;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// We define each group element has a section for the index
		return position;
	}
	@Override
	public Object[] getSections() {
		return sections;
	}
	
	public class ListWithFirstLetter<T> extends ArrayList<T> {
		public Character firstLetter;
	}
	
	private Map<Character, List<DataObject>> groupByFirstLetter(List<DataObject> data) {
		Map<Character, List<DataObject>> newData = new TreeMap<Character, List<DataObject>>();
		for (DataObject dataObject : data) {
			// Upper-casing after normalize means that names whose normalized forms start with b or
			// with B land in the same bucket.
			Character firstLetter = TextHelper.normalize(dataObject.objectName).toUpperCase().charAt(0);

			// A new letter gets a ListWithFirstLetter tagged with its key so that getGroupView can
			// print it; a repeated letter appends, which keeps the input order.
			if (newData.containsKey(firstLetter)) newData.get(firstLetter).add(dataObject);
			else {
				ListWithFirstLetter<DataObject> newList = new ListWithFirstLetter<DataObject>();
				newList.firstLetter = firstLetter;
				newList.add(dataObject);
				newData.put(firstLetter, newList);
			}
		}
		return newData;
	}
}
