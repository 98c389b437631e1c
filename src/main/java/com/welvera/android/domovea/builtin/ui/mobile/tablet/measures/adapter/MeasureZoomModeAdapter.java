/*
 * Presents each zoom mode as a TextView with the mode's localeId text and its imageId drawable on
 * the left, padded by 16 on every side. The closed dropdown shows the selected mode through the
 * same row method.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter.DomoveaDropdownAdapter;

import java.util.List;

/**
 * Zoom modes of the measure chart, each with its label and image.
 */
public class MeasureZoomModeAdapter extends DomoveaDropdownAdapter<MeasureZoomMode> {

    public MeasureZoomModeAdapter(Context ctx, List<MeasureZoomMode> items) {
        super(ctx, items);
    }

    @Override
    public View getMainView(View convertView, ViewGroup parent) {
        // The selected zoom mode is drawn exactly like an open row, icon included.
        return getItemView(getSelectedItem(), convertView, parent);
    }

    @Override
    protected View getItemView(MeasureZoomMode item, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; any other kind is replaced by a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(item.localeId);
        // The arguments are resource ids for left, top, right and bottom, and 0 means no drawable,
        // so only a left icon is drawn.
        view.setCompoundDrawablesWithIntrinsicBounds(item.imageId, 0, 0, 0);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
