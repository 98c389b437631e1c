/*
 * Combines a flow display and a volume display for one device by building one FlowEnergyHandler
 * and one VolumeEnergyHandler from the same constructor arguments and forwarding each call to one
 * or both of them. The flow handler owns the state part and the gauge. The volume handler owns the
 * today part, the value button and the trend part. Both fill the command ribbon. The volume
 * handler receives each energy status only through handleStatePartStatus, which stores it on that
 * handler. Only the tariff subscription methods are handled here, with this handler's own context.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlowAndVolumeEnergyHandler extends EnergyHandler implements
		EnergyTodayPartAware,
		EnergyValueButtonAware,
		EnergyGaugeAware,
		EnergyTrendPartAware,
		EnergyTariffSubscriptionAware {
	
	/**
	 * Handler affichant le flux
	 */
	private final FlowEnergyHandler flowHandler;

	/**
	 * Handler affichant le volume
	 */
	private final VolumeEnergyHandler volumeHandler;
	
	/**
	 * Contructeur de la classe
	 * @param device le device
	 * @param serverTimeService le service temp
	 * @param isProduction le device est un device d'injection
	 * @param context le context applicatif
	 */
	public FlowAndVolumeEnergyHandler(Device device, ServerTimeService serverTimeService, boolean isProduction, Context context) {
		super(device, serverTimeService, isProduction, context);
		
		// Both delegates are built with the same device, time service, production flag and context
		// as this handler, so each derives the same energy type that the super constructor
		// computed.
		flowHandler = new FlowEnergyHandler(device, serverTimeService, isProduction, context);
		volumeHandler = new VolumeEnergyHandler(device, serverTimeService, isProduction, context);
	}
	

	@Override
	public void handleStatePartStatus(StatePartHolder stateHolder, AbstractEnergyStatus energyStatus, StatePartType statePartType) {
		flowHandler.handleStatePartStatus(stateHolder, energyStatus, statePartType);
		// The volume handler is not asked to render the state part; only the status is stored on
		// it, so the flow handler alone decides what the shared state views show.
		volumeHandler.setEnergyStatus(energyStatus);
	}

	@Override
	public void handleStatePartDefaultStatus(StatePartHolder stateHolder, StatePartType statePartType) {
		flowHandler.handleStatePartDefaultStatus(stateHolder, statePartType);
	}

	@Override
	public void handleCommandPartStatus(CommandRibbonPartHolder commandRibbonPartHolder, AbstractEnergyStatus energyStatus, String currencySymbol, String currencyByDaySymbol) {
		// Both delegates write into the same ribbon holder, flow first and then volume, so they
		// share the holder's fields.
		flowHandler.handleCommandPartStatus(commandRibbonPartHolder, energyStatus, currencySymbol, currencyByDaySymbol);
		volumeHandler.handleCommandPartStatus(commandRibbonPartHolder, energyStatus, currencySymbol, currencyByDaySymbol);
	}

	@Override
	public void handleCommandPartDefaultStatus(CommandRibbonPartHolder commandRibbonPartHolder, String currencySymbol, String currencyByDaySymbol) {
		flowHandler.handleCommandPartDefaultStatus(commandRibbonPartHolder, currencySymbol, currencyByDaySymbol);
		volumeHandler.handleCommandPartDefaultStatus(commandRibbonPartHolder, currencySymbol, currencyByDaySymbol);
	}


	@Override
	protected void doPrepareCommandRibbon(CommandRibbonPartHolder holder, CommandRibbonPart firstPart, CommandRibbonPart secondPart) {
		flowHandler.doPrepareCommandRibbon(holder, firstPart, secondPart);
		// The parts are passed in swapped order, so the argument each handler treats as its first
		// part is a different view. Flow fills the first ribbon view and volume fills the second.
		volumeHandler.doPrepareCommandRibbon(holder, secondPart, firstPart);
		// Both parts are shown after the delegates run, so any part a delegate hid is visible
		// again.
		firstPart.show();
		secondPart.show();
	}


	@Override
	public EnergyTodayPartHolder prepareEnergyTodayPart(View todayPartView) {
		return volumeHandler.prepareEnergyTodayPart(todayPartView);
	}
	@Override
	public void handleTodayPartStatus(EnergyTodayPartHolder todayPartHolder, AbstractEnergyStatus energyStatus, String currencySymbol) {
		volumeHandler.handleTodayPartStatus(todayPartHolder, energyStatus, currencySymbol);
	}
	@Override
	public void handleTodayPartDefaultStatus(EnergyTodayPartHolder todayPartHolder, String currencySymbol) {
		volumeHandler.handleTodayPartDefaultStatus(todayPartHolder, currencySymbol);
	}


	@Override
	public void handleEnergyValueButtonBehavior(ImageButton valueButton, FragmentManager fragmentManager, Resources resources, HistoryService subscription) {
		volumeHandler.handleEnergyValueButtonBehavior(valueButton, fragmentManager, resources, subscription);
	}


	@Override
	public void prepareGauge(CommandPartHolder commandPartHolder, Device device, CommandService commandService, Subscription subscriptionV2, Tariff currentTariff) {
		// The gauge reflects flow only; the volume handler is never given the gauge.
		flowHandler.prepareGauge(commandPartHolder, device, commandService, subscriptionV2, currentTariff);
	}
	@Override
	public void handleGaugeStatus(CommandPartHolder commandPartHolder, AbstractEnergyStatus status, Device device, Subscription subscriptionV2, Tariff currentTariff) {
		flowHandler.handleGaugeStatus(commandPartHolder, status, device, subscriptionV2, currentTariff);
	}
	@Override
	public void handleGaugeDefaultStatus(CommandPartHolder commandPartHolder) {
		flowHandler.handleGaugeDefaultStatus(commandPartHolder);
	}

	@Override
	public void prepareTrendPart(CommandPartHolder commandPartHolder) {
		// The trend part is built from the volume handler, in line with its yesterday-consumption
		// task below.
		volumeHandler.prepareTrendPart(commandPartHolder);
	}
	@Override
	public void handleTrendPartStatus(CommandPartHolder commandPartHolder, AbstractEnergyStatus energyStatus) {
		volumeHandler.handleTrendPartStatus(commandPartHolder, energyStatus);
	}
	@Override
	public void handleTrendPartDefaultStatus(CommandPartHolder commandPartHolder) {
		volumeHandler.handleTrendPartDefaultStatus(commandPartHolder);
	}

	@Override
	public BasicAsyncTask<Object, Void, Double> createTrendAsyncTask(Context applicationContext, MeasureHistoryType measureHistoryType, Subscription subscriptionV1, YesterdayConsumptionProvider yesterdayProvider) {
		return volumeHandler.createTrendAsyncTask(applicationContext, measureHistoryType, subscriptionV1, yesterdayProvider);
	}


	@Override
	public void handleTariffSubscriptionStatus(StatePartHolder statePartHolder, SubscriptionStatus subscriptionStatus, StatePartType statePartType, List<Tariff> tariffs, Tariff currentTariff) {
		// Tariff details are drawn only in the BIG state part; a SMALL part leaves the holder
		// unchanged.
		if (statePartType == EnergyHandler.StatePartType.BIG) {
			// valeur du tarif
			statePartHolder.statusTextView.setText(currentTariff.getDisplayName(context));
			// A null list or a list with one tariff shows only the name, without the tariff index
			// view.
			if (tariffs != null && tariffs.size() > 1) {
				// tri par coût puis par identifiant de tarif
				Collections.sort(tariffs, new Comparator<Tariff>() {
					@Override
					public int compare(Tariff lo, Tariff ro) {
						int result = Double.compare(lo.cost, ro.cost);
						if (result == 0) {
							// Equal costs fall back to the tariff id, so two tariffs with the same
							// cost still get a fixed order.
							result = lo.deviceTariffId - ro.deviceTariffId;
						}
						return result;
					}
				});
				statePartHolder.statusTariffView.setVisibility(View.VISIBLE);
				statePartHolder.statusTextView.setVisibility(View.VISIBLE);
				// The index is 1-based. For example, costs 0.20 and 0.15 with the 0.20 tariff
				// current sort to [0.15, 0.20], giving setTariffNumber(2, 2). A current tariff
				// absent from the list yields indexOf -1, giving 0.
				statePartHolder.statusTariffView.setTariffNumber(tariffs.indexOf(currentTariff) + 1, tariffs.size());
			}
		}
	}


	@Override
	public void handleTarrifSubscriptionDefaultStatus(StatePartHolder statePartHolder, StatePartType statePartType) {
		if (statePartType == EnergyHandler.StatePartType.BIG) {
			// Only the BIG part gets the fixed text; the tariff view's visibility is left as it
			// was.
			statePartHolder.statusTextView.setText("unknown");
		}
	}


}
