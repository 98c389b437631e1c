/*
 * Presents each reference period mode as a plain TextView showing the mode's localeId, padded by
 * 16 on every side. The closed dropdown shows the selected mode through the same row method.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.MeasureSettingsReferencePeriodMode;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

/**
 * Reference period modes of the measure settings.
 */
public class MeasureReferencePeriodAdapter extends DomoveaDropdownAdapter<MeasureSettingsReferencePeriodMode> {

    public MeasureReferencePeriodAdapter(Context ctx, List<MeasureSettingsReferencePeriodMode> items) {
        super(ctx, items);
    }

    @Override
    public View getMainView(View convertView, ViewGroup parent) {
        // The selected item comes from the parent dropdown adapter and is drawn exactly like an
        // open row.
        return getItemView(getSelectedItem(), convertView, parent);
    }

    @Override
    protected View getItemView(MeasureSettingsReferencePeriodMode item, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other kind is replaced by a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(item.localeId);
        // setPadding takes pixels, so the 16 is not scaled by screen density.
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
