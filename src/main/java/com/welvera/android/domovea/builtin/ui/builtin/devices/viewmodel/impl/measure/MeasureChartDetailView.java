/*
 * Shows a per-column detail overlay on top of a measure chart and hides it again after a period
 * without interaction. The layout is inflated once at construction, and its text fields and
 * buttons are kept in fields. show() fills one row for the main series and optional rows for two
 * comparisons and a reference, then restarts a shared auto-close timer. The right and zoom buttons
 * report to the Listener and restart the same timer. hide() and the timer both make the view
 * INVISIBLE, but only the timer calls onAutoClosure.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.DailyChartDetail;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Overlay view displayed over the chart to get chart detail by columns
 */
public class MeasureChartDetailView extends FrameLayout {

    /**
     * Delay in milliseconds before hideRunnable fires, which is 10 seconds.
     */
    private static final long AUTOCLOSURE_TIME = 10000L;

    /**
     * Kept so formatValue can resolve the label strings.
     */
    private Context context;

    /**
     * Containers for the optional rows; show() sets a row to GONE when its detail is null, so the
     * row takes no space.
     */
    private View compa1Row, compa2Row, refRow;

    /**
     * Each row has four cells: value, min, max and average; only the main row is always shown.
     */
    private TextView dateText, mainValueText, mainMinText, mainMaxText, mainAvgText, compa1ValueText, compa1MinText, compa1MaxText, compa1AvgText, compa2ValueText, compa2MinText, compa2MaxText,
            compa2AvgText, refValueText, refMinText, refMaxText, refAvgText;
    /**
     * The left and right arrows are enabled or disabled by show(), and the zoom button is shown or
     * made INVISIBLE.
     */
    private ImageButton leftButton, zoomButton, rightButton;

    /**
     * May be null; every click handler and the auto-close runnable check for null before calling
     * it.
     */
    private Listener listener;

    /**
     * Chart pager listener
     */
    public interface Listener {
        void onLeftClick();

        void onRightClick();

        void onDetailClicked();

        /**
         * Called only when the timer in hideRunnable expires; an explicit hide() does not call it.
         */
        void onAutoClosure();
    }

    /**
     * All three constructors delegate to initView, so the child views exist whatever way the view
     * is built.
     */
    public MeasureChartDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public MeasureChartDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MeasureChartDetailView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then attached as this frame's only child at the end of
        // initView.
        View view = mInflater.inflate(R.layout.builtin_measure_chartdetailview, null);

        compa1Row = view.findViewById(R.id.compa1_row);

        compa2Row = view.findViewById(R.id.compa2_row);

        refRow = view.findViewById(R.id.ref_row);

        dateText = (TextView) view.findViewById(R.id.day_text);

        mainValueText = (TextView) view.findViewById(R.id.main_value);

        mainMinText = (TextView) view.findViewById(R.id.main_min);

        mainMaxText = (TextView) view.findViewById(R.id.main_max);

        mainAvgText = (TextView) view.findViewById(R.id.main_avg);

        compa1ValueText = (TextView) view.findViewById(R.id.compa1_value);

        compa1MinText = (TextView) view.findViewById(R.id.compa1_min);

        compa1MaxText = (TextView) view.findViewById(R.id.compa1_max);

        compa1AvgText = (TextView) view.findViewById(R.id.compa1_avg);

        compa2ValueText = (TextView) view.findViewById(R.id.compa2_value);

        compa2MinText = (TextView) view.findViewById(R.id.compa2_min);

        compa2MaxText = (TextView) view.findViewById(R.id.compa2_max);

        compa2AvgText = (TextView) view.findViewById(R.id.compa2_avg);

        refValueText = (TextView) view.findViewById(R.id.ref_value);

        refMinText = (TextView) view.findViewById(R.id.ref_min);

        refMaxText = (TextView) view.findViewById(R.id.ref_max);

        refAvgText = (TextView) view.findViewById(R.id.ref_avg);

