/*
 * Builds one list row per energy item, showing an image, a trend arrow and text, a cost in euros
 * and a consumption with its unit. Each value comes from the item through abstract getters that
 * subclasses supply. getView reuses a ViewHolder stored in the row's tag and fills the row from
 * itemsList at the given position. It also wires a click that passes that item to onSelectedItem,
 * and it highlights the row when the item equals selectedItem.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.List;

public abstract class EnergyTypeAdapter<Type> extends RightListViewAdapter<Type> {

    public EnergyTypeAdapter(Context context, List<Type> itemsList) {
        super(context, itemsList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.builtin_energy_selector_right_panel_list_item;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            // The holder is built only for a newly inflated row and is cached with setTag.
            convertView = inflater.inflate(getLayoutId(), null);
            viewHolder = new ViewHolder();
            viewHolder.layout = convertView;
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_icon);
            viewHolder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.clickable_layout);
            viewHolder.trendImage = (ImageView) convertView.findViewById(R.id.trend_arrow);
            viewHolder.trendTextView = (TextView) convertView.findViewById(R.id.trend_text);
            viewHolder.costTextView = (TextView) convertView.findViewById(R.id.cost_text);
            viewHolder.consoTextView = (TextView) convertView.findViewById(R.id.conso_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Type object = itemsList.get(position);
        viewHolder.imageView.setImageResource(getImageRessource(object));
        final Measure trend = getTrend(object);
        // The arrow is chosen from the trend's value read as a percentage. getTrend must return a
        // non-null Measure, because its value is read right away.
        viewHolder.trendImage.setImageResource(TrendViewUtil.getTrendImage(trend.getValue(), UnitEnum.PERCENTAGE, false));
        viewHolder.trendTextView.setText(TrendViewUtil.getTrendText(trend));
        viewHolder.costTextView.setText(UnitUtils.formatUnit(getCost(object), UnitEnum.CURRENCY_EURO));
        viewHolder.consoTextView.setText(UnitUtils.formatUnit(getConsumption(object), getUnit(object)));

        // Both listeners are set again on every bind, because a recycled row would otherwise keep
        // the click target of the position it showed before.
        viewHolder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95f));
        viewHolder.selectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectedItem(itemsList.get(position));
            }
        });

        // Both branches set visibility and background because rows are recycled; a reused row
        // would otherwise keep the highlight of the item it showed last. INVISIBLE rather than
        // GONE keeps the icon's space, so the row layout does not shift.
        if (selectedItem != null && selectedItem.equals(itemsList.get(position))) {
            viewHolder.selectedImage.setVisibility(View.VISIBLE);
            viewHolder.layout.setBackgroundResource(R.color.builtin_mediumGreyBackground);
        } else {
            viewHolder.selectedImage.setVisibility(View.INVISIBLE);
            viewHolder.layout.setBackgroundResource(R.drawable.transparent_drawable);

        }

        return convertView;
    }

    protected abstract Measure getTrend(Type object);

    protected abstract double getCost(Type object);

    protected abstract double getConsumption(Type object);

    protected abstract UnitEnum getUnit(Type object);

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder {
        public View layout;
        public ImageView imageView;
        public LinearLayout selectionLayout;
        public ImageView selectedImage;
        public ImageView trendImage;
        public TextView trendTextView;
        public TextView costTextView;
        public TextView consoTextView;
    }
}
