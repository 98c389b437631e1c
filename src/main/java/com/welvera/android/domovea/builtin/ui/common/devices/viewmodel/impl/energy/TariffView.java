/*
 * A FrameLayout that inflates a single ImageView and shows a tariff position by clipping a
 * foreground drawable drawn over a background. Every constructor calls initView, which reads
 * backDrawable and frontDrawable from the TariffView styleable. It installs them through
 * setTariffDrawables only when both are present and the front one is a ClipDrawable; otherwise it
 * logs a warning or leaves them unset. setTariffNumber then sets how much of the foreground is
 * shown.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;

public class TariffView extends FrameLayout {

	private final static String TAG = TariffView.class.getSimpleName();

	/**
	 * setTariffNumber casts this view's image to ClipDrawable, so a ClipDrawable must already be
	 * installed, from attributes or from setTariffDrawables.
	 */
	private ImageView tariffDrawable;

	public TariffView(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public TariffView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public TariffView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and then attached with addView.
		View tariffView = inflater.inflate(R.layout.common_device_viewmodel_impl_energy_tariffview, null);
		tariffDrawable = (ImageView) tariffView.findViewById(R.id.tariff_image);
		addView(tariffView);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TariffView, defStyle, 0);
		if (a != null) {

			// backDrawable is the background and frontDrawable is the clipped foreground.
			Drawable backgroundDrawable = a.getDrawable(R.styleable.TariffView_backDrawable);
			Drawable foregroundDrawable = a.getDrawable(R.styleable.TariffView_frontDrawable);

			if (backgroundDrawable != null && foregroundDrawable != null) {
				if (! (foregroundDrawable instanceof ClipDrawable)) {
					Log.w(TAG, "TariffView front drawable must be a ClipDrawable");
				} else {
					setTariffDrawables(backgroundDrawable, (ClipDrawable)foregroundDrawable);
				}
			}
			a.recycle();
		}
	}

	public void setTariffNumber(int currentTariffNumber, int numberOfTariffs) {

		ClipDrawable clipDrawable = (ClipDrawable) tariffDrawable.getDrawable();

		// ClipDrawable levels run from 0 to 10000. For example, tariff 1 of 4 gives 10000 / 4 =
		// 2500, which shows a quarter of the foreground. A numberOfTariffs of zero throws
		// ArithmeticException from the integer division.
		clipDrawable.setLevel((currentTariffNumber * 10000) / numberOfTariffs);
	}


	@SuppressWarnings("deprecation")
	public void setTariffDrawables(Drawable backgroundDrawable, ClipDrawable foregroundDrawable) {
		// setBackground exists only from API 16, so older versions use the deprecated
		// setBackgroundDrawable, which is why the warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			tariffDrawable.setBackground(backgroundDrawable);
		else
			tariffDrawable.setBackgroundDrawable(backgroundDrawable);

		tariffDrawable.setImageDrawable(foregroundDrawable);
	}
}
