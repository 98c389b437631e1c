/*
 * Builds the detail view of a measuring sensor with a chart of today's measures that refreshes
 * itself while the detail is on screen. Scrolling the detail in starts a retryable load task; its
 * background step asks a DataEngine for today's per-slice details and turns them into chart
 * series, and its post step builds the renderer and chart view and swaps it into the frame layout.
 * Each load, whether it succeeds or fails, posts the next refresh fifteen minutes later, and
 * scrolling out cancels both the task and the pending refresh. todayChartDetails is written by the
 * load and read while building the renderer, so the dataset must be built before the renderer.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.MeasureDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartUtils;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.DataEngine;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.data.dto.ChartDetail;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.ScaleUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.BarChart;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.PointStyle;
import com.welvera.android.domovea.builtin.utils.achartengine.model.RangeCategorySeries;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Subclasses supply the measure type, which chooses between a range-bar histogram and a line
 * chart.
 */
public abstract class SensorViewBuilder extends MeasureDataObjectViewBuilder<DataObject> {
	private static final String TODAY_SERIES_NAME = "Main";
	/**
	 * 15 * 60 * 1000 = 900000 ms, that is fifteen minutes between chart reloads.
	 */
	private static final long REFRESH_TIME_DELAY_MS = 15 * 60 * 1000l;
	
