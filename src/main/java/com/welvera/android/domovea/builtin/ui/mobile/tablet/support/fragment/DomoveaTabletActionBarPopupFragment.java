/*
 * Hosts a dialog-fragment popup with no title, no dim and a transparent background, anchored under
 * a source rectangle with an arrow pointing at it. onCreateView inflates a shared frame and lets
 * the subclass fill its content stub through prepareContent. onActivityCreated first calls
 * initController, which must set the controller field, then reads the controller's source
 * rectangle. It places the window just below that rectangle, centred on it but kept on screen, and
 * slides the arrow so it still points at the source's centre.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.support.fragment;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DomoveaTabletActionBarPopupFragmentController;

public abstract class DomoveaTabletActionBarPopupFragment<Controller extends DomoveaTabletActionBarPopupFragmentController, ActivityType extends DomoveaActivity> extends DialogDomoveaFragment {

	protected Controller controller;
	
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
 		View returned = inflater.inflate(R.layout.mobile_tablet_support_popup_fragment, container, true);
 		// The stub is null if the frame layout has no view with this id, and then prepareContent
 		// is skipped.
 		ViewStub stub = (ViewStub) returned.findViewById(R.id.content);
 		
 		if(stub != null) {
 			prepareContent(inflater, stub);
 		}
 		
		return returned;
	}
 	
 	public void onViewCreated(View view, Bundle savedInstanceState) {
 		super.onViewCreated(view, savedInstanceState);
 		
 		//No background
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    
	    //No dim
	    getDialog().getWindow().setDimAmount(0);
	    
	    //No Title
	    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    //Positionnement
	    getDialog().getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
 	}
 	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActivityType activity = (ActivityType) getActivity();
		
		// This must assign controller, because the next steps read controller.getSource() and
		// would throw otherwise.
		initController(activity);

	    
	    
	    //Determination of the Window position
	    Rect source = controller.getSource();
	    WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
	    
	    //Window max size
	    DisplayMetrics disp = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(disp);
	    
	    //Get the dialog window size
	    getView().measure(0, 0);
	    
	    // This centres the window under the source and clamps it to the screen. Example: source
	    // centerX 500, width 300, screen 1080 gives min(max(0, 350), 780) = 350. With centerX 100
	    // the left edge clamps to 0.
	    p.x = Math.min(Math.max(0, source.centerX() - getView().getMeasuredWidth() / 2), disp.widthPixels - getView().getMeasuredWidth());
	    p.y = source.bottom ;
	    getDialog().getWindow().setAttributes(p);
	    
	    //Determine the position of the arrow
	    View viewarrow = getView().findViewById(R.id.arrow_image);
	    viewarrow.measure(0, 0);
	    // The arrow is offset from the clamped window edge, so it keeps pointing at the source.
	    // With centerX 100, p.x 0 and arrow width 20, it sits at x 90.
	    viewarrow.setX(source.centerX() - p.x - viewarrow.getMeasuredWidth() / 2);
	    
	}
	
	
	public abstract View prepareContent(LayoutInflater inflater, ViewStub stub);
	
	public abstract void initController(ActivityType activity);
}
