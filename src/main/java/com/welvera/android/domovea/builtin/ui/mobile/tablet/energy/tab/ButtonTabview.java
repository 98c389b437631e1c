package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * this class was created to simplify the operation of linking tab buttons in the energy activities view. The button associated
 * with its corresponding label and visual informations are included in view :
 *  - The consumption due
 *  - the power (such as present)
 *  - the power variation (such as present)
 * To use :
 *  1. Define page xml layout by putting as many views of this type as needed
 *  2. define the form and size of the window wheighing the tab through attributing them
 *     the corresponding reference xml files with the following calls
 *          public void setTopViewBackgroundReference(int drawable ref)
 *          public void setBottomViewBackgroundReference(int drawable ref)
 *          public void setTabSelected(boolean selection)
 *  3. then fill the informations fields using the following call : 
 *          public void setEnergySynthesis(EnergySynthesis es, EnergyTypeEnum en)
 */
public class ButtonTabview  extends LinearLayout {

	 private Button btn;
	 private RelativeLayout mainLayout;	 
	 private FrameLayout btmGradient;
	 private FrameLayout informationsLayout;
	 private ImageView energyTypeImage;
	 private TextView energyPriceTextView;
	 private TextView energyPowerTextView;
	 private ImageView trendImage;
	 private View topJunctionView;
	 private View bottomJunctionView;	 
	 private OnClickListener listener=null;
	 private TextView trendTextView;




