/*
 * Pairs a VerticalColorSeekBar with a label showing its value as "N %". It registers itself as the
 * bar's listener. When the bar reports a release, the value is written to the label, pushed back
 * into the bar and passed on to this view's own listener. The slider_color attribute picks a red,
 * green or blue bar.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

public class PercentColorSeekBar extends FrameLayout implements VerticalColorSeekBar.VerticalColorSeekBarListener {

	
	public static final float ALPHA_ENABLED = 1;
	public static final float ALPHA_NO_ENABLED = (float) 0.3;
	
	private Context context;
	private View view;
	
	private VerticalColorSeekBar colorSeekBar;
	private TextView percentTextView;
	
	private PercentColorSeekBarListener percentColorSeekBarListener;
	
	public interface PercentColorSeekBarListener
	{
		public void percentHasChanged(PercentColorSeekBar percentColorSeekBar, int percentage);
	}
	
	public PercentColorSeekBar(Context c)
	{
		super(c);
		initView(c, null);
		
	}
	
	public PercentColorSeekBar(Context c, AttributeSet attrs)
	{
		super(c,attrs);
		initView(c, attrs);
	}
	
	public PercentColorSeekBar(Context c, AttributeSet attrs, int defaultStyle)
	{
		super(c,attrs,defaultStyle);
		initView(c, attrs);
	}

	private void initView(Context c, AttributeSet attrs)
	{
		LayoutInflater layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added with addView, so the layout becomes this
        // FrameLayout's only child.
        view = layoutInflater.inflate(R.layout.builtin_view_percentcolorseekbar, null);
        percentTextView = (TextView) view.findViewById(R.id.percent_text);
        colorSeekBar = (VerticalColorSeekBar) view.findViewById(R.id.percent_seekbar);
		context = c;
		addView(view);
		
		
		
		int temp = 0;
		// On récupère les infos du custom view
		TypedArray theme = c.getTheme().obtainStyledAttributes(attrs, R.styleable.PercentColorSeekBar, 0, 0);
		try {
			// slider_color 1 gives green, 2 gives blue, and 0 or any other value gives red.
			temp = theme.getInt(R.styleable.PercentColorSeekBar_slider_color, 0);
		}
		finally
		{
			theme.recycle();
		}
		switch (temp) {
		case 1:
			colorSeekBar.setColorMode(VerticalColorSeekBar.VerticalColorSeekbarMode.COLOR_GREEN);
			break;
		case 2:
			colorSeekBar.setColorMode(VerticalColorSeekBar.VerticalColorSeekbarMode.COLOR_BLUE);
			break;
		case 0:
		default:
			colorSeekBar.setColorMode(VerticalColorSeekBar.VerticalColorSeekbarMode.COLOR_RED);
			break;
		}
		
		colorSeekBar.setVerticalColorSeekBarListener(this);
		
		
	}
	
	/**
	 * Sets the label and the bar from code without calling percentColorSeekBarListener.
	 */
	public void setPercentageInt(int newPercent)
	{
		setPercentOnText(newPercent);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		
		CompatibilityHelper.setAlphaOnView(view, getAlphaToSwitch(enabled));
		
		// The bar is disabled too so that it ignores touches, as well as being dimmed.
		colorSeekBar.setEnabled(enabled);
		
		super.setEnabled(enabled);
	}
	
	private float getAlphaToSwitch(boolean enabled)
	{
		float toReturn = ALPHA_ENABLED;
		
		if (!enabled)
		{
			toReturn = ALPHA_NO_ENABLED;
		}
		return toReturn;
	}
	
	public int getPercentageInt()
	{
		// The bar's fraction is truncated, so 0.587 becomes 58.
		return (int) (colorSeekBar.getCurrentPercent() * 100);
	}
	
	private void setPercentOnText(int number)
	{
		percentTextView.setText(String.valueOf(number) + " %");
		// The bar's selector snaps to this whole percentage, so after a drag it lines up with the
		// shown number.
		colorSeekBar.setPercentageInt(number);
	}

	@Override
	public void VerticalColorSeekBarColorChanged(
			VerticalColorSeekBar verticalColorSeekBar, int percentage) {
		
		// Called when the user releases the bar; percentage is the bar's truncated value.
		setPercentOnText(percentage);
		if (percentColorSeekBarListener != null)
		{
			percentColorSeekBarListener.percentHasChanged(this, percentage);
		}
	}
	
	public void setPercentColorSeekBarListener(PercentColorSeekBarListener listener)
	{
		this.percentColorSeekBarListener = listener;
	}
	
}
