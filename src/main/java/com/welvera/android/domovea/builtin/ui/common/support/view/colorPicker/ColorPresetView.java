/*
 * Shows one color preset as a tappable swatch with a number label and an add image that can sit on
 * either side. The layout is inflated once, and the XML attributes pick the side and whether
 * numbers show at all. The swatch takes the preset color, turns grey while pressed, and reports
 * the preset number to a listener when the finger is released. setEditingMode and setMode toggle
 * the labels and add images through prepareNumberModePart, which reads the current mode.
 * setEnabled dims the whole inflated layout.
 */
package com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

public class ColorPresetView extends FrameLayout {

	public enum ColorPresetNumberMode
	{
		COLOR_PRESET_NONE,
		COLOR_PRESET_LEFT,
		COLOR_PRESET_RIGHT,
	}
	
	/**
	 * setEnabled applies these values as the layout's alpha: fully opaque when enabled and 30%
	 * when disabled.
	 */
	public static final float ALPHA_ENABLED = 1;
	public static final float ALPHA_NO_ENABLED = (float) 0.3;
	
	protected Context context;
	protected View view;
	private ImageView addPresetImageLeft;
	private ImageView addPresetImageRight;
	private TextView rightNumber;
	private TextView leftNumber;
	private GradientDrawable colorDrawable;
	/**
	 * Picks which side's number label and add image can become visible.
	 */
	private ColorPresetNumberMode mode;
	private boolean editingMode;
	private boolean displayNumberText;
	private int presetNumber;
	/**
	 * The preset color, which is put back on the swatch when a press ends.
	 */
	private int color;
	/**
	 * The grey press color, shown only while a finger is down.
	 */
	private int selectedColor;
	
	public interface ColorPresetViewListener
	{
		void colorPresetDidChose(int presetNumber);
	}
	
	private ColorPresetViewListener listener;
	
	public ColorPresetView(Context c) {
		super(c);
		initView(c,null);
	}

