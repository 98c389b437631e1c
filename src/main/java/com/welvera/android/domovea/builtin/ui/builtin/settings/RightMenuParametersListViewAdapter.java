/*
 * Draws one row per `SettingsEnum` entry in the right-hand panel, using the entry's name string
 * and icon drawable. A tap on the row's layout goes to the subclass through `onSelectedItem`. Row
 * views are inflated once and then reused through a `ViewHolder` stored as the view tag.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

import java.util.List;

public abstract class RightMenuParametersListViewAdapter extends RightListViewAdapter<SettingsEnum> {

    public class ViewHolder {
        public TextView text;
        public ImageView iconImage;
        public LinearLayout clickableLayout;
    }

	public RightMenuParametersListViewAdapter(Context context, List<SettingsEnum> itemsList) {
		super(context, itemsList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		// A new row is inflated only when there is no recycled view; recycled rows reuse the
		// holder kept in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.builtin_settings_parameter_item, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.parameter_text);
			vh.iconImage = (ImageView) convertView.findViewById(R.id.parameter_icon);
			vh.clickableLayout = (LinearLayout)convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final SettingsEnum setting = itemsList.get(position);
		vh.text.setText(setting.getNameId());
		vh.iconImage.setImageResource(setting.getIconId());
		// Both listeners are set again on every bind, so a recycled row always acts on its current
		// position and never on the one it showed before.
		vh.clickableLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		vh.clickableLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up when the click happens, using the position captured for
				// this bind.
				onSelectedItem(itemsList.get(position));
			}
		});
		return convertView;
	}

	/**
	 * Declared abstract again, so every concrete adapter must decide what a tapped setting does.
	 */
	@Override
	protected abstract void onSelectedItem(final SettingsEnum item);

}
