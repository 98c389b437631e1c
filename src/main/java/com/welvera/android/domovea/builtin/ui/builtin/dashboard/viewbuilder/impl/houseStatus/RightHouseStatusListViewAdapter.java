/*
 * Renders house statuses as rows in a right-side list panel and passes taps to onSelectedItem.
 * getView binds each HouseStatusModel to a possibly recycled row. Each row gets a label from
 * format, an optional description, an optional icon loaded asynchronously, and a check mark with
 * grey background when isSelected is set. setModel replaces the whole backing list and triggers a
 * redraw, so callers change selection by passing updated models rather than by touching rows.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;

import java.util.List;

public abstract class RightHouseStatusListViewAdapter extends RightListViewAdapter<HouseStatusModel> {

    public RightHouseStatusListViewAdapter(Context activityContext, List<HouseStatusModel> values) {
        super(activityContext, values);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        RightHouseStatusListViewAdapter.ViewHolder viewHolder;
        // view holder pattern
        if (v == null) {
            // With a null parent, the root layout parameters from the row XML are not applied
            // against the list.
            v = inflater.inflate(R.layout.builtin_dashboard_viewmodel_impl_housestatus_righthousestatus_item, null);
            viewHolder = new RightHouseStatusListViewAdapter.ViewHolder();

            viewHolder.text = (TextView) v.findViewById(R.id.text_view);
            viewHolder.description = (TextView) v.findViewById(R.id.description_view);
            viewHolder.layout = v;
            viewHolder.selectedImage = (ImageView) v.findViewById(R.id.selected_icon);
            viewHolder.iconImage = (ImageView) v.findViewById(R.id.house_status_icon);
            viewHolder.selectionLayout = (LinearLayout) v.findViewById(R.id.layout);
            // Stored as the tag, the holder lets a recycled row skip the findViewById lookups.
            v.setTag(viewHolder);
        } else {
            viewHolder = (RightHouseStatusListViewAdapter.ViewHolder) v.getTag();
        }

        final HouseStatusModel model = itemsList.get(position);
        viewHolder.text.setText(format(model));

        String desc = getDescription(model);

        // Only null hides the description; an empty string keeps the view VISIBLE with no text.
        if (desc != null) {
            viewHolder.description.setText(desc);
            viewHolder.description.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }
        
        // defaultImageId only decides whether the icon shows; the image itself is loaded from
        // iconPath, with the status's white builtin image passed alongside.
        Integer imageId = model.defaultImageId;
        if (imageId == null) {
            viewHolder.iconImage.setVisibility(View.GONE);
        }
        else{
            // Visibility is set in both branches because a recycled row may still carry the
            // opposite state from its previous item.
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            model.iconUtils.asyncloadDataObjectIcon(model.iconPath, model.houseStatus.getBuiltinWhiteImageId(), viewHolder.iconImage, "");
        }

        if(model.isSelected){
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
            viewHolder.layout.setBackgroundResource(R.color.greyBackground);
        }
        else{
            // INVISIBLE rather than GONE keeps the mark's space, so row content stays aligned
            // between selected and unselected items.
            viewHolder.selectedImage.setVisibility(View.INVISIBLE);
            viewHolder.layout.setBackgroundResource(R.drawable.transparent_drawable);
        }

        // New touch and click listeners are attached on every bind, replacing those left from the
        // row's previous item.
        viewHolder.selectionLayout
                .setOnTouchListener(new DomoTouchListener(0.95F));
        viewHolder.selectionLayout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up when the row is tapped, so it reflects the list as
                        // it stands after any later setModel.
                        onSelectedItem(itemsList.get(position));
                    }
                });

        return v;
    }

    /**
     * Returning null hides the description line for that item.
     */
    public abstract String getDescription(HouseStatusModel model);

    /**
     * Replaces rather than merges: items missing from the new list disappear, and
     * notifyDataSetChanged makes the list rebind the visible rows.
     */
    public void setModel(List<HouseStatusModel> houseStatusModelList) {
        itemsList.clear();
        itemsList.addAll(houseStatusModelList);
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one row. layout is the row root whose background shows selection, and
     * selectionLayout receives touches and clicks.
     */
    public class ViewHolder {
        public TextView text;
        public TextView description;
        public ImageView iconImage;
        public View layout;
        public LinearLayout selectionLayout;
        public ImageView selectedImage;
    }
}
