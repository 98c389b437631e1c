/*
 * A frame holding a text label and an animated indicator, with its text size taken from the
 * DomoButton styled attributes and a squash effect while pressed. Callers set or read the label
 * and turn the indicator on with startAnimation and off with stopAnimation. They must call them in
 * that order, because only startAnimation assigns searchAnim.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public class DropDownButton extends FrameLayout {
	
	private TextView textView;
	private ImageView animationView;
	private AnimationDrawable searchAnim;

	public DropDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}
	
	public DropDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.builtin_support_dropdownbutton, null);
		this.addView(view);
		
		textView = (TextView)view.findViewById(R.id.text_view);
		animationView = (ImageView)view.findViewById(R.id.search_anim);
		
		final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DomoButton, 0, 0);
        // Index 1 is an integer that setTextSize reads as scaled pixels. A value of 0 or a missing
        // attribute keeps the layout's size.
        final int customTextSize = array.getInt(1, 0);
        if (customTextSize > 0)
        {
        	textView.setTextSize(customTextSize);
        }
        array.recycle();
		
		setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			    // Pressing scales the width to 98% and the height to 90%, and other actions
			    // restore full size. Returning false lets clicks go on as usual.
			    if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			        DropDownButton.this.setScaleX(0.98f);
			        DropDownButton.this.setScaleY(0.9f);
			    } else {
			    	DropDownButton.this.setScaleX(1f);
			        DropDownButton.this.setScaleY(1f);
				}
			    return false;
		    }
		});
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return textView.getText().toString();
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void startAnimation() {
		// This resource must be an animation list, because the cast below expects an
		// AnimationDrawable.
		animationView.setImageResource(R.drawable.animation_connection);
		animationView.setVisibility(View.VISIBLE);
		
		searchAnim = (AnimationDrawable)animationView.getDrawable();
		searchAnim.start();
	}
	
	public void stopAnimation() {
		searchAnim.stop();
		
		// INVISIBLE keeps the indicator's space, so the label does not move.
		animationView.setVisibility(View.INVISIBLE);
	}

}
