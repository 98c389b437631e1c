/*
 * Shows a legend strip with three fixed slots, each made of a line-and-point symbol, a title and a
 * min/max detail line. setLegend fills the slots in list order from a list of at most three
 * LegendElement items and clears any slot past the list's end. Because of this, a shorter list on
 * a later call leaves no stale entries behind.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import static com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils.formatUnit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.LegendElement;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.List;

@SuppressLint("InflateParams")
public class MeasureChartLegendView extends FrameLayout {

	// --------------------------------------------------------------------------------------------
	// Attributes
	
	private LegendSymbolView symbol1;
	private TextView title1;
	private TextView detail1;
	
	private LegendSymbolView symbol2;
	private TextView title2;
	private TextView detail2;
	
	private LegendSymbolView symbol3;
	private TextView title3;
	private TextView detail3;
	
	/**
	 * Kept so formatMinMax can read localized labels.
	 */
	private Context context;

	// --------------------------------------------------------------------------------------------
	// Constructors
	
	public MeasureChartLegendView(Context context) {
		super(context);
		initView(context);
	}
	
	public MeasureChartLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MeasureChartLegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Inflated without a parent and added as the only child; the nine fields are bound once here
	 * and reused on every setLegend call.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mobile_tablet_measure_measurechartlegend, null);
		
		symbol1 = (LegendSymbolView)view.findViewById(R.id.symbol1);
		title1  = (TextView)view.findViewById(R.id.title1);
		detail1 = (TextView)view.findViewById(R.id.detail1);
		
		symbol2 = (LegendSymbolView)view.findViewById(R.id.symbol2);
		title2  = (TextView)view.findViewById(R.id.title2);
		detail2 = (TextView)view.findViewById(R.id.detail2);
		
		symbol3 = (LegendSymbolView)view.findViewById(R.id.symbol3);
		title3 = (TextView)view.findViewById(R.id.title3);
		detail3 = (TextView)view.findViewById(R.id.detail3);
		
		this.addView(view);
	}
	
	// --------------------------------------------------------------------------------------------
	// API publique
	
	public void setLegend(List<LegendElement> legendElementList, UnitEnum unit) {
		// A list of four items throws IllegalStateException before any slot changes; a null list
		// would throw NullPointerException at size().
		if (legendElementList.size() > 3) throw new IllegalStateException("Legend max element : 3");
		
		// Affichage des légendes
		setLegendElement(legendElementList, 0, title1, detail1, symbol1, unit);
		setLegendElement(legendElementList, 1, title2, detail2, symbol2, unit);
		setLegendElement(legendElementList, 2, title3, detail3, symbol3, unit);
	}
	
	// --------------------------------------------------------------------------------------------
	// Private utilities

	private void setLegendElement(List<LegendElement> legendElementList, int index, 
			TextView titleTextView, TextView detailTextView, LegendSymbolView legendSymbolView, UnitEnum unit) {
		// With a list of size 2, index 2 takes the else branch, so the third slot is cleared.
		if (legendElementList.size() > index) {
			LegendElement legendElement = legendElementList.get(index);
			titleTextView.setText(legendElement.title);
			
			// Min and max come from the LegendElement accessors, not from stored fields.
			Double min = legendElement.getMin();
			Double max = legendElement.getMax();
			detailTextView.setText(formatMinMax(min, max, unit));
			
			// Passes the element's colour, line width and point size, all in pixels, to the symbol
			// view.
			legendSymbolView.setData(legendElement.color, legendElement.lineWidthPx, legendElement.pointSizePx);
		}
		else {
			// Pas d'élément -> on vide le contenu
			titleTextView.setText("");
			detailTextView.setText("");
			// The symbol view is reset rather than left showing the previous series' style.
			legendSymbolView.reset();
		}
	}
	
	/**
	 * Builds "(<min label> <min> | <max label> <max>)", with both numbers formatted for the given
	 * unit.
	 */
	private String formatMinMax(Double min, Double max, UnitEnum unit) {
		return "(" + context.getString(R.string.measure_graph_legend_min) + " " + formatUnit(min, unit) + 
				" | " + context.getString(R.string.measure_graph_legend_max) + " " + formatUnit(max, unit) + ")";
	}
}
