/*
 * Builds a chart legend button from an inflated layout that shows either a colored square or an
 * image, plus either a name or an energy and money pair. Every constructor runs initView, which
 * picks the square or the image once from the styled attributes. Callers then switch the text area
 * with setName or setEnergyAndMoney, and whichever was called last decides what is shown.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

public class EnergyChartButton extends FrameLayout {

	private ImageView image;
	private View energyMoneyLayout;
	private TextView energy;
	private TextView money;
	private TextView name;
	private View color;

	public EnergyChartButton(Context context) {
		super(context);
		initView(null);
	}

	public EnergyChartButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public EnergyChartButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		// Inflating with this as parent attaches the layout's views directly under the
		// FrameLayout, so the findViewById calls below search the button itself.
		LayoutInflater.from(getContext()).inflate(R.layout.builtin_energy_energychartbutton, this);

		color = findViewById(R.id.color);
		image = (ImageView) findViewById(R.id.image);
		energyMoneyLayout = findViewById(R.id.min_max_layout);
		energy = (TextView) findViewById(R.id.energy_text);
		money = (TextView) findViewById(R.id.money_text);
		name = (TextView) findViewById(R.id.name);

		// Init custom attributes (index 0: color, index 1: drawable)

		final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DomoChartButton);

		// A drawable at index 1 takes precedence: when one resolves, the color square is hidden;
		// otherwise the square is shown and tinted with index 0, which falls back to
		// builtin_energy_main_plot when no color is given.
		Drawable drawable = typedArray.getDrawable(1);
		if (drawable != null) {
			color.setVisibility(View.GONE);
			image.setImageDrawable(drawable);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
			int focusedColor = typedArray.getColor(0, getResources().getColor(R.color.builtin_energy_main_plot));
			color.setBackgroundColor(focusedColor);
			color.setVisibility(View.VISIBLE);
		}
		// The TypedArray must not be read after this call, so recycling comes after the last read
		// above.
		typedArray.recycle();
	}

	public void setClickListener(OnClickListener clickListener) {
		setOnClickListener(clickListener);
		// Each call installs a new DomoTouchListener with 0.95f, replacing any touch listener set
		// earlier.
		setOnTouchListener(new DomoTouchListener(0.95f));
	}

	public void setEnergyAndMoney(String energyValue, String moneyValue) {
		name.setVisibility(GONE);
		energyMoneyLayout.setVisibility(VISIBLE);
		energy.setText(energyValue);
		money.setText(moneyValue);
	}

	public void setColorSquare(int resId) {
		color.setBackgroundResource(resId);
	}

	public void setName(String name) {
		energyMoneyLayout.setVisibility(GONE);
		this.name.setVisibility(VISIBLE);
		this.name.setText(name);
	}
}
