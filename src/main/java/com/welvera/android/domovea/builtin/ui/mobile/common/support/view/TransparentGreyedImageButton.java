/*
 * Wraps the image set on the button in a state list that also holds a darkened copy of its bitmap.
 * setImageDrawable and setImageResource both go through initDrawables. It accepts a
 * BitmapDrawable, or a StateListDrawable whose current drawable is a bitmap, draws the darkened
 * copy and hands the resulting list to the base class; any other drawable is passed through
 * unchanged. setEnabled then switches between the darkened bitmap alone and that list, and the
 * button never consumes touch events itself.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TransparentGreyedImageButton extends ImageButton {

	private BitmapDrawable disabled = null;
	private StateListDrawable defaultStateDrawable;
	
	
	
	public TransparentGreyedImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}



	public TransparentGreyedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public TransparentGreyedImageButton(Context context) {
		super(context);
	}



	@Override
	public void setImageDrawable(Drawable drawable) {
		initDrawables(drawable);
	}
	
	@Override
	public void setImageResource(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		initDrawables(drawable);
	}
	
	private void initDrawables(Drawable drawable){
		if(isInEditMode())
			return;
		Bitmap enabledBitmap;
		BitmapDrawable srcDrawable;
		defaultStateDrawable=null;
		if(drawable instanceof StateListDrawable){
			defaultStateDrawable = (StateListDrawable) drawable;
			// The state list's current drawable must be a BitmapDrawable, otherwise this cast
			// throws ClassCastException.
			srcDrawable = (BitmapDrawable) defaultStateDrawable.getCurrent();
		} else if (drawable instanceof BitmapDrawable){
			srcDrawable = (BitmapDrawable)drawable;
		} else {
			Log.w(getClass().getSimpleName(),"this view only handles bitmap or state-list drawables");
			super.setImageDrawable(drawable);
			return;
		}
		enabledBitmap = srcDrawable.getBitmap();
		Bitmap disabledBitmap = Bitmap.createBitmap(srcDrawable.getMinimumWidth(), srcDrawable.getMinimumHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(disabledBitmap);
		Paint paint = new Paint();

		// darkens the RGB channels, keeps alpha
		ColorMatrix matrix = new ColorMatrix();
		// For example, a red value of 200 becomes 200 × 0.38039216 ≈ 76.
		matrix.set(new float[]{
				0.38039216f, 0, 0, 0, 0,
				0, 0.38039216f, 0, 0, 0,
				0, 0, 0.38039216f, 0, 0,
				0, 0, 0, 1.0f, 0
		});

		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(enabledBitmap, 0, 0, paint);
		disabled = new BitmapDrawable(getContext().getResources(), disabledBitmap);
		if (defaultStateDrawable==null){
			defaultStateDrawable = new StateListDrawable();
			defaultStateDrawable.addState(new int[]{android.R.attr.state_pressed},disabled);
			defaultStateDrawable.addState(new  int[0], srcDrawable);
		} else {
			// These states are appended after the ones already in the given list, which is
			// modified in place; a StateListDrawable uses its first matching entry, so these show
			// only when no original state matches.
			defaultStateDrawable.addState(new int[]{android.R.attr.state_pressed},disabled);
			defaultStateDrawable.addState(new  int[0], disabled);
		}
		super.setImageDrawable(defaultStateDrawable);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// This is null when the last drawable was neither a bitmap nor a state list, or in the
		// layout editor; then only the base enabled state changes.
		if(defaultStateDrawable==null){
			return;
		}
		if(!enabled){
			// Both branches hand the stored drawable straight to the base class.
			super.setImageDrawable(disabled);
		}else{
			super.setImageDrawable(defaultStateDrawable);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without calling super skips the base class's touch-driven press and
		// click handling and leaves the event to the parent.
		return false;
	}

}
