/*
 * Shows a popup panel for one chart point with date, energy value, cost and tariff names, plus
 * previous, next and zoom buttons that report through Listener. show posts the update to the
 * view's message queue and arms a timer whose hideRunnable makes the panel invisible and calls
 * onAutoClosure. Next and zoom clicks rearm the timer when a listener is set, while hide cancels
 * it and posts its own hide. Visibility changes go through post, so they run in call order on the
 * UI thread.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyChartDetail;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class EnergyChartDetailView extends FrameLayout {


	public interface Listener {
		void onLeftClick();

		void onRightClick();

		void onDetailClicked();

		void onAutoClosure();
	}

	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton zoomButton;
	private TextView mainValueText;
	private TextView mainCostText;
	private TextView tariffsText;
	private TextView dateText;
	private Context context;
	private Listener listener;
	/**
	 * Delay in milliseconds before the panel hides itself: 10000 ms is 10 seconds after the last
	 * show or next or zoom click.
	 */
	private static final long AUTOCLOSURE_TIME = 10000;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
			if (listener != null) {
				listener.onAutoClosure();
			}
		}
	};

	public EnergyChartDetailView(Context context) {
		super(context);
		initView(context);
	}

	public EnergyChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EnergyChartDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent and then added with addView, so the XML root's
		// layout params are dropped and FrameLayout's default params apply.
		final View view = inflater.inflate(R.layout.builtin_energy_chartdetailview, null);

		dateText = (TextView) view.findViewById(R.id.day_text);
		mainValueText = (TextView) view.findViewById(R.id.main_value);
		mainCostText = (TextView) view.findViewById(R.id.main_cost);
		tariffsText = (TextView) view.findViewById(R.id.tariff_names);

		leftButton = (ImageButton) view.findViewById(R.id.go_prev_button);
		// A left click only notifies the listener and, unlike the next and zoom buttons, leaves
		// the pending auto-close time unchanged.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLeftClick();
				}
			}
		});
		rightButton = (ImageButton) view.findViewById(R.id.go_next_button);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start countdown to destroy
				if (listener != null) {
					listener.onRightClick();
					startShutdownTimer();
				}
			}
		});
		zoomButton = (ImageButton) view.findViewById(R.id.zoom_button);
		zoomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDetailClicked();
					startShutdownTimer();
				}
			}
		});
		addView(view);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void show(final UnitEnum energyUnit, final UnitEnum costUnit,
					 final String dateLabel, final String tariffNames,
					 final EnergyChartDetail mainDetail,
					 final boolean hasLeft, final boolean hasRight, final boolean allowDetail) {
		// Posting defers the update until the view's queue runs it, so later calls to show
		// overwrite earlier ones in order.
		post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(View.VISIBLE);
				}
				dateText.setText(dateLabel);
				leftButton.setEnabled(hasLeft);
				rightButton.setEnabled(hasRight);
				if (allowDetail) {
					zoomButton.setVisibility(VISIBLE);
				} else {
					zoomButton.setVisibility(INVISIBLE);
				}
				mainValueText.setText(UnitUtils.formatUnit(mainDetail.value, energyUnit));

				// With no current house, the cost shows the formatted number alone; otherwise a
				// space and the house currency symbol are appended.
				String symbol = "";
				if (ServicesContext.getInstance().currentHouse != null) {
					symbol = " " + ServicesContext.getInstance().currentHouse.currencySymbol;
				}
				mainCostText.setText(UnitUtils.formatUnit(mainDetail.cost, UnitEnum.CURRENCY) + symbol);
				tariffsText.setText(tariffNames);
			}
		});
		// Runs at call time, before the posted update, and restarts the countdown so each show
		// gives a full 10 seconds.
		startShutdownTimer();
	}

	public void hide() {
		// Skipped when already invisible; the pending hideRunnable is removed before posting, so
		// onAutoClosure does not also fire.
		if (getVisibility() != INVISIBLE) {
			stopShutdownTimer();
			post(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	private void startShutdownTimer() {
		// Removing first keeps at most one hideRunnable queued, so repeated calls push the
		// deadline back instead of stacking hides.
		stopShutdownTimer();
		postDelayed(hideRunnable, AUTOCLOSURE_TIME);
	}

	private void stopShutdownTimer() {
		removeCallbacks(hideRunnable);
	}
}
