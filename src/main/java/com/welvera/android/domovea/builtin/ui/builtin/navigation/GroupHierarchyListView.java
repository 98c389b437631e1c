/*
 * Wraps an inflated layout holding a ListView and a close button in a FrameLayout, so the fragment
 * can set the list's adapter and hear about close clicks. The three constructors all run initView,
 * which inflates the layout, adds it as the only child and wires the close button. setAdapter
 * passes the adapter to the inner list, and setListener sets who is told when the close button is
 * clicked.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;

public  class GroupHierarchyListView extends FrameLayout {

	/**
	 * callback interface
	 */
	public interface Listener {
		/**
		 * Called when the close button is clicked
		 */
		public void onCloseRequested();
	}

	// View attributes
	private ImageButton closeButton;
	/**
	 * Kept only so that setAdapter can pass it to the list.
	 */
	private ListAdapter rightListViewAdapter;
	private ListView itemsListView;
	protected Context ctx;
	private View view;
	
	private Listener listener;
	
	public GroupHierarchyListView(Context context) {
		super(context);
		initView(context, null);
	}
	
	public GroupHierarchyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public GroupHierarchyListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	/**
	 * Shared by the three constructors; attrs is not read.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.ctx = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout_ attributes from the XML are not
		// applied; addView gives it FrameLayout's default parameters.
		view = inflater.inflate(R.layout.builtin_navigation_group_hierarchy_list_view, null);

		addView(view);

		itemsListView = (ListView) view.findViewById(R.id.list_view);
		closeButton = (ImageButton) view.findViewById(R.id.closeButton);

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener may be set late or never, so a click before setListener is ignored.
				if(listener != null) {
					listener.onCloseRequested();
				}
			}
		});
	}
	
	public void setAdapter(ListAdapter adapter) {
		this.rightListViewAdapter = adapter;
		itemsListView.setAdapter(rightListViewAdapter);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
