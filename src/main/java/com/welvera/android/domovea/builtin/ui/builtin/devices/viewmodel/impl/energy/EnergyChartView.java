/*
 * Shows the energy history of one device as a bar chart for a chosen period, with an optional line
 * for a comparison period, totals and cost on two legend buttons, a trend arrow, tariff shading
 * and a detail popup for a tapped column. The date line and zoom controls call dateChanged, which
 * runs the load task. In the background the task reads the measure configuration, picks the
 * reference device, builds the dataset and computes the trend. On the UI thread it builds the
 * renderer, swaps in a new chart view, fills the legend and schedules a refresh 15 minutes later.
 * The detail maps, tariff fields, configuration and scale are written during a load and read
 * afterwards by clicks, the legend and the Y scale. initChartInfos must run before any load, and
 * onStart or onRestart must create the task before dateChanged or refresh call execute on it.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.ReferenceTypeEnum;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartDateLineView;
import com.welvera.android.domovea.builtin.ui.builtin.measure.MeasureChartZoomView;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.measure.data.impl.EnergyDataEngine;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyChartDetail;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureDateChangedListener;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.Scale;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.scale.ScaleUtils;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.ChartFactory;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.PointStyle;
import com.welvera.android.domovea.builtin.utils.achartengine.model.SeriesSelection;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYMultipleSeriesDataset;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYMultipleSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.achartengine.renderer.XYSeriesRenderer;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnergyChartView extends FrameLayout implements MeasureDateChangedListener, AbstractZoomView.Listener
{
	private static final String				TAG								= EnergyChartView.class.getSimpleName();

	/**
	 * These names title the XYSeries and key the detail maps. getDetailMap and setDetailMap
	 * compare them with ==, so callers must pass these constants and not equal strings built
	 * elsewhere.
	 */
	private static final String				MAIN_SERIES						= "Main";
	private static final String				COMPARAISON_PERIOD_SERIES		= "ComparaisonPeriod";
	/** Delay in milliseconds between each graph refresh. Actual Value: 15 minutes */
	private static final long				REFRESH_TIME_DELAY_MS			= 900000L;

	/**
	 * Popup that shows the detail of the selected column and offers left and right stepping
	 * between columns.
	 */
	private EnergyChartDetailView			energyChartDetailView;

	/**
	 * The two legend toggles. Their click handlers never leave both deactivated while the
	 * reference button is visible.
	 */
	private EnergyChartButton				mainChartButton;
	private EnergyChartButton				referenceButton;
	private ImageButton						tariffButton;
	private ImageView						trendArrow;
	private TextView						trendText;

	private FrameLayout						chartFrameLayout;

	private GraphicalView					chartView;

	/**
	 * Notified only when the settings button is pressed; it may stay null.
	 */
	private Listener						listener;

	/** The load chart async task. */
	private RetryableLoadChartAsyncTask		loadChartAsyncTask;

	private ImageButton						settingsButton;
	private MeasureChartDateLineView		measureDate;
	private MeasureChartZoomView			measureZoom;
	private TextView						unitText;

	/**
	 * Must be a Device, which initChartInfos enforces, because several calls cast it.
	 */
	private DataObject						mainDevice;
	/**
	 * Either null or the same object as mainDevice, set by the load task: the reference series is
	 * the same device over a comparison period.
	 */
	private DataObject						referenceDevice;
	private MeasureHistoryType				measureHistoryType;
	/**
	 * Derived from mainDevice and measureHistoryType in initChartInfos. It is used for graph
	 * values, the Y scale and legend formatting.
	 */
	private UnitEnum						unit;

	private ServerTimeService				serverTimeService;
	/**
	 * Written by each load; getReferencePeriodFromDate dereferences it, so it is only usable after
	 * a load has read it.
	 */
	private MeasureConfiguration			configuration;

	/**
	 * Detail maps keyed by column index (hour, day offset or month). Each load replaces them, and
	 * the legend, the Y scale, the trend visibility and the click handlers read them.
	 */
	private SparseArray<EnergyChartDetail>	mainDeviceDetails				= new SparseArray<EnergyChartDetail>();
	private SparseArray<EnergyChartDetail>	referenceDeviceDetails			= new SparseArray<EnergyChartDetail>();
	/**
	 * Kept between loads so a redraw with bypassYLabelsReset set can reuse the previous Y axis.
	 */
	private Scale							scale;

	/**
	 * Set by a legend toggle and reset by the next prepareYLabelsFromSeries, so only the redraw
	 * right after a toggle skips rescaling.
	 */
	private boolean							bypassYLabelsReset				= false;

	/**
	 * Still true when initView reads it from the constructor; later changes go through
	 * setSettingsEnabled, which updates the button directly.
	 */
	private boolean							settingsEnabled					= true;

	/**
	 * Selection saved from the tariffs dialog, passed unchanged to the data engine and the trend
	 * computation; null until the user saves one.
	 */
	private ArrayList<Integer>				displayedTariffs				= null;
	/**
	 * Tariffs per hour of the selected day. It is filled only in the day and today modes and is
	 * null otherwise or when not connected.
	 */
	private SparseArray<List<Tariff>>		tariffByHour;
	/**
	 * True for the hours that include the most expensive tariff. It is null when every hour has
	 * it, or outside the day modes.
	 */
	private SparseArray<Boolean>			moreExpensiveTariffByHour;
	/**
	 * Union of the tariffs seen on the day; shading is drawn only when it holds more than one.
	 */
	private Set<Tariff>						availableTariffs;

	/**
	 * Bound to the thread that builds the view and used only to post and cancel
	 * refreshGraphViewRunnable.
	 */
	private Handler							viewHandler						= new Handler();

	/**
	 * When the day has changed since the previous run while the selected date was that run's day,
	 * the period moves to today in the same zoom mode and a full date change runs. Otherwise (an
	 * earlier date the user browsed to, for example) the current period is just reloaded.
	 */
	private Runnable						refreshGraphViewRunnable		= new Runnable()
																			{
																				@Override
																				public void run()
																				{
																					// check the day of the previous run
																					Calendar calendar = Calendar.getInstance();

																					// Example: the last run was at 23:50 on the 5th with
																					// the 5th selected, and it is now 00:05 on the 6th.
																					// The day differs and the selected date equals the
																					// last run's day, so the period moves to the 6th.
																					if (!CalendarUtils.sameDay(lastRefreshCalendar, calendar)
																							&& CalendarUtils.sameDay(measureDate.getPeriod().selectedDate,
																									lastRefreshCalendar))
																					{
																						// day changed -> last day to today

																						Period newPeriod = new Period(calendar,
																								measureDate.getPeriod().selectedMode);
																						// The new period is set first because dateChanged
																						// and the load both read it back from measureDate.
																						measureDate.setNewPeriod(newPeriod);
																						dateChanged();
																					}
																					else
																					{
																						redraw();
																					}
																					// Recorded after either branch, so the next run
																					// compares against this run and not against
																					// construction time.
																					lastRefreshCalendar = Calendar.getInstance();
																				}
																			};

	/**
	 * Construction time until the refresh runnable first runs.
	 */
	private Calendar						lastRefreshCalendar				= Calendar.getInstance();

	public EnergyChartView(Context context)
	{
		super(context);
		// Every constructor ends in initView, so the child views exist as soon as the object does.
		initView();
	}

	public EnergyChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public EnergyChartView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		// Inflating into this view makes the layout's children available to the findViewById calls
		// below.
		LayoutInflater.from(getContext()).inflate(R.layout.builtin_devices_viewmodel_measure_energy_chart, this);

		measureDate = (MeasureChartDateLineView) findViewById(R.id.measure_date);
		measureDate.setListener(this);

		measureZoom = (MeasureChartZoomView) findViewById(R.id.measure_zoom);
		measureZoom.setListener(this);

		unitText = (TextView) findViewById(R.id.unit);

		settingsButton = (ImageButton) findViewById(R.id.settings_button);
		// settingsEnabled still holds its default here, because no setter can run before the
		// constructor returns.
		if (settingsEnabled)
		{
			settingsButton.setVisibility(VISIBLE);
		}
		else
		{
			settingsButton.setVisibility(GONE);
		}
		settingsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (null != listener)
				{
					listener.onSettingsRequested();
				}
			}
		});

		mainChartButton = (EnergyChartButton) findViewById(R.id.main_series);
		// Both series start activated; later loads keep the main button's state unless there is no
		// reference.
		mainChartButton.setActivated(true);
		mainChartButton.setClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// With no reference visible, the main toggle does nothing, so the main series can
				// never be hidden on its own.
				if (referenceButton.getVisibility() == View.VISIBLE)
				{
					// Keeps the current Y axis through the reload, so toggling a series does not
					// rescale the chart.
					bypassYLabelsReset = true;

					view.setActivated(!view.isActivated());
					// If both series would end up off, the other one is switched back on; at least
					// one stays drawn.
					if (!view.isActivated() && !referenceButton.isActivated())
					{
						referenceButton.setActivated(true);
					}

					// Every toggle goes through a full reload, because the dataset only contains
					// activated series.
					redraw();
				}
			}
		});

		referenceButton = (EnergyChartButton) findViewById(R.id.reference_series);
		referenceButton.setActivated(true);
		referenceButton.setClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				bypassYLabelsReset = true;

				view.setActivated(!view.isActivated());
				if (!view.isActivated() && !mainChartButton.isActivated())
				{
					mainChartButton.setActivated(true);
				}

				redraw();
			}
		});
		// Hidden until a load finds a reference device; doPostExecuteWithResult sets its
		// visibility after every load.
		referenceButton.setVisibility(GONE);

		tariffButton = (ImageButton) findViewById(R.id.tariff_button);
		tariffButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				displayTariffsFragment();
			}
		});

		chartFrameLayout = (FrameLayout) findViewById(R.id.chart_frame_layout);

		energyChartDetailView = (EnergyChartDetailView) findViewById(R.id.chartDetailView);
		energyChartDetailView.setListener(new EnergyChartDetailView.Listener()
		{
			@Override
			public void onRightClick()
			{
				// Steps through the chart view created by the last load and shows the detail of
				// the point it lands on.
				changeChartDetail(chartView.getNextSeriesAndPoint(true));
			}

			@Override
			public void onLeftClick()
			{
				changeChartDetail(chartView.getPreviousSeriesAndPoint(true));
			}

			@Override
			public void onDetailClicked()
			{
				// Tapping the detail zooms into the selected column, for example from a month to
				// the chosen day.
				changeDetailCursor(chartView.getCurrentSeriesAndPoint(true), true);
			}

			@Override
			public void onAutoClosure()
			{
				// Clearing focus fires the chart's focus listener, which hides the detail view.
				chartView.clearFocus();
			}
		});

		trendArrow = (ImageView) findViewById(R.id.trend_arrow);
		trendText = (TextView) findViewById(R.id.trend_value);
	}

	private void displayTariffsFragment()
	{
		// The cast relies on the Device check in initChartInfos.
		final EnergyTariffsFragment tariffsFragment = EnergyTariffsFragment.newInstance((Device) mainDevice, displayedTariffs);
		tariffsFragment.setOnSaveAction(new Runnable()
		{
			@Override
			public void run()
			{
				// Stores the dialog's selection and reloads, so the data engine and the trend use
				// the new tariffs.
				displayedTariffs = tariffsFragment.getSelectedTariffs();
				refresh();
			}
		});
		// The host context must be a FragmentActivity for this cast.
		tariffsFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "TariffsFragment");
	}

	/**
	 * Inits the chart with its main device, tariffs, measure type and server time service.
	 * 
	 * @param mainDevice
	 *            must be a {@link Device}
	 */
	public void initChartInfos(DataObject mainDevice, List<Tariff> tariffList, MeasureHistoryType measureHistoryType,
			ServerTimeService serverTimeService)
	{
		this.mainDevice = mainDevice;
		if (!(this.mainDevice instanceof Device))
		{
			throw new IllegalStateException("EnergyChartView main device must be a Device object");
		}
		this.measureHistoryType = measureHistoryType;
		this.serverTimeService = serverTimeService;
		// Needs measureHistoryType, which is assigned just above, because the colour depends on
		// the energy type.
		mainChartButton.setColorSquare(getColorResourceFromSeriesName(MAIN_SERIES));

		unit = MeasureHistoryUtils.getUnitEnum((Device) this.mainDevice, this.measureHistoryType);

		// The tariff button shows only when two or more tariffs exist; a null or single-entry list
		// hides it.
		if (tariffList != null && tariffList.size() >= 2)
		{
			tariffButton.setVisibility(VISIBLE);
		}
		else
		{
			tariffButton.setVisibility(GONE);
		}
	}

	/**
	 * Initializes a task to load the bar graph chart
	 */
	public void onStart()
	{
		// Creates the task but does not load or schedule a refresh; the first load comes from
		// dateChanged or refresh.
		loadChartAsyncTask = new RetryableLoadChartAsyncTask();
	}

	/**
	 * Initializes a task to load the bar graph chart and schedules the next refresh
	 */
	public void onRestart()
	{
		loadChartAsyncTask = new RetryableLoadChartAsyncTask();
		if (null != mainDevice)
		{
			// Schedules the periodic refresh only once initChartInfos has supplied a device; no
			// immediate load happens here.
			viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
		}
	}

	/**
	 * Releases the load task and cancels the scheduled refresh
	 */
	public void onStop()
	{
		if (null != loadChartAsyncTask)
		{
			// Releases the task and drops it; a new one comes from onStart or onRestart.
			loadChartAsyncTask.clean();
			loadChartAsyncTask = null;
		}
		if (null != viewHandler)
		{
			// Cancels a pending refresh so nothing reloads while the view is stopped.
			viewHandler.removeCallbacks(refreshGraphViewRunnable);
		}
	}

	@Override
	public void onZoomChanged(MeasureZoomMode zoomMode)
	{
		// The date line holds the period; the zoom view only passes the new mode on to it.
		measureDate.setSelectedMode(zoomMode);
	}

	@Override
	public void dateChanged()
	{
		Period period = measureDate.getPeriod();
		// Swaps TODAY and DAY for the zoom view only: TODAY on a past date becomes DAY, and DAY on
		// today's date becomes TODAY. The load itself reads measureDate's period unchanged.
		if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY && !CalendarUtils.isToday(period.selectedDate))
		{
			period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
		}
		else if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY && CalendarUtils.isToday(period.selectedDate))
		{
			period = new Period(period.selectedDate, MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
		}
		// Starts the reload before the zoom view is updated; the task reads the period from
		// measureDate, not from the local copy.
		loadChartAsyncTask.execute();
		measureZoom.changeMode(period);
		// Clears the comparison period text; renderLegend sets it again once a load with a
		// reference finishes.
		measureDate.setDate2Text(null);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void refresh()
	{
		redraw();
	}

	private void redraw()
	{
		loadChartAsyncTask.execute();
	}

	/**
	 * Runs on the load task's background thread. Besides returning the dataset, it rewrites the
	 * tariff fields and both detail maps.
	 */
	private XYMultipleSeriesDataset getCurrentDataset(HistoryService historyService)
	{
		Period period = measureDate.getPeriod();

		XYMultipleSeriesDataset result = new XYMultipleSeriesDataset();

		if (period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_DAY
				|| period.selectedMode == MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY)
		{
			try
			{
				// Tariffs for each hour of the selected day, keyed by hour.
				tariffByHour = historyService.getTariffIdListByHour((Device) mainDevice, period.selectedDate);

				Tariff moreExpensiveTariff = null;
				for (int i = 0; i < tariffByHour.size(); i++)
				{
					for (Tariff tariff : tariffByHour.valueAt(i))
					{
						// Keeps the highest cost, and the first one on a tie, since the test is
						// strict. Example: costs 0.15, 0.20, 0.20 keep the first 0.20 entry.
						if (null == moreExpensiveTariff || null != tariff && tariff.cost > moreExpensiveTariff.cost)
						{
							moreExpensiveTariff = tariff;
						}
					}
				}

				moreExpensiveTariffByHour = new SparseArray<Boolean>();
				availableTariffs = new HashSet<Tariff>();
				boolean expensiveTariffEverywhere = true;
				for (int i = 0; i < tariffByHour.size(); i++)
				{
					// An hour is marked when its list contains that tariff, by the list's contains
					// test.
					boolean hasExpensiveTariff = tariffByHour.valueAt(i).contains(moreExpensiveTariff);
					if (!hasExpensiveTariff)
					{
						expensiveTariffEverywhere = false;
					}
					moreExpensiveTariffByHour.put(tariffByHour.keyAt(i), hasExpensiveTariff);
					availableTariffs.addAll(tariffByHour.valueAt(i));
				}
				// If expensive tariff everywhere, don't display background color
				if (expensiveTariffEverywhere)
				{
					// Dropping the map disables the shading, since marking every hour would say
					// nothing.
					moreExpensiveTariffByHour = null;
				}
			}
			catch (NotConnectedException e)
			{
				// Without a connection all tariff state is cleared but the chart data still loads.
				Log.e(TAG, "Error getting tariff list", e);
				tariffByHour = null;
				moreExpensiveTariffByHour = null;
				availableTariffs = null;
			}
		}
		else
		{
			// Week, month and year views have no hourly tariff shading.
			tariffByHour = null;
			moreExpensiveTariffByHour = null;
			availableTariffs = null;
		}

		// The main series is drawn when its button is on or when there is no reference, so the
		// chart never ends up empty.
		addDataset(mainDevice, period, result, MAIN_SERIES, mainChartButton.isActivated() || null == referenceDevice,
				historyService, true,
				displayedTariffs);

		if (null != referenceDevice)
		{
			Period referencePeriod = getReferencePeriodFromDate(period);
			// The reference is drawn over the comparison period from getReferencePeriodFromDate
			// and only when its button is on.
			addDataset(referenceDevice, referencePeriod, result, COMPARAISON_PERIOD_SERIES, referenceButton.isActivated(),
					historyService, false, displayedTariffs);
		}
		else
		{
			// Resets the reference details to an empty map, so the legend and the Y scale ignore a
			// reference from an earlier load.
			removeDataset(COMPARAISON_PERIOD_SERIES);
		}

		return result;
	}

	/** Add data set */
	private void addDataset(DataObject dataObject, Period period, XYMultipleSeriesDataset result, String seriesName,
			boolean activated, HistoryService historyService, boolean histogram, ArrayList<Integer> displayedTariffs)
	{
		// A new engine per series, built on the service passed in by the task.
		EnergyDataEngine dataEngine = new EnergyDataEngine(measureHistoryType, historyService);
		SparseArray<EnergyChartDetail> detailMap;
		switch (period.selectedMode)
		{
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_TODAY:
		{
			SparseArray<EnergyChartDetail> detailMap2 = dataEngine.prepareDayDetailMap(unit, dataObject, period,
					displayedTariffs, null);
			// For the server's today, only the first currentHour entries by position are kept, so
			// the current hour and later ones are dropped. Example: at 14:20 the entries at
			// positions 0 to 13 are kept.
			if (serverTimeService.isToday(period.selectedDate))
			{
				detailMap = new SparseArray<EnergyChartDetail>();
				int currentHour = serverTimeService.getCurrentServerTime().get(Calendar.HOUR_OF_DAY);
				for (int i = 0; i < detailMap2.size() && i < currentHour; i++)
				{
					detailMap.put(detailMap2.keyAt(i), detailMap2.valueAt(i));
				}
			}
			else
			{
				detailMap = detailMap2;
			}
			break;
		}
		case MEASURE_ZOOM_MODE_WEEK:
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
			detailMap = dataEngine.preparePeriodDetailMap(unit, dataObject, period, displayedTariffs, null);
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			detailMap = dataEngine.prepareMonthDetailMap(unit, dataObject, period, displayedTariffs, null);
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			detailMap = dataEngine.prepareYearDetailMap(unit, dataObject, period, displayedTariffs, null);
			break;
		default:
			throw new IllegalStateException("Unhandled measureZoomMode : " + period.selectedMode);
		}
		// An inactive series is left out of the dataset, but its detail map is still stored for
		// the legend and the Y scale.
		if (activated)
		{
			if (histogram)
			{
				// The main series is drawn as bars and the reference as a line.
				prepareHistoDataset(detailMap, result, seriesName);
			}
			else
			{
				prepareChartDataset(detailMap, result, seriesName);
			}
		}
		setDetailMap(seriesName, detailMap);
	}

	/** Remove data set */
	private void removeDataset(String seriesName)
	{
		// An empty map is stored rather than null, so the loops that read it need no null checks.
		setDetailMap(seriesName, new SparseArray<EnergyChartDetail>());
	}

	/**
	 * Runs on the UI thread after a load; it reads the period again from measureDate.
	 */
	private XYMultipleSeriesRenderer getCurrentRenderer(XYMultipleSeriesDataset result)
	{
		Period period = measureDate.getPeriod();
		XYMultipleSeriesRenderer renderer;
		switch (period.selectedMode)
		{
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

		// Sets the Y axis before the series renderers are added.
		prepareYLabelsFromSeries(renderer, result.getSeries());

		// One series renderer is added per series in dataset order, so their count always matches
		// the dataset.
		for (XYSeries serie : result.getSeries())
		{
			String seriesName = serie.getTitle();

			addSerieRenderer(renderer, getColorResourceFromSeriesName(seriesName), getLineWidthPxFromSeriesName(seriesName),
					getPointSizePxFromSeriesName(seriesName));
		}
		return renderer;
	}

	private void prepareYLabelsFromSeries(XYMultipleSeriesRenderer renderer, XYSeries[] seriesArray)
	{
		// The scale comes from the detail maps and not from the dataset, so a hidden series still
		// counts towards min and max.
		if (!bypassYLabelsReset)
		{
			Double minSeries = null;
			Double maxSeries = null;

			SparseArray<EnergyChartDetail> sparseArray = mainDeviceDetails;
			for (int i = 0; i < sparseArray.size(); i++)
			{
				EnergyChartDetail detail = sparseArray.valueAt(i);
				Double value = detail.value;

				// Null values are skipped once a number has been seen; min and max stay null only
				// when every value is null.
				if (null == minSeries || null != value && minSeries > value)
				{
					minSeries = value;
				}
				if (null == maxSeries || null != value && maxSeries < value)
				{
					maxSeries = value;
				}
			}

			if (null != referenceDevice && null != referenceDeviceDetails)
			{
				sparseArray = referenceDeviceDetails;
				for (int i = 0; i < sparseArray.size(); i++)
				{
					EnergyChartDetail detail = sparseArray.valueAt(i);
					Double value = detail.value;

					if (null == minSeries || null != value && minSeries > value)
					{
						minSeries = value;
					}
					if (null == maxSeries || null != value && maxSeries < value)
					{
						maxSeries = value;
					}
				}
			}

			// Both bounds stay null when the maps hold no values; makeScale receives them as they
			// are.
			scale = ScaleUtils.makeScale(null != minSeries ? minSeries : null, null != maxSeries ? maxSeries : null, unit);
		}
		else
		{
			// Consumes the flag and keeps the scale from the previous load.
			bypassYLabelsReset = false;
		}

		renderer.setYAxisMax(scale.getMaxGraphValue());
		renderer.setYAxisMin(scale.getMinGraphValue());
		unitText.setText(scale.getDisplayUnit().unit);
		// Zero automatic Y labels; the scale's own label map supplies every label.
		renderer.setYLabels(0);
		for (Map.Entry<Integer, String> labelEntry : scale.getYLabelMap().entrySet())
		{
			renderer.addYTextLabel(labelEntry.getKey(), labelEntry.getValue());
		}
		if (null != scale.getRefGraphValue())
		{
			renderer.setLineLikeAxisValue(scale.getRefGraphValue());
		}

		float longestYLabelTextSizePx = renderer.evaluateLongestYLabelTextSizePx(scale);
		float yTitleTextSizePx = renderer.evaluateYTitleTextSizePx();

		// Widen the left margin to fit the Y labels and the Y title
		int[] margins = renderer.getMargins();
		// Left margin is the larger of 20dp plus the longest label or 8dp plus the title. Example
		// at density 2: a 30px label gives 70px, a 20px title gives 36px, so 70px wins.
		margins[1] = (int) Math.max(dpToPixel(20) + longestYLabelTextSizePx, dpToPixel(8) + yTitleTextSizePx);
		renderer.setMargins(margins);
	}

	/**
	 * For electricity, gas and water the main series gets its own colour and the reference a
	 * shared one; other types use the builtin pair.
	 */
	private int getColorResourceFromSeriesName(String seriesName)
	{
		int color = R.color.energy_measure_reference_plot;
		if (measureHistoryType == MeasureHistoryType.ELECTRICAL_CONSUMPTION
				|| measureHistoryType == MeasureHistoryType.ELECTRICAL_PRODUCTION)
		{
			if (MAIN_SERIES.equals(seriesName))
			{
				color = R.color.energy_measure_main_electricity_plot;
			}
		}
		else if (measureHistoryType == MeasureHistoryType.GAS)
		{
			if (MAIN_SERIES.equals(seriesName))
			{
				color = R.color.energy_measure_main_gas_plot;
			}
		}
		else if (measureHistoryType == MeasureHistoryType.WATER)
		{
			if (MAIN_SERIES.equals(seriesName))
			{
				color = R.color.energy_measure_main_water_plot;
			}
		}
		else
		{
			color = MAIN_SERIES.equals(seriesName) ? R.color.builtin_energy_main_plot : R.color.builtin_energy_reference_plot;
		}

		return color;
	}

	private float getPointSizePxFromSeriesName(String seriesName)
	{
		// No points are drawn on the series
		return 0f;
	}

	private float getLineWidthPxFromSeriesName(String seriesName)
	{
		// Every series line is 2dp wide.
		return dpToPixel(2);
	}

	private SparseArray<EnergyChartDetail> getDetailMap(String seriesName)
	{
		SparseArray<EnergyChartDetail> result = null;
		// The == comparison works only with the MAIN_SERIES and COMPARAISON_PERIOD_SERIES
		// constants; any other name returns null.
		if (seriesName == MAIN_SERIES)
		{
			result = mainDeviceDetails;
		}
		else if (seriesName == COMPARAISON_PERIOD_SERIES)
		{
			result = referenceDeviceDetails;
		}
		return result;
	}

	private void setDetailMap(String seriesName, SparseArray<EnergyChartDetail> detailMap)
	{
		if (seriesName == MAIN_SERIES)
		{
			mainDeviceDetails = detailMap;
		}
		else if (seriesName == COMPARAISON_PERIOD_SERIES)
		{
			referenceDeviceDetails = detailMap;
		}
		else
		{
			// Any other name is rejected, so a new series needs its own branch here and in
			// getDetailMap.
			throw new IllegalStateException("Unhandled seriesName : " + seriesName);
		}
	}

	/** HELPER (without interpolation) : ReferenceDataSet -> GraphDataSet */
	private void prepareHistoDataset(SparseArray<EnergyChartDetail> detailMap, XYMultipleSeriesDataset result, String seriesName)
	{
		// Keys are collected and sorted so the points are added in increasing x order.
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < detailMap.size(); i++)
		{
			indexList.add(detailMap.keyAt(i));
		}
		Collections.sort(indexList);

		// Put only one serie into result dataset
		XYSeries xySerie = new XYSeries(seriesName, 0, true);
		for (int categoryIndex : indexList)
		{
			EnergyChartDetail detail = detailMap.get(categoryIndex);
			Double value = detail.value;
			if (null != value)
			{
				// Each column adds two points a millionth apart, a zero one and a value one.
				// Example: column 5 at 1.2 adds (5, zero) and (5.000001, 1.2) after graph
				// conversion.
				xySerie.add(categoryIndex, ScaleUtils.getGraphValue(unit, 0d));
				xySerie.add(categoryIndex + 1E-6d, ScaleUtils.getGraphValue(unit, value));
			}
			else
			{
				// A missing value keeps its column with two empty points, so later columns keep
				// their x positions.
				xySerie.addEmpty(categoryIndex);
				xySerie.addEmpty(categoryIndex + 1E-6d);
			}
		}
		result.addSeries(xySerie);
	}

	/** HELPER (without interpolation) : ReferenceDataSet -> GraphDataSet */
	private void prepareChartDataset(SparseArray<EnergyChartDetail> detailMap, XYMultipleSeriesDataset result, String seriesName)
	{
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < detailMap.size(); i++)
		{
			indexList.add(detailMap.keyAt(i));
		}
		Collections.sort(indexList);

		// Put only one serie into result dataset
		List<XYSeries> xySeriesList = new ArrayList<XYSeries>();
		XYSeries xySerie = new XYSeries(seriesName);
		for (int categoryIndex : indexList)
		{
			EnergyChartDetail detail = detailMap.get(categoryIndex);
			Double value = detail.value;
			if (null != value)
			{
				xySerie.add(categoryIndex, ScaleUtils.getGraphValue(unit, value));
			}
			else
			{
				// Nulls before the first real value are skipped; later nulls drop the line to 0.
				// Example: null, 2, null, 3 give the points (1,2), (2,0) and (3,3).
				if (xySerie.getItemCount() > 0)
				{
					xySerie.add(categoryIndex, 0);
				}
			}
		}
		if (xySeriesList.isEmpty())
		{
			result.addSeries(xySerie);
		}
		else
		{
			xySeriesList.add(xySerie);
			result.addAllSeries(xySeriesList);
		}
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer getDayRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// Different values on X : hours
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(23.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(6);

		// Fill labels in Axis
		if (DateFormat.is24HourFormat(getContext()))
		{
			for (int i = 0; i < 24; i++)
			{
				renderer.addXTextLabel(i, String.valueOf(i));
			}
		}
		else
		{
			renderer.addXTextLabel(0, "12");
			renderer.addXTextLabel(1, "1");
			renderer.addXTextLabel(2, "2");
			renderer.addXTextLabel(3, "3");
			renderer.addXTextLabel(4, "4");
			renderer.addXTextLabel(5, "5");
			renderer.addXTextLabel(6, "6");
			renderer.addXTextLabel(7, "7");
			renderer.addXTextLabel(8, "8");
			renderer.addXTextLabel(9, "9");
			renderer.addXTextLabel(10, "10");
			renderer.addXTextLabel(11, "11");
			renderer.addXTextLabel(12, "12");
			renderer.addXTextLabel(13, "1");
			renderer.addXTextLabel(14, "2");
			renderer.addXTextLabel(15, "3");
			renderer.addXTextLabel(16, "4");
			renderer.addXTextLabel(17, "5");
			renderer.addXTextLabel(18, "6");
			renderer.addXTextLabel(19, "7");
			renderer.addXTextLabel(20, "8");
			renderer.addXTextLabel(21, "9");
			renderer.addXTextLabel(22, "10");
			renderer.addXTextLabel(23, "11");
		}

		// Histograms layout
		renderer.setBarSpacing(0.4d);

		return renderer;
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer getWeekRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// Different values on X : days of week
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(6.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(1);

		// Labels start on Monday
		Calendar cal = Calendar.getInstance();
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getShortWeekdays();
		// Java's short weekday array has Sunday at index 1 and Saturday at 7, so Monday is 2. The
		// first loop places Monday to Saturday at 0 to 5, and the second puts Sunday at 6.
		cal.set(Calendar.DAY_OF_WEEK, 2);
		int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		// Fill labels in Axis
		for (int i = firstDayOfWeek, j = 0; i < weekdays.length; i++, j++)
		{
			renderer.addXTextLabel(j, weekdays[i]);
		}
		for (int i = 1, j = weekdays.length - firstDayOfWeek; i < firstDayOfWeek; i++, j++)
		{
			renderer.addXTextLabel(j, weekdays[i]);
		}
		// Histograms layout
		renderer.setBarSpacing(0.35d);
		return renderer;
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer get7daysRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// Different values on X : days of week
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(6.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(1);

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] weekdays = dfs.getShortWeekdays();
		// Labels start at the weekday of the period's first day. Example: Thursday (5) puts Thu,
		// Fri and Sat at 0 to 2 and Sun to Wed at 3 to 6.
		int firstDayOf7daysPeriod = period.getFromDay().get(Calendar.DAY_OF_WEEK);

		// Fill labels in Axis
		for (int i = firstDayOf7daysPeriod, j = 0; i < weekdays.length; i++, j++)
		{
			renderer.addXTextLabel(j, weekdays[i]);
		}
		for (int i = 1, j = weekdays.length - firstDayOf7daysPeriod; i < firstDayOf7daysPeriod; i++, j++)
		{
			renderer.addXTextLabel(j, weekdays[i]);
		}
		// Histograms layout
		renderer.setBarSpacing(0.35d);
		return renderer;
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer get30daysRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// Different values on X : days
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(29.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(2);

		new DateFormatSymbols();

		Calendar fromDay = period.getFromDay();
		Calendar toDay = period.getToDay();

		int firstDayOf30daysPeriod = fromDay.get(Calendar.DAY_OF_MONTH);
		int lastDayOf30daysPeriod = toDay.get(Calendar.DAY_OF_MONTH);

		// Labels run to the end of the start day's month and then restart at 1. Example: Jan 20 to
		// Feb 18 gives 20 to 31 at columns 0 to 11 and 1 to 18 from column 12.
		int daysOfMonth = fromDay.getActualMaximum(Calendar.DATE);

		// Fill labels in Axis
		for (int i = firstDayOf30daysPeriod, j = 0; i <= daysOfMonth; i++, j++)
		{
			renderer.addXTextLabel(j, String.valueOf(i));
		}
		for (int i = 1, j = daysOfMonth - firstDayOf30daysPeriod + 1; i <= lastDayOf30daysPeriod; i++, j++)
		{
			renderer.addXTextLabel(j, String.valueOf(i));
		}
		// Histograms layout
		renderer.setBarSpacing(0.4d);
		return renderer;
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer getMonthRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// The axis is wide enough for the longer of the two months. Example: February against a
		// January reference gets 31 columns.
		int dayInMonth = period.selectedDate.getActualMaximum(Calendar.DATE);
		if (null != referenceDevice)
		{
			Period referencePeriod = getReferencePeriodFromDate(period);
			int referenceDayInMonth = referencePeriod.selectedDate.getActualMaximum(Calendar.DATE);
			dayInMonth = Math.max(dayInMonth, referenceDayInMonth);
		}

		// Different values on X : days of month
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(dayInMonth - 0.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(7);

		// Fill labels in Axis
		for (int i = 0; i < dayInMonth; i++)
		{
			renderer.addXTextLabel(i, String.valueOf(i + 1));
		}

		// Histograms layout
		renderer.setBarSpacing(0.4d);
		return renderer;
	}

	/** HELPER : PeriodDate -> GraphRenderer */
	private XYMultipleSeriesRenderer getYearRenderer(Period period, XYMultipleSeriesDataset result)
	{
		XYMultipleSeriesRenderer renderer = getStandardRenderer();

		// Different values on X : months of year
		renderer.setXAxisMin(-0.5d);
		renderer.setXAxisMax(11.5d);
		renderer.setXLabels(0);
		renderer.setXLegendModuloFilter(2);

		// January(0) to december (11)
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getShortMonths();

		// Fill labels in Axis
		for (int i = 0; i < months.length; i++)
		{
			renderer.addXTextLabel(i, months[i]);
		}
		// Histograms layout
		renderer.setBarSpacing(0.4d);
		return renderer;
	}

	private XYMultipleSeriesRenderer getStandardRenderer()
	{
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setXLabelsBetweenMarks(true);
		renderer.setShowCustomTextGridY(true);
		renderer.setShowGrid(false);
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(50);
		renderer.setGridColor(Color.GRAY);
		renderer.setAxesColor(Color.WHITE);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setYLabelsColor(0, Color.WHITE);
		renderer.setLabelsColor(Color.WHITE);
		renderer.setMarginsColor(Color.TRANSPARENT);

		// Shading is drawn only with a tariff map and more than one tariff; the i-th hour entry
		// shades x position i.
		if (null != moreExpensiveTariffByHour && null != availableTariffs && availableTariffs.size() > 1)
		{
			for (int i = 0; i < moreExpensiveTariffByHour.size(); i++)
			{
				if (moreExpensiveTariffByHour.valueAt(i))
				{
					renderer.addXBackgroundColor(i, getContext().getResources().getColor(R.color.greyTransparentBackground));
				}
			}
		}

		// Label text size in dp, also used below to measure the font.
		int textRes = 15;

		renderer.setAxisTitleTextSize(dpToPixel(16));
		renderer.setChartTitleTextSize(dpToPixel(40));
		renderer.setLabelsTextSize(dpToPixel(textRes));
		renderer.setLegendTextSize(dpToPixel(45));
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setXLabelsAlign(Paint.Align.CENTER);

		// Margins are top, left, bottom and right; prepareYLabelsFromSeries widens the left one
		// afterwards.
		renderer.setMargins(new int[] { (int) dpToPixel(16), (int) dpToPixel(16), (int) dpToPixel(16), (int) dpToPixel(16) });

		renderer.setYLabelsPadding(dpToPixel(8));
		Paint paint = new Paint();
		paint.setTextSize(dpToPixel(textRes));
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Shift up (negative) to align center behaviour
		renderer.setYLabelsVerticalPadding(renderer.getYLabelsVerticalPadding() + fontMetrics.ascent / 2);

		return renderer;
	}

	private void addSerieRenderer(XYMultipleSeriesRenderer renderer, int color, float lineWidth, float pointSize)
	{
		XYSeriesRenderer r = new XYSeriesRenderer();
		// The circle style has no visible effect, since the point size passed in is zero.
		r.setPointStyle(PointStyle.CIRCLE);
		r.setLineWidth(lineWidth);
		r.setFillPoints(true);
		r.setColor(getContext().getResources().getColor(color));
		r.setPointSize(pointSize);
		renderer.addSeriesRenderer(r);
	}

	private void renderLegend()
	{
		// Totals start at zero, so an empty detail map shows zero energy and zero cost.
		Double sum = 0d;
		Double cost = 0d;
		for (int i = 0; i < getDetailMap(MAIN_SERIES).size(); i++)
		{
			EnergyChartDetail detail = getDetailMap(MAIN_SERIES).valueAt(i);
			if (null != detail.value)
			{
				if (null == sum)
				{
					sum = detail.value;
				}
				else
				{
					sum += detail.value;
				}
			}
			if (null != detail.cost)
			{
				if (null == cost)
				{
					cost = detail.cost;
				}
				else
				{
					cost += detail.cost;
				}
			}
		}
		// Cost is always formatted as euros, whatever the unit of the energy total.
		mainChartButton.setEnergyAndMoney(UnitUtils.formatUnit(sum, unit), UnitUtils.formatUnit(cost, UnitEnum.CURRENCY_EURO));

		if (null != referenceDevice)
		{
			Double refSum = 0d;
			Double refCost = 0d;
			for (int i = 0; i < getDetailMap(COMPARAISON_PERIOD_SERIES).size(); i++)
			{
				EnergyChartDetail detail = getDetailMap(COMPARAISON_PERIOD_SERIES).valueAt(i);
				if (null != detail.value)
				{
					if (null == refSum)
					{
						refSum = detail.value;
					}
					else
					{
						refSum += detail.value;
					}
				}
				if (null != detail.cost)
				{
					if (null == refCost)
					{
						refCost = detail.cost;
					}
					else
					{
						refCost += detail.cost;
					}
				}
			}
			referenceButton.setEnergyAndMoney(UnitUtils.formatUnit(refSum, unit),
					UnitUtils.formatUnit(refCost, UnitEnum.CURRENCY_EURO));

			Period period = measureDate.getPeriod();
			Period referencePeriod = getReferencePeriodFromDate(period);
			// Shows the comparison period next to the main date; the no-reference branch clears
			// it.
			measureDate.setDate2Text(CalendarUtils.formatPeriod(referencePeriod, getContext()));
		}
		else
		{
			measureDate.setDate2Text(null);
		}
	}

	private float dpToPixel(float dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Carries the dataset and trend from the background step to the UI step.
	 */
	private static class MeasureViewData
	{
		public XYMultipleSeriesDataset	dataset;
		public Double					trend;

		public MeasureViewData(XYMultipleSeriesDataset dataset, Double trend)
		{
			this.dataset = dataset;
			this.trend = trend;
		}
	}

	/**
	 * Returns null when not connected. A NONE mode is changed to REFERENCE on the object the
	 * service returned.
	 */
	private MeasureConfiguration getMeasureConfiguration(HistoryService historyService)
	{
		MeasureConfiguration result = null;
		try
		{
			result = historyService.getMeasureConfiguration(measureHistoryType, mainDevice);
			if (result.mode == ComparisonModeEnum.NONE)
			{
				result.mode = ComparisonModeEnum.REFERENCE;
			}
		}
		catch (NotConnectedException e)
		{
			Log.w(TAG, "NotConnected exception ignored", e);
		}
		return result;
	}

	/**
	 * Supplies a new LoadChartAsyncTask bound to this view's context each time one is requested.
	 */
	private class RetryableLoadChartAsyncTask extends RetryableAsyncTask<Void, LoadChartAsyncTask>
	{
		@Override
		protected LoadChartAsyncTask instanciateTask(Void... params)
		{
			return new LoadChartAsyncTask(EnergyChartView.this.getContext());
		}
	}

	private class LoadChartAsyncTask extends SelfBindedAsyncTask<Void, Void, MeasureViewData>
	{
		private LoadChartAsyncTask(Context ctx)
		{
			super(ctx);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			handleLoadingDialog(EnergyChartView.this.getContext(), true, true);

			// Any pending refresh is cancelled and both completion paths schedule a new one, so at
			// most one stays queued.
			viewHandler.removeCallbacks(refreshGraphViewRunnable);
		}

		@Override
		protected MeasureViewData doInBackgroundManaged(Void... arg) throws Throwable
		{
			HistoryService historyService = manager.getBusinessService(HistoryService.class);

			MeasureConfiguration loadedConfiguration = getMeasureConfiguration(historyService);
			if (null == loadedConfiguration)
			{
				// Without a configuration the load fails and the error path only schedules the
				// next refresh.
				throw new IllegalStateException("Measure configuration unavailable");
			}
			configuration = loadedConfiguration;
			// A loaded NONE mode has already become REFERENCE, so the referenceType decides
			// whether a comparison is drawn.
			switch (configuration.mode)
			{
			case REFERENCE:
			{
				if (configuration.referenceType != ReferenceTypeEnum.NONE)
				{
					referenceDevice = mainDevice;
				}
				else
				{
					referenceDevice = null;
				}
				break;
			}
			case NONE:
			{
				referenceDevice = null;
				break;
			}
			}

			// Force always main series display when reference is disabled
			if (null == referenceDevice)
			{
				// Posted because views may only be touched on the UI thread; the main series must
				// show when there is nothing to compare.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mainChartButton.setActivated(true);
					}
				});
			}

			// Prepare new dataset
			XYMultipleSeriesDataset result = getCurrentDataset(historyService);

			// Prepare current trend
			Period mainPeriod = measureDate.getPeriod();
			Period referencePeriod = getReferencePeriodFromDate(mainPeriod);
			// Trend compares the main period with the reference period, even when no reference
			// series is drawn.
			Double trend = EnergyUtils.getCurrentTrend(historyService, serverTimeService, measureHistoryType, unit, mainDevice,
					displayedTariffs, mainPeriod, referencePeriod);

			return new MeasureViewData(result, trend);
		}

		@Override
		protected void doPostExecuteWithResult(MeasureViewData data)
		{
			super.doPostExecuteWithResult(data);

			if (null != data)
			{
				if (null == referenceDevice)
				{
					referenceButton.setVisibility(GONE);
				}
				else
				{
					referenceButton.setVisibility(VISIBLE);
					referenceButton.setName(referenceDevice.objectName);
				}

				// Chart types are listed in dataset order. Both series give bar then line. With
				// the reference only, the dataset holds one series: the loop adds none and the
				// branch below adds one line.
				ArrayList<String> graphTypesList = new ArrayList<String>(2);
				if (mainChartButton.isActivated())
				{
					graphTypesList.add("DomoveaRangeBar");
				}
				if (!ReferenceTypeEnum.NONE.equals(configuration.referenceType)
						&& ComparisonModeEnum.REFERENCE.equals(configuration.mode) && referenceButton.isActivated())
				{
					for (int i = 0; i < data.dataset.getSeriesCount() - 1; i++)
					{
						graphTypesList.add("DomoveaLine");
					}

					// If reference only, display it with "lines" format
					if (!mainChartButton.isActivated())
					{
						graphTypesList.add("DomoveaLine");
					}
				}

				chartView = ChartFactory.getDomoveaCombinedXYChartView(EnergyChartView.this.getContext(), data.dataset,
						getCurrentRenderer(data.dataset), ListHelper.toArray(graphTypesList, String.class));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Draws the chart in a software layer on API 11 and later.
					chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				chartView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean ok = false;
						SeriesSelection currentSeriesSelected = chartView.getCurrentSeriesAndPoint(true);
						// A tap opens the detail only for a column with a non-empty main detail;
						// any other tap clears the selection.
						if (null != currentSeriesSelected && null != mainDeviceDetails
								&& null != mainDeviceDetails.get((int) currentSeriesSelected.getXValue())
								&& !mainDeviceDetails.get((int) currentSeriesSelected.getXValue()).isEmpty())
						{
							changeChartDetail(currentSeriesSelected);
							ok = true;
						}

						if (!ok)
						{
							chartView.clearFocus();
						}
					}
				});
				chartView.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							// Losing focus hides the detail, which ties onAutoClosure and failed
							// taps to the same path.
							energyChartDetailView.setVisibility(INVISIBLE);
						}
					}
				});
				// The previous chart view is replaced by the new one.
				chartFrameLayout.removeAllViews();
				chartFrameLayout.addView(chartView);
				renderLegend();
			}

			// The trend shows only when both detail maps hold entries, so it is hidden whenever no
			// reference series loaded.
			if (null == mainDeviceDetails || mainDeviceDetails.size() == 0 || null == referenceDeviceDetails
					|| referenceDeviceDetails.size() == 0)
			{
				trendArrow.setVisibility(INVISIBLE);
				trendText.setVisibility(INVISIBLE);
			}
			else
			{
				// The trend is a percentage; the production flag is passed on to choose the arrow
				// image.
				Measure trendMeasure = new Measure(data.trend, UnitEnum.PERCENTAGE);
				trendArrow.setImageResource(TrendViewUtil.getTrendImage(trendMeasure,
						measureHistoryType == MeasureHistoryType.ELECTRICAL_PRODUCTION));
				trendText.setText(TrendViewUtil.getTrendText(trendMeasure));

				trendArrow.setVisibility(VISIBLE);
				trendText.setVisibility(VISIBLE);
			}

			// Schedule next refresh
			viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
		}

		@Override
		protected void doPostExecuteWithError(Throwable error)
		{
			super.doPostExecuteWithError(error);

			// Schedule next refresh
			viewHandler.postDelayed(refreshGraphViewRunnable, REFRESH_TIME_DELAY_MS);
		}
	}

	private void changeChartDetail(SeriesSelection currentSeriesAndPoint)
	{
		if (null != currentSeriesAndPoint)
		{
			// The point's x is truncated to its column index.
			int index = (int) currentSeriesAndPoint.getXValue();
			
			boolean hasLeft = mainDeviceDetails.get(index - 1) != null && !mainDeviceDetails.get(index-1).isEmpty();
			boolean hasRight = mainDeviceDetails.get(index + 1) != null && !mainDeviceDetails.get(index+1).isEmpty();

			Calendar key = getTargetCalendar(measureDate.getPeriod(), index);
			// True only outside the day modes, for a column that starts before the current time.
			boolean isPastOrFuture = (key.before(Calendar.getInstance()) && measureDate.getPeriod().selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY && measureDate.getPeriod().selectedMode != MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
			
			energyChartDetailView.show(unit, UnitEnum.CURRENCY, formatDetailTitle(index), formatTarrifNames(index),
					mainDeviceDetails.get(index), hasLeft, hasRight, isPastOrFuture);
		}
		else
		{
			energyChartDetailView.hide();
		}
	}

	/**
	 * Change detail cursor from position
	 * 
	 * @param currentSeriesAndPoint
	 * @param zoom
	 */
	private void changeDetailCursor(SeriesSelection currentSeriesAndPoint, boolean zoom)
	{
		if (null != currentSeriesAndPoint)
		{
			// Selected index
			int index = (int) currentSeriesAndPoint.getXValue();

			// Initialize calendar with shift
			Period period = measureDate.getPeriod();
			// Works on a copy so the zoom shift does not change the current period's date.
			Calendar calendar = (Calendar) period.getFromDay().clone();

			switch (period.selectedMode)
			{
			case MEASURE_ZOOM_MODE_7DAYS:
			case MEASURE_ZOOM_MODE_30DAYS:
			case MEASURE_ZOOM_MODE_WEEK:
			case MEASURE_ZOOM_MODE_MONTH:
			{
				// Example: a week from Monday the 3rd with index 2 gives Wednesday the 5th, opened
				// as a DAY period when zooming.
				calendar.add(Calendar.DATE, index);
				Period newPeriod;
				if (zoom)
				{
					newPeriod = new Period(calendar, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY);
				}
				else
				{
					newPeriod = new Period(calendar, period.selectedMode);
				}
				measureDate.setNewPeriod(newPeriod);
				measureZoom.changeMode(newPeriod);
				break;
			}
			case MEASURE_ZOOM_MODE_YEAR:
			{
				// In year mode the index is a month offset, and zooming opens that month.
				calendar.add(Calendar.MONTH, index);
				Period newPeriod;
				if (zoom)
				{
					newPeriod = new Period(calendar, MeasureZoomMode.MEASURE_ZOOM_MODE_MONTH);
				}
				else
				{
					newPeriod = new Period(calendar, period.selectedMode);
				}
				measureDate.setNewPeriod(newPeriod);
				measureZoom.changeMode(newPeriod);
				break;
			}
			default:
				// Day modes cannot zoom further, so nothing changes.
				break;
			}

		}
		else
		{
			energyChartDetailView.hide();
		}
	}

	private String formatTarrifNames(int index)
	{
		String result;
		if (null == tariffByHour)
		{
			result = null;
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			// The hour's tariffs are joined with ", " and null entries are skipped.
			for (Tariff tariff : tariffByHour.get(index))
			{
				if (null != tariff)
				{
					sb.append(tariff.name).append(", ");
				}
			}
			// Removes the trailing separator, for example "A, B, " becomes "A, B"; no names give
			// an empty string.
			result = sb.toString().substring(0, Math.max(0, sb.length() - 2));
		}
		return result;
	}

	private String formatDetailTitle(int selectedColumn)
	{
		Period period = measureDate.getPeriod();
		StringBuilder sb = new StringBuilder();
		sb.append(formatPeriod(period, selectedColumn));
		return sb.toString();
	}

	public void setSettingsEnabled(boolean settingsEnabled)
	{
		this.settingsEnabled = settingsEnabled;
		// Before initView the button does not exist; the field still takes the value for initView
		// to read.
		if (null != settingsButton)
		{
			settingsButton.setVisibility(settingsEnabled ? VISIBLE : GONE);
		}
	}

	private Period getReferencePeriodFromDate(Period mainPeriod)
	{
		// Comparison date comes from the configuration and falls back to now when it is null.
		Calendar result = configuration.getComparisonDate(mainPeriod.getFromDay());
		if (null == result)
		{
			result = Calendar.getInstance();
		}

		switch (mainPeriod.selectedMode)
		{
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_TODAY:
			// If the comparison lands in the main period, it steps back one unit so the two
			// periods never match. Example: the same day becomes the day before.
			if (CalendarUtils.sameDay(result, mainPeriod.getFromDay()))
			{
				result.add(Calendar.DATE, -1);
			}
			break;
		case MEASURE_ZOOM_MODE_WEEK:
			if (CalendarUtils.sameWeek(result, mainPeriod.getFromDay()))
			{
				// Subtracting one WEEK_OF_MONTH moves the date back seven days.
				result.add(Calendar.WEEK_OF_MONTH, -1);
			}
			break;
		case MEASURE_ZOOM_MODE_7DAYS:
			if (CalendarUtils.same7Days(result, mainPeriod.getFromDay()))
			{
				result.add(Calendar.WEEK_OF_MONTH, -1);
			}
			break;
		case MEASURE_ZOOM_MODE_30DAYS:
			if (CalendarUtils.same30Days(result, mainPeriod.getFromDay()))
			{
				result.add(Calendar.DATE, -30);
			}
			break;
		case MEASURE_ZOOM_MODE_MONTH:
			if (CalendarUtils.sameMonth(result, mainPeriod.getFromDay()))
			{
				result.add(Calendar.MONTH, -1);
			}
			break;
		case MEASURE_ZOOM_MODE_YEAR:
			if (CalendarUtils.sameYear(result, mainPeriod.getFromDay()))
			{
				result.add(Calendar.YEAR, -1);
			}
			break;
		}

		return new Period(result, mainPeriod.selectedMode);
	}

	private String formatPeriod(Period period, int selectedColumn)
	{
		String result;
		switch (period.selectedMode)
		{
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_TODAY:
		{
			java.text.DateFormat sdf = SimpleDateFormat.getTimeInstance(java.text.DateFormat.SHORT, getContext().getResources()
					.getConfiguration().locale);
			Calendar date = getTargetCalendar(period, selectedColumn);
			result = sdf.format(date.getTime());
			// The end of the slot is the next hour. Example: column 13 gives "1:00 PM - 2:00 PM";
			// for 23 the hour 24 rolls into the next day at midnight.
			date.set(Calendar.HOUR_OF_DAY, selectedColumn + 1);
			result += " - " + sdf.format(date.getTime());
			break;
		}
		case MEASURE_ZOOM_MODE_WEEK:
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
		case MEASURE_ZOOM_MODE_MONTH:
		{
			SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance(java.text.DateFormat.LONG, getContext()
					.getResources().getConfiguration().locale);
			Calendar date = getTargetCalendar(period, selectedColumn);
			result = sdf.format(date.getTime());
			break;
		}
		case MEASURE_ZOOM_MODE_YEAR:
		{
			// A fixed month-and-year pattern in the default locale, unlike the other branches,
			// which use the resources' locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
			Calendar date = getTargetCalendar(period, selectedColumn);
			result = sdf.format(date.getTime());
			break;
		}
		default:
			throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
		}
		return result;
	}

	private Calendar getTargetCalendar(Period period, int index)
	{
		Calendar result;
		switch (period.selectedMode)
		{
		case MEASURE_ZOOM_MODE_DAY:
		case MEASURE_ZOOM_MODE_TODAY:
		{
			// The hour is set on the period's start day; minutes and milliseconds are cleared.
			result = period.getFromDay();
			result.set(Calendar.HOUR_OF_DAY, index);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.MILLISECOND, 0);
			break;
		}
		case MEASURE_ZOOM_MODE_7DAYS:
		case MEASURE_ZOOM_MODE_30DAYS:
		case MEASURE_ZOOM_MODE_WEEK:
		case MEASURE_ZOOM_MODE_MONTH:
		{
			result = period.getFromDay();
			// Adding to DAY_OF_WEEK moves the date by whole days. Example: index 12 gives the
			// start day plus 12.
			result.add(Calendar.DAY_OF_WEEK, index);
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.MILLISECOND, 0);
			break;
		}
		case MEASURE_ZOOM_MODE_YEAR:
		{
			result = period.getFromDay();
			result.add(Calendar.MONTH, index);
			// A year column points to the first day of its month.
			result.set(Calendar.DAY_OF_MONTH, 1);
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.MILLISECOND, 0);
			break;
		}
		default:
			throw new IllegalStateException("Unknown zoom mode : " + period.selectedMode);
		}
		return result;
	}

	/** Listener notified when the settings are requested */
	public interface Listener
	{
		/**
		 * Called when the settings button is pressed.
		 */
		void onSettingsRequested();
	}
}
