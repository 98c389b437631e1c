/*
 * Renders the views for a flow energy device, which may be electric, water or gas, across a state
 * part, a command ribbon and a gauge. State updates merge any new metadata into the device and
 * then show either the threshold drawable or the default drawable. The ribbon shows only a
 * formatted flow value, with money hidden. The gauge is built in prepareGauge and rebuilt by
 * handleGaugeStatus when metadata changes. The energy type picks the metadata keys, the drawables
 * and the threshold behaviour. Tariff status is applied only to the big state part, where it sorts
 * the tariffs and shows the current tariff's rank.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.content.Context;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.AlertThresholdLeakageEnum;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.energy.CommandEnergyDevice;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.view.energy.EnergyGaugeView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlowEnergyHandler extends EnergyHandler implements EnergyGaugeAware, EnergyTariffSubscriptionAware {

	/**
	 * Number of steps handed to the gauge in prepareGauge.
	 */
	private static final int MAX_GAUGE_STEPS_NUMBER = 10;
	/**
	 * Initial current value given to the gauge on each configureGauge call.
	 */
	private static final Double DEFAULT_GAUGE_POWER = 0d;
	private static final float GAUGE_MIN_POWER = 0f;
	/**
	 * Ratio handed to the gauge's DomoTouchListener.
	 */
	private static final float DEFAULT_GAUGE_RATIO = .9f;

	public FlowEnergyHandler(final Device device,
			final ServerTimeService serverTimeService,
			final boolean isProduction, final Context context) {
		super(device, serverTimeService, isProduction, context);
	}

	// state

	@Override
	public void handleStatePartStatus(final StatePartHolder holder,
			final AbstractEnergyStatus status, final StatePartType type) {
		if (status.newMetadata != null) {
			device.metadata.putAll(status.newMetadata);
			// Visibility is recomputed only after a metadata merge, because for water it depends
			// on the ALERT_THRESHOLD_LEAKAGE metadata that may have just arrived.
			holder.statusImageView.setVisibility((isThresholdStatusVisible() == true) ? View.VISIBLE : View.INVISIBLE);
		}
		// Gas never gets the red threshold drawable, even when the status flags a threshold. That
		// case falls through to the default path instead.
		if (status.thresholdStatus && isThresholdStatusEnabled()) {
			holder.statusImageView
					.setImageResource(getStatePartThresholdImageViewResourceId(type));
		} else {
			handleStatePartDefaultStatus(holder, type);
		}
	}

	@Override
	public void handleStatePartDefaultStatus(final StatePartHolder holder,
			final StatePartType statePartType) {
		// When hidden this uses GONE, so the image frees its space. The metadata path above uses
		// INVISIBLE instead.
		if (isThresholdStatusVisible() == true) {
			holder.statusImageView
					.setImageResource(getStatePartImageViewResourceId(statePartType));
		} else {
			holder.statusImageView.setVisibility(View.GONE);
		}
	}

	// command

	@Override
	public void handleCommandPartStatus(final CommandRibbonPartHolder holder,
			final AbstractEnergyStatus status, final String currencySymbol,
			final String currencyByDaySymbol) {
		// Do not display currency for flow energy devices
		holder.flowValueTextView.setText(UnitUtils.formatUnit(status.flow,
				getFlowUnit()));
		holder.flowMoneyTextView.setVisibility(View.GONE);
	}

	@Override
	public void handleCommandPartDefaultStatus(
			final CommandRibbonPartHolder holder, final String currencySymbol,
			final String currencyByDaySymbol) {
		// The cast selects the Double overload of formatUnit for the null value.
		holder.flowValueTextView.setText(UnitUtils.formatUnit((Double) null, getFlowUnit()));
		holder.flowMoneyTextView.setVisibility(View.GONE);
	}

	@Override
	protected void doPrepareCommandRibbon(final CommandRibbonPartHolder commandHolder,
			final CommandRibbonPart firstPart, final CommandRibbonPart secondPart) {
		// config first command part as flow
		firstPart.contentImageView.setImageResource(getCommandPartFlowResource());
		// set in command part holder to be able to update it more easily
		commandHolder.flowValueTextView = firstPart.dataTextView;
		commandHolder.flowMoneyTextView = firstPart.moneyTextView;
		// second command part not used for flow energy device
		secondPart.hide();
	}

	// Drawing

	private int getStatePartImageViewResourceId(
			final StatePartType statePartType) {
		final int id;
		// BIG gets the big drawable, and every other part type gets the small one.
		switch (statePartType) {
		case BIG:
			id = R.drawable.builtin_stateindication_s_off_big;
			break;
		default:
			id = R.drawable.builtin_stateindication_s_off;
			break;
		}
		return id;
	}

	private int getStatePartThresholdImageViewResourceId(
			final StatePartType statePartType) {
		final int id;
		switch (statePartType) {
		case BIG:
			id = R.drawable.builtin_stateindication_s_red_big;
			break;
		default:
			id = R.drawable.builtin_stateindication_s_red;
			break;
		}
		return id;
	}

	@Override
	public void prepareGauge(final CommandPartHolder holder, final Device device,
			final CommandService commandService, final Subscription subscription,
			final Tariff tariff) {
		holder.gaugeView.setVisibility(View.VISIBLE);
		holder.gaugeView.setStepsNumber(MAX_GAUGE_STEPS_NUMBER, false);
		// Sets bounds, unit, icon and red zone; handleGaugeStatus calls it again when metadata
		// changes.
		this.configureGauge(holder, device, subscription, tariff);
		holder.gaugeView.setOnTouchListener(new DomoTouchListener(DEFAULT_GAUGE_RATIO));
		holder.gaugeView.setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {
					@Override
					public void run() {
						// A click on the gauge sends a dynamic boost command for this device
						// through the BackgroundOnClickListener wrapper.
						CommandEnergyDevice.dynamicBoost(commandService, BaseIdentifier.parse(device));
					}
				}));
	}

	@Override
	public void handleGaugeStatus(final CommandPartHolder holder,
			final AbstractEnergyStatus status, final Device device,
			final Subscription subscription, final Tariff tariff) {
		// A null flow leaves the gauge on its previous value.
		if (status.flow != null) {
			holder.gaugeView.setCurrentValue(status.flow.floatValue(), true);
		}
		// The gauge maximum and the red zone are read from metadata, so the device metadata is
		// refreshed before the gauge is reconfigured.
		if (status.metadatasChanged) {
			refreshDeviceMetadatas(device, status);
			configureGauge(holder, device, subscription, tariff);
		}
	}

	@Override
	public void handleGaugeDefaultStatus(final CommandPartHolder holder) {
		// nothing to do
	}

	private void configureGauge(final CommandPartHolder holder, final Device device,
			final Subscription subscription, final Tariff tariff) {
		// Float.valueOf parses the metadata string and throws NumberFormatException if the text is
		// not numeric.
		final Float gaugeMaxFlow = Float.valueOf(getMetadataValue(device, getMaximumFlowValue()));
		final Float maxDevisePerDay = getMaxDevisePerDay();
		holder.gaugeView.init(GAUGE_MIN_POWER, gaugeMaxFlow, DEFAULT_GAUGE_POWER.floatValue(), false, getGaugeMode(subscription));
		holder.gaugeView.setCurrentUnit(getFlowUnit(), false);
		holder.gaugeView.setDrawableReferenceEnergyType(getEnergyTypeResource(), true);
		if (tariff != null && maxDevisePerDay != null) {
			// Divides the daily maximum spend by the hourly cost. For example, a maximum of 2.4
			// with a cost of 0.1 gives 2400 / 2.4 = 1000. Only electric has a per-day metadata
			// key, so only electric gets a red zone. A zero cost yields infinity.
			final float redZoneValue = (float)(maxDevisePerDay * 1000.f / (24 * tariff.cost));
			holder.gaugeView.setRedZoneLevel(redZoneValue, true);
		}
	}

	private Float getMaxDevisePerDay() {
		final MetadataEnum maxDevisePerDayMetadata = getMaximumDevisePerDay();
		// Returns null for water and gas, which skips the red zone in configureGauge.
		return (maxDevisePerDayMetadata != null) ? Float.valueOf(getMetadataValue(device, maxDevisePerDayMetadata)) : null;
	}

	private EnergyGaugeView.ModeEnum getGaugeMode(final Subscription subscription) {
		// Production devices draw the gauge in OUTPUT mode, and all other devices use INPUT.
		return (isProductionDevice(subscription) == true) ? EnergyGaugeView.ModeEnum.OUTPUT : EnergyGaugeView.ModeEnum.INPUT;
	}

	// Settings

	protected MetadataEnum getMaximumFlowValue() {
		final MetadataEnum ret;
		// Water and gas share one metadata key. Types other than electric, water and gas throw,
		// which aborts configureGauge.
		switch (energyType) {
			case ELECTRIC:
				ret = MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_POWER;
				break;
			case WATER:
			case GAS:
				ret = MetadataEnum.MAXIMUM_FLOW_VALUE;
				break;
			default:
				throw new IllegalStateException("No maxium flow value found for energy type: " + energyType);
		}
		return ret;
	}

	protected MetadataEnum getMaximumDevisePerDay() {
		final MetadataEnum ret;
		switch (energyType) {
			case ELECTRIC:
				ret = MetadataEnum.MIXED_ELECTRIC_METER_MAXIMUM_DEVISE_PER_DAY;
				break;
			case WATER:
			case GAS:
			default:
				ret = null;
				break;
		}
		return ret;
	}

	protected int getEnergyTypeResource() {
		final int ret;
		switch (energyType) {
			case ELECTRIC:
				ret = R.drawable.o_energypower;
				break;
			case WATER:
				ret = R.drawable.o_energywater;
				break;
			case GAS:
				ret = R.drawable.o_energygas;
				break;
			default:
				throw new IllegalStateException("No energy type resource found for energy type : " + energyType);
		}
		return ret;
	}

	@Override
	public void handleTariffSubscriptionStatus(final StatePartHolder holder, final SubscriptionStatus status,
			final StatePartType statePartType, final List<Tariff> tariffs, final Tariff currentTariff) {
		// Apply tariff subscription status only for big part
		if (statePartType == StatePartType.BIG) {
			// currentTariff is dereferenced here, so it must be non-null for the big part.
			holder.statusTextView.setText(currentTariff.getDisplayName(context));
			if (tariffs != null) {
				// Display tariffs if necessary
				if (tariffs.size() > 1) {

					// sort tariffs by cost, then by device tariff id
					Collections.sort(tariffs, new Comparator<Tariff>() {
						@Override
						public int compare(final Tariff lhs, final Tariff rhs) {
							int result = Double.compare(lhs.cost, rhs.cost);
							if (result == 0) {
								result = lhs.deviceTariffId - rhs.deviceTariffId;
							}
							return result;
						}
					});

					holder.statusTariffView.setVisibility(View.VISIBLE);
					holder.statusTextView.setVisibility(View.VISIBLE);
					// The rank is 1-based: a current tariff in position 0 of three gives
					// setTariffNumber(1, 3). A current tariff missing from the list gives 0. With
					// a single tariff, the tariff views keep whatever visibility they had.
					holder.statusTariffView.setTariffNumber(tariffs.indexOf(currentTariff) + 1, tariffs.size());
				}
			}
		}
	}

	@Override
	public void handleTarrifSubscriptionDefaultStatus(final StatePartHolder holder, final StatePartType statePartType) {
		// Apply default subscription status only for big part
		if (statePartType == StatePartType.BIG) {
			// Only the text is reset; the tariff view's visibility is not changed here.
			holder.statusTextView.setText("unknown");
		}
	}

	// Threshold status

	protected boolean isThresholdStatusEnabled() {
		final boolean isEnabled;
		// Gas alone has threshold drawables disabled; electric and water keep them.
		if (energyType == EnergyTypeEnum.GAS) {
			isEnabled = false;
		} else {
			isEnabled = true;
		}
		return isEnabled;
	}

	protected boolean isThresholdStatusVisible() {
		final boolean isVisible;
		if (energyType == EnergyTypeEnum.GAS) {
			isVisible = false;
		} else if (energyType == EnergyTypeEnum.WATER) {
			// hidden when the leakage alert threshold is not used
			final AlertThresholdLeakageEnum waterAlertThreshold = getWaterAlertThreshold();
			// Water shows the status image unless the leakage alert is ALERT_NOT_USED.
			isVisible = waterAlertThreshold != AlertThresholdLeakageEnum.ALERT_NOT_USED;
		} else {
			isVisible = true;
		}
		return isVisible;
	}

	private AlertThresholdLeakageEnum getWaterAlertThreshold() {
		// The metadata lookup may give no value; whatever comes back is passed straight to
		// getByName.
		final String alertThresoldLeakage = getMetadataValueOrNull(device, MetadataEnum.ALERT_THRESHOLD_LEAKAGE);
		return AlertThresholdLeakageEnum.getByName(alertThresoldLeakage);
	}

}
