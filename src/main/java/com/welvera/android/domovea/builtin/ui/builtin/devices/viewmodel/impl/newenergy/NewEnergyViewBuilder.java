/*
 * Builds the views for an energy device's small and big state parts, ribbon command line, detail
 * power panel, today panel and value button. Rendering is delegated to one EnergyHandler picked
 * from the device's display type and production flag; optional parts are shown only when that
 * handler also implements the matching support interface, checked with instanceof. Each inflated
 * part is tied to live updates through a StatusHandlerPattern whose callbacks forward the status
 * to the handler. Trend values are reloaded by a retryable async task, created once in the
 * constructor, throttled per bound trend part and cleaned when the detail parent is destroyed.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryUtils;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.NewEnergyDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyGaugeAware;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandler;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandler.CommandPartHolder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandler.CommandRibbonPartHolder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandler.StatePartHolder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandler.StatePartType;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyHandlers;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyTariffSubscriptionAware;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyTodayPartAware;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyTrendPartAware;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyTrendPartAware.YesterdayConsumptionProvider;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyValueButtonAware;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support.EnergyValuePartAware;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyDisplayTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses the services and fields inherited from NewEnergyDataObjectViewBuilder (history, status,
 * items, server time, context); the overridden prepare hooks each fill one ViewStub.
 */
public class NewEnergyViewBuilder extends NewEnergyDataObjectViewBuilder<Device>
{
	/**
	 * Chosen once at construction and never replaced; every part renders through it, and the extra
	 * interfaces it implements decide which optional parts are prepared and bound.
	 */
	private final EnergyHandler energyHandler;
	/**
	 * Null when the handler does not implement EnergyTrendPartAware, so every use first checks for
	 * null.
	 */
	private final RetryableLoadYesterdayAsyncTask loadTrendAsyncTask;

	public NewEnergyViewBuilder(Device dataObject, ViewBuilderArgs args)
	{
		super(dataObject, args);
		// Must run before createLoadTrendAsyncTask, which inspects the handler's type to decide
		// whether a trend task exists. Inherited services are already usable here because the
		// super constructor has run.
		this.energyHandler = EnergyHandlers.createHandlerFromDisplayType(device(), serverTimeService, getDisplayType(), isProductionDevice(getDeviceSubscription()), context);
		this.loadTrendAsyncTask = createLoadTrendAsyncTask();
	}

	/**
	 * A SubscriptionV2 carries an explicit IsProduction flag; an older Subscription is treated as
	 * production only when its SubscriptionType equals the ELECTRICAL_PRODUCTION id. A null
	 * subscription yields false.
	 */
	protected static boolean isProductionDevice(Subscription deviceSubscription)
	{
		if(deviceSubscription!=null) {
			if(deviceSubscription instanceof SubscriptionV2) {
				return ((SubscriptionV2)deviceSubscription).IsProduction;
			} else {
				return deviceSubscription.SubscriptionType==MeasureHistoryType.ELECTRICAL_PRODUCTION.id;
			}
		}
		return false;
	}
	
	@Override
	protected MeasureHistoryType getMeasureType()
	{
		// Also feeds trend loading, the trend task factory and the unit lookup, so all of them
		// follow the device's subscription.
		return EnergyUtils.getMeasureHistoryTypeWithSubscription(device());
	}

	@Override
	protected boolean hasFlow()
	{
		// With the VOLUME display type this is false and hasVolume is true; with FLOW the reverse;
		// any other display type makes both true.
		return getDisplayType()!=EnergyDisplayTypeEnum.VOLUME;
	}

	@Override
	protected boolean hasVolume()
	{
		return getDisplayType()!=EnergyDisplayTypeEnum.FLOW;
	}

	@Override
	protected void doOnDetailViewParentDestroyed()
	{
		// Only the trend task holds work to release here; it is absent when the handler has no
		// trend capability.
		if(loadTrendAsyncTask!=null) {
			loadTrendAsyncTask.clean();
		}
	}

