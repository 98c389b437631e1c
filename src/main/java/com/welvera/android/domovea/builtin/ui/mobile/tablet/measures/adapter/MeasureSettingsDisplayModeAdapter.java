/*
 * Presents each comparison display mode as a plain TextView showing the mode's labelId, padded by
 * 16 on every side. The closed dropdown shows the selected mode through the same row method.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

/**
 * Display modes of the measure settings: none, reference or comparison.
 */
public class MeasureSettingsDisplayModeAdapter extends DomoveaDropdownAdapter<ComparisonModeEnum> {

    public MeasureSettingsDisplayModeAdapter(Context ctx, List<ComparisonModeEnum> items) {
        super(ctx, items);
    }

    @Override
    public View getMainView(View convertView, ViewGroup parent) {
        // The closed dropdown reuses the row method with the selected item, so both look alike.
        return getItemView(getSelectedItem(), convertView, parent);
    }

    @Override
    protected View getItemView(ComparisonModeEnum item, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other kind is replaced by a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(item.labelId);
        // The padding is in pixels, not density-independent units.
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
