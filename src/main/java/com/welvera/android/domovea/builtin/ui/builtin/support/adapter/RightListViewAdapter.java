/*
 * Binds a list of items to right-panel rows, marking the rows whose item equals selectedItem with
 * an icon and a light grey background. Subclasses give each row's text through format, an optional
 * icon through getImageRessource and the click reaction through onSelectedItem. getView recycles
 * rows by keeping their child views in a ViewHolder stored as the row's tag.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

/**
 * Adapter for a right panel list with a single selected item.
 */
public abstract class RightListViewAdapter<Type> extends DomoveaAdapter implements AdapterView.OnItemClickListener
{
	protected final List<Type> itemsList;
	/**
	 * When null, only null entries in itemsList are shown as selected.
	 */
	protected Type selectedItem;
	
	public RightListViewAdapter(Context context, List<Type> itemsList)
	{
		super(context);
		
		this.itemsList = itemsList;
	}

	@Override
	public int getCount() 
	{
		return itemsList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;

		// A new row is inflated only when the list offers none to recycle; a recycled row already
		// carries its ViewHolder in its tag.
		if (convertView == null) 
		{
			View view = inflater.inflate(getLayoutId(), null);

			// Creates a ViewHolder and stores references to the child views
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.text_view);
			viewHolder.layout = view;
			viewHolder.imageView = (ImageView) view.findViewById(R.id.image_view);
			viewHolder.selectedImage = (ImageView) view.findViewById(R.id.selected_icon);
			viewHolder.selectionLayout = (LinearLayout) view.findViewById(R.id.clickable_layout);
			
			view.setTag(viewHolder);

			convertView = view;
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Type object = itemsList.get(position);
		viewHolder.text.setText(format(object));
		// Listeners are set on every bind, not only on inflation, because a recycled row would
		// otherwise keep the click handler of the position it showed before.
		viewHolder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		viewHolder.selectionLayout.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				onSelectedItem(itemsList.get(position));
			}
		});

		// Selection is decided by equals, so several equal items are all marked.
		if (selectedItem != null && selectedItem.equals(itemsList.get(position)))
		{
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.lightGrey);
		}
		else if (selectedItem == null && itemsList.get(position) == null)
		{
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.lightGrey);
		}
		else
		{
			viewHolder.selectedImage.setVisibility(View.INVISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.builtin_darkerGreyBackground);
		}
		
		// A null resource id hides the icon with GONE so the text takes its space.
		if (getImageRessource(object) != null)
		{
			viewHolder.imageView.setImageResource(getImageRessource(object));
			viewHolder.imageView.setVisibility(View.VISIBLE);
		}
		else viewHolder.imageView.setVisibility(View.GONE);

		return convertView;
	}
	
	protected int getLayoutId()
	{
		return R.layout.common_support_view_right_panel_list_item;
	}

	public class ViewHolder 
	{
		public TextView text;
		public View layout;
		public ImageView imageView;
		public ImageView selectedImage;
		public LinearLayout selectionLayout;
	}
	
	protected abstract Integer getImageRessource(Type type);

	/**
	 * Only stores the item; rows change the next time getView binds them.
	 */
	public void setSelectedItem(Type item)
	{
		selectedItem = item;
	}
	
	protected abstract String format(Type type);
	
	protected abstract void onSelectedItem(Type type);
}