	@Override
	protected void prepareSmallStatePart(final View baseView, final ViewStub statePart, boolean currentlyVisible)
	{
		// Small and big state parts share doPrepareStatePart and differ only in layout and
		// StatePartType, which is passed on so the handler can adapt its rendering.
		doPrepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_energy_small_statepart, StatePartType.SMALL);
	}

	@Override
	protected void prepareBigStatePart(final View baseView, final ViewStub statePart)
	{
		doPrepareStatePart(statePart, R.layout.builtin_devices_viewmodel_impl_energy_big_statepart, StatePartType.BIG);
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(final View baseView, final ViewStub commandPart, final View commandParentContainer, boolean currentlyVisible)
	{
		// The layout must be set before inflate; a ViewStub can be inflated only once, so this
		// hook must run only once per stub.
		commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_energy_ribbonpart);
		final View commandView = commandPart.inflate();
		final CommandRibbonPartHolder commandHolder = energyHandler.prepareComandRibbon(commandView);
		doBindCommandRibbonUpdates(commandView, commandHolder);
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible)
	{
		// nothing here !
	}

	@Override
	protected void prepareCommandForDetail(final View baseView, final ViewStub commandPart)
	{
		// do nothing here
	}

	@Override
	protected void finishDetailView(View detailView, ViewStub commandPart)
	{
		commandPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_energy_power_detail);
		final View view = commandPart.inflate();
		// reload the device metadata before the parts below use it
		refreshDeviceMetadata();
		final CommandPartHolder commandPartHolder = energyHandler.prepareCommandPart(view);
		// A handler may implement several of these interfaces; each one prepares the same holder
		// and gets its own binding, so each receives its own status callbacks.
		if (energyHandler instanceof EnergyGaugeAware) {
			final EnergyGaugeAware gaugeHandler = (EnergyGaugeAware) energyHandler;
			// May be null when the history service is not connected; the gauge is prepared with it
			// anyway.
			final Tariff tariff = getDeviceTariff();
			gaugeHandler.prepareGauge(commandPartHolder, device(), commandService, getDeviceSubscription(), tariff);
			doBindGaugeStatusUpdates(gaugeHandler, view, commandPartHolder);
		}
		if (energyHandler instanceof EnergyValuePartAware) {
			final EnergyValuePartAware valuePartHanlder = (EnergyValuePartAware) energyHandler;
			valuePartHanlder.prepareValuePart(commandPartHolder);
			doBindValuePartStatusUpdates(valuePartHanlder, view, commandPartHolder);
		}

		// The trend part needs both the handler capability and a measure; without a measure it is
		// not prepared, even though the trend task may exist.
		if (energyHandler instanceof EnergyTrendPartAware && hasMeasure()) {
			final EnergyTrendPartAware trendHandler = (EnergyTrendPartAware) energyHandler;
			trendHandler.prepareTrendPart(commandPartHolder);
			doBindTrendPartStatusUpdates(trendHandler, view, commandPartHolder);
		}
	}

	@Override
	protected void prepareCommandBisForDetail(final ViewStub commandPart)
	{
		// nothing here
	}

	@Override
	protected void prepareEnergyTodayPart(ViewStub todayPart)
	{
		todayPart.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_energy_todaypart);
		// The today layout is inflated even when the handler lacks EnergyTodayPartAware; it then
		// stays unbound.
		final View view = todayPart.inflate();

		if (energyHandler instanceof EnergyTodayPartAware) {
			final EnergyTodayPartAware todayPartHandler = (EnergyTodayPartAware) energyHandler;
			final EnergyTodayPartAware.EnergyTodayPartHolder holder = todayPartHandler.prepareEnergyTodayPart(view);
			doBindTodayPartStatusUpdates(todayPartHandler, view, holder);
		}
	}

	@Override
	protected void prepareEnergyValueButton(ImageButton energyValueButton)
	{
		// The button is made visible only for capable handlers; otherwise its visibility is left
		// as the layout set it.
		if (energyHandler instanceof EnergyValueButtonAware) {
			final EnergyValueButtonAware valueButtonHandler = (EnergyValueButtonAware) energyHandler;
			energyValueButton.setVisibility(View.VISIBLE);
			valueButtonHandler.handleEnergyValueButtonBehavior(energyValueButton, fragmentManager, resources, historyService);
		}
	}

	/**
	 * The status image view anchors the energy status binding, while the tariff view anchors the
	 * optional subscription binding, so the two updates reach the same holder through separate
	 * bindings.
	 */
	protected void doPrepareStatePart(final ViewStub statePart, int layoutId, final StatePartType statePartType)
	{
		statePart.setLayoutResource(layoutId);
		final View view = statePart.inflate();
		final StatePartHolder holder = energyHandler.prepareStatePart(view);

		doBindStatePartStatusUpdates(holder.statusImageView, holder, statePartType);

		if (energyHandler instanceof EnergyTariffSubscriptionAware) {
			final EnergyTariffSubscriptionAware subscriptionHandler = (EnergyTariffSubscriptionAware) energyHandler;

			doBindStatePartSubscriptionStatusUpdates(subscriptionHandler, holder.statusTariffView, holder, statePartType);
		}
	}

	/*
	 * BINDING
	 */

	protected void doBindStatePartStatusUpdates(View view, StatePartHolder viewHolder, final StatePartType statePartType)
	{
		// Holder recycling needs no cleanup here; both callbacks forward to the handler with the
		// captured part type.
		final StatusHandlerPattern<AbstractEnergyStatus, StatePartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, StatePartHolder, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(final StatePartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final StatePartHolder holder, final AbstractEnergyStatus status)
			{
				energyHandler.handleStatePartStatus(holder, status, statePartType);
			}

			@Override
			protected void handleDefaultStatus(StatePartHolder holder)
			{
				energyHandler.handleStatePartDefaultStatus(holder, statePartType);
			}
		};

		doBind(statusHandler, view, viewHolder);
	}

	protected void doBindStatePartSubscriptionStatusUpdates(final EnergyTariffSubscriptionAware subscriptionHandler, View view, StatePartHolder viewHolder, final StatePartType statePartType)
	{
		// Without a subscription id in the metadata nothing is bound and the tariff view keeps its
		// layout state. A non-numeric id makes parseInt throw NumberFormatException.
		if (device().metadata.containsKey(MetadataEnum.SUBSCRIPTION_ID.id)) {
			final Integer subscriptionId = Integer.parseInt(device().metadata.get(MetadataEnum.SUBSCRIPTION_ID.id));

			final StatusHandlerPattern<SubscriptionStatus, StatePartHolder, Integer> statusHandler = new StatusHandlerPattern<SubscriptionStatus, StatePartHolder, Integer>()
			{
				@Override
				protected void handleHolderRecycling(StatePartHolder holder)
				{
				}

				@Override
				protected void handleStatus(StatePartHolder holder, SubscriptionStatus subscriptionStatus)
				{
					try {
						// The tariff comes from the subscription's current tariff id, falling back
						// to the device's first tariff; if both are null this status update draws
						// nothing. A NotConnectedException drops the update and leaves the
						// previous display.
						Tariff currentTariff = historyService.getTariffById(subscriptionStatus.currentTariffId);

						if (currentTariff == null) {
							currentTariff = historyService.getDeviceFirstTariff(device());
						}

						if (currentTariff != null) {
							List<Tariff> tariffList = historyService.getTariffList(device());

							subscriptionHandler.handleTariffSubscriptionStatus(holder, subscriptionStatus, statePartType, tariffList, currentTariff);
						}
					}
					catch(NotConnectedException e) {
						// in that case we do nothing
					}
				}

				@Override
				protected void handleDefaultStatus(StatePartHolder holder)
				{
					subscriptionHandler.handleTarrifSubscriptionDefaultStatus(holder, statePartType);
				}
			};

			// Unlike the other bindings, this one listens on historyService with historyListener
			// and is keyed by the subscription id, not by the device identifier.
			statusHandler.bind(historyService, historyListener, subscriptionId, view, viewHolder);
		}
	}

	protected void doBindCommandRibbonUpdates(View view, CommandRibbonPartHolder viewHolder)
	{
		final String currencySymbol = getCurrencySymbol();
		// For example, with a currency symbol "€" and a day-initial string "d", this gives "€/d";
		// with no current house the symbol is empty and the result is "/d".
		final String currencyByDaySymbol = currencySymbol + "/" + context.getResources().getString(R.string.builtin_day_initial);

		final StatusHandlerPattern<AbstractEnergyStatus, CommandRibbonPartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, CommandRibbonPartHolder, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(final CommandRibbonPartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final CommandRibbonPartHolder holder, final AbstractEnergyStatus status)
			{
				// Both currency strings are computed once at bind time, so a change of house
				// currency is not seen until the part is rebound.
				energyHandler.handleCommandPartStatus(holder, status, currencySymbol, currencyByDaySymbol);
			}

			@Override
			protected void handleDefaultStatus(CommandRibbonPartHolder holder)
			{
				energyHandler.handleCommandPartDefaultStatus(holder, currencySymbol, currencyByDaySymbol);
			}
		};

		doBind(statusHandler, view, viewHolder);
	}

	protected void doBindTodayPartStatusUpdates(final EnergyTodayPartAware todayPartHandler, View view, EnergyTodayPartAware.EnergyTodayPartHolder viewHolder)
	{
		// Captured once at bind time, like the ribbon's symbols.
		final String currencySymbol = getCurrencySymbol();

		final StatusHandlerPattern<AbstractEnergyStatus, EnergyTodayPartAware.EnergyTodayPartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, EnergyTodayPartAware.EnergyTodayPartHolder, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(final EnergyTodayPartAware.EnergyTodayPartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final EnergyTodayPartAware.EnergyTodayPartHolder holder, final AbstractEnergyStatus status)
			{
				todayPartHandler.handleTodayPartStatus(holder, status, currencySymbol);
			}

			@Override
			protected void handleDefaultStatus(EnergyTodayPartAware.EnergyTodayPartHolder holder)
			{
				todayPartHandler.handleTodayPartDefaultStatus(holder, currencySymbol);
			}
		};

		doBind(statusHandler, view, viewHolder);
	}

	protected void doBindGaugeStatusUpdates(final EnergyGaugeAware gaugeAware, View view, CommandPartHolder viewHolder)
	{
		final StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(final CommandPartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final CommandPartHolder holder, final AbstractEnergyStatus status)
			{
				// Subscription and tariff are fetched again for every status, so each update
				// queries the history service and may pass a null tariff when disconnected.
				gaugeAware.handleGaugeStatus(holder, status, device(), getDeviceSubscription(), getDeviceTariff());
			}

			@Override
			protected void handleDefaultStatus(final CommandPartHolder holder)
			{
				gaugeAware.handleGaugeDefaultStatus(holder);
			}
		};

		doBind(statusHandler, view, viewHolder);
	}

	protected void doBindValuePartStatusUpdates(final EnergyValuePartAware valuePartAware, View view, CommandPartHolder viewHolder)
	{
		final String currencySymbol = getCurrencySymbol();

		final StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier>()
		{
			@Override
			protected void handleHolderRecycling(final CommandPartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final CommandPartHolder holder, final AbstractEnergyStatus status)
			{
				// The currency symbol is fixed at bind time, while the device is read on each
				// call.
				valuePartAware.handleValuePartStatus(holder, status, device(), currencySymbol);
			}

			@Override
			protected void handleDefaultStatus(CommandPartHolder holder)
			{
				valuePartAware.handleValuePartDefaultStatus(holder, currencySymbol);
			}
		};

		doBind(statusHandler, view, viewHolder);
	}

	protected void doBindTrendPartStatusUpdates(final EnergyTrendPartAware trendAware, View view, CommandPartHolder viewHolder)
	{
		final StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractEnergyStatus, CommandPartHolder, BaseIdentifier>()
		{
			
			// Kept per anonymous handler, so each bound trend part throttles on its own; starting
			// at 0 makes the first status always trigger a load.
			private long lastCallTimestamp = 0;
			
			@Override
			protected void handleHolderRecycling(final CommandPartHolder holder)
			{
			}

			@Override
			protected void handleStatus(final CommandPartHolder holder, final AbstractEnergyStatus status)
			{
				// The trend part is redrawn from the status on every update, whether or not a
				// reload follows.
				trendAware.handleTrendPartStatus(holder, status);

				Log.e("TRACKING", "HIT "+toString());
				if(loadTrendAsyncTask!=null) {
					// reload the trend at most every 10 minutes
					if(Calendar.getInstance().getTimeInMillis()-lastCallTimestamp>10*60*1000) {
						Log.e("TRACKING", "PASSED "+lastCallTimestamp);
						// The window is 10*60*1000 = 600000 ms. Statuses at t, t+5 min and t+11
						// min load at t and t+11 min only. The timestamp is stored before execute,
						// so a failed load still waits the full window.
						lastCallTimestamp = Calendar.getInstance().getTimeInMillis();
						// Holder and status are passed as Object varargs, matching the Object
						// parameter type of RetryableAsyncTask.
						loadTrendAsyncTask.execute(holder, status);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(CommandPartHolder holder)
			{
				trendAware.handleTrendPartDefaultStatus(holder);
			}
		};
		
		doBind(statusHandler, view, viewHolder);
	}

	/*
	 * INTERNAL
	 */

	/**
	 * Bind a status handler to a holder through the StatusService and declared device identifier.
	 * 
	 * @param handler
	 * @param view
	 * @param viewHolder
	 */
	private <Holder> void doBind(StatusHandlerPattern<AbstractEnergyStatus, Holder, BaseIdentifier> handler, View view, Holder viewHolder)
	{
		// All energy bindings go through statusService and statusListener, keyed by an identifier
		// parsed from the data object at bind time.
		handler.bind(statusService, statusListener, baseIdentifier(), view, viewHolder);
	}

	private RetryableLoadYesterdayAsyncTask createLoadTrendAsyncTask()
	{
		// Stays null for handlers without trend capability, which disables reloading in
		// doBindTrendPartStatusUpdates.
		RetryableLoadYesterdayAsyncTask task = null;

		if (energyHandler instanceof EnergyTrendPartAware) {
			final EnergyTrendPartAware trendHandler = (EnergyTrendPartAware) energyHandler;

			task = new RetryableLoadYesterdayAsyncTask(
					trendHandler,
					new YesterdayConsumptionProvider()
					{
						@Override
						public Double getTrend(Date lastMeasureHour)
						{
							// The lastMeasureHour argument is ignored; the trend is always
							// computed from the current times.
							return doGetTrend();
						}
					});
		}

		return task;
	}

	private Double doGetTrend()
	{
		Double result = null;

		// getCurrentServerTime supplies the Calendar that add then shifts back one calendar day,
		// keeping the same time of day.
		final Calendar yesterday = serverTimeService.getCurrentServerTime();

		yesterday.add(Calendar.DATE, -1);

		try {
			Log.e("TRACKING", "start loading");
			// Today's period uses the device clock through Calendar.getInstance(), while
			// yesterday's period uses server time with the day zoom. The unit is always LITER, and
			// the result stays null when not connected.
			result = EnergyUtils.getCurrentTrend(historyService, serverTimeService, getMeasureType(), UnitEnum.LITER, dataObject, null, new Period(Calendar.getInstance(),
					MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY), new Period(yesterday, MeasureZoomMode.MEASURE_ZOOM_MODE_DAY));
			Log.e("TRACKING", "end loading");
		}
		catch(NotConnectedException e) {
			// we do nothing in this case
		}

		return result;
	}

	private void refreshDeviceMetadata()
	{
		// The object returned for this id is cast to Device; only its metadata is copied onto the
		// current device.
		device().metadata = ((Device) itemsService.getDataObjectById(dataObject.id)).metadata;
	}

	private Tariff getDeviceTariff()
	{
		Tariff tariff = null;

		try {
			// Returns null on NotConnectedException; callers pass that null on to the gauge.
			tariff = historyService.getTariff(device());
		}
		catch(NotConnectedException e) {
			// in this case we just return a null tariff
		}

		return tariff;
	}

	private Subscription getDeviceSubscription()
	{
		// Not cached: each call queries the history service again, including inside the gauge
		// status callback and the trend task factory.
		return historyService.getSubscriptionForDevice(device());
	}

	/*
	 * UTILS
	 */

	private UnitEnum getUnitPerHour()
	{
		// Derived from the device and its subscription-based measure type.
		return MeasureHistoryUtils.getUnitEnum(device(), getMeasureType());
	}

	private EnergyDisplayTypeEnum getDisplayType()
	{
		return EnergyDisplayTypeEnum.getDisplayType(device());
	}

	private String getCurrencySymbol()
	{
		// An empty string when no house is current, so currency labels then render without a
		// symbol.
		return ServicesContext.getInstance().currentHouse != null ? ServicesContext.getInstance().currentHouse.currencySymbol : "";
	}

	private BaseIdentifier baseIdentifier()
	{
		// Parsed again on every call, so each binding gets an identifier built from the data
		// object at that moment.
		return BaseIdentifier.parse(dataObject);
	}

	/*
	 * Inner class to get access to the builder's fields and methods.
	 */

	private class RetryableLoadYesterdayAsyncTask extends RetryableAsyncTask<Object, BasicAsyncTask<Object, Void, Double>>
	{
		private final EnergyTrendPartAware trendAware;
		private final YesterdayConsumptionProvider consumptionProvider;

		private RetryableLoadYesterdayAsyncTask(EnergyTrendPartAware trendAware, YesterdayConsumptionProvider consumptionProvider)
		{
			this.trendAware = trendAware;
			this.consumptionProvider = consumptionProvider;
		}

		@Override
		protected BasicAsyncTask<Object, Void, Double> instanciateTask(Object... params)
		{
			// Builds the task from the trend handler, reading measure type and subscription at
			// that moment and using the provider that computes the trend from server time.
			return trendAware.createTrendAsyncTask(context, getMeasureType(), getDeviceSubscription(), consumptionProvider);
		}
	}
}
