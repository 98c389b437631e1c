/*
 * Shows a measure history as an interactive chart for a main device, optionally overlaid with up
 * to two comparison devices or with the same device over an earlier reference period. The date
 * line and zoom view call back into dateChanged and onZoomChanged. Each reload goes through a
 * retryable background task: it reads the measure configuration and builds one dataset per series
 * from the history service, then on the UI thread it creates a line or range-bar chart view and
 * swaps it into the chart frame. Per-series detail maps, keyed by each point's x index, are kept
 * in fields so the detail popup, the Y scale and the legend can read them after loading.
 * initChartInfos must run before any load, and onStart or onRestart must run before redraw has any
 * effect; onStop drops the task and cancels the periodic refresh, which every finished load
 * schedules again.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartButton;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartDateLineView;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartUtils;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartZoomView;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.DataEngine;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureDateChangedListener;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.ScaleUtils;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.PointStyle;
import com.welvera.android.domovea.builtin.utils.achartengine.model.SeriesSelection;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in initView as the listener of both the date line and the zoom view, so period
 * and mode changes arrive through dateChanged and onZoomChanged.
 */
public class MeasureChartView extends FrameLayout implements MeasureDateChangedListener, AbstractZoomView.Listener {

    /**
     * Delay for every postDelayed of the refresh runnable: after each finished or failed load, and
     * in onRestart when a main device is set.
     */
    private static final long REFRESH_TIME_DELAY_MS = 15 * 60 * 1000;
    /**
     * Series titles also select the colour, the point size and which detail-map field a series
     * reads and writes. getDetailMap and setDetailMap compare titles by reference, so callers pass
     * these constants.
     */
    private static final String MAIN_SERIES = "Main";
    private static final String COMPARAISON1_SERIES = "Comparaison1";
    private static final String COMPARAISON2_SERIES = "Comparaison2";
    /**
     * Title of the reference series: the main device drawn over an earlier period chosen by
     * getReferencePeriodFromDate. It falls to the default plot colour.
     */
    private static final String COMPARAISON_PERIOD_SERIES = "ComparaisonPeriod";
    private MeasureChartDateLineView measureDate;
    private MeasureChartZoomView measureZoom;
    private ImageButton histoButton;
    private TextView unitText;
    private FrameLayout chartFrameLayout;
    private ImageButton settingsButton;
    private MeasureChartButton mainChartButton;
    private MeasureChartButton comparison1Button;
    private MeasureChartButton comparison2Button;
    private MeasureChartButton referenceButton;
    /**
     * Null before onStart and after onStop; redraw skips loading while it is null.
     */
    private RetryableLoadChartAsyncTask loadChartAsyncTask;

    /**
     * Replaced by a new view on each successful load. The detail view's callbacks read it, so they
     * need at least one load to have finished.
     */
    private GraphicalView chartView;

    private Listener listener;
    /**
     * Bound to the thread that constructs the view; it posts and removes the periodic refresh
     * runnable.
     */
    private Handler viewHandler = new Handler();
    /**
     * True draws min/max range bars per slot, false draws value curves. It also sets line width
     * and point size in the renderer.
     */
    private boolean histogramMode = false;
    /**
     * Per-series details keyed by x index (hour, day offset or month offset, depending on the
     * zoom), replaced on each load. An empty map stands for a series with no device.
     */
    private SparseArray<ChartDetail> mainDeviceDetails = new SparseArray<ChartDetail>();
    private SparseArray<ChartDetail> comparisonDevice1Details = new SparseArray<ChartDetail>();
    private SparseArray<ChartDetail> comparisonDevice2Details = new SparseArray<ChartDetail>();
    private SparseArray<ChartDetail> referenceDeviceDetails = new SparseArray<ChartDetail>();
    private MeasureChartDetailView measureChartDetailView;
    /**
     * Set by the series toggle buttons so the next renderer keeps the previous Y scale instead of
     * recomputing it from the series now visible. prepareYLabelsFromSeries clears it after one
     * use.
     */
    private boolean bypassYLabelsReset = false;
    private MeasureHistoryType measureHistoryType;
    private UnitEnum unit;
    private DataObject mainDevice;
    /**
     * Rewritten on each background load from configuration.mode. Under the three modes handled
     * there, either the comparison pair or the reference device is set, never both.
     */
    private DataObject comparaisonDevice1;
    private DataObject comparaisonDevice2;
    private DataObject referenceDevice;
    /**
     * Fetched again at each load. getReferencePeriodFromDate and the post-execute step read it, so
     * they rely on a load having fetched it first.
     */
    private MeasureConfiguration configuration;
    /**
     * initView reads this while the constructor runs, when it still holds true. Later changes go
     * through setSettingsEnabled.
     */
    private boolean settingsEnabled = true;

    /**
     * Y scale from the last recomputation; reused unchanged when bypassYLabelsReset is set.
     */
    private Scale scale;

    /**
     * Every constructor ends in initView, so the child views exist before any setter or lifecycle
     * call.
     */
    public MeasureChartView(Context context) {
        super(context);
        initView();
    }