	public ColorPresetView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		initView(c,attrs);
	}
	
	public ColorPresetView(Context c, AttributeSet attrs, int def)
	{
		super(c, attrs, def);
		initView(c,attrs);
	}
	
	private void initView(Context c, AttributeSet attrs)
	{
		// preset_location defaults to 0, which means left, and display_number defaults to true.
		// The TypedArray is recycled in finally so it is returned even if a read throws.
		TypedArray theme = c.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorPresetView, 0, 0);
		int temp = 0;
		try {
			temp = theme.getInt(R.styleable.ColorPresetView_preset_location, 0);
			displayNumberText = theme.getBoolean(R.styleable.ColorPresetView_display_number, true);
		}
		finally
		{
			theme.recycle();
		}
		
		// For example, 0 gives LEFT, 1 gives RIGHT, and 2 or any other value gives NONE.
		switch (temp) {
		case 0:
			mode = ColorPresetNumberMode.COLOR_PRESET_LEFT;
			break;
		case 1:
			mode = ColorPresetNumberMode.COLOR_PRESET_RIGHT;
			break;
		case 2:
			mode = ColorPresetNumberMode.COLOR_PRESET_NONE;
			break;
		default:
			mode = ColorPresetNumberMode.COLOR_PRESET_NONE;
			break;
		}
		
		LayoutInflater layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.mobile_common_colorpicker_colorpresetview, null);

        leftNumber = (TextView) view.findViewById(R.id.left_number);
        rightNumber = (TextView) view.findViewById(R.id.right_number);
        View colorView = view.findViewById(R.id.color_view);
        // The color_view background must be a GradientDrawable, since every color change goes
        // through setColor on it. It stays transparent until setColor is called.
        colorDrawable = (GradientDrawable) colorView.getBackground();
        addPresetImageLeft = (ImageView) view.findViewById(R.id.add_preset_image_left);
        addPresetImageRight = (ImageView) view.findViewById(R.id.add_preset_image_right);
        colorDrawable.setColor(Color.TRANSPARENT);
        selectedColor = c.getResources().getColor(R.color.greyBackground);
		if (!displayNumberText)
		{
			leftNumber.setVisibility(View.INVISIBLE);
			rightNumber.setVisibility(View.INVISIBLE);
		}
		context = c;
		// Runs only after all child views are found, because it changes their visibility. The view
		// starts with add images and numbers hidden.
		this.setEditingMode(false);
		addView(view);
	}
	
	/**
	 * Shows the number on the mode's side only when displayNumberText is set. It makes the
	 * opposite add image GONE so that image no longer takes layout space. It never makes an add
	 * image visible; only setEditingMode does that.
	 */
	private void prepareNumberModePart()
	{
		switch (mode) {
		case COLOR_PRESET_LEFT:
			if (displayNumberText)
			{
				leftNumber.setVisibility(View.VISIBLE);
				rightNumber.setVisibility(View.INVISIBLE);
			}
			addPresetImageRight.setVisibility(View.GONE);
			break;
		case COLOR_PRESET_RIGHT:
			if (displayNumberText)
			{
				leftNumber.setVisibility(View.INVISIBLE);
				rightNumber.setVisibility(View.VISIBLE);
			}
			addPresetImageLeft.setVisibility(View.GONE);
			break;
		case COLOR_PRESET_NONE:
			if (displayNumberText)
			{
				leftNumber.setVisibility(View.INVISIBLE);
				rightNumber.setVisibility(View.INVISIBLE);
			}
			addPresetImageRight.setVisibility(View.GONE);
			addPresetImageLeft.setVisibility(View.GONE);
			break;
		}
	}
	
	public void setMode(ColorPresetNumberMode mode)
	{
		this.mode = mode;
		// Applies the new side at once instead of waiting for the next setEditingMode call.
		prepareNumberModePart();
	}
	
	public void setColor(int color)
	{
		this.color = color;
		colorDrawable.setColor(color);
		this.invalidate();
	}
	
	public void setPresetNumber(int number)
	{
		this.presetNumber = number;
		// Both labels get the same text, and visibility decides which one is seen.
		rightNumber.setText(String.valueOf(number));
		leftNumber.setText(String.valueOf(number));
	}
	
	/**
	 * Take RIGHT with editing turned on: the right add image becomes visible and the left one
	 * invisible, then prepareNumberModePart makes the left one GONE and shows the right number.
	 * With editing off, both numbers are hidden whatever the mode.
	 */
	public void setEditingMode(boolean editingMode)
	{
		this.editingMode = editingMode;
		switch (mode) {
		case COLOR_PRESET_LEFT:
			addPresetImageRight.setVisibility(View.INVISIBLE);
			addPresetImageLeft.setVisibility(editingMode ? View.VISIBLE : View.INVISIBLE);
			break;
		case COLOR_PRESET_RIGHT:
			addPresetImageRight.setVisibility(editingMode ? View.VISIBLE : View.INVISIBLE);
			addPresetImageLeft.setVisibility(View.INVISIBLE);
			break;
		case COLOR_PRESET_NONE:
			addPresetImageLeft.setVisibility(View.INVISIBLE);
			addPresetImageRight.setVisibility(View.INVISIBLE);
			break;
		}
		if (!editingMode)
		{
			leftNumber.setVisibility(View.INVISIBLE);
			rightNumber.setVisibility(View.INVISIBLE);
		}
		else
		{
			prepareNumberModePart();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean toReturn = true;
		
		// A disabled preset returns false, so it neither consumes touches nor changes color.
		if (!this.isEnabled())
		{
			return false;
		}
		
		// Gestion clic
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Press feedback: the swatch shows the grey selected color while the finger is down.
			colorDrawable.setColor(selectedColor);
			this.invalidate();
		}
		// A cancelled gesture restores the color without notifying the listener.
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			colorDrawable.setColor(color);
			this.invalidate();
		}
		// Only a release notifies the listener, which gets the stored preset number.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			colorDrawable.setColor(color);
			this.invalidate();
			if (listener != null)
			{
				listener.colorPresetDidChose(presetNumber);
			}
		}
	    // Returns true so the view keeps getting the gesture's later events after ACTION_DOWN.
	    return toReturn;
	}
	
	public void setColorPresetListener(ColorPresetViewListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		// The alpha goes on the inflated child layout, which holds everything the view shows.
		CompatibilityHelper.setAlphaOnView(view, getAlphaToSwitch(enabled));
		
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
	
}
