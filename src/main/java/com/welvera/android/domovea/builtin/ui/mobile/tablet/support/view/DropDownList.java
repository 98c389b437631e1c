package com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.adapter.DomoveaDropdownAdapter;

/**
 * 
 * This class implements a drop down list like the android spinner but for tablet devices
 * For each instance of a dropdown, a unique adapter should be designated
 * 
 *
 *
 * @param <ItemType> Mode unit to be displayed
 */
public class DropDownList<ItemType>  extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The associated adapter
	 */
	private DomoveaDropdownAdapter adapter;
	
	/**
	 * The displayed list as a dialog
	 */
	private Dialog dialog;
	
	/**
	 * The associated listener
	 */
	private Listener listener;
	
	/**
	 * The system bar height
	 */
	private int systemBarHeight;
	
	public DropDownList(Context context) {
		super(context);
		setClickable(false);
	}

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(false);
	}

	public DropDownList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);
	}
	
	
	/**
	 * To be called once only, at view creation
	 */
	public void setDropdownAdapter(DomoveaDropdownAdapter _adapter) {
		// The adapter must be stored before redrawMainView, which reads it. setSelectedItem also
		// needs it, so it must not be called before this method.
		this.adapter = _adapter;
		
		//Prepare rendering
		measure(0, 0);
		// The first call passes a null child, because nothing has been added yet. Later calls pass
		// this child and ignore the returned view, so the adapter must update the passed view in
		// place.
		View mainView = redrawMainView();
		addView(mainView);
		
		//Get the system bar height for dialog positioning
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Falls back to 0 if the platform has no status_bar_height dimension.
		systemBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
	}	
	
	/**
	 * Set the associated listener for this dropdown list
	 */
	public void setListener(Listener _listener) {
		listener = _listener;
	}
	
	public void setSelectedItem(ItemType mode) {
		adapter.setSelectedItem(mode);
		redrawMainView();
	}
	
	
	/**
	 * Event from item click from the displayed dialog
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		
		// Row 0 never changes the selection or notifies the listener; the dialog is still
		// dismissed.
		if(position != 0) {
			
			ItemType mode = (ItemType) adapter.getItem(position);
			adapter.setSelectedItem(mode);
			redrawMainView();
			
			if(listener != null) {
				listener.onSelectionChange(mode);
			}
		}
	}

	/**
	 * Event from main view click
	 */
	@Override
	public void onClick(View v) {
		showList();
	}
	
	/**
	 * Call the adapter getMainView and display it
	 */
	private View redrawMainView() {
		View mainView = adapter.getMainView(getChildAt(0), this);
		mainView.setOnClickListener(this);
		
		return mainView;
	}
	
	
	/**
	 * Show the list dialog
	 */
	private void showList() {
		// A new dialog is built on every click. The field keeps only the latest one, which
		// onItemClick dismisses.
		dialog = new Dialog(getContext());	
		
		
		//No dim behind the list
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		
		//Setting position/size
		int[] screenLocation = new int[2];
		getLocationOnScreen(screenLocation);

		
		dialog.getWindow().getAttributes().x = screenLocation[0];
		// The screen position includes the status bar, so its height is subtracted. Example: view
		// at screen y 300, bar 50, gives window y 250.
		dialog.getWindow().getAttributes().y = screenLocation[1] - systemBarHeight;

		dialog.getWindow().setWindowAnimations(R.anim.slide_in_top);
		
		//set list content
		dialog.setContentView(R.layout.mobile_tablet_measure_measurechartzoomlist);

		ListView spinnerList = (ListView) dialog.findViewById(R.id.spinner_list);
		
		// The list is as wide as this view, so it lines up under the main view.
		spinnerList.getLayoutParams().width = getWidth();
		spinnerList.setAdapter(adapter);
		spinnerList.setOnItemClickListener(this);
		
		dialog.show();
	}
	
	
	public static interface Listener<ItemType> {
		public void onSelectionChange(ItemType newItem);
	}

	
}
