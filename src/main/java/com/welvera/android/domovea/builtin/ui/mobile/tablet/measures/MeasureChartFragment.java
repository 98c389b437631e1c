/*
 * Shows the measure history of one device as a chart. A day-line view picks the zoom mode and the
 * date. A background task loads the measure configuration and per-column ChartDetail maps, and the
 * UI thread then builds a line or range-bar chart from them. Depending on the configuration mode,
 * the chart shows the main device alone, the main device with up to two comparison devices, or the
 * main device against an earlier reference period taken from the configuration's comparison date.
 * The four detail maps are keyed by column index and are shared by the loader, the Y-scale fit,
 * the legend and the tap-detail panel, so each load rebuilds them before any of those readers
 * runs. Temperature starts as curves and can switch to bars outside the day modes; other measures
 * stay as bars.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.adapter.MeasureZoomModeAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.DataEngine;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureDateChangedListener;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.ScaleUtils;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureChartDetailView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureChartLegendView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureChartZoomView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureDayLineView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view.DropDownList;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.PointStyle;
import com.welvera.android.domovea.builtin.utils.achartengine.model.RangeCategorySeries;
import com.welvera.android.domovea.builtin.utils.achartengine.model.SeriesSelection;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.BasicStroke;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MeasureChartFragment extends SecurityNotificationListenerDomoveaFragment implements DropDownList.Listener<MeasureZoomMode>, MeasureDateChangedListener {
	private static final String TAG = MeasureChartFragment.class.getSimpleName();
	/**
	 * Series titles that also act as keys for the detail maps. getDetailMap and setDetailMap
	 * compare them by identity, so callers must pass these constants and not equal strings.
	 */
	private static final String COMPARAISON_PERIOD_SERIES = "ComparaisonPeriod";
	private static final String COMPARAISON1_SERIES = "Comparaison1";
	private static final String COMPARAISON2_SERIES = "Comparaison2";
	private static final String MAIN_SERIES = "Main";

	/**
	 * Y scale from the last full fit in prepareYLabelsFromSeries; it is reused unchanged when
	 * bypassYLabelsReset is set.
	 */
	private Scale scale;
	private FrameLayout chartFrameLayout;
	private GraphicalView chartView;

	private MeasureDayLineView measureDayLineView;
	private MeasureChartZoomView measureChartZoomView;
	private MeasureChartDetailView measureChartDetailView;
	private MeasureChartLegendView measureChartLegendView;

	private ImageView iconView;
	private TextView name;
	private TextView description;
	private View referenceButton;
	private View comparison1Button;
	private View comparison2Button;
	private ImageButton histoButton;

	private Resources resources;
	private HistoryService historyService;
	private MeasureTransitionListener measureTransitionListener;

	/* content */
	private MeasureConfiguration configuration;

	/**
	 * Per-column details for each series, keyed by column index: the hour, the day or the month,
	 * depending on the zoom mode. Every load replaces them, and a device absent from the
	 * configuration gets an empty map.
	 */
	private SparseArray<ChartDetail> mainDeviceDetails = new SparseArray<ChartDetail>();
	private SparseArray<ChartDetail> comparisonDevice1Details = new SparseArray<ChartDetail>();
	private SparseArray<ChartDetail> comparisonDevice2Details = new SparseArray<ChartDetail>();
	private SparseArray<ChartDetail> referenceDeviceDetails = new SparseArray<ChartDetail>();
	private DataObject mainDevice;
	private DataObject comparaisonDevice1;
	private DataObject comparaisonDevice2;
	private DataObject referenceDevice;
	private MeasureHistoryType measureHistoryType;
	private UnitEnum unit;

	/**
	 * Set by the series toggle buttons so the next redraw keeps the current Y scale instead of
	 * refitting it to the remaining series. prepareYLabelsFromSeries clears it after one use.
	 */
	private boolean bypassYLabelsReset = false;

	/* async load */
	private RetryableLoadChartAsyncTask loadChartAsyncTask = new RetryableLoadChartAsyncTask();

	/**
	 * True draws one range bar per column, false draws line curves. It is changed only through
	 * setHistogramMode, so the button icon follows it.
	 */
	private boolean histogramMode = false;

	/**
	 * onManagerReady reads these arguments back and throws IllegalStateException if either key is
	 * missing. The history type is stored as its id and resolved again with
	 * MeasureHistoryType.getById.
	 */
	public static MeasureChartFragment newInstance(Device mainDevice, MeasureHistoryType measureHistoryType) {
		MeasureChartFragment fragment = new MeasureChartFragment();

		Bundle args = new Bundle();
		args.putParcelable("MainDevice", mainDevice);
		args.putInt("MeasureHistoryType", measureHistoryType.id);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_tablet_measure_measurechartfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		resources = ctx.getResources();

		/* initialize variables */
		measureDayLineView = (MeasureDayLineView) view.findViewById(R.id.day_line);
		// The fragment opens on today's hourly view.
		measureDayLineView.setSelectedMode(MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
		measureDayLineView.setListener(this);

		measureChartZoomView = (MeasureChartZoomView) view.findViewById(R.id.zoom_mode);
		measureChartZoomView.setListener(this);
		measureChartZoomView.setDropdownAdapter(new MeasureZoomModeAdapter(ctx, MeasureZoomMode.getListInDisplayOrder()));
		
		measureChartDetailView = (MeasureChartDetailView) view.findViewById(R.id.chartDetailView);
		measureChartDetailView.setListener(new MeasureChartDetailView.Listener() {
			@Override
			public void onLeftClick() {
				// The arrows move the selection to the previous or next point and refresh the
				// panel for it. Tapping the panel itself drills into the selected column through
				// changeDetailCursor.
				changeChartDetail(chartView.getPreviousSeriesAndPoint(true));
			}

			@Override
			public void onRightClick() {
				changeChartDetail(chartView.getNextSeriesAndPoint(true));
			}

			@Override
			public void onDetailClicked() {
				changeDetailCursor(chartView.getCurrentSeriesAndPoint(true), true);
			}

			@Override
			public void onAutoClosure() {
				// Clearing focus lets the chart's focus listener hide the panel.
				chartView.clearFocus();
			}
		});

		chartFrameLayout = (FrameLayout) view.findViewById(R.id.chartFrameLayout);
		measureChartLegendView = (MeasureChartLegendView) view.findViewById(R.id.legendView);

		iconView = (ImageView) view.findViewById(R.id.deviceDetailIcon);
		name = (TextView) view.findViewById(R.id.deviceDetailName);
		description = (TextView) view.findViewById(R.id.deviceDetailDescription);

		referenceButton = view.findViewById(R.id.plot_reference);
		// All three toggles start active and flip their own state on each click. The redraw then
		// skips plotting the inactive series but keeps the Y scale.
		referenceButton.setActivated(true);
		referenceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setActivated(!v.isActivated());
				bypassYLabelsReset = true;
				redraw();
			}
		});

		comparison1Button = view.findViewById(R.id.plot_comparison1);
		comparison1Button.setActivated(true);
		comparison1Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setActivated(!v.isActivated());
				bypassYLabelsReset = true;
				redraw();
			}
		});

		comparison2Button = view.findViewById(R.id.plot_comparison2);
		comparison2Button.setActivated(true);
		comparison2Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setActivated(!v.isActivated());
				bypassYLabelsReset = true;
				redraw();
			}
		});

		/* set histoTemp button listener */
		histoButton = (ImageButton) view.findViewById(R.id.histo_button);
		// Hidden and disabled at first. onManagerReady shows it only for temperature, and
		// dateChanged enables it only outside the day modes.
		histoButton.setEnabled(false);
		histoButton.setVisibility(View.INVISIBLE);
		histoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between bars and curves and reloads. The Y scale is refitted because
				// bypassYLabelsReset is not set here.
				if (histogramMode) {
					/* change graphic mode */
					setHistogramMode(false);
				} else {
					/* change graphic mode */
					setHistogramMode(true);
				}

				/* reload chart */
				redraw();
			}
		});

		/* set parms button listener */
		ImageButton settingsButton = (ImageButton) view.findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setMeasureTransitionListener must have been called before this click; otherwise
				// this line throws NullPointerException.
				measureTransitionListener.changeMeasureTransition();
			}
		});
	}

	/**
	 * Runs the first load once the services are available. measureHistoryType must be set before
	 * hasCurvesSupport and refresh are called, because both depend on it. The direct parents feed
	 * the description text.
	 */
	@Override
	protected void onManagerReady() {
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		historyService = manager.getBusinessService(HistoryService.class);

		Bundle args = getArguments();

		if (args == null || !args.containsKey("MainDevice") || !args.containsKey("MeasureHistoryType")) {
			throw new IllegalStateException("MeasureFragment need an Intent with a device and a measure type");
		}
		this.mainDevice = args.getParcelable("MainDevice");
		this.measureHistoryType = MeasureHistoryType.getById(args.getInt("MeasureHistoryType"));

		name.setText(mainDevice.objectName);
		unit = MeasureHistoryUtils.getUnitEnum((Device) mainDevice, measureHistoryType);
		List<Group> directParents = itemsService.getDirectParents(mainDevice, true);
		description.setText(mainDevice.getDescription(directParents));

		IconUtils iconUtils = new IconUtils(imageWorker,resourceWorker,resourceIdByNameResolver);
		iconUtils.asyncloadDataObjectIcon(mainDevice, iconView);
		histoButton.setVisibility((hasCurvesSupport() ? View.VISIBLE : View.INVISIBLE));
		refresh();
	}

	@Override
	protected void onRestartAndManagerReady() {
		// Returning to the fragment resets the draw mode to its default and reloads, so an earlier
		// bar or curve choice is dropped.
		super.onRestartAndManagerReady();
		refresh();
	}

	private void refresh() {
		// Temperature starts as curves and every other type starts as bars.
		setHistogramMode(getDefaultHistogramMode());
		redraw();
	}

	/**
	 * Sets the mode and the button's icon with it: the curves icon in histogram mode, the bar icon
	 * in curve mode.
	 */
	private void setHistogramMode(boolean mode) {
		histogramMode = mode;
		histoButton.setImageResource(mode ? R.drawable.buttons_b_tempcurves : R.drawable.buttons_b_tempbar);
	}

	private void redraw() {
		// Each call runs through the retryable wrapper, so the configuration and the data are
		// fetched again, not just re-rendered.
		loadChartAsyncTask.execute();
	}

	private boolean getDefaultHistogramMode() {
		return !hasCurvesSupport();
	}

	@Override
	public void onDestroy() {
		loadChartAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	public void dateChanged() {
		// Each period change first restores all series toggles. It then reconciles the zoom mode
		// with the date: TODAY on a past date becomes DAY, and DAY on today's date becomes TODAY.
		// For example, picking yesterday while in TODAY shows yesterday as a DAY period.
		reinitButtons();

		Period period = measureDayLineView.getPeriod();

		/* 
		 * Correction des incoh‚rences de pÈriode demandÈe
		 */
		/* i.e. : if MEASURE_ZOOM_MODE_TODAY dans une journÈe precedente  */
		if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY && !CalendarUtils.isToday(period.selectedDate)) {
			period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
		}
		/* i.e. : if MEASURE_ZOOM_MODE_DAY le jour meme */
		else if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY && CalendarUtils.isToday(period.selectedDate)) {
			period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
		}

		/* set histoTemp button */
		boolean histoEnabled;
		// Bars are offered only for week, 7-day, 30-day, month and year periods.
		if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY || period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY) {
			histoEnabled = false;
		} else {
			histoEnabled = true;
		}

		histoButton.setEnabled(histoEnabled);

		/* Les mesures sans courbes restent en mode histo */
		if (hasCurvesSupport()) {
			/* On repasse en mode courbe
			 * si la presentation ne permet pas l'histo (cf. MEASURE_ZOOM_MODE_DAY and MEASURE_ZOOM_MODE_TODAY)
			 */
			if (!histoEnabled) {
				// A temperature chart in a day mode is forced back to curves. Other measures are
				// left in bar mode.
				setHistogramMode(false);
			}
		}

		// The load reads the period from measureDayLineView again; the corrected period is passed
		// only to the zoom view.
		loadChartAsyncTask.execute();
		measureChartZoomView.changeMode(period);
	}

	@Override
	public void onSelectionChange(MeasureZoomMode item) {
		// A new zoom mode also restores the toggles before the day line view takes the mode.
		reinitButtons();
		measureDayLineView.setSelectedMode(item);
	}

	public void setMeasureTransitionListener(MeasureTransitionListener measureTransitionListener) {
		this.measureTransitionListener = measureTransitionListener;
	}

	private boolean hasCurvesSupport() {
		// Valid only after onManagerReady has resolved the type. Only TEMPERATURE supports curves.
		if(measureHistoryType == null) {
			throw new IllegalStateException("can't evaluate hasCurvesSupport, beceause measureHistoryType is not yet defined");
		}

		return (measureHistoryType == MeasureHistoryType.TEMPERATURE);
	}

	/**
	 * Builds the dataset for the period shown by measureDayLineView. The main series is always
	 * plotted. Each other series is plotted only when its device exists and its toggle is active.
	 * A missing device has its map emptied, so details left from an earlier configuration cannot
	 * reach the legend or the detail panel.
	 */
	private XYMultipleSeriesDataset getCurrentDataset() {
		Period period = measureDayLineView.getPeriod();
		XYMultipleSeriesDataset result = new XYMultipleSeriesDataset();

		addDataset(mainDevice, period, result, MAIN_SERIES, true);

		if(this.comparaisonDevice1 != null) {
			addDataset(comparaisonDevice1,period,result,COMPARAISON1_SERIES,comparison1Button.isActivated());
		} else {
			removeDataset(COMPARAISON1_SERIES);
		}

		if(this.comparaisonDevice2 != null) {
			addDataset(comparaisonDevice2,period,result,COMPARAISON2_SERIES,comparison2Button.isActivated());
		} else {
			removeDataset(COMPARAISON2_SERIES);
		}

		if (this.referenceDevice != null) {
			// The reference series uses the same zoom mode, moved to the comparison start date, so
			// its columns line up with the main period column by column.
			Period period2 = new Period(getReferencePeriodFromDate(period),period.selectedMode);
			addDataset(referenceDevice,period2,result,COMPARAISON_PERIOD_SERIES,referenceButton.isActivated());
		} else {
			removeDataset(COMPARAISON_PERIOD_SERIES);
		}

		return result;
	}

	private void addDataset(DataObject dataObject, Period period, XYMultipleSeriesDataset dataset, String seriesName, boolean isActivated) {
		SparseArray<ChartDetail> detailMap;
		// A new DataEngine is made for each series. Week, 7-day and 30-day periods share one
		// per-day preparation; day, month and year each have their own.
		DataEngine dataEngine = new DataEngine(measureHistoryType,historyService);

		switch (period.selectedMode) {
			case MEASURE_ZOOM_MODE_DAY:
			case MEASURE_ZOOM_MODE_TODAY:
				detailMap = dataEngine.prepareDayDetailMap(unit,dataObject, period);
				break;
			case MEASURE_ZOOM_MODE_WEEK:
			case MEASURE_ZOOM_MODE_7DAYS:
			case MEASURE_ZOOM_MODE_30DAYS:
				detailMap = dataEngine.preparePeriodDetailMap(unit,dataObject, period);
				break;
			case MEASURE_ZOOM_MODE_MONTH:
				detailMap = dataEngine.prepareMonthDetailMap(unit,dataObject, period);
				break;
			case MEASURE_ZOOM_MODE_YEAR:
				detailMap = dataEngine.prepareYearDetailMap(unit,dataObject, period);
				break;
			default:
				throw new IllegalStateException("Unhandled measureZoomMode : " + period.selectedMode);
		}

		// The detail map is stored even when the series is toggled off, so the detail panel and
		// the arrows still see its values. Only the plotting is skipped.
		if(isActivated) {
			if(histogramMode) {
				prepareHistoDataset(detailMap, dataset, seriesName);
			} else {
				prepareChartDataset(detailMap, dataset, seriesName);
			}
		}

		setDetailMap(seriesName,detailMap);
	}

	private void removeDataset(String seriesName) {
		// Empties the map of a series whose device is absent from the configuration.
		setDetailMap(seriesName,new SparseArray<ChartDetail>());
	}

	/**
	 * Picks the X-axis layout by zoom mode, fits the Y axis, then adds one series renderer per
	 * dataset series, in order. A curve that prepareChartDataset split into pieces gets one
	 * renderer per piece. All pieces share the same color and sizes, because each piece keeps the
	 * same title.
	 */
	private XYMultipleSeriesRenderer getCurrentRenderer(XYMultipleSeriesDataset result) {
		XYMultipleSeriesRenderer renderer;
		Period period = measureDayLineView.getPeriod();

		switch (period.selectedMode) {
			case MEASURE_ZOOM_MODE_DAY:
			case MEASURE_ZOOM_MODE_TODAY:
				renderer = getDayRenderer(period, result);
				break;
			case MEASURE_ZOOM_MODE_WEEK:
				renderer = getWeekRenderer(period, result);
				break;
			case MEASURE_ZOOM_MODE_7DAYS:
				renderer = get7daysRenderer(period, result);
				break;
			case MEASURE_ZOOM_MODE_30DAYS:
				renderer = get30daysRenderer(period, result);
				break;
			case MEASURE_ZOOM_MODE_MONTH:
				renderer = getMonthRenderer(period, result);
				break;
			case MEASURE_ZOOM_MODE_YEAR:
				renderer = getYearRenderer(period, result);
				break;
			default:
				throw new IllegalStateException("Unhandled measureZoomMode : " + period.selectedMode);
		}

		// The Y labels are fitted before the series renderers are added, and they read the detail
		// maps that addDataset filled.
		prepareYLabelsFromSeries(renderer,result.getSeries());

		for (XYSeries item : result.getSeries()) {
			final String seriesName = item.getTitle();
			addSerieRenderer(renderer,getColorResourceFromSeriesName(seriesName),getLineWidthPxFromSeriesName(seriesName),getPointSizePxFromSeriesName(seriesName));
		}

		return renderer;
	}

	private void prepareYLabelsFromSeries(XYMultipleSeriesRenderer renderer, XYSeries[] seriesArray) {
		// Unless bypassed, finds the lowest min and the highest max over the detail maps of every
		// series that has at least one point, then builds a new Scale from them and the unit. For
		// example, mins 18.5 and 17.0 with maxes 21.0 and 23.5 lead to makeScale(17.0, 23.5,
		// unit). Toggled-off series add no dataset series, so they do not widen the scale.
		if(!this.bypassYLabelsReset) {
			Double minSeries = null;
			Double maxSeries = null;

			for(XYSeries series : seriesArray) {
				// Series without points are skipped, so their detail maps do not enter the min and
				// max search.
				if(series.getItemCount() <= 0) continue;

				SparseArray<ChartDetail> detailMap = getDetailMap(series.getTitle());

				int size = detailMap.size();
				for (int i = 0; i < size; i++) {
					ChartDetail chartDetail = detailMap.valueAt(i);

					final Double localMin = chartDetail.getMin();
					final Double localMax = chartDetail.getMax();

					// A null running min takes the first local value even when that value is also
					// null. After that, a non-null value replaces it only when it is smaller. The
					// max follows the same rule.
					if (minSeries == null || (localMin != null && minSeries > localMin)) {
						minSeries = localMin;
					}

					if (maxSeries == null || (localMax != null && maxSeries < localMax)) {
						maxSeries = localMax;
					}
				}
			}

			scale = ScaleUtils.makeScale(minSeries, maxSeries, this.unit);
		} else {
			// The bypass works once: the earlier scale is reused and the flag is cleared. This
			// branch needs a scale from an earlier fit.
			this.bypassYLabelsReset = false;
		}

		renderer.setYAxisMax(scale.getMaxGraphValue());
		renderer.setYAxisMin(scale.getMinGraphValue());
		// With zero automatic labels, only the scale's text labels are drawn, at the positions
		// given by their keys.
		renderer.setYLabels(0);

		for (Entry<Integer,String> entry : scale.getYLabelMap().entrySet()) {
			renderer.addYTextLabel(entry.getKey(),entry.getValue());
		}

		// When the scale has a reference value, it is drawn as a line like an axis.
		if (scale.getRefGraphValue() != null) {
			renderer.setLineLikeAxisValue(scale.getRefGraphValue());
		}

		float longestYLabelTextSizePx = renderer.evaluateLongestYLabelTextSizePx(scale);
		float yTitleTextSizePx = renderer.evaluateYTitleTextSizePx();
		int[] margins = renderer.getMargins();
		// Widens margin index 1, the left one in achartengine's top, left, bottom, right order, to
		// the wider of two values: the longest Y label, or the Y title plus 8dp. For example,
		// labels 40px wide and a 30px title at density 2 give max(40, 30 + 16) = 46px.
		margins[1] = (int)Math.max(longestYLabelTextSizePx,yTitleTextSizePx + dpToPixel(8));
		renderer.setMargins(margins);
	}

	/**
	 * Builds one range series, adding bars in ascending column order. Each bar spans the
	 * unit-converted min to max of its column. A column lacking either bound is added as a 0 to 0
	 * range, so the columns after it keep their positions.
	 */
	private void prepareHistoDataset(SparseArray<ChartDetail> detailMap, XYMultipleSeriesDataset dataset, String seriesName) {
		List<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < detailMap.size(); i++) {
			indexList.add(detailMap.keyAt(i));
		}
		Collections.sort(indexList);

		RangeCategorySeries series = new RangeCategorySeries(seriesName);
		for (int index : indexList) {
			ChartDetail detail = detailMap.get(index);
			if (detail.getMin() != null && detail.getMax() != null) {
				series.add(ScaleUtils.getGraphValue(unit, detail.getMin()), ScaleUtils.getGraphValue(unit, detail.getMax()));
			} else {
				series.add(0, 0);
			}
		}
		dataset.addSeries(series.toXYSeries());
	}

	/**
	 * Construit les series de la courbe : un ChartDetail sans valeur
	 * coupe la courbe en plusieurs series.
	 */
	private void prepareChartDataset(SparseArray<ChartDetail> detailMap, XYMultipleSeriesDataset dataset, String seriesName) {
		// Each point uses the column key as X and the unit-converted value as Y. For example, keys
		// 0 to 4 with values everywhere except key 2 give two series, [0,1] and [3,4], both titled
		// seriesName.
		List<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < detailMap.size(); i++) {
			indexList.add(detailMap.keyAt(i));
		}
		Collections.sort(indexList);

		List<XYSeries> seriesList = new ArrayList<XYSeries>();

		XYSeries series = new XYSeries(seriesName);
		for (int index : indexList) {
			ChartDetail detail = detailMap.get(index);
			// s'il y a des valeurs on les traites
			if (detail.value != null) {
				series.add( index, ScaleUtils.getGraphValue(unit, detail.value));
			}
			// ChartDetail vide
			else {
				// Si la serie en cours n'est pas vide, on la termine et on en cree une nouvelle
				if(series.getItemCount() > 0) {
					seriesList.add(series);
					series = new XYSeries(seriesName);
				}
			}
		}

		// Without a gap, the single series is added alone. Otherwise the last series, which may be
		// empty, is appended before the whole list is added.
		if(seriesList.isEmpty()) {
			dataset.addSeries(series);
		} else {
			seriesList.add(series);
			dataset.addAllSeries(seriesList);
		}
	}

	/* ***************************** *
	 * *****  Day Renderer ****** *
	 * ***************************** */
	private XYMultipleSeriesRenderer getDayRenderer(Period period, XYMultipleSeriesDataset result) {
		// Twenty-four hourly columns. X runs from -0.5 to 23.5, so each whole hour sits in the
		// middle of its slot, labelled 0 to 23.
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(23.5);
		renderer.setXLabels(0);

		for (int i=0 ; i<24 ; i++) {
			renderer.addXTextLabel(i, String.valueOf(i));
		}

		renderer.setBarSpacing(0.4);

		return renderer;
	}

	/* ***************************** *
	 * *****  Week Renderer ****** *
	 * ***************************** */
	private XYMultipleSeriesRenderer getWeekRenderer(Period period, XYMultipleSeriesDataset result) {
		// Labels seven columns, Monday to Sunday, with the locale's short weekday names.
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(6.5);
		renderer.setXLabels(0);

		/* use of a calendar to have the lab of the first day of the week */
		Calendar cal = Calendar.getInstance();

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getShortWeekdays();

		/* the week always starts on Monday */
		cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
		// The short weekday array is indexed by the Calendar day constants, SUNDAY being 1 and
		// SATURDAY 7, so both loops start at 1 or above and skip index 0.
		int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		/* calendar starts its days at 1 -> Sunday 
		 * First we go through last days of the week 
		 */
		int i = 0;
		// With firstDayOfWeek equal to MONDAY (2), the first loop labels columns 0 to 5 with
		// Monday to Saturday, and the second loop labels column 6 with Sunday.
		for (int dayOfWeek = firstDayOfWeek; dayOfWeek < weekdays.length ; dayOfWeek++, i++) {
			renderer.addXTextLabel(i,weekdays[dayOfWeek]);
		}
		for (int dayOfWeek = 1; dayOfWeek < firstDayOfWeek; dayOfWeek++, i++) {
			renderer.addXTextLabel(i,weekdays[dayOfWeek]);
		}

		renderer.setBarSpacing(0.35);

		return renderer;
	}

	/* ***************************** *
	 * ***  last 7 days Renderer*** *
	 * ***************************** */
	private XYMultipleSeriesRenderer get7daysRenderer(Period period, XYMultipleSeriesDataset result) {
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(6.5);
		renderer.setXLabels(0);

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getShortWeekdays();

		/* get the day of week of the first day of the period
		 * calendar starts its days at 1 -> Sunday*/
		int firstDayOf7daysPeriod = period.getFromDay().get(Calendar.DAY_OF_WEEK);

		int i = 0;
		for (int dayOfWeek = firstDayOf7daysPeriod; dayOfWeek < weekdays.length ; dayOfWeek++, i++) {
			renderer.addXTextLabel(i,weekdays[dayOfWeek]);
		}
		for (int dayOfWeek = 1; dayOfWeek < firstDayOf7daysPeriod; dayOfWeek++, i++) {
			renderer.addXTextLabel(i,weekdays[dayOfWeek]);
		}

		renderer.setBarSpacing(0.35);

		return renderer;
	}

	/* ***************************** *
	 * ***  last 30 days Renderer*** *
	 * ***************************** */
	private XYMultipleSeriesRenderer get30daysRenderer(Period period, XYMultipleSeriesDataset result) {
		// Thirty columns labelled by day of month, counting from the period start. For example,
		// starting on the 20th of a 31-day month gives 20 to 31, then 1 to 18.
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(29.5);
		renderer.setXLabels(0);

		/* column i is the i-th day of the period, labelled with its day of month */
		Calendar day = period.getFromDay();
		for (int i = 0; i < 30; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			renderer.addXTextLabel(i, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		}

		renderer.setBarSpacing(0.4);

		return renderer;
	}

	/* ***************************** *
	 * *****  Month Renderer ****** *
	 * ***************************** */
	private XYMultipleSeriesRenderer getMonthRenderer(Period period, XYMultipleSeriesDataset result) {
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// month part 
		int dayInMonth = period.selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);

		renderer.setXAxisMin(-0.5);
		// The column count follows the selected month's length. A 28-day February gives X from
		// -0.5 to 27.5 and labels 1 to 28.
		renderer.setXAxisMax(dayInMonth - 0.5);
		renderer.setXLabels(0);

		for (int i=0 ; i<dayInMonth ; i++) {
			renderer.addXTextLabel(i, String.valueOf(i+1));
		}

		renderer.setBarSpacing(0.4);

		return renderer;
	}

	/* ***************************** *
	 * ***** Year Renderer ****** *
	 * ***************************** */
	private XYMultipleSeriesRenderer getYearRenderer(Period period, XYMultipleSeriesDataset result) {
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		renderer.setXAxisMin(-0.5);
		// Twelve month columns from -0.5 to 11.5, labelled with the locale's short month names.
		renderer.setXAxisMax(11.5);
		renderer.setXLabels(0);

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getShortMonths();

		for (int i = 0 ; i < months.length ; i++) {
			renderer.addXTextLabel(i, months[i]);
		}

		renderer.setBarSpacing(0.4);

		return renderer;
	}


	/**
	 * Shared base for every zoom mode: no pan, no zoom, no built-in legend, clickable points with
	 * a selectable buffer of 50, dashed Y grid lines (12 on, 8 off), white axes and labels, and
	 * text sizes converted from dp.
	 */
	private XYMultipleSeriesRenderer getStandardRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setXLabelsBetweenMarks(true);

		renderer.setShowCustomTextGridY(true);
		renderer.setGridYStrokes(new BasicStroke(Cap.ROUND, Join.BEVEL, 10, new float[]{12,8},1));
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(50);

		renderer.setShowGridY(true);

		if (unit != null) {
			// The Y title shows the unit text; without a unit it stays unset.
			renderer.setYTitle(unit.unit);
		}

		renderer.setYTitleAngle(0f);
		renderer.setYTitleAfterLabel(0);

		renderer.setGridColor(Color.GRAY);
		renderer.setAxesColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0,Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setMarginsColor(resources.getColor(R.color.mediumGreyBackground2));

		renderer.setAxisTitleTextSize(dpToPixel(18));
		renderer.setChartTitleTextSize(dpToPixel(40));
		renderer.setLabelsTextSize(dpToPixel(16));
		renderer.setLegendTextSize(dpToPixel(45));
		renderer.setYLabelsAlign(Align.RIGHT);
		renderer.setXLabelsAlign(Align.CENTER);

		// Starting margins are 32, 32, 16 and 16 dp. prepareYLabelsFromSeries later overwrites
		// index 1.
		renderer.setMargins(new int[]{ (int)dpToPixel(32),(int)dpToPixel(32),(int)dpToPixel(16),(int)dpToPixel(16)});
		renderer.setYLabelsPadding(dpToPixel(8));

		/* calculation of y offset to center the y labels */
		Paint paint = new Paint();
		paint.setTextSize(dpToPixel(16));
		FontMetrics fontMetrics = paint.getFontMetrics();
		// Font ascent is negative, so adding half of it moves each Y label up by half the text
		// height and centers the label on its grid line.
		renderer.setYLabelsVerticalPadding(renderer.getYLabelsVerticalPadding() + fontMetrics.ascent / 2);

		return renderer;
	}

	/**
	 * Every series gets filled circle points. Its color is read from a color resource through
	 * resources.
	 */
	private void addSerieRenderer(XYMultipleSeriesRenderer renderer, int colorResourceId, float lineWidth, float pointSize) {
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.CIRCLE);
		r.setLineWidth(lineWidth);
		r.setFillPoints(true);
		r.setColor(resources.getColor(colorResourceId));
		r.setPointSize(pointSize);

		renderer.addSeriesRenderer(r);
	}

	/**
	 * The main series and the first and second comparisons get plot colors 1 to 3. The reference
	 * period series, and any other name, get the default plot color.
	 */
	private static int getColorResourceFromSeriesName(String seriesName) {
		return (MAIN_SERIES.equals(seriesName)       ? R.color.plot1color :
				COMPARAISON1_SERIES.equals(seriesName) ? R.color.plot2color :
						COMPARAISON2_SERIES.equals(seriesName) ? R.color.plot3color : R.color.plotDefaultcolor);
	}

	/**
	 * Bars draw no points. Curves use 5dp for the main series, 4dp for the first comparison, 3dp
	 * for the second and 4dp for anything else.
	 */
	private float getPointSizePxFromSeriesName(String seriesName) {
		return (histogramMode ? 0 :
				MAIN_SERIES.equals(seriesName)         ? dpToPixel(5) :
						COMPARAISON1_SERIES.equals(seriesName) ? dpToPixel(4) :
								COMPARAISON2_SERIES.equals(seriesName) ? dpToPixel(3) : dpToPixel(4));
	}

	private float getLineWidthPxFromSeriesName(String seriesName) {
		// The width depends only on the mode: 15dp for bars or 2dp for lines, whatever the name.
		return (histogramMode ? dpToPixel(15) : dpToPixel(2));
	}

	/**
	 * Returns null for any other name, so callers such as prepareYLabelsFromSeries rely on series
	 * titles being the constants themselves.
	 */
	private SparseArray<ChartDetail> getDetailMap(final String seriesName) {
		// Check Pointer Equality instead of Equals(). Same Pointer must be passed as args
		SparseArray<ChartDetail> details = null;

		if(seriesName == MAIN_SERIES) {
			details = mainDeviceDetails;
		} else if(seriesName == COMPARAISON1_SERIES) {
			details = comparisonDevice1Details;
		} else if(seriesName == COMPARAISON2_SERIES) {
			details = comparisonDevice2Details;
		} else if (seriesName == COMPARAISON_PERIOD_SERIES) {
			details = referenceDeviceDetails;
		}

		return details;
	}

	/**
	 * Unlike getDetailMap, an unknown name throws here, so every series passed to addDataset must
	 * use one of the four constants.
	 */
	private void setDetailMap(final String seriesName, final SparseArray<ChartDetail> detailMap) {
		// Check Pointer Equality instead of Equals(). Same Pointer must be passed as args
		if(seriesName == MAIN_SERIES) {
			mainDeviceDetails = detailMap;
		} else if(seriesName == COMPARAISON1_SERIES) {
			comparisonDevice1Details = detailMap;
		} else if(seriesName == COMPARAISON2_SERIES) {
			comparisonDevice2Details = detailMap;
		} else if (seriesName == COMPARAISON_PERIOD_SERIES) {
			referenceDeviceDetails = detailMap;
		} else {
			throw new IllegalStateException("Unhandled seriesName : " + seriesName);
		}
	}

	/**
	 * Lists one legend entry per configured device, in plot order. In reference mode the device
	 * entry is replaced by two period entries: the current period in the main color and the
	 * reference period in the reference color. Each is labelled by CalendarUtils.formatPeriod and
	 * carries its own detail map.
	 */
	private void renderLegend() {
		List<LegendElement> legendElementList = new ArrayList<LegendElement>(3);

		if(this.referenceDevice == null) {
			legendElementList.add(new LegendElement(mainDevice.objectName,getColorResourceFromSeriesName(MAIN_SERIES),getLineWidthPxFromSeriesName(MAIN_SERIES),getPointSizePxFromSeriesName(MAIN_SERIES),getDetailMap(MAIN_SERIES)));
		}

		if(this.comparaisonDevice1 != null) {
			legendElementList.add(new LegendElement(comparaisonDevice1.objectName,getColorResourceFromSeriesName(COMPARAISON1_SERIES),getLineWidthPxFromSeriesName(MAIN_SERIES),getPointSizePxFromSeriesName(COMPARAISON1_SERIES),getDetailMap(COMPARAISON1_SERIES)));
		}

		if(this.comparaisonDevice2 != null) {
			legendElementList.add(new LegendElement(comparaisonDevice2.objectName,getColorResourceFromSeriesName(COMPARAISON2_SERIES),getLineWidthPxFromSeriesName(MAIN_SERIES),getPointSizePxFromSeriesName(COMPARAISON2_SERIES),getDetailMap(COMPARAISON2_SERIES)));
		}

		if (this.referenceDevice != null) {
			Period period = measureDayLineView.getPeriod();
			Period period2 = new Period(getReferencePeriodFromDate(period), period.selectedMode);
			// The current-period entry shows the main detail map, because reference mode plots the
			// main device twice.
			legendElementList.add(new LegendElement(CalendarUtils.formatPeriod(period,ctx),getColorResourceFromSeriesName(MAIN_SERIES),getLineWidthPxFromSeriesName(MAIN_SERIES),getPointSizePxFromSeriesName(MAIN_SERIES),getDetailMap(MAIN_SERIES)));
			legendElementList.add(new LegendElement(CalendarUtils.formatPeriod(period2,ctx),getColorResourceFromSeriesName(COMPARAISON_PERIOD_SERIES),getLineWidthPxFromSeriesName(COMPARAISON_PERIOD_SERIES),getPointSizePxFromSeriesName(COMPARAISON_PERIOD_SERIES),getDetailMap(COMPARAISON_PERIOD_SERIES)));
		}

		measureChartLegendView.setLegend(legendElementList, unit);
	}

	private float dpToPixel(float dp) {
		// Converts dp to pixels with the display density; for example, 16dp is 32px at density
		// 2.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	/**
	 * Looks up its own HistoryService and returns null when the service reports
	 * NotConnectedException.
	 */
	private MeasureConfiguration getMeasureConfiguration() {
		final HistoryService historyService = manager.getBusinessService(HistoryService.class);

		MeasureConfiguration measureConfiguration = null;
		try {
			measureConfiguration = historyService.getMeasureConfiguration(measureHistoryType, mainDevice);
		} catch(NotConnectedException e) {
			/* not connected: no configuration is returned */
			Log.w(TAG, "NotConnected exception ignored", e);
		}

		return measureConfiguration;
	}

	/**
	 * Opens the detail panel for the selected column, or hides it when nothing is selected. An
	 * arrow is shown when any of the four series has a non-empty detail at the neighbouring
	 * column.
	 */
	private void changeChartDetail(SeriesSelection selection) {
		if (selection != null) {
			int x = (int)selection.getXValue();

			/* Fleche gauche : colonne precedente */
			boolean showLeftArrow = false;

			// cas d'une liste vide d'une serie on ne peut afficher la fleche 
			if ((mainDeviceDetails.get(x-1) != null 		&& !mainDeviceDetails.get(x-1).isEmpty())
					|| (comparisonDevice1Details.get(x-1) != null && !comparisonDevice1Details.get(x-1).isEmpty())
					|| (comparisonDevice2Details.get(x-1) != null && !comparisonDevice2Details.get(x-1).isEmpty())
					|| (referenceDeviceDetails.get(x-1) != null   && !referenceDeviceDetails.get(x-1).isEmpty())) {

				showLeftArrow = true;
			}

			/* Fleche droite : colonne suivante */
			boolean showRightArrow = false;

			// cas d'une liste vide d'une serie on ne peut afficher la fleche 
			if ((mainDeviceDetails.get(x+1) != null 		&& !mainDeviceDetails.get(x+1).isEmpty())
					|| (comparisonDevice1Details.get(x+1) != null && !comparisonDevice1Details.get(x+1).isEmpty())
					|| (comparisonDevice2Details.get(x+1) != null && !comparisonDevice2Details.get(x+1).isEmpty())
					|| (referenceDeviceDetails.get(x+1) != null   && !referenceDeviceDetails.get(x+1).isEmpty())) {

				showRightArrow = true;
			}

			/* Check if the date to display is in the past
			 * Not for MEASURE_ZOOM_MODE_TODAY || MEASURE_ZOOM_MODE_DAY
			 */
			boolean periodIsPast =  getTargetCalendar(measureDayLineView.getPeriod(), x).before(Calendar.getInstance()) 
					&& !measureDayLineView.getPeriod().selectedMode.equals(MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY)
					&& !measureDayLineView.getPeriod().selectedMode.equals(MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);

			// The last argument tells the panel whether the chart is in year mode.
			measureChartDetailView.show(unit,formatDetailTitle(x),
					mainDeviceDetails.get(x),
					comparisonDevice1Details.get(x),
					comparisonDevice2Details.get(x),
					referenceDeviceDetails.get(x), showLeftArrow,showRightArrow, periodIsPast,
					measureDayLineView.getPeriod().selectedMode.equals(MeasureZoomMode.MEASURE_ZOOM_MODE_YEAR));
		} else {
			measureChartDetailView.hide();
		}
	}

	/**
	 * With zoom set, drills into the tapped column. A week, 7-day, 30-day or month column opens
	 * that date as a DAY period, and a year column opens that month as a MONTH period. For
	 * example, column 3 in year mode moves three months past the period start. Day modes have
	 * nothing finer and stay unchanged.
	 */
	private void changeDetailCursor(SeriesSelection selection, boolean zoom) {
		if (selection != null) {
			/* cast selection to int */
			int x = (int)selection.getXValue();
			Period period = measureDayLineView.getPeriod();
			/* cloning of getFromDay prevents modification of the original
			 * calendar */
			final Calendar cal = (Calendar) period.getFromDay().clone();

			switch (period.selectedMode) {
				case MEASURE_ZOOM_MODE_WEEK:
				case MEASURE_ZOOM_MODE_7DAYS:
				case MEASURE_ZOOM_MODE_30DAYS:
				case MEASURE_ZOOM_MODE_MONTH:
					/* move the calendar x days forward (x is the column index, beginning with 0) */
					cal.add(Calendar.DAY_OF_MONTH, x);
					Period newPeriod;

					if(zoom){
						newPeriod = new Period(cal,MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
					} else {
						newPeriod = new Period(cal,period.selectedMode);
					}
					// Both views get the new period, so the day line and the zoom selector agree.
					measureDayLineView.setNewPeriod(newPeriod);
					measureChartZoomView.changeMode(newPeriod);
					break;

				case MEASURE_ZOOM_MODE_YEAR:
					cal.add(Calendar.MONTH, x);
					if(zoom){
						newPeriod = new Period(cal,MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH);
					} else {
						newPeriod = new Period(cal,period.selectedMode);
					}
					measureDayLineView.setNewPeriod(newPeriod);
					measureChartZoomView.changeMode(newPeriod);
					break;

				default:
					break;
			}

		} else {
			measureChartDetailView.hide();
		}
	}

	/**
	 * Builds the title of the detail panel: the column's range in the main period, followed by " /
	 * " and the same column in the reference period when a reference is set and the mode is not a
	 * day mode.
	 */
	private String formatDetailTitle(int column) {
		StringBuilder sb = new StringBuilder();

		Period mainPeriod = measureDayLineView.getPeriod();
		sb.append(formatPeriod(mainPeriod, column));

		if(this.referenceDevice != null && !mainPeriod.selectedMode.equals(MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY) && !mainPeriod.selectedMode.equals(MeasureZoomMode.MEASURE_ZOOM_MODE_DAY) ) {
			Period referencePeriod = new Period(getReferencePeriodFromDate(mainPeriod),mainPeriod.selectedMode);
			sb.append(" / ");
			sb.append(formatPeriod(referencePeriod,column));
		}

		return sb.toString();
	}

	/**
	 * Starts from the configuration's comparison date for the main period start. If that date
	 * falls in the same unit as the main period, it steps back one unit so the reference is not
	 * the main period itself. For example, in month mode with both dates in March, the reference
	 * moves to February. This needs configuration, which the loader sets in the background before
	 * the callers run.
	 */
	private Calendar getReferencePeriodFromDate(Period mainPeriod) {
		Calendar result = this.configuration.getComparisonDate(mainPeriod.getFromDay());
		switch (mainPeriod.selectedMode) {
			case MEASURE_ZOOM_MODE_TODAY:
			case MEASURE_ZOOM_MODE_DAY:
				if (CalendarUtils.sameDay(result, mainPeriod.getFromDay())) {
					result.add(Calendar.DAY_OF_MONTH, -1);
				}
				break;
			case MEASURE_ZOOM_MODE_WEEK:
				if (CalendarUtils.sameWeek(result, mainPeriod.getFromDay())) {
					result.add(Calendar.WEEK_OF_MONTH, -1);
				}
				break;
			case MEASURE_ZOOM_MODE_7DAYS:
				// The 7-day case steps back one week, that is seven days.
				if (CalendarUtils.same7Days(result, mainPeriod.getFromDay())) {
					result.add(Calendar.WEEK_OF_MONTH, -1);
				}
				break;
			case MEASURE_ZOOM_MODE_30DAYS:
				if (CalendarUtils.same30Days(result, mainPeriod.getFromDay())) {
					// Stepping back thirty days matches the 30-column span.
					result.add(Calendar.DAY_OF_MONTH, -30);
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
			default:
				/* do nothing */
				break;
		}

		return result;
	}

	/**
	 * Text for one column: an hour range in the day modes, a long localized date in the per-day
	 * modes, and month and year in year mode.
	 */
	private String formatPeriod(Period period, int column) {
		String text;

		DateFormat sdf;
		Calendar cal;

		switch (period.selectedMode) {
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_TODAY: {
			sdf = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, ctx.getResources().getConfiguration().locale);
			cal = getTargetCalendar(period, column);

			text = sdf.format(cal.getTime());

			// Moves to the next hour for the end of the range. Column 23 sets hour 24, which a
			// lenient Calendar rolls to midnight of the next day, so the range ends at 00:00.
			cal.set(Calendar.HOUR_OF_DAY, column + 1);

			text += " - " + sdf.format(cal.getTime());
		}
		break;

		case MEASURE_ZOOM_MODE_WEEK:
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
		case MEASURE_ZOOM_MODE_MONTH: {
			sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, ctx.getResources().getConfiguration().locale);
			cal = getTargetCalendar(period, column);

			text = sdf.format(cal.getTime());
		}
		break;

		case MEASURE_ZOOM_MODE_YEAR: {
			// Uses a fixed pattern with the default locale, while the other cases use the
			// configuration locale.
			sdf = new SimpleDateFormat("MMMM yyyy"); //TODO change to handle properly localization
			cal = getTargetCalendar(period, column);

			text = sdf.format(cal.getTime());
		}
		break;

		default:
			throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
		}

		return text;
	}

	/**
	 * Returns the start of the given column: that hour of the day, that many days after the start
	 * day, or the first day of the month that many months after the start. Adding to DAY_OF_WEEK
	 * moves whole days, just as DAY_OF_MONTH would, across week and month boundaries.
	 */
	private Calendar getTargetCalendar(Period period, int column) {
		Calendar cal;

		switch (period.selectedMode) {
			case MEASURE_ZOOM_MODE_DAY:
			case MEASURE_ZOOM_MODE_TODAY:
				/* modification of calendar hour to x (x is the column index, beginning with 0) */
				cal = period.getFromDay();
				cal.set(Calendar.HOUR_OF_DAY,column);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.MILLISECOND,0);
				break;

			case MEASURE_ZOOM_MODE_WEEK:
			case MEASURE_ZOOM_MODE_7DAYS:
			case MEASURE_ZOOM_MODE_30DAYS:
			case MEASURE_ZOOM_MODE_MONTH:
				cal = period.getFromDay();
				cal.add(Calendar.DAY_OF_WEEK,column);
				cal.set(Calendar.HOUR_OF_DAY,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.MILLISECOND,0);
				break;

			case MEASURE_ZOOM_MODE_YEAR:
				cal = period.getFromDay();
				cal.add(Calendar.MONTH,column);
				cal.set(Calendar.DAY_OF_MONTH,1);
				cal.set(Calendar.HOUR_OF_DAY,0);
				cal.set(Calendar.MINUTE,0);
				cal.set(Calendar.MILLISECOND,0);
				break;

			default:
				throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
		}

		return cal;
	}

	/**
	 * Reactivates all three series toggles. Called when the date or the zoom mode changes.
	 */
	private void reinitButtons() {
		comparison1Button.setActivated(true);
		comparison2Button.setActivated(true);
		referenceButton.setActivated(true);
	}

	private class RetryableLoadChartAsyncTask extends RetryableAsyncTask<Void, LoadChartAsyncTask> {
		@Override
		protected LoadChartAsyncTask instanciateTask(Void... params) {
			// Gives the retry machinery a new LoadChartAsyncTask for each run.
			return new LoadChartAsyncTask();
		}
	}

	/**
	 * Loads the configuration and the dataset off the UI thread, then builds and installs the
	 * chart on it. The device fields and detail maps written in doInBackgroundManaged are read
	 * afterwards by doPostExecuteWithResult and the methods it calls.
	 */
	private class LoadChartAsyncTask extends ShowLoadingAsyncTask<Void, Void, XYMultipleSeriesDataset> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(ctx,false,false);
		}

		@Override
		protected XYMultipleSeriesDataset doInBackgroundManaged(Void... params) throws Throwable {
			configuration = getMeasureConfiguration();


			// The configuration mode decides which extra devices are loaded: none, up to two
			// comparison devices, or the main device again as the reference for an earlier period.
			switch (configuration.mode) {
				case NONE : {
					comparaisonDevice1 = null;
					comparaisonDevice2 = null;
					referenceDevice = null;
					break;
				}

				case COMPARISON : {
					comparaisonDevice1 = configuration.comparisonDevice1;
					comparaisonDevice2 = configuration.comparisonDevice2;
					referenceDevice = null;
					break;
				}

				case REFERENCE : {
					comparaisonDevice1 = null;
					comparaisonDevice2 = null;
					// Reference mode compares the main device with itself over an earlier period.
					referenceDevice = mainDevice;
					break;
				}
			}

			return getCurrentDataset();
		}

		@Override
		protected void doPostExecuteWithResult(XYMultipleSeriesDataset result) {
			super.doPostExecuteWithResult(result);

			if (result != null) {

				// A toggle is shown only when its series can exist in this mode: the reference
				// toggle in reference mode, and each comparison toggle when its device is set.
				switch (configuration.mode) {
					case NONE: {
						referenceButton.setVisibility(View.GONE);
						comparison1Button.setVisibility(View.GONE);
						comparison2Button.setVisibility(View.GONE);
						break;
					}

					case COMPARISON: {
						referenceButton.setVisibility(View.GONE);

						if(comparaisonDevice1 != null){
							comparison1Button.setVisibility(View.VISIBLE);
						} else {
							comparison1Button.setVisibility(View.GONE);
						}

						if(comparaisonDevice2 != null){
							comparison2Button.setVisibility(View.VISIBLE);
						} else {
							comparison2Button.setVisibility(View.GONE);
						}
						break;
					}

					case REFERENCE: {
						referenceButton.setVisibility(View.VISIBLE);
						comparison1Button.setVisibility(View.GONE);
						comparison2Button.setVisibility(View.GONE);
						break;
					}
				}

				/* draw chart depending on histMode */
				if(histogramMode) {
					// The renderer is built here, after the dataset exists, because it fits its Y
					// axis to the loaded detail maps.
					chartView = ChartFactory.getDomoveaRangeBarChartView(ctx, result, getCurrentRenderer(result), BarChart.Type.DEFAULT);
				} else {
					chartView = ChartFactory.getDomoveaLineChartView(ctx, result, getCurrentRenderer(result));
				}

				/* use a software layer for the chart view */
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					// Uses a software layer on API 11 and later, where setLayerType exists.
					chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				chartView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A tap on the chart shows the details for the point the chart selected.
						SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint(true);

						changeChartDetail(seriesSelection);
					}
				});

				chartView.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							measureChartDetailView.setVisibility(View.INVISIBLE);
						}
					}
				});

				// The previous chart view is removed, so only the new one stays in the frame.
				chartFrameLayout.removeAllViews();
				chartFrameLayout.addView(chartView);

				/* Rendering legend */
				renderLegend();
			}
		}

		@Override
		protected void doPostExecuteWithError(Throwable exception) {
			super.doPostExecuteWithError(exception);
			// A failed load shows the error dialog and leaves the previous chart in place.
			showErrorDialog(ctx);
		}
	}

	private class YAxisConfig {
		private double yAxisMax;
		private double yAxisMin;
		private int yLabels;
		private Map<Integer, String> yTextLabelMap = new HashMap<Integer,String>();
	}
}
