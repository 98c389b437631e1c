/*
 * Fills the device screen's views for a device measured by volume, and builds the dialog that
 * shows its total. The screen calls prepare methods to wire or reveal views in holder objects,
 * then status methods with a fresh AbstractEnergyStatus or default methods without one.
 * handleStatePartStatus stores the latest status in energyStatus, and the nested TotalPopup reads
 * that field when it builds its text and tariff breakdown. The command ribbon text views are set
 * by doPrepareCommandRibbon and then read by the command status methods, so that preparation must
 * run first on the same holder. Trend values come from an asynchronous task rather than from
 * status updates.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.connector.common.BooleanUtils;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.services.status.energy.StatusElectricalDeviceTariff;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy.EnergyTotalDialogPopup;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VolumeEnergyHandler extends EnergyHandler implements
		EnergyTodayPartAware, EnergyValueButtonAware, EnergyValuePartAware,
		EnergyTrendPartAware, EnergyTariffSubscriptionAware {
	/**
	 * Latest status given to handleStatePartStatus. It is null until that call, and TotalPopup
	 * reads it to build its total and tariff rows.
	 */
	private AbstractEnergyStatus energyStatus;

	public VolumeEnergyHandler(Device device,
			ServerTimeService serverTimeService, boolean isProduction,
			Context context) {
		super(device, serverTimeService, isProduction, context);
	}

	protected void setEnergyStatus(AbstractEnergyStatus energyStatus) {
		this.energyStatus = energyStatus;
	}

	@Override
	public void handleStatePartStatus(StatePartHolder holder,
			AbstractEnergyStatus status, StatePartType statePartType) {
		// GONE removes the status image from the layout for every state part size.
		hideStatusImageView(holder);
		setEnergyStatus(status);
	}

	@Override
	public void handleStatePartDefaultStatus(StatePartHolder holder,
			StatePartType statePartType) {
		hideStatusImageView(holder);
	}

	@Override
	public void handleCommandPartStatus(CommandRibbonPartHolder commandHolder,
			AbstractEnergyStatus status, String currencySymbol,
			String currencyUnit) {
		// Reads the text views that doPrepareCommandRibbon stored in the holder, so that method
		// must have run first on the same holder.
		commandHolder.volumeValueTextView.setText(UnitUtils.formatUnit(
				status.volume, getVolumeUnit()));

		commandHolder.volumeMoneyTextView.setText(UnitUtils.formatUnit(
				status.getTotalCost(serverTimeService), UnitEnum.CURRENCY)
				+ currencySymbol);
	}

	@Override
	public void handleCommandPartDefaultStatus(
			CommandRibbonPartHolder commandHolder, String currencySymbol,
			String currencyUnit) {
		// The cast picks the Double overload of formatUnit for a null value, so the view shows
		// whatever that method renders for a missing value.
		commandHolder.volumeValueTextView.setText(UnitUtils.formatUnit(
				(Double) null, getVolumeUnit()));

		commandHolder.volumeMoneyTextView.setText(UnitUtils.formatUnit(
				(Double) null, UnitEnum.CURRENCY)
				+ currencySymbol);
	}

	@Override
	protected void doPrepareCommandRibbon(
			CommandRibbonPartHolder commandHolder,
			CommandRibbonPart firstCommandRibbonPart,
			CommandRibbonPart secondCommandRibbonPart) {
		firstCommandRibbonPart.contentImageView
				.setImageResource(R.drawable.builtin_state_energy_consumption);
		// Stores the first part's views in the holder, where the command status methods write
		// volume and cost.
		commandHolder.volumeValueTextView = firstCommandRibbonPart.dataTextView;
		commandHolder.volumeMoneyTextView = firstCommandRibbonPart.moneyTextView;

		// A volume device needs a single ribbon part, so the second one is hidden.
		secondCommandRibbonPart.hide();
	}

	@Override
	public EnergyTodayPartHolder prepareEnergyTodayPart(View todayPart) {
		// Looks up the value and cost views inside the given view and makes the today section
		// visible.
		EnergyTodayPartHolder todayHolder = new EnergyTodayPartHolder();
		todayHolder.todayPart = todayPart.findViewById(R.id.energy_today_part);
		todayHolder.valueTextView = (TextView) todayPart
				.findViewById(R.id.energy_today_value);
		todayHolder.costTextView = (TextView) todayPart
				.findViewById(R.id.energy_today_cost);

		todayHolder.todayPart.setVisibility(View.VISIBLE);
		return todayHolder;
	}

	@Override
	public void handleTodayPartStatus(EnergyTodayPartHolder todayHolder,
			AbstractEnergyStatus status, String currencySymbol) {
		todayHolder.valueTextView.setText(UnitUtils.formatUnit(status.volume,
				getVolumeUnit()));

		todayHolder.costTextView.setText(UnitUtils.formatUnit(
				status.getTotalCost(serverTimeService), UnitEnum.CURRENCY)
				+ currencySymbol);
	}

	@Override
	public void handleTodayPartDefaultStatus(EnergyTodayPartHolder todayHolder,
			String currencySymbol) {
		todayHolder.valueTextView.setText(UnitUtils.formatUnit(
				(Double) null, getVolumeUnit()));

		todayHolder.costTextView.setText(UnitUtils.formatUnit(
				(Double) null, UnitEnum.CURRENCY)
				+ currencySymbol);
	}

	@Override
	public void handleEnergyValueButtonBehavior(ImageButton energyValueButton,
			final FragmentManager fragmentManager, final Resources resources,
			final HistoryService historyService) {
		energyValueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new popup bound to this handler, so it shows the status held
				// at that time.
				EnergyTotalDialogPopup popup = createPopup(resources,
						historyService);
				popup.show(fragmentManager, "popup");
			}
		});
	}

	/**
	 * Create the popup, set callbacks etc.
	 * 
	 * @param resources
	 * @param historyService
	 */
	private EnergyTotalDialogPopup createPopup(final Resources resources,
			final HistoryService historyService) {
		// The handler is passed in so the popup reads energyStatus and isProduction when it builds
		// its content, not when it is created.
		final EnergyTotalDialogPopup popup = new TotalPopup(this, resources, historyService);
		popup.addOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}

		});

		return popup;
	}

	/**
	 * A public static class, as the support library adds no anonymous fragment. It reads the
	 * handler's current energyStatus when it is shown.
	 */
	public static class TotalPopup extends EnergyTotalDialogPopup {
		private final VolumeEnergyHandler handler;
		private final Resources resources;
		private final HistoryService historyService;

		public TotalPopup(VolumeEnergyHandler handler, Resources resources,
				HistoryService historyService) {
			this.handler = handler;
			this.resources = resources;
			this.historyService = historyService;
		}

		public TotalPopup() {
			this(null, null, null);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Re-created by the system, it has no handler to show: it closes.
			if (handler == null) {
				dismiss();
			}
		}

			@Override
			protected String getTitle() {
				return resources.getString(handler.getTotalPopupTitleResource());
			}

			@Override
			protected String getTotalConsumption() {
				// With no status yet, the value is null and is formatted like any missing value.
				final Double value = (handler.energyStatus != null) ? handler.energyStatus.totalVolume
						: null;
				int title = R.string.builtin_total_consumption;

				// Example: a production device shows the total production label, a space, then the
				// total volume formatted in the handler's unit.
				if (handler.isProduction) {
					title = R.string.builtin_total_production;
				}

				return resources.getString(title) + " "
						+ UnitUtils.formatUnit(value, handler.getVolumeUnit());
			}

			@Override
			protected void prepareLayoutForTariffs(TariffsLayout tariffsLayout) {
				// The tariff breakdown is built only when the device metadata flags the device as
				// a tariff device; otherwise the layout is left untouched.
				final boolean isTariffDevice = BooleanUtils
						.parseBoolean(handler.device.metadata
								.get(MetadataEnum.DATAOBJECT_IS_DEVICE_TARIFF.id));

				try {
					if (isTariffDevice) {
						List<Tariff> myTariffs = historyService
								.getTariffList(handler.device);
						final List<StatusElectricalDeviceTariff> status = (handler.energyStatus != null) ? handler.energyStatus.tariffs
								: null;
						// A copy of the statuses, from which matched entries are removed; what is
						// left is summed into the "other" row.
						final List<StatusElectricalDeviceTariff> otherStatus = new ArrayList<>();

						if (status != null) {
							otherStatus.addAll(status);
						}

						final List<TariffIndexModel> toDisplayTariffModels = new ArrayList<>();
						TariffIndexModel m;

						// Prepare the tariffs contents
						for (Tariff tariff : myTariffs) {
							m = new TariffIndexModel();
							m.tariffId = tariff.tariffId;
							m.label = tariff.getDisplayName(ctx);

							// Search tariff status
							if (status != null) {
								for (StatusElectricalDeviceTariff s : status) {
									// The && binds tighter than ||, so a status matches when it is
									// a Domovea tariff with the same Domovea id, or when its
									// tariff id equals the tariff's device id whatever its flag.
									if (s.isDomoveaTariff
											&& tariff.tariffId == s.domoveaTariffId
											|| tariff.deviceTariffId == s.tariffId) {
										// Only the first matching status is used because of the
										// break; a tariff with no match keeps the model's initial
										// conso.
										m.conso = s.energy;

										// Remove tariff status from "other"
										// status
										otherStatus.remove(s);
										break;
									}
								}
							}

							toDisplayTariffModels.add(m);
						}

						// Treat other "unknown" tariffs
						if (status != null) {
							// The "other" row is considered only when a status exists, even if its
							// tariff list is empty.
							m = new TariffIndexModel();
							m.label = ctx.getString(R.string.energy_other_consumption);
							for (StatusElectricalDeviceTariff s : otherStatus) {
								// Example: two unmatched statuses with energy 2.0 and 3.5 give a
								// row of 5.5; if every status matched, the loop never runs, conso
								// stays null and the row is omitted.
								if (m.conso == null) {
									// Init if non-null at least for one
									// unknown tariff
									m.conso = 0.0;
								}

								m.conso += s.energy;
							}

							// Conso is set ...
							if (m.conso != null) {
								toDisplayTariffModels.add(m);
							}
						}

						// Example: one known tariff and no unmatched status give a single row, so
						// nothing is shown; any two rows make the layout show its title and every
						// row.
						if (toDisplayTariffModels.size() > 1) {
							// Only display "tariffs" if more than one tariff is
							// used

							// Set the title
							if (!(handler.isProduction)) {
								tariffsLayout
										.show(R.string.builtin_detail_consumption);
							} else {
								tariffsLayout
										.show(R.string.builtin_detail_production);
							}

							for (TariffIndexModel tariffModel : toDisplayTariffModels) {
								tariffsLayout
										.addTariff(
												tariffModel,
												UnitUtils.formatUnit(
														tariffModel.conso,
														handler.getVolumeUnit()));
							}
						}

					} // Don't display anything is not tariff device
				} catch (NotConnectedException e) {
					// Cannot retrieve myTariffs, ignore status
				}
			}

	}

	@Override
	public void prepareValuePart(CommandPartHolder energyHolder) {
		energyHolder.energyPart.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleValuePartStatus(CommandPartHolder energyHolder,
			AbstractEnergyStatus status, Device device, String currencySymbol) {
		// Device metadata is refreshed from the status before the total is shown.
		refreshDeviceMetadatas(device, status);

		// The value part shows the total volume; the ribbon and today parts show the volume field
		// instead.
		energyHolder.energyValueTextView.setText(UnitUtils.formatUnit(
				status.totalVolume, getVolumeUnit()));
	}

	@Override
	public void handleValuePartDefaultStatus(CommandPartHolder energyHolder,
			String currencySymbol) {
		energyHolder.energyValueTextView.setText(UnitUtils.formatUnit(
				(Double) null, getVolumeUnit()));
	}

	@Override
	public void prepareTrendPart(CommandPartHolder energyHolder) {
		energyHolder.trendPart.setVisibility(View.VISIBLE);
	}

	/**
	 * Status updates leave the trend views alone; in this class they are filled from the trend
	 * task's result or by setTrendDefaultValues.
	 */
	@Override
	public void handleTrendPartStatus(CommandPartHolder energyHolder,
			AbstractEnergyStatus status) {
		// Nothing to do
	}

	@Override
	public void handleTrendPartDefaultStatus(CommandPartHolder energyHolder) {
		setTrendDefaultValues(energyHolder);
	}

	@Override
	public BasicAsyncTask<Object, Void, Double> createTrendAsyncTask(
			Context ctx, final MeasureHistoryType measureType,
			final Subscription subscription,
			final YesterdayConsumptionProvider yesterdayConsumptionProvider) {
		return new SelfBindedAsyncTask<Object, Void, Double>(ctx) {
			private CommandPartHolder energyHolder;
			private AbstractEnergyStatus status;

			@Override
			protected Double doInBackgroundManaged(Object... params)
					throws Throwable {
				// The task expects exactly two arguments, the CommandPartHolder and then the
				// AbstractEnergyStatus; any other count throws.
				if (params.length != 2) {
					throw new IllegalStateException();
				}

				// The holder is kept in a field so doPostExecuteWithResult can write the result to
				// it.
				energyHolder = (CommandPartHolder) params[0];
				status = (AbstractEnergyStatus) params[1];

				// The trend is computed by the provider from the status's today max date; a null
				// result leads to the default trend values.
				return yesterdayConsumptionProvider.getTrend(status.getTodayMaxDate());
			}

			@Override
			protected void doPostExecuteWithResult(Double trend) {
				super.doPostExecuteWithResult(trend);

				if (trend != null) {
					// The trend is wrapped as a percentage measure; the arrow image also depends
					// on whether the subscription is for production.
					Measure trendMeasure = new Measure(trend,
							UnitEnum.PERCENTAGE);

					energyHolder.trendArrowImageView.setImageResource(TrendViewUtil
							.getTrendImage(trendMeasure,
									isProductionDevice(subscription)));
					energyHolder.trendValueTextView.setText(TrendViewUtil
							.getTrendText(trendMeasure));
				} else {
					setTrendDefaultValues(energyHolder);
				}
			}
		};
	}

	/**
	 * Shows the null percentage text and the arrow that getTrendImage returns for no measure.
	 */
	private void setTrendDefaultValues(CommandPartHolder energyHolder) {
		energyHolder.trendValueTextView.setText(UnitUtils.formatUnit(
				(Double) null, UnitEnum.PERCENTAGE));
		energyHolder.trendArrowImageView.setImageResource(TrendViewUtil
				.getTrendImage(null, UnitEnum.PERCENTAGE, false));
	}

	@Override
	public void handleTariffSubscriptionStatus(StatePartHolder statePartHolder,
			SubscriptionStatus status, StatePartType statePartType,
			List<Tariff> tariffList, Tariff currentTariff) {

		// Only the BIG state part shows the tariff; currentTariff must be non-null here because
		// its display name is read without a check.
		if (statePartType == StatePartType.BIG) {
			statePartHolder.statusTextView.setText(currentTariff.getDisplayName(context));

			if (tariffList != null && tariffList.size() > 1) {
				// Sorts the caller's list in place by cost, ascending, then by deviceTariffId.
				// Example: costs 0.20 (id 7), 0.15, 0.20 (id 3) sort to 0.15, 0.20 (id 3), 0.20
				// (id 7).
				Collections.sort(tariffList, new Comparator<Tariff>() {

					@Override
					public int compare(Tariff lhs, Tariff rhs) {
						int result = Double.compare(lhs.cost, rhs.cost);
						if (result == 0) {
							result = lhs.deviceTariffId - rhs.deviceTariffId;
						}
						return result;
					}

				});

				// The tariff indicator appears only when there are at least two tariffs; with one
				// or none only the name is set.
				statePartHolder.statusTariffView.setVisibility(View.VISIBLE);
				statePartHolder.statusTextView.setVisibility(View.VISIBLE);
				// Shows a 1-based position: the cheapest of three gives 1 of 3. indexOf uses
				// equals, and a tariff not in the list gives -1, so 0 is shown.
				statePartHolder.statusTariffView.setTariffNumber(tariffList
						.indexOf(currentTariff) + 1, tariffList.size());
			}
		}
	}

	@Override
	public void handleTarrifSubscriptionDefaultStatus(
			StatePartHolder statePartHolder, StatePartType statePartType) {
		if (statePartType == StatePartType.BIG) {
			// The BIG part shows a literal text when no subscription status is known; other sizes
			// are unchanged.
			statePartHolder.statusTextView.setText("unknown");
		}
	}

	/**
	 * Maps the production flag and the energy type to a title string; every branch that returns
	 * overwrites the initial value.
	 */
	protected int getTotalPopupTitleResource() {
		int title = R.string.builtin_gas_consumption;
		if (!isProduction) {
			switch (energyType) {
			case ELECTRIC:
				title = R.string.builtin_electrical_consumption;
				break;
			case GAS:
				title = R.string.builtin_gas_consumption;
				break;
			case WATER:
				title = R.string.builtin_water_consumption;
				break;
			default:
				throw new IllegalStateException(
						"No popup title resource found for energy type: "
								+ energyType);
			}
		} else {
			switch (energyType) {
			case ELECTRIC:
				title = R.string.builtin_production;
				break;
			case GAS:
				// Production gas uses the gas consumption title, the same as the consumption case.
				title = R.string.builtin_gas_consumption;
				break;
			case WATER:
				title = R.string.builtin_water_production;
				break;
			default:
				// Any energy type other than electric, gas or water throws, whatever the
				// production flag.
				throw new IllegalStateException(
						"No popup title resource found for energy type: "
								+ energyType);
			}
		}

		return title;
	}

	private void hideStatusImageView(StatePartHolder statePartHolder) {
		statePartHolder.statusImageView.setVisibility(View.GONE);
	}

}
