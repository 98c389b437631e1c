/*
 * Binds a list of items to right-panel rows and marks every row whose item is in selectedItems
 * with an icon and a light grey background, leaving the others transparent. Subclasses supply the
 * text, an optional icon, the click reaction and onSelectionValidated. Clicks arrive through a
 * listener on each row's clickable_layout, while onItemClick does nothing. Rows are recycled
 * through a ViewHolder kept in the row's tag.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a right panel list with several selected items.
 */
public abstract class RightListViewMultipleAdapter<Type> extends DomoveaAdapter implements AdapterView.OnItemClickListener
{
	protected final List<Type> itemsList;
	/**
	 * Null until setSelectedItems is first called; while null, only null entries of itemsList are
	 * shown as selected.
	 */
	protected List<Type> selectedItems;
	
	public RightListViewMultipleAdapter(Context context, List<Type> itemsList)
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
		// Both listeners are reset on each bind so a recycled row does not keep the handler of its
		// earlier position.
		viewHolder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95f));
		viewHolder.selectionLayout.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				onSelectedItem(itemsList.get(position));
			}
		});

		// Membership uses contains, so with itemsList [A, B, C] and selectedItems [A, C], rows 0
		// and 2 are marked.
		if (selectedItems != null && selectedItems.contains(itemsList.get(position)))
		{
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.lightGrey);
		}
		else if (selectedItems == null && itemsList.get(position) == null)
		{
			viewHolder.selectedImage.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundResource(R.color.lightGrey);
		}
		else
		{
			viewHolder.selectedImage.setVisibility(View.INVISIBLE);
			viewHolder.layout.setBackgroundResource(R.drawable.transparent_drawable);
		}
		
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
	 * Replaces the previous selection with the non-null arguments: setSelectedItems(A, null, B)
	 * keeps [A, B], and a call with no arguments leaves an empty list, which unmarks every row,
	 * null entries included.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectedItems(Type... items)
	{
		selectedItems = new ArrayList<Type>();
		for (Type item : items)
		{
			if (item != null)
			{
				selectedItems.add(item);
			}
		}
	}
	
	public abstract void onSelectionValidated();
	
	protected abstract String format(Type type);
	
	protected abstract void onSelectedItem(Type type);

	/**
	 * Clicks are handled by the row listener set in getView, so this list callback is left empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
	}
}