	public ButtonTabview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context, attrs, defStyle);
	}

	/**
	 * This constructor builds the view in code, without xml attributes.
	 */
	public ButtonTabview(Context context) {
		super(context);
		initWithContext(context, null, 0);
	}

	public ButtonTabview(Context mainContext, AttributeSet attrs) {
		super(mainContext,attrs);
		initWithContext(mainContext, attrs, 0);
	}

	/**
	 * initialise the view composition mixing the energy_tab_button.xml file definitions with the
	 * view main xml definitions. Then each sub view is loaded and identified.
	 *  
	 * @param yContext standard android view context
	 * @param attrs standard android view attibutes
	 * @param defstyle standard android view style
	 */
	private void initWithContext(Context yContext, AttributeSet attrs, int defstyle) {
		 LayoutInflater inflater = (LayoutInflater) yContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflating with this view as root attaches energy_tab_button's children directly to this
         // layout, so the lookups below find them here.
         View mainLoaded = inflater.inflate(R.layout.energy_tab_button, this);
         mainLayout=(RelativeLayout)mainLoaded.findViewById(R.id.tab_button_main_layout);
         btn = (Button) mainLoaded.findViewById(R.id.buttonTab);
         topJunctionView=mainLoaded.findViewById(R.id.buttonTop); 
         bottomJunctionView=mainLoaded.findViewById(R.id.buttonBottom);
         btmGradient=(FrameLayout)mainLoaded.findViewById(R.id.tabLinearGradient);
         informationsLayout=(FrameLayout)mainLoaded.findViewById(R.id.tabinformationsLayout);
         energyTypeImage=(ImageView)mainLoaded.findViewById(R.id.tabEnergyTypeImage);
         energyPriceTextView=(TextView)mainLoaded.findViewById(R.id.tabEnergyPrice);
         energyPowerTextView=(TextView)mainLoaded.findViewById(R.id.tabEnergyConso);
         trendImage=(ImageView)mainLoaded.findViewById(R.id.tabEnergyTrend);
         trendTextView=(TextView)mainLoaded.findViewById(R.id.trendtext);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The stored listener fires on every ACTION_UP that reaches this view, even one ending a
		// drag, and the event still goes on to the children, so the inner button keeps its pressed
		// and selected states.
		if(ev.getAction()==MotionEvent.ACTION_UP && listener!=null)
				listener.onClick(this);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void setOnClickListener(OnClickListener _listener) {
		// The listener is kept here rather than passed to super, so View's own click handling
		// stays unset and clicks are raised only from dispatchTouchEvent.
		listener=_listener;
	}
	
	/**
	 * Associate a background representation (typiaclly an xml drawable) to the the view top junction interface 
	 * @param ref drawable reference
	 */
	public void setTopViewBackgroundReference(int ref) {
		topJunctionView.setBackground(getResources().getDrawable(ref));
		topJunctionView.invalidate();
		topJunctionView.requestLayout();	
	}
	
	/**
	 * Associate a background representation (typiaclly an xml drawable) to the the view bottom junction interface 
	 * @param ref drawable reference
	 */
	public void setBottomViewBackgroundReference(int ref) {
		bottomJunctionView.setBackground(getResources().getDrawable(ref));
		bottomJunctionView.invalidate();
		bottomJunctionView.requestLayout();
	}
	
	/**
	 * activates or vesa the selected state of the view : this has implication on the interface background colour
	 * @param b set or unset the selection
	 */
	public void setTabSelected(boolean b) {
		// The button and both junction views switch state together so their drawables change as
		// one; the bottom gradient shows only while the tab is not selected.
		btn.setSelected(b);				
		topJunctionView.setSelected(b);
		bottomJunctionView.setSelected(b);
		btmGradient.setVisibility(b?View.INVISIBLE:View.VISIBLE);
	}

	/**
	 * Adds a 10dp right margin to the button and the information layout, and 7dp top or bottom
	 * margins when the flags ask; at density 2.0 this gives 20px and 14px, truncated by the cast.
	 * A false flag leaves any earlier margin in place, and the gradient gets no right margin.
	 */
	public void setButtonLayoutMargin(boolean is_top, boolean is_bottom) {
    	int rightMargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());  
    	int heightMargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());  
    	ViewGroup.MarginLayoutParams btnParams=(ViewGroup.MarginLayoutParams) btn.getLayoutParams();
    	ViewGroup.MarginLayoutParams gParams=(ViewGroup.MarginLayoutParams) btmGradient.getLayoutParams();
    	ViewGroup.MarginLayoutParams iParams=(ViewGroup.MarginLayoutParams) informationsLayout.getLayoutParams();
    	btnParams.rightMargin=rightMargin;
    	iParams.rightMargin=rightMargin;
    	if(is_top) {
    		btnParams.topMargin=heightMargin;
    		gParams.topMargin=heightMargin;
    		iParams.topMargin=heightMargin;
    	}
    	if(is_bottom) {
    		btnParams.bottomMargin=heightMargin;
    		gParams.bottomMargin=heightMargin;
    		iParams.bottomMargin=heightMargin;
    	}
		btn.setLayoutParams(btnParams);
		btmGradient.setLayoutParams(gParams);
		btn.invalidate();
		btmGradient.invalidate();
		btn.requestLayout();
		btmGradient.requestLayout();
		// informationsLayout's params object is changed in place, so requesting a layout applies
		// it without a setLayoutParams call.
		informationsLayout.invalidate();
		informationsLayout.requestLayout();		
	}
	
	/**
	 * Only the right margin of the flagged junction views is set to 10dp; the params object is
	 * changed in place, and false flags leave the current margin as it is.
	 */
	public void setJointViewsMargin(boolean isTop_JointView_margin, boolean isBottom_JointView_margin) {
		int jointMargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		ViewGroup.MarginLayoutParams jointParams;
		if (isTop_JointView_margin) {
			jointParams=(ViewGroup.MarginLayoutParams) topJunctionView.getLayoutParams();
			jointParams.rightMargin=jointMargin;
			topJunctionView.invalidate();
			topJunctionView.requestLayout();
		}
		if (isBottom_JointView_margin) {
			jointParams=(ViewGroup.MarginLayoutParams) bottomJunctionView.getLayoutParams();
			jointParams.rightMargin=jointMargin;
			bottomJunctionView.invalidate();
			bottomJunctionView.requestLayout();
		}

	}
	
	/**
	 * A null synthesis or energy type hides the whole tab with GONE. Otherwise consumption, trend
	 * and the trend value must be non-null, since they are read without checks.
	 */
	public void setEnergySynthesis(EnergySynthesis es,MultiEnergySynthesis.EnergyTypeEnum en)	{
		if (es!=null && en!=null)	{
			Measure conso = es.getConsumption();
			Measure trend = es.getTrend();
			energyTypeImage.setImageResource(imageReferencedRessourceforEnergySynthesis(en));			
			energyPriceTextView.setText(UnitUtils
					.formatUnit(es.getCost(),UnitEnum.CURRENCY_EURO));
			energyPowerTextView.setText(UnitUtils
					.formatUnit(conso.getValue(),conso.getUnit()));
			Double trendvalue=trend.getValue();
			trendImage.setImageResource(TrendViewUtil.getTrendImage(trendvalue, trend.getUnit(), false));
			// A NaN or infinite trend hides the arrow with INVISIBLE, so the layout keeps its
			// space.
			if((!trendvalue.isNaN())&&(!trendvalue.isInfinite()))
					trendImage.setVisibility(View.VISIBLE);
			else
				trendImage.setVisibility(View.INVISIBLE);	

			mainLayout.setVisibility(View.VISIBLE);
			trendTextView.setText(TrendViewUtil.getTrendText(trend));
			}
		else
			mainLayout.setVisibility(View.GONE);		
	}

	/**
	 * Every type other than GAS and WATER, electricity included, maps to the electricity drawable.
	 */
	private int imageReferencedRessourceforEnergySynthesis(MultiEnergySynthesis.EnergyTypeEnum en)	{
		int image=R.drawable.b_electricity;
		switch (en)		{
			case GAS:			
				image=R.drawable.b_gas;
				break;
			case WATER:
				image=R.drawable.b_water;
				break;
			default:
				break;
		}
		return image;
	}



}