	/**
	 * Created with the builder, so posted runnables run on the looper of the thread that built it.
	 */
	private Handler handler = new Handler();
	private Runnable refreshGraphViewRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Re-runs the current retryable task, so it relies on onDetailViewScrolledOut removing
			// this callback before it clears the task.
			loadTodayChartAsyncTask.execute();
		}
	};
	private RetryableLoadTodayChartAsyncTask loadTodayChartAsyncTask;

	private TextView todayChartTitleTextView;
	private TextView todayChartMeasureTextView;
	private FrameLayout todayChartFrameLayout;
	
	private GraphicalView todayChartView;
	/**
	 * The label scan in prepareYLabelsFromSeries reads this before any load has replaced it.
	 */
	private SparseArray<ChartDetail> todayChartDetails = new SparseArray<ChartDetail>();//initialized so it is never null
	
	public SensorViewBuilder(DataObject dataObject, ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
	}
	
	@Override
	protected int getDetailViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_abstr_sensor_detail;
	}
	
	@Override
	protected void prepareCommandForDetail(View baseView, ViewStub detailCommandPart) {
		detailCommandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sensor_detailcommand);
		// The chart views exist only after this inflation; until then they stay null, which is why
		// the visibility helpers check for null.
		View detailView = detailCommandPart.inflate();
		
		todayChartTitleTextView = (TextView) detailView.findViewById(R.id.sensor_chart_title);
		todayChartMeasureTextView = (TextView) detailView.findViewById(R.id.sensor_chart_measure);
		todayChartFrameLayout = (FrameLayout) detailView.findViewById(R.id.sensor_chart_framelayout);
	}
	
	@Override
	protected void onDetailViewScrolledIn() {
		// Without measure history for this type, no task is created and no refresh is ever
		// scheduled.
		if(hasDeviceMeasureHistory()) {
			loadTodayChartAsyncTask = new RetryableLoadTodayChartAsyncTask();
			loadTodayChartAsyncTask.execute();
			// Each load posts the next refresh when it ends; a load's onPreExecute removes any other
			// pending refresh, so only one load runs per delay.
			handler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
		}
	}
	
	@Override
	protected void onDetailViewScrolledOut() {
		if(loadTodayChartAsyncTask != null) {
			// Cleans the task and drops it, and removing the callback stops a scheduled refresh
			// from calling execute on the dropped task.
			loadTodayChartAsyncTask.clean();
			loadTodayChartAsyncTask = null;
		}
		handler.removeCallbacks(refreshGraphViewRunnable);
	}
	
	
	/**
	 * Overridable hook; returning false keeps the title hidden after a load.
	 */
	protected boolean hasChartTitle() {
		return true;
	}
	
	protected boolean hasChartMeasure() {
		return true;
	}
	
	private boolean hasDeviceMeasureHistory() {
		// Throws ClassCastException if the data object is not a Device.
		return ((Device) dataObject).hasMeasureHistory(getMeasureType());
	}
	

	private boolean isHistogramMode() {
		// Every measure type except TEMPERATURE is drawn as range bars.
		return getMeasureType() != MeasureHistoryType.TEMPERATURE;
	}
	
	private Period getTodayPeriod() {
		// Built from a fresh Calendar on each call, so "today" follows the clock across refreshes.
		return new Period(Calendar.getInstance(), MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
	}
	
	private UnitEnum getMeasureUnit() {
		return MeasureHistoryUtils.getUnitEnum((Device) dataObject, getMeasureType());
	}
	
	private XYMultipleSeriesDataset getTodayDataset(HistoryService historyService) {
		XYMultipleSeriesDataset result = new XYMultipleSeriesDataset();

		DataEngine dataEngine = new DataEngine(getMeasureType(), historyService);
		
		addChartDetailsToDataSet(dataEngine, result);
		
		return result;
	}
	
	private void addChartDetailsToDataSet(DataEngine dataEngine, XYMultipleSeriesDataset result) {
		UnitEnum unitEnum = getMeasureUnit();
		// The map is keyed by slice index; the same map is kept in todayChartDetails for the later
		// Y-axis scan.
		SparseArray<ChartDetail> chartDetails = dataEngine.prepareDayDetailMap(unitEnum, dataObject, getTodayPeriod());
		ArrayList<Integer> positions = createIndexListForChartDetails(chartDetails);
		
		if(isHistogramMode()) {
			// A histogram gives exactly one series, while a line chart may give several segments.
			result.addSeries(buildHistogramSeries(chartDetails, positions, unitEnum));
		}else {
			result.addAllSeries(buildChartSeries(chartDetails, positions, unitEnum));
		}
		todayChartDetails = chartDetails;
	}
	
	/**
	 * Returns the keys ascending, for example keys {5, 1, 3} give [1, 3, 5], so series are filled
	 * in slice order.
	 */
	private static ArrayList<Integer> createIndexListForChartDetails(SparseArray<ChartDetail> chartDetails) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for(int i = 0; i < chartDetails.size(); i++) {
			result.add(chartDetails.keyAt(i));
		}
		Collections.sort(result);
		return result;
	}
	
	private static XYSeries buildHistogramSeries(SparseArray<ChartDetail> chartDetails, ArrayList<Integer> indexes, UnitEnum measureUnit) {
		RangeCategorySeries todayRangeSeries = new RangeCategorySeries(TODAY_SERIES_NAME);
		
		// Each index adds one category in order; the index value itself is not used as an x value.
		for (int index : indexes) {
			ChartDetail chartDetail = chartDetails.get(index);
			if(chartDetail.min != null && chartDetail.max != null) {
				todayRangeSeries.add(ScaleUtils.getGraphValue(measureUnit, chartDetail.min), ScaleUtils.getGraphValue(measureUnit, chartDetail.max));
			}else {
				// A slice missing min or max still takes a zero-height bar, so later categories
				// keep their positions.
				todayRangeSeries.add(0.0, 0.0);
			}
		}
		return todayRangeSeries.toXYSeries();
	}
	
	private static List<XYSeries> buildChartSeries(SparseArray<ChartDetail> chartDetails, ArrayList<Integer> indexes, UnitEnum measureUnit) {
		List<XYSeries> result = new ArrayList<XYSeries>();
		//we avoid to insert any empty serie in case of first value is null
		XYSeries todayMainSeries = new XYSeries(TODAY_SERIES_NAME);

		// Null values split the line into separate series. For values 10, 12, null, 14, null at
		// keys 0 to 4, this gives [0:10, 1:12] and [3:14]; the empty series left after the last
		// null is dropped.
		for (int index : indexes) {
			ChartDetail chartDetail = chartDetails.get(index);
			if(chartDetail.value != null) {
				todayMainSeries.add(index, ScaleUtils.getGraphValue(measureUnit, chartDetail.value));
			}else {
				if(todayMainSeries.getItemCount() > 0) {
					//add the serie to the collection
					result.add(todayMainSeries);
					//and create a new serie
					todayMainSeries = new XYSeries(TODAY_SERIES_NAME);
				}
			}
		}
		
		if(result.isEmpty()) {
			// When every value is null the result is one empty series, so the dataset always has
			// at least one series. This list is immutable, but it is not modified afterwards.
			result = Collections.singletonList(todayMainSeries);
		}else if(todayMainSeries.getItemCount() > 0) {
			result.add(todayMainSeries);
		}
		return result;
	}
	
	private void makeTodayChartTitleVisible() {
		if(todayChartTitleTextView != null) {
			if(hasChartTitle()) {
				todayChartTitleTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void makeTodayChartMeasureVisibleWithContent(String chartMeasureContent) {
		if(todayChartMeasureTextView != null) {
			if(hasChartMeasure()) {
				todayChartMeasureTextView.setText(chartMeasureContent);
				todayChartMeasureTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private XYMultipleSeriesRenderer getTodayRenderer(XYMultipleSeriesDataset result) {
		// Renderers are matched to series by position, so the loop below adds one series renderer
		// per series in the dataset.
		XYMultipleSeriesRenderer result2 = MeasureChartUtils.createDayRenderer(context, getMeasureUnit());
		
		prepareYLabelsFromSeries(result2, result.getSeries());
		
		for (@SuppressWarnings("unused") XYSeries xySeries : result.getSeries()) {
			XYSeriesRenderer seriesRenderer = createSeriesRenderer();
			result2.addSeriesRenderer(seriesRenderer);
		}
		return result2;
	}
	
	private void prepareYLabelsFromSeries(XYMultipleSeriesRenderer dayRenderer, XYSeries[] todaySeries) {
		SparseArray<ChartDetail> sliceDetails = todayChartDetails;
		Double minMeasure = null;
		Double maxMeasure = null;
		// Every non-empty series scans all slices, so the range covers the whole day rather than
		// one segment. minMeasure ends as the smallest non-null min and maxMeasure as the largest
		// non-null max, and both stay null if no series has items or no slice has a value.
		for(XYSeries seriesItem:todaySeries) {
			if(seriesItem.getItemCount() > 0) {
					for(int k = 0; k < sliceDetails.size(); k++){
						ChartDetail chartDetail = sliceDetails.valueAt(k);
						Double sliceMinMeasure = chartDetail.getMin();
						Double sliceMaxMeasure = chartDetail.getMax();
						if(minMeasure == null || (sliceMinMeasure != null && minMeasure > sliceMinMeasure)) { 
							minMeasure = sliceMinMeasure;
						}
						if(maxMeasure == null || (sliceMaxMeasure != null && maxMeasure < sliceMaxMeasure)) { 
							maxMeasure = sliceMaxMeasure;
						}
					}
			}
		}

		Scale scale = ScaleUtils.makeScale(minMeasure,maxMeasure, getMeasureUnit());
		
		dayRenderer.setYAxisMax(scale.getMaxGraphValue());
		dayRenderer.setYAxisMin(scale.getMinGraphValue());
		// No automatic Y labels are requested; only the scale's text labels are added below.
		dayRenderer.setYLabels(0);
		Map<Integer, String> ylabelMap = scale.getYLabelMap();
		Set<Entry<Integer, String>> entrySet = ylabelMap.entrySet();
		for(Entry<Integer, String> entry : entrySet) {
			dayRenderer.addYTextLabel(entry.getKey(), entry.getValue());
		}
		if(scale.getRefGraphValue() != null) {
			dayRenderer.setLineLikeAxisValue(scale.getRefGraphValue());
		}

		
		//Compute left margin
		float longestYLabelTextSizePx = dayRenderer.evaluateLongestYLabelTextSizePx(scale);
		float yTitleTextSizePx = dayRenderer.evaluateYTitleTextSizePx();
		int[] margins = dayRenderer.getMargins();//should call renderer.setMargins() later
		// Index 1 is the left margin. For example, at density 2, 8 dp is 16 px, so a 40 px label
		// and a 24 px title give max(56, 40) = 56 px.
		margins[1] = (int) Math.max(dpToPixel(8) +longestYLabelTextSizePx, dpToPixel(8) + yTitleTextSizePx);
		dayRenderer.setMargins(margins);
	}
	
	private float dpToPixel(float dimension) {
		// Converts dp using the display density, for example 8 dp at density 1.5 gives 12 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
	}


	private XYSeriesRenderer createSeriesRenderer() {
		XYSeriesRenderer result = new XYSeriesRenderer();
		result.setPointStyle(PointStyle.CIRCLE);
		result.setLineWidth(getLineWidthPx());
		result.setFillPoints(true);
		result.setColor(context.getResources().getColor(R.color.plot1color));
		// A point size of zero draws the series without visible point markers.
		result.setPointSize(0f);
		return result;
	}

	private float getLineWidthPx() {
		// Bars get 15 dp and lines get 2 dp.
		return isHistogramMode() ? dpToPixel(15) : dpToPixel(2);
	}
	
	private GraphicalView buildTodayChartView(XYMultipleSeriesDataset todayDataset) {
		XYMultipleSeriesRenderer todayRenderer = getTodayRenderer(todayDataset);
		GraphicalView chartView;
		if(isHistogramMode()) {
			chartView  = ChartFactory.getDomoveaRangeBarChartView(context, todayDataset, todayRenderer, BarChart.Type.DEFAULT);
			
		}else {
			chartView  = ChartFactory.getDomoveaLineChartView(context, todayDataset, todayRenderer);
		}
		// setLayerType only exists from API 11 (Honeycomb), so older devices skip this call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		chartView.setFocusable(false);
		return chartView;
	}
	
	private class LoadTodayChartAsyncTask extends SelfBindedAsyncTask<Void, Void, XYMultipleSeriesDataset> {

		private LoadTodayChartAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Removes any queued refresh so that this run is the only one until it posts the next.
			handler.removeCallbacks(refreshGraphViewRunnable);
			handleLoadingDialog(SensorViewBuilder.this.context, false, true);
		}

		@Override
		protected XYMultipleSeriesDataset doInBackgroundManaged(Void... arg0) throws Throwable {
			HistoryService historyService = manager.getBusinessService(HistoryService.class);
			// Builds the whole dataset, and as a side effect todayChartDetails, before the post
			// step reads them.
			return getTodayDataset(historyService);
		}
		
		@Override
		protected void doPostExecuteWithResult(XYMultipleSeriesDataset todayDataset) {
			super.doPostExecuteWithResult(todayDataset);
			// The next refresh is scheduled before the null check, so a null result keeps the old
			// chart but the refreshing goes on.
			handler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
			if(todayDataset != null) {
				makeTodayChartTitleVisible();//change view visibility
				makeTodayChartMeasureVisibleWithContent(getMeasureUnit().unit);//change view visibility
				todayChartView = buildTodayChartView(todayDataset);
				// Clearing the frame first leaves it holding only the newest chart.
				todayChartFrameLayout.removeAllViews();
				todayChartFrameLayout.addView(todayChartView);
			}
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable throwable) {
			super.doPostExecuteWithError(throwable);
			// A failed load also reschedules, so one error does not stop later refreshes.
			handler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
		}
	}
	
	private class RetryableLoadTodayChartAsyncTask extends RetryableAsyncTask<Void, LoadTodayChartAsyncTask> {

		private RetryableLoadTodayChartAsyncTask() {
		}

		@Override
		protected LoadTodayChartAsyncTask instanciateTask(Void... params) {
			// Returns a new task on every call, bound to the builder's context.
			return new LoadTodayChartAsyncTask(SensorViewBuilder.this.context);
		}
	}
}
