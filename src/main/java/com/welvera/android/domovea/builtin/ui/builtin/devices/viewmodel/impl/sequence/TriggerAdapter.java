/*
 * Base list adapter for trigger choices, with rows that show a text, an optional plus icon and
 * separator, and a selection mark. getView reuses rows through a ViewHolder kept in the view tag.
 * It writes format(item) and the visibility from getPlusVisibility, which subclasses supply. The
 * row whose item equals selectedItem gets the check icon and a grey background. A click on the
 * clickable layout passes the row's item to onSelectedItem. inflater, itemsList, selectedItem,
 * format and onSelectedItem are inherited from RightListViewAdapter.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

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

public abstract class TriggerAdapter<Type> extends RightListViewAdapter<Type> {

	public TriggerAdapter(Context context, List<Type> itemsList) {
		super(context, itemsList);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Only fresh rows are inflated and looked up; recycled rows get their holder back from the
		// tag.
		if (convertView==null) {
			convertView = inflater.inflate(getLayoutId(), null);

			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(R.id.text_view);
			viewHolder.layout = convertView;
			viewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_icon);
			viewHolder.plusImage = (ImageView) convertView.findViewById(R.id.plus_icon);
			viewHolder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.clickable_layout);
			viewHolder.separator = convertView.findViewById(R.id.separator);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Type item = itemsList.get(position);

		viewHolder.text.setText(format(item));

		// The same value drives the plus icon and the separator, so getPlusVisibility must return
		// a View visibility constant.
		viewHolder.plusImage.setVisibility(getPlusVisibility(position));
		viewHolder.separator.setVisibility(getPlusVisibility(position));

		// The listeners are replaced on every bind, so a recycled row always clicks its current
		// position.
		viewHolder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95f));

		viewHolder.selectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectedItem(itemsList.get(position));
			}
		});

		// Both branches set the icon and the background, because a recycled row may still carry
		// the previous item's selection look.
		if(selectedItem != null && selectedItem.equals(itemsList.get(position))) {
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.builtin_mediumGreyBackground);
		} else {
			viewHolder.selectedImage.setVisibility(View.INVISIBLE);
			viewHolder.layout.setBackgroundResource(R.drawable.transparent_drawable);
		}

		return convertView;
	}
	
	protected abstract int getPlusVisibility(int position);

	public class ViewHolder{

		public View layout;
		public TextView text;
		public ImageView selectedImage;
		public ImageView plusImage;
		public LinearLayout selectionLayout;
		public View separator;

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.builtin_devices_viewmodel_impl_sequence_trigger_list_item;
	}
	
	@Override
	protected Integer getImageRessource(Type item) {
		// Trigger rows carry no per-item image.
		return null;
	}

}