        leftButton = (ImageButton) view.findViewById(R.id.go_prev_button);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only notifies the listener.
                if (listener != null)
                    listener.onLeftClick();
            }
        });

        rightButton = (ImageButton) view.findViewById(R.id.go_next_button);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timer restarts only when a listener is set, so the 10 second countdown
                // starts again from this click.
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
                // Like the right arrow, a click with a listener set restarts the countdown.
                if (listener != null) {
                    listener.onDetailClicked();

                    startShutdownTimer();
                }
            }
        });

        // Attached after all lookups and listeners are in place.
        this.addView(view);
    }

    /**
     * Set listener
     * 
     * @param listener : the listener to set
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Display data on ui
     * 
     * @param unit : the unit used
     * @param dateLabel : the date label
     * @param mainDetail : the data for graph
     * @param compa1Detail : the data for comparison 1
     * @param compa2Detail : the data for comparison 2
     * @param refDetail : the data for reference
     * @param allowLeftArrow : true if left arrows can be pressed
     * @param allowRightArrow : true if right arrows can be pressed
     * @param displayZoomButton : true if right zoom button can be pressed
     */
    public void show(final UnitEnum unit, final String dateLabel, final ChartDetail mainDetail, final ChartDetail compa1Detail, final ChartDetail compa2Detail, final ChartDetail refDetail,
            final boolean allowLeftArrow, final boolean allowRightArrow, final boolean displayZoomButton, final boolean isInYearMode) {

        // The UI updates are queued on the view's message queue, so the call can come from a
        // thread other than the UI thread. The timer below is still restarted at once, before the
        // posted work runs.
        this.post(new Runnable() {

            @Override
            public void run() {
                // Show chart detail view
                if (MeasureChartDetailView.this.getVisibility() != View.VISIBLE) {
                    // Only changes visibility when needed, so repeated calls on a shown overlay
                    // keep it as it is.
                    MeasureChartDetailView.this.setVisibility(View.VISIBLE);
                }

                // Display data
                dateText.setText(dateLabel);

                // Display arrows
                leftButton.setEnabled(allowLeftArrow);
                rightButton.setEnabled(allowRightArrow);

                // Display zoom button
                if (displayZoomButton) {
                    zoomButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the row layout does
                    // not shift.
                    zoomButton.setVisibility(View.INVISIBLE);
                }

                // Display data
                if (mainDetail instanceof DailyChartDetail) {
                    // Show all columns
                    showMinMaxColumns();
                    // Daily mode shows all four cells in every row.
                    showAverageColumn();
                    showMainColumns();

                    // Display main data
                    DailyChartDetail mainModel = (DailyChartDetail) mainDetail;
                    // The raw value goes without a label; the other three cells get their label
                    // prefix from formatValue.
                    mainValueText.setText(UnitUtils.formatUnit(mainModel.value, unit));
                    mainAvgText.setText(formatAverage(mainModel.dailyAverage, unit));
                    mainMinText.setText(formatMin(mainModel.getMin(), unit));
                    mainMaxText.setText(formatMax(mainModel.getMax(), unit));

                    // Display data of comparison 1
                    if (compa1Detail != null) {
                        compa1Row.setVisibility(View.VISIBLE);
                        // The comparison and reference details are cast to DailyChartDetail here,
                        // so in daily mode they must be of that type whenever they are non-null.
                        DailyChartDetail compa1Model = (DailyChartDetail) compa1Detail;
                        compa1ValueText.setText(UnitUtils.formatUnit(compa1Model.value, unit));
                        compa1AvgText.setText(formatAverage(compa1Model.dailyAverage, unit));
                        compa1MinText.setText(formatMin(compa1Model.getMin(), unit));
                        compa1MaxText.setText(formatMax(compa1Model.getMax(), unit));
                    } else {
                        compa1Row.setVisibility(View.GONE);
                    }

                    // Display data of comparison 2
                    if (compa2Detail != null) {
                        compa2Row.setVisibility(View.VISIBLE);
                        DailyChartDetail compa2Model = (DailyChartDetail) compa2Detail;
                        compa2ValueText.setText(UnitUtils.formatUnit(compa2Model.value, unit));
                        compa2AvgText.setText(formatAverage(compa2Model.dailyAverage, unit));
                        compa2MinText.setText(formatMin(compa2Model.getMin(), unit));
                        compa2MaxText.setText(formatMax(compa2Model.getMax(), unit));
                    } else {
                        compa2Row.setVisibility(View.GONE);
                    }

                    // Display data of reference
                    if (refDetail != null) {
                        refRow.setVisibility(View.VISIBLE);
                        DailyChartDetail refModel = (DailyChartDetail) refDetail;
                        refValueText.setText(UnitUtils.formatUnit(refModel.value, unit));
                        refAvgText.setText(formatAverage(refModel.dailyAverage, unit));
                        refMinText.setText(formatMin(refModel.getMin(), unit));
                        refMaxText.setText(formatMax(refModel.getMax(), unit));
                    } else {
                        refRow.setVisibility(View.GONE);
                    }
                } else {
                    // Show min, max and average columns only
                    showMinMaxColumns();
                    // In other modes the value column is hidden, and the detail's value is shown
                    // in the average column instead.
                    showAverageColumn();
                    hideMainColumns();

                    // Display main data
                    ChartDetail mainModel = mainDetail;
                    // mainDetail must be non-null here, because its fields are read without a
                    // check.
                    mainAvgText.setText(formatAverage(mainModel.value, unit));
                    // In year mode the min and max fields are read directly; otherwise getMin()
                    // and getMax() are used. For example, with isInYearMode true, the min cell
                    // shows mainModel.min.
                    mainMinText.setText(formatMin(isInYearMode ? mainModel.min : mainModel.getMin(), unit));
                    mainMaxText.setText(formatMax(isInYearMode ? mainModel.max : mainModel.getMax(), unit));

                    // Display data of comparison 1
                    if (compa1Detail != null) {
                        compa1Row.setVisibility(View.VISIBLE);
                        ChartDetail compa1Model = compa1Detail;
                        compa1AvgText.setText(formatAverage(compa1Model.value, unit));
                        compa1MinText.setText(formatMin(isInYearMode ? compa1Model.min : compa1Model.getMin(), unit));
                        compa1MaxText.setText(formatMax(isInYearMode ? compa1Model.max : compa1Model.getMax(), unit));
                    } else {
                        compa1Row.setVisibility(View.GONE);
                    }

                    // Display data of comparison 2
                    if (compa2Detail != null) {
                        compa2Row.setVisibility(View.VISIBLE);
                        ChartDetail compa2Model = compa2Detail;
                        compa2AvgText.setText(formatAverage(compa2Model.value, unit));
                        compa2MinText.setText(formatMin(isInYearMode ? compa2Model.min : compa2Model.getMin(), unit));
                        compa2MaxText.setText(formatMax(isInYearMode ? compa2Model.max : compa2Model.getMax(), unit));
                    } else {
                        compa2Row.setVisibility(View.GONE);
                    }

                    // Display data of reference
                    if (refDetail != null) {
                        refRow.setVisibility(View.VISIBLE);
                        ChartDetail refModel = refDetail;
                        refAvgText.setText(formatAverage(refModel.value, unit));
                        refMinText.setText(formatMin(isInYearMode ? refModel.min : refModel.getMin(), unit));
                        refMaxText.setText(formatMax(isInYearMode ? refModel.max : refModel.getMax(), unit));
                    } else {
                        refRow.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Start the autoclosure timer
        startShutdownTimer();
    }

    /**
     * Hide chart detail
     */
    public void hide() {
        // The visibility test runs at once on the calling thread, while the change itself is
        // posted. The timer is stopped first so a pending auto-close cannot fire onAutoClosure
        // after an explicit hide.
        if (MeasureChartDetailView.this.getVisibility() != View.INVISIBLE) {
            stopShutdownTimer();
            this.post(new Runnable() {

                @Override
                public void run() {
                    MeasureChartDetailView.this.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Autoclosure handlers
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the view's queue after AUTOCLOSURE_TIME with no restart in between, then
            // tells the listener.
            MeasureChartDetailView.this.setVisibility(View.INVISIBLE);
            if (listener != null)
                listener.onAutoClosure();
        }
    };

    /**
     * Removes any pending run before posting again, so at most one auto-close is queued. For
     * example, show at 0 s and a right click at 7 s hide the view at 17 s.
     */
    private void startShutdownTimer() {
        stopShutdownTimer();
        postDelayed(hideRunnable, AUTOCLOSURE_TIME);
    }

    private void stopShutdownTimer() {
        removeCallbacks(hideRunnable);
    }

    /*
     * Utils
     */

    private String formatAverage(final Double temp, final UnitEnum unit) {
        // Each formatter only picks the label resource; the shared formatting is in formatValue.
        return formatValue(R.string.measure_graph_legend_average, temp, unit);
    }

    private String formatMin(final Double temp, final UnitEnum unit) {
        return formatValue(R.string.measure_graph_legend_min, temp, unit);
    }

    private String formatMax(final Double temp, final UnitEnum unit) {
        return formatValue(R.string.measure_graph_legend_max, temp, unit);
    }

    /**
     * Builds "label value": the localized label, one space, then UnitUtils.formatUnit applied to
     * the value in the given unit.
     */
    private String formatValue(final int labelResourceId, final Double temp, final UnitEnum unit) {
        final StringBuilder sb = new StringBuilder();
        sb.append(context.getString(labelResourceId)).append(" ");
        sb.append(UnitUtils.formatUnit(temp, unit));
        return sb.toString();
    }

    /**
     * Hide min and max columns
     */
    private void hideMinMaxColumns() {
        mainMinText.setVisibility(View.GONE);
        mainMaxText.setVisibility(View.GONE);

        compa1MinText.setVisibility(View.GONE);
        compa1MaxText.setVisibility(View.GONE);

        compa2MinText.setVisibility(View.GONE);
        compa2MaxText.setVisibility(View.GONE);

        refMinText.setVisibility(View.GONE);
        refMaxText.setVisibility(View.GONE);
    }

    /**
     * Show min and max columns
     */
    private void showMinMaxColumns() {
        // Sets both the min and max cells of all four rows; row visibility is handled separately
        // in show().
        mainMinText.setVisibility(View.VISIBLE);
        mainMaxText.setVisibility(View.VISIBLE);

        compa1MinText.setVisibility(View.VISIBLE);
        compa1MaxText.setVisibility(View.VISIBLE);

        compa2MinText.setVisibility(View.VISIBLE);
        compa2MaxText.setVisibility(View.VISIBLE);

        refMinText.setVisibility(View.VISIBLE);
        refMaxText.setVisibility(View.VISIBLE);
    }

    /**
     * Hide average column
     */
    private void hideAverageColumn() {
        mainAvgText.setVisibility(View.GONE);
        compa1AvgText.setVisibility(View.GONE);
        compa2AvgText.setVisibility(View.GONE);
        refAvgText.setVisibility(View.GONE);
    }

    /**
     * Show average column
     */
    private void showAverageColumn() {
        // Applies to all four rows, including rows whose container is GONE.
        mainAvgText.setVisibility(View.VISIBLE);
        compa1AvgText.setVisibility(View.VISIBLE);
        compa2AvgText.setVisibility(View.VISIBLE);
        refAvgText.setVisibility(View.VISIBLE);
    }

    /**
     * Hide main column
     */
    private void hideMainColumns() {
        mainValueText.setVisibility(View.GONE);
        compa1ValueText.setVisibility(View.GONE);
        compa2ValueText.setVisibility(View.GONE);
        refValueText.setVisibility(View.GONE);
    }

    /**
     * Show main column
     */
    private void showMainColumns() {
        mainValueText.setVisibility(View.VISIBLE);
        compa1ValueText.setVisibility(View.VISIBLE);
        compa2ValueText.setVisibility(View.VISIBLE);
        refValueText.setVisibility(View.VISIBLE);
    }

}
