package com.welvera.android.domovea.builtin.ui.mobile.common.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;

/**
 * An ImageView that keeps the aspect ratio set by its aspectRatioWidth and aspectRatioHeight
 * attributes (4:3 by default), and tells a listener once its size is known.
 */
public class FixedAspectRatioImageView extends ImageView {

	public interface OnLayoutSizeIsDetermined {
		void LayoutSizeIsDetermined();
	}

	private int aspectRatioWidth = 4;
	private int aspectRatioHeight = 3;
	private OnLayoutSizeIsDetermined listener;

	public FixedAspectRatioImageView(Context context) {
		super(context);
	}

	public FixedAspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FixedAspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		aspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 4);
		aspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 3);
		a.recycle();
	}

	/**
	 * Runs the listener at once if the size is already known, else once it is.
	 */
	public void setOnLayoutSizeIsDeterminedListener(OnLayoutSizeIsDetermined listener) {
		this.listener = listener;
		if (listener != null && getWidth() > 0 && getHeight() > 0) {
			listener.LayoutSizeIsDetermined();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = fit(widthMeasureSpec, heightMeasureSpec, aspectRatioWidth, aspectRatioHeight);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && w > 0 && h > 0) {
			listener.LayoutSizeIsDetermined();
		}
	}

	/**
	 * The largest width and height of the given ratio that fit the measure specs; an unspecified
	 * side follows from the other one.
	 */
	static int[] fit(int widthMeasureSpec, int heightMeasureSpec, int ratioWidth, int ratioHeight) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = ratioWidth * height / ratioHeight;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = ratioHeight * width / ratioWidth;
		}
		int calculatedHeight = ratioHeight * width / ratioWidth;
		if (calculatedHeight > height) {
			width = ratioWidth * height / ratioHeight;
		} else {
			height = calculatedHeight;
		}
		return new int[] { width, height };
	}
}
