/*
 * Shows a popup panel with the values of one chart point. It covers a main series and up to three
 * optional series: two comparisons and a reference. The arrow and zoom buttons are forwarded to a
 * Listener. show() queues the UI update on the view's message queue, picking a value-plus-average
 * layout when the main detail is a DailyChartDetail and a value/min/max layout otherwise, then
 * restarts a ten-second timer that hides the panel and calls onAutoClosure. hide() cancels that
 * timer and queues the hide. The column helpers switch the same column in all four rows together,
 * so each layout resets them on every call before filling text.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import static com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils.formatUnit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.DailyChartDetail;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

@SuppressLint("InflateParams")
public class MeasureChartDetailView extends FrameLayout {

	/**
	 * 1000 * 10 = 10,000 ms, the delay between the latest show() and the automatic hide.
	 */
	private static final long AUTOCLOSURE_TIME = 1000 * 10;
	
	/**
	 * Callbacks for the previous and next arrows, the zoom button and the timed hide; each is
	 * called only when a listener has been set.
	 */
	public interface Listener {
		void onLeftClick();
		void onRightClick();
		void onDetailClicked();
		void onAutoClosure();
	}
	
	// --------------------------------------------------------------------------------------------
	// Attributes

	private Runnable hideRunnable = new Runnable() {
		// Runs on the UI thread through postDelayed; it hides the panel first and then notifies
		// the listener, which may still be null.
		@Override
		public void run() {
			// Auto close !
			setVisibility(INVISIBLE);
			if (listener != null) listener.onAutoClosure();
		}
	};
	
	/**
	 * Kept so formatAverage can read localized strings after construction.
	 */
	private Context context;

	/**
	 * Whole rows for the optional series; show() sets each to GONE when its detail is null and to
	 * VISIBLE otherwise.
	 */
	private View compa1Row;
	private View compa2Row;
	private View refRow;
	/**
	 * The legend row goes away together with the min and max columns in the daily layout.
	 */
	private View legendRow;
	
	private TextView dateText;
	
	/**
	 * Header of the value column; it is hidden and shown together with the value texts of all four
	 * rows.
	 */
	private View mainTitle;
	private TextView mainValueText;
	private TextView mainMinText;
	private TextView mainMaxText;
	private TextView mainAvgText;
	
	private TextView compa1ValueText;
	private TextView compa1MinText;
	private TextView compa1MaxText;
	private TextView compa1AvgText;
	
	private TextView compa2ValueText;
	private TextView compa2MinText;
	private TextView compa2MaxText;
	private TextView compa2AvgText;
	
	private TextView refValueText;
	private TextView refMinText;
	private TextView refMaxText;
	private TextView refAvgText;
	
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton zoomButton;
	private Listener listener;

	// --------------------------------------------------------------------------------------------
	// Constructors
	
	public MeasureChartDetailView(Context context) {
		super(context);
		initView(context);
	}
	
	public MeasureChartDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MeasureChartDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * The layout is inflated without a parent, which is why the lint warning is suppressed on the
	 * class, and is then added as this frame's only child. The three constructors all call this,
	 * so the views exist whichever one is used.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mobile_tablet_measure_chartdetailview, null);
		
		compa1Row = view.findViewById(R.id.compa1_row);
		compa2Row = view.findViewById(R.id.compa2_row);
		refRow    = view.findViewById(R.id.ref_row);
		legendRow = view.findViewById(R.id.legend_row);
		
		dateText = (TextView)view.findViewById(R.id.day_text);
		
		mainTitle = view.findViewById(R.id.title_main);
		
		mainValueText = (TextView)view.findViewById(R.id.main_value);
		mainMinText   = (TextView)view.findViewById(R.id.main_min);
		mainMaxText   = (TextView)view.findViewById(R.id.main_max);
		mainAvgText   = (TextView)view.findViewById(R.id.main_avg);
		
		compa1ValueText = (TextView)view.findViewById(R.id.compa1_value);
		compa1MinText   = (TextView)view.findViewById(R.id.compa1_min);
		compa1MaxText   = (TextView)view.findViewById(R.id.compa1_max);
		compa1AvgText   = (TextView)view.findViewById(R.id.compa1_avg);
		
		compa2ValueText = (TextView)view.findViewById(R.id.compa2_value);
		compa2MinText   = (TextView)view.findViewById(R.id.compa2_min);
		compa2MaxText   = (TextView)view.findViewById(R.id.compa2_max);
		compa2AvgText   = (TextView)view.findViewById(R.id.compa2_avg);
		
		refValueText    = (TextView)view.findViewById(R.id.ref_value);
		refMinText      = (TextView)view.findViewById(R.id.ref_min);
		refMaxText      = (TextView)view.findViewById(R.id.ref_max);
		refAvgText      = (TextView)view.findViewById(R.id.ref_avg);
		
		leftButton = (ImageButton)view.findViewById(R.id.go_prev_button);
		// The buttons only forward clicks; whether they are enabled or visible is decided in
		// show().
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onLeftClick();
			}
		});
		
		rightButton = (ImageButton)view.findViewById(R.id.go_next_button);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onRightClick();
			}
		});
		
		zoomButton = (ImageButton)view.findViewById(R.id.zoom_button);
		zoomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onDetailClicked();
			}
		});
		
		this.addView(view);
	}
	
	// --------------------------------------------------------------------------------------------
	// API publique

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Every argument is final so the queued Runnable can capture it; the views change later on the
	 * UI thread, while the timer restart at the end runs at once. mainDetail must not be null,
	 * since its fields are read in either layout; the other three details may be null.
	 */
	public void show(
			final UnitEnum unit,
			final String dateLabel, 
			final ChartDetail mainDetail, 
			final ChartDetail compa1Detail,
			final ChartDetail compa2Detail, 
			final ChartDetail refDetail,
			final boolean showLeftArrow,
			final boolean showRightArrow, 
			final boolean showZoomButton,
			final boolean isInYearMode) {
		
		// Posting lets callers on any thread update the panel, because the views are only touched
		// when the Runnable runs on the UI thread.
		post(new Runnable() {
			
			@Override
			public void run() {
				if (getVisibility() != VISIBLE) {
					setVisibility(VISIBLE);
				}

				dateText.setText(dateLabel);
				
				leftButton.setEnabled(showLeftArrow);
				rightButton.setEnabled(showRightArrow);
					
				if (showZoomButton) {
					zoomButton.setVisibility(VISIBLE);
				}
				else {
					// INVISIBLE rather than GONE keeps the button's space, so the rest of the
					// header does not move when zoom is unavailable.
					zoomButton.setVisibility(INVISIBLE);
				}
				
				// The layout is chosen only by the runtime type of mainDetail. The comparison and
				// reference details are then cast to DailyChartDetail, so each one must be that
				// type or the cast throws ClassCastException.
				if (mainDetail instanceof DailyChartDetail) {
					// -- Affichage daily detail --
					
					hideMinMaxColumns();
					// Visibility is reset on every call because the same view serves both layouts;
					// after a non-daily show hid the averages, a daily show must bring them back.
					showAverageColumn();
					showMainColumns();
					
					// Main detail
					final DailyChartDetail mainModel = (DailyChartDetail)mainDetail;
					mainValueText.setText(formatUnit(mainModel.value, unit));
					// formatAverage wraps the formatted average in parentheses after the localized
					// "average" label, as in "(<label> <value>)".
					mainAvgText.setText(formatAverage(mainModel.dailyAverage, unit));
					
					// Compa1 detail
					if (compa1Detail != null) {
						// - Affichage du detail de la courbe de comparaison 1 -
						compa1Row.setVisibility(View.VISIBLE);
						DailyChartDetail compa1Model = (DailyChartDetail)compa1Detail;
						compa1ValueText.setText(formatUnit(compa1Model.value, unit));
						compa1AvgText.setText(formatAverage(compa1Model.dailyAverage, unit));
					}
					else {
						// - Pas de courbe de comparaison 1 -
						compa1Row.setVisibility(View.GONE);
					}
					
					// Compa2 detail
					if (compa2Detail != null) {
						// - Affichage du detail de la courbe de comparaison 2 -
						compa2Row.setVisibility(View.VISIBLE);
						DailyChartDetail compa2Model = (DailyChartDetail)compa2Detail;
						compa2ValueText.setText(formatUnit(compa2Model.value, unit));
						compa2AvgText.setText(formatAverage(compa2Model.dailyAverage, unit));
					}
					else {
						// - Pas de courbe de comparaison 2 -
						compa2Row.setVisibility(View.GONE);
					}

					// Ref detail
					if (refDetail != null) {
						// - Affichage du detail de la courbe de référence -
						refRow.setVisibility(View.VISIBLE);
						DailyChartDetail refModel = (DailyChartDetail)refDetail;
						refValueText.setText(formatUnit(refModel.value, unit));
						refAvgText.setText(formatAverage(refModel.dailyAverage, unit));
					}
					else {
						// - Pas de courbe de référence -
						refRow.setVisibility(View.GONE);
					}
				}
				else {
					// -- Affichage normal --
					showMinMaxColumns();
					hideAverageColumn();
					
					
					ChartDetail mainModel = mainDetail;
					
					// Si toutes les données d'un mode sont null, il n'y a pas de données -> on masque la colonne!
					boolean hideMainColumns	 = mainModel.value == null;
					ChartDetail compa1Model = compa1Detail;
					if(hideMainColumns) {
						hideMainColumns = compa1Model == null || compa1Model.value == null;
					}
					ChartDetail compa2Model = compa2Detail;
					if(hideMainColumns) {
						hideMainColumns = compa2Model == null || compa2Model.value == null;
					}
					ChartDetail refModel = refDetail;
					if(hideMainColumns) {
						hideMainColumns = refModel == null || refModel.value == null;
					}
					if(hideMainColumns) {
						hideMainColumns();
					} else {
						showMainColumns();
					}
					// Main detail				
					mainValueText.setText(formatUnit(mainModel.value, unit));
					// In year mode the raw min and max fields are shown; otherwise the values come
					// from the getMin() and getMax() accessors of ChartDetail.
					mainMinText  .setText(formatUnit(isInYearMode ? mainModel.min : mainModel.getMin(), unit));
					mainMaxText  .setText(formatUnit(isInYearMode ? mainModel.max : mainModel.getMax(), unit));
					
					// Compa1 detail
					if (compa1Detail != null) {
						// - Affichage du detail de la courbe de comparaison 1 -
						compa1Row.setVisibility(View.VISIBLE);
						// compa1Model is the same reference as compa1Detail, so it is non-null
						// inside this branch.
						compa1ValueText.setText(formatUnit(compa1Model.value, unit));
						compa1MinText  .setText(formatUnit(isInYearMode ? compa1Model.min : compa1Model.getMin(), unit));
						compa1MaxText  .setText(formatUnit(isInYearMode ? compa1Model.max : compa1Model.getMax(), unit));
					}
					else {
						// - Pas de courbe de comparaison 1 -
						compa1Row.setVisibility(View.GONE);
					}
					
					// Compa2 detail
					if (compa2Detail != null) {
						// - Affichage du detail de la courbe de comparaison 2 -
						compa2Row.setVisibility(View.VISIBLE);
						compa2ValueText.setText(formatUnit(compa2Model.value, unit));
						compa2MinText  .setText(formatUnit(isInYearMode ? compa2Model.min : compa2Model.getMin(), unit));
						compa2MaxText  .setText(formatUnit(isInYearMode ? compa2Model.max : compa2Model.getMax(), unit));					
					}
					else {
						// - Pas de courbe de comparaison 2 -
						compa2Row.setVisibility(View.GONE);
					}

					// Ref detail
					if (refDetail == null) {
						// - Pas de courbe de référence -
						refRow.setVisibility(View.GONE);
					}
					else {
						// - Affichage du detail de la courbe de référence -
						refRow.setVisibility(View.VISIBLE);
						refValueText.setText(formatUnit(refModel.value, unit));
						refMinText  .setText(formatUnit(isInYearMode ? refModel.min : refModel.getMin(), unit));
						refMaxText  .setText(formatUnit(isInYearMode ? refModel.max : refModel.getMax(), unit));
					}
				}
			}
		});
		
		
		// This runs when show() is called, not when the Runnable runs, so each call restarts the
		// countdown and the panel hides ten seconds after the latest show.
		startShutdownTimer();
	}
	
	/**
	 * Returns early when the panel is already INVISIBLE. Otherwise the pending auto-close is
	 * cancelled first, so onAutoClosure is not called after an explicit hide.
	 */
	public void hide() {
		// Popup deja fermee -> stop immediate
		if (getVisibility() == INVISIBLE) return;
		
		stopShutdownTimer();
		
		// Fermeture differee sur le thread UI
		post(new Runnable() {
			
			@Override
			public void run() {
				// Posting queues the hide after any show update that was posted earlier.
				setVisibility(INVISIBLE);
			}
		});
	}
	
	/**
	 * Removing first keeps at most one hideRunnable pending, however often show() is called.
	 */
	private void startShutdownTimer() {
		stopShutdownTimer();
		postDelayed(hideRunnable, AUTOCLOSURE_TIME);
	}
	
	private void stopShutdownTimer() {
		removeCallbacks(hideRunnable);
	}
	
	// --------------------------------------------------------------------------------------------
	// Private utilities
	
	private String formatAverage(Double temp, UnitEnum unit) {
		// Produces "(" + localized average label + " " + formatUnit(temp) + ")"; temp may be null
		// and is passed to formatUnit as is.
		StringBuilder res = new StringBuilder();
		res.append("(");
		res.append(context.getString(R.string.measure_graph_legend_average)).append(" ");
		res.append(formatUnit(temp, unit));
		res.append(")");
		return res.toString();
	}
	/**
	 * Hides the min and max texts of all four rows together with the legend row.
	 */
	private void hideMinMaxColumns() {
		legendRow.setVisibility(View.GONE);
		mainMinText.setVisibility(View.GONE);
		mainMaxText.setVisibility(View.GONE);
		compa1MinText.setVisibility(View.GONE);
		compa1MaxText.setVisibility(View.GONE);
		compa2MinText.setVisibility(View.GONE);
		compa2MaxText.setVisibility(View.GONE);
		refMinText.setVisibility(View.GONE);
		refMaxText.setVisibility(View.GONE);
	}
	
	private void showMinMaxColumns() {
		legendRow.setVisibility(View.VISIBLE);
		mainMinText.setVisibility(View.VISIBLE);
		mainMaxText.setVisibility(View.VISIBLE);
		compa1MinText.setVisibility(View.VISIBLE);
		compa1MaxText.setVisibility(View.VISIBLE);
		compa2MinText.setVisibility(View.VISIBLE);
		compa2MaxText.setVisibility(View.VISIBLE);
		refMinText.setVisibility(View.VISIBLE);
		refMaxText.setVisibility(View.VISIBLE);
	}
	private void hideAverageColumn() {
		mainAvgText.setVisibility(View.GONE);
		compa1AvgText.setVisibility(View.GONE);
		compa2AvgText.setVisibility(View.GONE);
		refAvgText.setVisibility(View.GONE);
	}
	private void showAverageColumn() {
		mainAvgText.setVisibility(View.VISIBLE);
		compa1AvgText.setVisibility(View.VISIBLE);
		compa2AvgText.setVisibility(View.VISIBLE);
		refAvgText.setVisibility(View.VISIBLE);
	}
	/**
	 * Affects only the title and the value texts; the min, max and average columns keep their
	 * current visibility.
	 */
	private void hideMainColumns() {
		mainTitle.setVisibility(View.GONE);
		mainValueText.setVisibility(View.GONE);
		compa1ValueText.setVisibility(View.GONE);
		compa2ValueText.setVisibility(View.GONE);
		refValueText.setVisibility(View.GONE);
	}
	private void showMainColumns() {
		mainTitle.setVisibility(View.VISIBLE);
		mainValueText.setVisibility(View.VISIBLE);
		compa1ValueText.setVisibility(View.VISIBLE);
		compa2ValueText.setVisibility(View.VISIBLE);
		refValueText.setVisibility(View.VISIBLE);
	}
}