    public MeasureChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeasureChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this frame, finds the children and wires their handlers. The
     * comparison and reference buttons start activated but hidden until a load's configuration
     * shows them. The bar/curve toggle starts hidden until dateChanged finds a zoomed temperature
     * period.
     */
    private void initView() {
        // Inflate layout
        LayoutInflater.from(getContext()).inflate(
                R.layout.builtin_devices_viewmodel_measure_chart, this);

        measureDate = (MeasureChartDateLineView) findViewById(R.id.measure_date);
        measureDate.setListener(this);
        measureZoom = (MeasureChartZoomView) findViewById(R.id.measure_zoom);
        measureZoom.setListener(this);

        settingsButton = (ImageButton) findViewById(R.id.settings_button);
        if (settingsEnabled) {
            settingsButton.setVisibility(VISIBLE);
        } else {
            settingsButton.setVisibility(GONE);
        }
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingsRequested();
                }
            }
        });

        histoButton = (ImageButton) findViewById(R.id.histo_button);
        histoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between bars and curves and reloads, because the dataset itself differs
                // between the two modes, not just its drawing.
                setHistogramMode(!histogramMode);
                redraw();
            }
        });
        histoButton.setVisibility(GONE);

        mainChartButton = (MeasureChartButton) findViewById(R.id.main_series);
        // The main button gets no toggle listener: getCurrentDataset always adds the main series
        // as active.
        mainChartButton.setActivated(true);

        comparison1Button = (MeasureChartButton) findViewById(R.id.comparaison_series_1);
        comparison1Button.setActivated(true);
        comparison1Button.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the current Y scale so that hiding or showing one series does not rescale
                // the axis.
                bypassYLabelsReset = true;
                // getCurrentDataset reads the activation state to decide whether the series is
                // drawn. Its details are loaded either way.
                v.setActivated(!v.isActivated());
                redraw();
            }
        });

        comparison2Button = (MeasureChartButton) findViewById(R.id.comparaison_series_2);
        comparison2Button.setActivated(true);
        comparison2Button.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first comparison button, for the second comparison series.
                bypassYLabelsReset = true;
                v.setActivated(!v.isActivated());
                redraw();
            }
        });

        referenceButton = (MeasureChartButton) findViewById(R.id.reference_series);
        referenceButton.setActivated(true);
        referenceButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again, for the reference-period series.
                bypassYLabelsReset = true;
                v.setActivated(!v.isActivated());
                redraw();
            }
        });

        comparison1Button.setVisibility(GONE);
        comparison2Button.setVisibility(GONE);
        referenceButton.setVisibility(GONE);

        chartFrameLayout = (FrameLayout) findViewById(R.id.chart_frame_layout);


        measureChartDetailView = (MeasureChartDetailView) findViewById(R.id.chartDetailView);

        measureChartDetailView.setListener(new MeasureChartDetailView.Listener() {
            @Override
            public void onLeftClick() {
                // Moves the popup to the neighbouring point. changeChartDetail hides the popup
                // when it receives a null selection.
                changeChartDetail(chartView.getPreviousSeriesAndPoint(true));
            }

            @Override
            public void onRightClick() {
                changeChartDetail(chartView.getNextSeriesAndPoint(true));
            }

            @Override
            public void onDetailClicked() {
                // Drills down from the selected point to a day view, or to a month view from a
                // year view.
                changeDetailCursor(chartView.getCurrentSeriesAndPoint(true), true);
            }

            @Override
            public void onAutoClosure() {
                // Dropping focus lets the chart's focus listener hide the detail view.
                chartView.clearFocus();
            }
        });

        unitText = (TextView) findViewById(R.id.unit);
    }

    /**
     * Must run before the first load: hasCurvesSupport throws while measureHistoryType is null,
     * and the data engine needs the type. The unit is derived once, here, from the device and
     * type, and the cast requires mainDevice to be a Device.
     */
    public void initChartInfos(DataObject mainDevice, MeasureHistoryType measureHistoryType) {
        this.mainDevice = mainDevice;
        this.measureHistoryType = measureHistoryType;
        this.unit = MeasureHistoryUtils.getUnitEnum((Device) mainDevice, this.measureHistoryType);
    }

    /**
     * Gives the view a fresh task so redraw and dateChanged can load. No refresh is scheduled
     * here; the first finished load does that.
     */
    public void onStart() {
        loadChartAsyncTask = new RetryableLoadChartAsyncTask();
    }

    /**
     * Also re-arms the periodic refresh that onStop removed, provided a main device has been set.
     */
    public void onRestart() {
        loadChartAsyncTask = new RetryableLoadChartAsyncTask();
        if (mainDevice != null) {
            viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
        }
    }

    /**
     * Cleans and drops the task and removes any pending refresh. Until onStart or onRestart runs
     * again, redraw does nothing.
     */
    public void onStop() {
        if (loadChartAsyncTask != null) {
            loadChartAsyncTask.clean();
            loadChartAsyncTask = null;
        }
        if (viewHandler != null) {
            viewHandler.removeCallbacks(refreshGraphViewRunnable);
        }
    }

    @Override
    public void onZoomChanged(MeasureZoomMode measureZoomMode) {
        // Only forwards the mode to the date line; no load is started directly here.
        measureDate.setSelectedMode(measureZoomMode);
    }

    @Override
    public void dateChanged() {
        // Called by the date line when its period changes. The TODAY/DAY swap uses the real
        // current day: for example, a TODAY period whose date is now yesterday becomes a DAY
        // period for that date. The normalised period is only handed to the zoom view; the load
        // reads measureDate.getPeriod() again.
        Period period = measureDate.getPeriod();
        if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY
                && !CalendarUtils.isToday(period.selectedDate)) {
            // not today anymore
            period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
        } else if ((period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY
                && CalendarUtils.isToday(period.selectedDate))) {
            // became today again
            period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
        }
        // True for week, 7-day, 30-day, month and year views, that is, anything wider than one
        // day.
        boolean isPeriodZoomed = period.selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_DAY
                && period.selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY;
        // Bars are offered as an alternative only for temperature over a multi-day period. Every
        // other type is bar-only or curve-only by default.
        if (isPeriodZoomed && measureHistoryType == MeasureHistoryType.TEMPERATURE) {
            histoButton.setVisibility(VISIBLE);
        } else {
            histoButton.setVisibility(GONE);
        }
        if (hasCurvesSupport() && !isPeriodZoomed) {
            // when not on a period, is on a day
            // make sure we activate curves for needed measures
            setHistogramMode(false);
        }
        // Unlike redraw there is no null check, so onStart or onRestart must have created the
        // task.
        loadChartAsyncTask.execute();
        measureZoom.changeMode(period);
        // Clears the reference period label. renderLegend sets it again after the load when a
        // reference device exists.
        measureDate.setDate2Text(null);
    }


    /**
     * Runs every REFRESH_TIME_DELAY_MS (15 * 60 * 1000 = 900000 ms, i.e. 15 minutes). If the day
     * has changed since the previous run while the shown date was that run's day, it moves to
     * today and keeps the zoom mode; otherwise (an earlier date the user browsed to, for example)
     * it reloads the same period.
     */
    private Runnable refreshGraphViewRunnable = new Runnable() {
        @Override
        public void run() {
            // reload on the current date when the day has changed
            Calendar todayCalendar = Calendar.getInstance();
            if (!CalendarUtils.sameDay(lastRefreshCalendar, todayCalendar)
                    && CalendarUtils.sameDay(measureDate.getPeriod().selectedDate, lastRefreshCalendar)) {
                // Going through setNewPeriod and then dateChanged runs the same TODAY/DAY
                // normalisation and zoom update as a user change.
                measureDate.setNewPeriod(new Period(todayCalendar, measureDate.getPeriod().selectedMode));
                dateChanged();
            } else {
                // Reloads the same period so new measures show up.
                redraw();
            }
            // Taken after the reload starts, so the next run compares against this run's day.
            lastRefreshCalendar = Calendar.getInstance();
        }
    };

    /**
     * Day of the previous refresh run, first set at construction. Only the runnable reads and
     * updates it.
     */
    private Calendar lastRefreshCalendar = Calendar.getInstance();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSettingsRequested();
    }

    /**
     * Public reload that first restores the default chart style for the history type: bars for
     * non-temperature types, curves for temperature.
     */
    public void refresh() {
        setHistogramMode(getDefaultHistogramMode());
        redraw();
    }

    /**
     * Sets the bar/curve choice and the toggle's image: in histogram mode the button offers the
     * curves, otherwise the bars.
     */
    private void setHistogramMode(boolean mode) {
        histogramMode = mode;
        histoButton.setImageResource(mode ? R.drawable.buttons_b_tempcurves : R.drawable.buttons_b_tempbar);
    }

    /**
     * Bars wherever curves are unsupported.
     */
    private boolean getDefaultHistogramMode() {
        return !hasCurvesSupport();
    }

    /**
     * Rebuilds everything through the task, not just a repaint: configuration, datasets and chart
     * view are all loaded again.
     */
    private void redraw() {
        if (loadChartAsyncTask != null) {
            loadChartAsyncTask.execute();
        }
    }

    /**
     * Only temperature history can be drawn as curves. Throws IllegalStateException until
     * initChartInfos has set the type.
     */
    private boolean hasCurvesSupport() {
        if (measureHistoryType == null) {
            throw new IllegalStateException("can't evaluate hasCurvesSupport, beceause measureHistoryType is not yet defined");
        }
        return measureHistoryType == MeasureHistoryType.TEMPERATURE;
    }

    /**
     * Runs on the background thread. The main series is always active. Each other slot is either
     * loaded (and drawn only if its button is activated) or has its detail map emptied, so details
     * from a previous configuration can't reach the popup or the Y scale.
     */
    private XYMultipleSeriesDataset getCurrentDataset(HistoryService historyService) {
        Period period = measureDate.getPeriod();
        // créer le dataset à partir de l'historique
        XYMultipleSeriesDataset result = new XYMultipleSeriesDataset();
        addDataset(mainDevice, period, result, MAIN_SERIES, true, historyService);
        if (comparaisonDevice1 != null) {
            addDataset(comparaisonDevice1, period, result, COMPARAISON1_SERIES, comparison1Button.isActivated(), historyService);
        } else {
            removeDataset(COMPARAISON1_SERIES);
        }
        if (comparaisonDevice2 != null) {
            addDataset(comparaisonDevice2, period, result, COMPARAISON2_SERIES, comparison2Button.isActivated(), historyService);
        } else {
            removeDataset(COMPARAISON2_SERIES);
        }
        if (referenceDevice != null) {
            // The reference series keeps the main zoom mode but starts at the comparison date, so
            // both series share the same x indices.
            Period referenceDevicePeriod = new Period(getReferencePeriodFromDate(period), period.selectedMode);
            addDataset(referenceDevice, referenceDevicePeriod, result, COMPARAISON_PERIOD_SERIES, referenceButton.isActivated(), historyService);
        } else {
            removeDataset(COMPARAISON_PERIOD_SERIES);
        }
        return result;
    }


    /**
     * Builds the detail map for the zoom mode through a new DataEngine. The drawable series goes
     * into result only when active, but the map is always stored, so the popup still shows details
     * of hidden series while the Y scale, which scans result, ignores them.
     */
    private void addDataset(DataObject dataObject, Period period, XYMultipleSeriesDataset result, String seriesName, boolean active, HistoryService historyService) {
        DataEngine dataEngine = new DataEngine(measureHistoryType, historyService);
        SparseArray<ChartDetail> detailMap = null;
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                detailMap = dataEngine.prepareDayDetailMap(unit, dataObject, period);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_30DAYS:
                detailMap = dataEngine.preparePeriodDetailMap(unit, dataObject, period);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                detailMap = dataEngine.prepareMonthDetailMap(unit, dataObject, period);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                detailMap = dataEngine.prepareYearDetailMap(unit, dataObject, period);
                break;
            default:
                // Reached for any zoom mode outside the seven listed; the load then fails through
                // the error path.
                throw new IllegalStateException("Unhandled measureZoomMode : " + period.selectedMode);
        }
        if (active) {
            if (histogramMode) {
                prepareHistoDataset(detailMap, result, seriesName);
            } else {
                prepareChartDataset(detailMap, result, seriesName);
            }
        }
        setDetailMap(seriesName, detailMap);

    }

    /**
     * Stores an empty map rather than null, because changeChartDetail and renderLegend call get
     * and size on these fields directly.
     */
    private void removeDataset(String seriesName) {
        SparseArray<ChartDetail> detailMap = new SparseArray<ChartDetail>();
        setDetailMap(seriesName, detailMap);
    }

    /**
     * Chooses a renderer factory per zoom mode; the 7-day, 30-day and month factories also take
     * the period. It then sets the Y axis and adds one series renderer per series, in the same
     * order as result's series.
     */
    private XYMultipleSeriesRenderer getCurrentRenderer(XYMultipleSeriesDataset result) {
        Period period = measureDate.getPeriod();
        XYMultipleSeriesRenderer renderer = null;

        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                renderer = MeasureChartUtils.createDayRenderer(getContext(), unit);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                renderer = MeasureChartUtils.createWeekRenderer(getContext(), unit);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                renderer = MeasureChartUtils.create7daysRenderer(getContext(), unit, period);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                renderer = MeasureChartUtils.create30daysRenderer(getContext(), unit, period);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                renderer = MeasureChartUtils.createMonthRenderer(getContext(), unit, period);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                renderer = MeasureChartUtils.createYearRenderer(getContext(), unit);
                break;
            default:
                throw new IllegalStateException("Unhandled measureZoomMode : " + period.selectedMode);
        }
        prepareYLabelsFromSeries(renderer, result.getSeries());
        for (XYSeries serie : result.getSeries()) {
            String seriesName = serie.getTitle();
            // A curve broken by gaps yields several series with the same title, and each gets its
            // own renderer with the same colour.
            int colorResource = getColorResourceFromSeriesName(seriesName);
            float lineWidthPx = getLineWidthPxFromSeriesName(seriesName);
            float pointSizePx = getPointSizePxFromSeriesName(seriesName);
            addSerieRenderer(renderer, colorResource, lineWidthPx, pointSizePx);
        }
        return renderer;
    }

    /**
     * Scans the detail maps of every non-empty series for the visible minimum and maximum, builds
     * a Scale from them, then applies its bounds, text labels, optional reference line and margin
     * to the renderer.
     */
    private void prepareYLabelsFromSeries(XYMultipleSeriesRenderer renderer, XYSeries[] series) {

        if (!bypassYLabelsReset) {
            Double min = null;
            Double max = null;
            Double minVisible = null;
            Double maxVisible = null;

            for (XYSeries serie : series) {
                if (serie.getItemCount() > 0) {
                    SparseArray<ChartDetail> seriesDetailMap = getDetailMap(serie.getTitle());
                    // Series with no points are skipped, so a slot that was loaded but switched
                    // off, or a curve piece left empty, doesn't widen the range.
                    for (int i = 0; i < seriesDetailMap.size(); i++) {
                        ChartDetail chartDetail = seriesDetailMap.valueAt(i);
                        Double detailMin = chartDetail.getMin();
                        Double detailMax = chartDetail.getMax();
                        if (min == null || (detailMin != null && min > detailMin)) {
                            min = detailMin;
                        }
                        if (max == null || (detailMax != null && max < detailMax)) {
                            max = detailMax;
                        }
                        Double detailMinVisible = chartDetail.visibleMin;
                        Double detailMaxVisible = chartDetail.visibleMax;

                        // A null running value is replaced by the detail's value even when that is
                        // null, so the first non-null one takes over. For example, visible
                        // minimums null, 12.0, 9.5 end as 9.5.
                        if (minVisible == null || (detailMinVisible != null && minVisible > detailMinVisible)) {
                            minVisible = detailMinVisible;
                        }
                        if (maxVisible == null || (detailMaxVisible != null && maxVisible < detailMaxVisible)) {
                            maxVisible = detailMaxVisible;
                        }
                    }
                }
            }

            // Only the visible bounds feed the scale. If no series has points, both stay null and
            // makeScale receives nulls.
            scale = ScaleUtils.makeScale(minVisible, maxVisible, unit);
        } else {
            // One-shot: the next load that isn't caused by a toggle recomputes the scale.
            bypassYLabelsReset = false;
        }
        // In the bypass branch these values come from the scale of the previous load.
        renderer.setYAxisMax(scale.getMaxGraphValue());
        renderer.setYAxisMin(scale.getMinGraphValue());
        // No numeric labels, so only the scale's text labels appear on the Y axis.
        renderer.setYLabels(0);
        for (Map.Entry<Integer, String> labelEntry : scale.getYLabelMap().entrySet()) {
            renderer.addYTextLabel(labelEntry.getKey(), labelEntry.getValue());
        }

        if (scale.getRefGraphValue() != null) {
            renderer.setLineLikeAxisValue(scale.getRefGraphValue());
        }

        float yLabelSize = renderer.evaluateLongestYLabelTextSizePx(scale);
        float yTitleSize = renderer.evaluateYTitleTextSizePx();
        // Index 1 is the left side in achartengine's top, left, bottom, right order. It is widened
        // to the larger of the longest Y label and the Y title, plus 8 dp. For example, at density
        // 2 with a 40 px label and a 30 px title: max(16+40, 16+30) = 56 px.
        int[] margins = renderer.getMargins();
        // leave some more space for longest label
        margins[1] = (int)Math.max(dpToPixel(8)+yLabelSize, dpToPixel(8)+yTitleSize);
        renderer.setMargins(margins);
    }

    /**
     * The reference series and any other title fall back to the default plot colour.
     */
    private static int getColorResourceFromSeriesName(String seriesName) {
        int colorResource;
        if (MAIN_SERIES.equals(seriesName)) {
            colorResource = R.color.plot1color;
        } else if (COMPARAISON1_SERIES.equals(seriesName)) {
            colorResource = R.color.plot2color;
        } else if (COMPARAISON2_SERIES.equals(seriesName)) {
            colorResource = R.color.plot3color;
        } else {
            colorResource = R.color.plotDefaultcolor;
        }
        return colorResource;
    }

    /**
     * Points are hidden in bar mode. In curve mode the main series gets 5 dp dots and the second
     * comparison 3 dp; the reference series takes the 4 dp fallback branch.
     */
    private float getPointSizePxFromSeriesName(String seriesName) {
        float pointSizePx;
        if (histogramMode) {
            pointSizePx = 0;
        } else if (MAIN_SERIES.equals(seriesName)) {
            pointSizePx = dpToPixel(5);
        } else if (COMPARAISON1_SERIES.equals(seriesName)) {
            pointSizePx = dpToPixel(4);
        } else if (COMPARAISON2_SERIES.equals(seriesName)) {
            pointSizePx = dpToPixel(3);
        } else {
            // shouldn't happen
            pointSizePx = dpToPixel(4);
        }
        return pointSizePx;
    }

    /**
     * Bars are drawn as 15 dp wide strokes and curves as 2 dp lines; the series name doesn't
     * change the width.
     */
    private float getLineWidthPxFromSeriesName(String seriesName) {
        float lineWidthPx;
        if (histogramMode) {
            lineWidthPx = dpToPixel(15);
        } else {
            lineWidthPx = dpToPixel(2);
        }
        return lineWidthPx;
    }

    /**
     * Returns null for any title other than the four constants; matching is by reference.
     */
    private SparseArray<ChartDetail> getDetailMap(String seriesName) {
        SparseArray<ChartDetail> result = null;
        if (seriesName == MAIN_SERIES) {
            result = mainDeviceDetails;
        } else if (seriesName == COMPARAISON1_SERIES) {
            result = comparisonDevice1Details;
        } else if (seriesName == COMPARAISON2_SERIES) {
            result = comparisonDevice2Details;
        } else if (seriesName == COMPARAISON_PERIOD_SERIES) {
            result = referenceDeviceDetails;
        }
        return result;
    }

    /**
     * Unlike getDetailMap, an unknown title throws here.
     */
    private void setDetailMap(String seriesName, SparseArray<ChartDetail> detailMap) {
        if (seriesName == MAIN_SERIES) {
            mainDeviceDetails = detailMap;
        } else if (seriesName == COMPARAISON1_SERIES) {
            comparisonDevice1Details = detailMap;
        } else if (seriesName == COMPARAISON2_SERIES) {
            comparisonDevice2Details = detailMap;
        } else if (seriesName == COMPARAISON_PERIOD_SERIES) {
            referenceDeviceDetails = detailMap;
        } else {
            throw new IllegalStateException("Unhandled seriesName : " + seriesName);
        }
    }

    /**
     * Keys are copied and sorted so points go in x order. Each slot with both min and max becomes
     * two points at x and x + 0.000001, giving the range bar a low and a high at nearly the same
     * x; slots missing either bound are skipped. For example, slot 3 with min 18 and max 21 adds
     * (3, g(18)) and (3.000001, g(21)), where g is the unit's graph value.
     */
    private void prepareHistoDataset(SparseArray<ChartDetail> detailMap, XYMultipleSeriesDataset result, String seriesName) {
        ArrayList<Integer> sparseIndex = new ArrayList<Integer>();
        for (int i = 0; i < detailMap.size(); i++) {
            sparseIndex.add(detailMap.keyAt(i));
        }
        Collections.sort(sparseIndex);
        XYSeries series = new XYSeries(seriesName, 0, true);
        for (Integer value : sparseIndex) {
            ChartDetail detailObject = detailMap.get(value);
            if (detailObject.min != null && detailObject.max != null) {
                series.add(value, ScaleUtils.getGraphValue(unit, detailObject.min));
                series.add(value + 0.000001, ScaleUtils.getGraphValue(unit, detailObject.max));
            }
        }
        result.addSeries(series);
    }

    /**
     * Splits the curve wherever a slot has no value, so gaps show as breaks instead of joined
     * lines. For example, values at 0 and 1, null at 2, values at 3 and 4 give two series, [0,1]
     * and [3,4], under one title. Leading or repeated nulls open no extra series, because a new
     * one starts only after points were added.
     */
    private void prepareChartDataset(SparseArray<ChartDetail> detailMap, XYMultipleSeriesDataset result, String seriesName) {
        ArrayList<Integer> sparseIndex = new ArrayList<Integer>();
        for (int i = 0; i < detailMap.size(); i++) {
            sparseIndex.add(detailMap.keyAt(i));
        }
        Collections.sort(sparseIndex);
        List<XYSeries> brokenSeries = new ArrayList<XYSeries>();
        XYSeries series = new XYSeries(seriesName);
        for (Integer value : sparseIndex) {
            ChartDetail detailObject = detailMap.get(value);
            if (detailObject.value != null) {
                series.add(value, ScaleUtils.getGraphValue(unit, detailObject.value));
            } else {
                // can't add null to series, instead create a new XYSeries
                if (series.getItemCount() > 0) {
                    // The finished piece is kept and a new one with the same title collects the
                    // points after the gap.
                    brokenSeries.add(series);
                    series = new XYSeries(seriesName);
                }
            }
        }
        // With no gap the single series is added as it is. Otherwise the open piece goes last, and
        // it is empty when the data ends in a gap.
        if (brokenSeries.isEmpty()) {
            result.addSeries(series);

        } else {
            brokenSeries.add(series);
            result.addAllSeries(brokenSeries);
        }
    }

    /**
     * Every series gets filled circle points; in bar mode the point size passed is 0.
     */
    private void addSerieRenderer(XYMultipleSeriesRenderer renderer, int colorResource, float lineWidthPx, float pointSizePx) {
        XYSeriesRenderer r = new XYSeriesRenderer();
        r.setPointStyle(PointStyle.CIRCLE);
        r.setLineWidth(lineWidthPx);
        r.setFillPoints(true);
        r.setColor(getContext().getResources().getColor(colorResource));
        r.setPointSize(pointSizePx);
        renderer.addSeriesRenderer(r);
    }

    /**
     * Puts the main series' overall min and max on its button, ignoring null slot bounds. In
     * reference mode it also shows the reference period as the second date label. With no data,
     * both bounds stay null and are passed as null to formatUnit.
     */
    private void renderLegend() {
        Double minMeesure = null;
        Double maxMeasure = null;
        for (int i=0; i< getDetailMap(MAIN_SERIES).size(); i++) {
            ChartDetail detail = getDetailMap(MAIN_SERIES).valueAt(i);
            if (detail.getMin() != null && (minMeesure == null || minMeesure > detail.getMin())) {
                minMeesure = detail.getMin();
            }
            if (detail.getMax() != null && (maxMeasure == null || maxMeasure < detail.getMax())) {
                maxMeasure = detail.getMax();
            }
        }
        mainChartButton.setMinMax(UnitUtils.formatUnit(minMeesure, unit),UnitUtils.formatUnit(maxMeasure,unit));
        if (referenceDevice != null) {
            Period mainPeriod = measureDate.getPeriod();
            // Same derivation as getCurrentDataset uses, so the label names the period the
            // reference series was loaded for.
            Period oldPeriod = new Period(getReferencePeriodFromDate(mainPeriod), mainPeriod.selectedMode);
            measureDate.setDate2Text(CalendarUtils.formatPeriod(oldPeriod, getContext()));
        } else {
            measureDate.setDate2Text(null);
        }
    }

    /**
     * Scales by the display density; for example, 8 dp at density 2.0 is 16 px.
     */
    private float dpToPixel(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());

    }

    /**
     * Opens the detail popup for the selection's x index with all four series' details at that
     * index, or hides it for a null selection. An arrow is enabled when any series has a non-empty
     * detail at index - 1 or index + 1. For example, at hour 0 of a day view the left arrow is off
     * unless some map holds key -1.
     */
    private void changeChartDetail(SeriesSelection seriesSelection) {
        if (seriesSelection != null) {
            // Slot indices are whole numbers, so the cast also maps a bar's upper point at x +
            // 0.000001 back to its slot.
            final int index = (int) seriesSelection.getXValue();
            boolean leftEnabled = (mainDeviceDetails.get(index-1) != null && !mainDeviceDetails.get(index-1).isEmpty())
                    || (comparisonDevice1Details.get(index-1) != null && !comparisonDevice1Details.get(index-1).isEmpty())
                    || (comparisonDevice2Details.get(index-1) != null && !comparisonDevice2Details.get(index-1).isEmpty())
                    || (referenceDeviceDetails.get(index-1) != null && !referenceDeviceDetails.get(index-1).isEmpty());
            boolean rightEnabled = (mainDeviceDetails.get(index+1) != null && !mainDeviceDetails.get(index+1).isEmpty())
                    || (comparisonDevice1Details.get(index+1) != null && !comparisonDevice1Details.get(index+1).isEmpty())
                    || (comparisonDevice2Details.get(index+1) != null && !comparisonDevice2Details.get(index+1).isEmpty())
                    || (referenceDeviceDetails.get(index+1) != null &&!referenceDeviceDetails.get(index+1).isEmpty());
            Calendar targetCalendar = getTargetCalendar(measureDate.getPeriod(), index);
            // Drill-down needs the slot to start before now and the view to be wider than a day.
            // The last argument tells the popup it is in year mode.
            boolean drillDownEnabled = targetCalendar.before(Calendar.getInstance())
                    && measureDate.getPeriod().selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY
                    && measureDate.getPeriod().selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_DAY;

            measureChartDetailView.show(unit, formatDetailTitle(index),
                    mainDeviceDetails.get(index),
                    comparisonDevice1Details.get(index),
                    comparisonDevice2Details.get(index),
                    referenceDeviceDetails.get(index),
                    leftEnabled, rightEnabled, drillDownEnabled,
                    measureDate.getPeriod().selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR);
        } else {
            measureChartDetailView.hide();
        }
    }

    /**
     * Moves the date line and zoom view to the selected slot, using a day offset for week, 7-day,
     * 30-day and month views and a month offset for year views. With zoom set it narrows to a day
     * or month view; otherwise it keeps the mode. Day views match no case and change nothing.
     */
    private void changeDetailCursor(SeriesSelection seriesSelection, boolean zoom) {
        if (seriesSelection != null) {
            final int index = (int) seriesSelection.getXValue();
            Period period = measureDate.getPeriod();
            // Cloned so that adding the offset leaves the period's own start untouched.
            Calendar cal = (Calendar)period.getFromDay().clone();

            switch (period.selectedMode) {
                case MEASURE_ZOOM_MODE_WEEK:
                case MEASURE_ZOOM_MODE_7DAYS:
                case MEASURE_ZOOM_MODE_30DAYS:
                case MEASURE_ZOOM_MODE_MONTH:
                {
                    // For example, index 4 in a month view starting on the 1st selects the 5th as
                    // a day view.
                    cal.add(Calendar.DATE, index);
                    Period newPeriod;
                    if (zoom) {
                        newPeriod = new Period(cal, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
                    } else {
                        newPeriod = new Period(cal, period.selectedMode);
                    }
                    measureDate.setNewPeriod(newPeriod);
                    measureZoom.changeMode(newPeriod);
                    break;
                }
                case MEASURE_ZOOM_MODE_YEAR:
                {
                    // For example, index 2 in a year view starting in January opens March as a
                    // month view.
                    cal.add(Calendar.MONTH, index);
                    Period newPeriod;
                    if (zoom) {
                        newPeriod = new Period(cal, MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH);
                    } else {
                        newPeriod = new Period(cal, period.selectedMode);
                    }
                    measureDate.setNewPeriod(newPeriod);
                    measureZoom.changeMode(newPeriod);
                    break;
                }
            }
        } else {
            measureChartDetailView.hide();
        }
    }

    /**
     * Title of the detail popup for the selected slot of the current period.
     */
    private String formatDetailTitle(int selectedMeasureChartDetailDate) {
        Period period = measureDate.getPeriod();
        return "" + formatPeriod(period, selectedMeasureChartDetailDate);
    }

    /**
     * Day views show an hour range in the locale's short time format; for example, slot 14 gives
     * 14:00 - 15:00 or 2:00 PM - 3:00 PM. Day-based views show the long date of that day, and year
     * views show the month and year.
     */
    private String formatPeriod(Period period, int selectedMeasureDate) {
        String measureChartDetailDate;
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                DateFormat sdf = DateFormat.getTimeInstance(DateFormat.SHORT, getContext().getResources().getConfiguration().locale);
                Calendar cal = getTargetCalendar(period, selectedMeasureDate);
                String from = sdf.format(cal.getTime());
                // For slot 23 this sets hour 24, which the lenient calendar rolls to 0:00 of the
                // next day, so the range ends at midnight.
                cal.set(Calendar.HOUR_OF_DAY, selectedMeasureDate + 1);
                String to = sdf.format(cal.getTime());
                measureChartDetailDate = from + " - " + to;
                break;
            case MEASURE_ZOOM_MODE_WEEK:
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_30DAYS:
            case MEASURE_ZOOM_MODE_MONTH:
                SimpleDateFormat sdfWeek = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, getContext().getResources().getConfiguration().locale);
                cal = getTargetCalendar(period, selectedMeasureDate);
                measureChartDetailDate = sdfWeek.format(cal.getTime());
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                // This pattern formatter uses the default locale for month names, whereas the
                // other branches take the resources locale.
                SimpleDateFormat yearSimpleFormat = new SimpleDateFormat("MMMM yyyy");
                cal = getTargetCalendar(period, selectedMeasureDate);
                measureChartDetailDate = yearSimpleFormat.format(cal.getTime());
                break;
            default:
                throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
        }
        return measureChartDetailDate;
    }

    /**
     * Start of the slot at an index: that hour on the period's first day, that many days after it,
     * or the first of that many months after it. It sets fields on the calendar returned by
     * period.getFromDay() and returns it.
     */
    private Calendar getTargetCalendar(Period period, int selectedMeasureDate) {
        Calendar cal;
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                cal = period.getFromDay();
                cal.set(Calendar.HOUR_OF_DAY, selectedMeasureDate);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case MEASURE_ZOOM_MODE_WEEK:
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_30DAYS:
            case MEASURE_ZOOM_MODE_MONTH:
                cal = period.getFromDay();
                // Adding to DAY_OF_WEEK moves by whole days across week and month ends, so index
                // 10 from the 25th lands on the 4th or the 5th of the next month, depending on the
                // month's length.
                cal.add(Calendar.DAY_OF_WEEK, selectedMeasureDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                cal = period.getFromDay();
                cal.add(Calendar.MONTH, selectedMeasureDate);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.MILLISECOND, 0);
                break;
            default:
                throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
        }
        return cal;
    }

    /**
     * Updates the field and, once the button exists, its visibility.
     */
    public void setSettingsEnabled(boolean settingsEnabled) {
        this.settingsEnabled = settingsEnabled;
        if (settingsButton != null) {
            settingsButton.setVisibility(settingsEnabled ? VISIBLE : GONE);
        }
    }


    /**
     * Start date of the reference series: the configuration's comparison date for the main
     * period's first day, or now when there is none. If that date lies in the same day, week,
     * 7-day span, 30-day span, month or year as the main period, it is stepped back one such unit.
     * For example, a day view of today with no comparison date compares against yesterday. Needs
     * configuration, so it only runs after a load has fetched it.
     */
    private Calendar getReferencePeriodFromDate(Period mainPeriod) {
        Calendar result = configuration.getComparisonDate(mainPeriod.getFromDay());
        if (result == null) {
            // try the next best thing
            result = Calendar.getInstance();
        }
        switch (mainPeriod.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                if (CalendarUtils.sameDay(result, mainPeriod.getFromDay())) {
                    result.add(Calendar.DATE, -1);
                }
                break;
            case MEASURE_ZOOM_MODE_WEEK:
                if (CalendarUtils.sameWeek(result, mainPeriod.getFromDay())) {
                    // Adding -1 to WEEK_OF_MONTH moves the date seven days earlier.
                    result.add(Calendar.WEEK_OF_MONTH, -1);
                }
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
                if (CalendarUtils.same7Days(result, mainPeriod.getFromDay())) {
                    result.add(Calendar.WEEK_OF_MONTH, -1);
                }
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                if (CalendarUtils.same30Days(result, mainPeriod.getFromDay())) {
                    // 30-day views step back exactly 30 days rather than one calendar month.
                    result.add(Calendar.DATE, -30);
                }
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                if (CalendarUtils.sameMonth(result, mainPeriod.getFromDay())) {
                    result.add(Calendar.MONTH, -1);
                }
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                if (CalendarUtils.sameYear(result, mainPeriod.getFromDay())) {
                    result.add(Calendar.YEAR, -1);
                }
                break;
        }
        return result;
    }

    /**
     * Marks all three optional series as shown again.
     */
    private void reinitButtons() {
        comparison1Button.setActivated(true);
        comparison2Button.setActivated(true);
        referenceButton.setActivated(true);
    }


    /**
     * Holder whose instanciateTask yields a new LoadChartAsyncTask on the view's context; the view
     * calls execute and clean on it.
     */
    private class RetryableLoadChartAsyncTask extends RetryableAsyncTask<Void, LoadChartAsyncTask> {

        @Override
        protected LoadChartAsyncTask instanciateTask(Void... voids) {
            return new LoadChartAsyncTask(getContext());
        }
    }

    /**
     * The background part reads the configuration and builds the dataset. The UI part shows the
     * matching buttons, builds the chart view and schedules the next refresh.
     */
    private class LoadChartAsyncTask extends SelfBindedAsyncTask<Void, Void, XYMultipleSeriesDataset> {

        private LoadChartAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The unit label is hidden until the new chart is in place, and any pending refresh is
            // removed, so the one posted after this load is the only one queued.
            handleLoadingDialog(getContext(), true, true);
            unitText.setVisibility(INVISIBLE);
            viewHandler.removeCallbacks(refreshGraphViewRunnable);
        }

        @Override
        protected XYMultipleSeriesDataset doInBackgroundManaged(Void... voids) throws Throwable {
            HistoryService historyService = manager.getBusinessService(HistoryService.class);

            // reset comparison
            configuration = historyService.getMeasureConfiguration(measureHistoryType, mainDevice);
            // These fields are written on the background thread and read later by
            // doPostExecuteWithResult, the renderer and the detail popup.
            switch (configuration.mode) {
                case NONE:
                    comparaisonDevice1 = null;
                    comparaisonDevice2 = null;
                    referenceDevice = null;
                    break;
                case COMPARISON:
                    comparaisonDevice1 = configuration.comparisonDevice1;
                    comparaisonDevice2 = configuration.comparisonDevice2;
                    referenceDevice = null;
                    break;
                case REFERENCE:
                    comparaisonDevice1 = null;
                    comparaisonDevice2 = null;
                    // Reference mode compares the main device with itself over the earlier period.
                    referenceDevice = mainDevice;
                    break;
            }

            // Built here, off the UI thread, because addDataset queries the history service.
            return getCurrentDataset(historyService);

        }

        @Override
        protected void doPostExecuteWithResult(XYMultipleSeriesDataset result) {
            super.doPostExecuteWithResult(result);
            // A null dataset leaves the previous chart and buttons in place.
            if (result != null) {
                switch (configuration.mode) {
                    case NONE:
                        referenceButton.setVisibility(GONE);
                        comparison1Button.setVisibility(GONE);
                        comparison2Button.setVisibility(GONE);
                        break;
                    case COMPARISON:
                        referenceButton.setVisibility(GONE);
                        // A comparison configuration may carry only one device; the missing one's
                        // button stays hidden.
                        if (comparaisonDevice1 != null) {
                            comparison1Button.setVisibility(VISIBLE);
                            comparison1Button.setName(comparaisonDevice1.objectName);
                        } else {
                            comparison1Button.setVisibility(GONE);
                        }
                        if (comparaisonDevice2 != null) {
                            comparison2Button.setVisibility(VISIBLE);
                            comparison2Button.setName(comparaisonDevice2.objectName);
                        } else {
                            comparison2Button.setVisibility(GONE);
                        }
                        break;
                    case REFERENCE:
                        referenceButton.setVisibility(VISIBLE);
                        referenceButton.setName(referenceDevice.objectName);
                        comparison1Button.setVisibility(GONE);
                        comparison2Button.setVisibility(GONE);
                        break;
                }

                // The renderer is built here on the UI thread from the new dataset and the detail
                // maps stored during loading.
                if (histogramMode) {
                    chartView = ChartFactory.getDomoveaRangeBarChartView(
                            getContext(),
                            result,
                            getCurrentRenderer(result),
                            BarChart.Type.DEFAULT);
                } else {
                    chartView = ChartFactory.getDomoveaLineChartView(
                            getContext(),
                            result,
                            getCurrentRenderer(result));
                }
                unitText.setVisibility(VISIBLE);
                unitText.setText(unit.unit);
                // setLayerType exists from API 11; the chart is drawn on a software layer.
                if (Build.VERSION.SDK_INT >= 11) {
                    chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                chartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap opens the detail for the point the chart currently has selected.
                        SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint(true);
                        changeChartDetail(seriesSelection);
                    }
                });

                chartView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            measureChartDetailView.setVisibility(INVISIBLE);
                        }
                    }
                });
                // The old chart is removed before the new one is added, so the frame holds only
                // one.
                chartFrameLayout.removeAllViews();
                chartFrameLayout.addView(chartView);
                // Runs after the chart is built so the legend reads this load's detail maps.
                renderLegend();
            }
            // in ALL cases,  plan refresh
            viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
        }

        @Override
        protected void doPostExecuteWithError(Throwable e) {
            super.doPostExecuteWithError(e);
            // in ALL cases,  plan refresh
            viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
        }
    }
}
