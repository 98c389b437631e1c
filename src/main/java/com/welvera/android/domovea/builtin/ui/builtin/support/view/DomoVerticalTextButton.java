/*
 * A clickable frame that shows an image above a label, set up from the DomoButton styled
 * attributes, and shrinks while pressed. The constructor calls initView, which puts in default
 * camera content and then lets the label and icon attributes replace it. Afterwards, fill and the
 * two getters work on the same image and text views. Disabling the button also fades it to half
 * opacity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

public class DomoVerticalTextButton extends FrameLayout {
	
	private ImageView image;
	private TextView text;
	
	private View layout;
	
	public DomoVerticalTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}

	public DomoVerticalTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs);
	}
	
	public void fill(int imageResourceId, int labelResourceId) {
		image.setImageResource(imageResourceId);
		text.setText(labelResourceId);
	}
	
	public void fill(int imageResourceId, String labelStr) {
		image.setImageResource(imageResourceId);
		text.setText(labelStr);
	}
	
	/**
	 * The TypedArray may only be read before recycle. That is why the icon id at index 4 is read
	 * first and applied after the recycle.
	 */
	private void initView(Context context, AttributeSet attrs) {
		setClickable(true);

		LayoutInflater infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = infl.inflate(getLayoutResource(), null);
        
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DomoButton, 0, 0);
        
    	image = (ImageView)layout.findViewById(R.id.image);
    	text = (TextView)layout.findViewById(R.id.text);

        // Configuration via attributes
        text.setSingleLine(array.getBoolean(5, true));

        // force custom image size
        final int customImageSize = array.getDimensionPixelSize(0, 0);
        // Index 0 is read as a pixel size, and zero or a missing attribute keeps the layout's own
        // size. The casts below require the image's parent in the layout to be a LinearLayout.
        if (customImageSize > 0)
        {
        	((LinearLayout.LayoutParams)image.getLayoutParams()).height = customImageSize;
        	((LinearLayout.LayoutParams)image.getLayoutParams()).width = customImageSize;
        }
        // force text size
        final int customTextSize = array.getInt(1, 0);
        // Index 1 is an integer that setTextSize treats as scaled pixels. A value of 0 leaves the
        // layout's text size.
        if (customTextSize > 0)
        {
        	text.setTextSize(customTextSize);
        }
        
        addView(layout);

		// Index 2 is the pressed scale, 0.9 by default, so a pressed button shows at 90% of its
		// width and height.
		final float reduction = array.getFloat(2, 0.9f);
		setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			        DomoVerticalTextButton.this.setScaleX(reduction);
			        DomoVerticalTextButton.this.setScaleY(reduction);
				} else {
				    DomoVerticalTextButton.this.setScaleX(1f);
				    DomoVerticalTextButton.this.setScaleY(1f);
				}
				// Returning false lets the view's own touch handling run, so clicks still fire.
				// Any action other than down or move, such as up or cancel, restores full size.
				return false;
		    }
		});

		// This default content stays only when indexes 3 and 4 give no resource id.
		this.fill(R.drawable.devicetype_cat_camera, R.string.camera_key);
        
        final int labelId = array.getResourceId(3, 0);
        if (labelId > 0)
		{
        	text.setText(labelId);
		}
        
        final int iconId = array.getResourceId(4, 0);
        array.recycle();
        if (iconId > 0)
		{
        	image.setImageResource(iconId);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		CompatibilityHelper.setAlphaOnView(this, enabled ? 1 : 0.5f);
	}
	
	/**
	 * A subclass may return another layout, but it must hold an image view with id image and a
	 * text view with id text.
	 */
	protected int getLayoutResource() {
		return R.layout.common_support_view_domoverticaltextbutton;
	}
	
	@SuppressWarnings("unused")
	private float spToPixels(int size) {
	   float width = getContext().getResources().getDisplayMetrics().scaledDensity;
	   return size/width;
	}
	
	public ImageView getImage() {
		return image;
	}
	
	public TextView getText() {
		return text;
	}
}
