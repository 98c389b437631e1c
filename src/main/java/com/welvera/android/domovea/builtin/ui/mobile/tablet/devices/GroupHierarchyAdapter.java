/*
 * Backs the tablet master list of groups. Each row is indented by its rank and highlighted when
 * its group equals the selected one. Rows are built from RankedObject entries and reuse their
 * holders, and icons load through IconUtils. A row click asks the DevicesMasterDetailHandler to
 * show that group without fade, unless it is already selected. The selection itself changes only
 * through setSelectedGroup, which repaints the rows and scrolls to the match.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.RankedObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

public class GroupHierarchyAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {


    /**
     * The caller's list is stored, not copied, so rows show its current contents once
     * notifyDataSetChanged is called.
     */
    private final List<RankedObject<Group>> groups;
    private final IconUtils iconUtils;
    private final DevicesMasterDetailHandler devicesMasterDetailHandler;
    private final ListView listView;
    private Group selectedGroup;

    /**
     * Matching uses equals, so a null selection clears every highlight and scrolls nowhere. The
     * loop does not stop at a match, so each equal entry gets a scroll call.
     */
    public void setSelectedGroup(Group selectedGroup) {
        this.selectedGroup = selectedGroup;
        notifyDataSetChanged();
        int position = 0;
        for (RankedObject<Group> rankedGroup : groups) {
            if(rankedGroup.object.equals(selectedGroup))
                listView.smoothScrollToPosition(position);
            position++;
        }
    }

    public Group getSelectedGroup() {
        return selectedGroup;
    }

    public GroupHierarchyAdapter(Context ctx, List<RankedObject<Group>> groups, IconUtils iconUtils, DevicesMasterDetailHandler devicesMasterDetailHandler, ListView listView) {
        super(ctx);
        this.groups = groups;
        this.iconUtils = iconUtils;
        this.devicesMasterDetailHandler = devicesMasterDetailHandler;
        this.listView = listView;
    }

    public static class GroupHolder{
        public ImageView groupIcon;
        public TextView groupName;
        public int groupRankIndent;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder groupItemHolder;
        if(convertView == null) {
            groupItemHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.mobile_tablet_devices_group_item, parent, false);
            groupItemHolder.groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
            groupItemHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            // The indent dimension is read once per newly inflated row and cached in its holder.
            groupItemHolder.groupRankIndent = ctx.getResources().getDimensionPixelSize(R.dimen.group_rank_indent);
            convertView.setTag(groupItemHolder);
        }
        else {
            groupItemHolder = (GroupHolder) convertView.getTag();
        }

        RankedObject<Group> rankedObject = groups.get(position);
        Group group = rankedObject.object;
        int rank = rankedObject.rank;

        // Loads the icon without waiting, which also applies to recycled rows.
        iconUtils.asyncloadDataObjectIcon(group, groupItemHolder.groupIcon);
        groupItemHolder.groupName.setText(group.objectName);

        if(group.equals(selectedGroup))
            convertView.setBackgroundResource(R.color.selectionBlue);
        else
            convertView.setBackgroundResource(R.color.greyBackground);

        // Rank 1 gets no indent, and rank 3 gets two indents of left padding; the other padding
        // sides are reset to zero.
        convertView.setPadding((rank - 1) * groupItemHolder.groupRankIndent, 0, 0, 0);
        return convertView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RankedObject<Group> rankedGroup = (RankedObject<Group>) getItem(position);
        // Compares by reference, unlike the highlight in getView, which uses equals; so an equal
        // but distinct Group instance still triggers show.
        if(selectedGroup != rankedGroup.object)
            devicesMasterDetailHandler.show(rankedGroup.object, false);
    }
}
