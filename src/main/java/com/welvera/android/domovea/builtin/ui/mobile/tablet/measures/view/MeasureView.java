package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.MeasureTransitionListener;

/**
 * (Abstract) MeasureView catches the concept of a Measure View.
 * 
 * This base class holds the MeasureTransitionListener and inflates the
 * measureLayout (to be defined by inheritants by override).
 * 
 */
public abstract class MeasureView extends FrameLayout {
	/**
	 * Keeps the construction context for subclasses of this view.
	 */
	private Context ctx;
	/**
	 * Transition listener to react on measure actions.
	 */
	protected MeasureTransitionListener measureTransitionListener;

	public MeasureView(Context context) {
		super(context);
		initView(context, null);
	}

	public MeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MeasureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Instantiates the view: inflates the layout, prepares it and adds it.
	 * 
	 * @param context
	 *            , The current context.
	 * @param attrs
	 *            , The attribute set.
	 */
	private void initView(Context context, AttributeSet attrs) {
		// Runs from every constructor, inside super-construction of any subclass. The abstract
		// hooks below therefore execute before subclass field initializers, and must not rely on
		// subclass fields.
		ctx = context;
		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so layout attributes on the XML root are ignored and addView
		// applies FrameLayout defaults.
		View layout = infl.inflate(getMeasurelayoutid(), null);
		prepareMeasureView(layout);
		addView(layout);
	}

	/**
	 * Return the Layout id associated to this view.
	 * 
	 * @return The layout id.
	 */
	protected abstract int getMeasurelayoutid();

	protected abstract void prepareMeasureView(View view);

}
