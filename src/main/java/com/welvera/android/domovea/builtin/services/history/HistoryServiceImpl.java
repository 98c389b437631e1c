/*
 * Serves measure and energy history for the current house from a local SQLite cache and downloads
 * history files from the server connector only when a query needs them. init rebuilds all
 * in-memory state: the subscription cache, the index of history file headers still to download,
 * the tariff change cache, stored subscription tariff histories, per-device subscription and
 * tariff metadata, and the property-id to device URN map. Each query method picks the headers in
 * measureIndex that match the device, type and dates, imports them into the database, then reads
 * its result from the tables. Headers that carry an end date leave the index once imported.
 * loadEnergyFiles splits each day's raw values by tariff and prices them, after first replaying
 * any subscriptions queued by onSubscriptionModified.
 */
package com.welvera.android.domovea.builtin.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.bo.TariffChange;
import com.welvera.android.domovea.builtin.bo.TariffHistory;
import com.welvera.android.domovea.builtin.connector.MeasureEnergyRawHistory;
import com.welvera.android.domovea.builtin.connector.ServerConnector;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.persistence.DatabaseManager;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTable;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureEnergyHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.MeasureHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.SubscriptionHistoryTable;
import com.welvera.android.domovea.builtin.persistence.dao.TariffTable;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyUtils;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each method that touches the database pairs openDatabase with closeDatabase in a finally block,
 * so the manager's open count stays balanced even when a download or a parse throws.
 */
public class HistoryServiceImpl implements HistoryService {

	private static final String TAG = HistoryServiceImpl.class.getSimpleName();
	/**
	 * Joins tariff ids into the TARIFFS_ID device metadata built in init and read back in
	 * getTariffList(Device) and getDeviceFirstTariff; tariffs 3 and 7 give "3;7;", which
	 * String.split turns back into "3" and "7" because trailing empty strings are dropped.
	 */
	private static final String METADATA_TARIFF_SEPARATOR = ";";

	/**
	 * Only stores the context; no cache is filled until init runs, so queries made before init
	 * find no headers to download.
	 */
	public HistoryServiceImpl(Context context) {
		this.context = context;
	}

	private final Context context;
	/**
	 * Headers of history files for the current house that are not yet in the database. init fills
	 * it and drops headers already cached or with id -1; queries then remove headers whose endDate
	 * is set once imported, so open files (null endDate) stay and are downloaded again after their
	 * freshness expires.
	 */
	private final List<MeasureHistoryHeader> measureIndex = new ArrayList<MeasureHistoryHeader>();

	/**
	 * Mapping between device prop id and device URN
	 */
	private final SparseArray<String> deviceUrnByPropId = new SparseArray<String>();

	/**
	 * Last energy synthesis
	 */
	private MultiEnergySynthesis multiEnergySynthesis;

	/**
	 * Cache for subscriptions -> mapping between subscription id and subscription object
	 */
	private final SparseArray<Subscription> subscriptionCache = new SparseArray<Subscription>();

	/**
	 * cache for tariff changes by tariff id
	 */
	private final SparseArray<List<TariffChange>> tariffHistoryCache = new SparseArray<List<TariffChange>>();

	/**
	 * This set contains modifed subscriptions.
	 * <p/>
	 * We need to rebuild subscription history for modified subscriptions.
	 */
	private final Set<Subscription> modifiedSubscriptionSet = new HashSet<Subscription>();

	/**
	 * Timer for data validation
	 */
	private final Timer timer = new Timer("HistoryServiceTimer");


	/**
	 * Headers downloaded during the last five minutes; loads skip them. It is synchronized because
	 * the timer thread removes entries while request threads add and test them.
	 */
	private final Set<MeasureHistoryHeader> freshDataList = Collections
			.synchronizedSet(new HashSet<MeasureHistoryHeader>());

	/**
	 * Guarded by synchronizing on the list itself in subscribe, unsubscribe and notification.
	 */
	private List<StatusSubsetListener> subsetListeners = new ArrayList<StatusSubsetListener>();

	/**
	 * Selects headers of this device and type whose span contains cal, imports them with
	 * loadFiles, then reads that day from MeasureHistoryTable. No transaction is opened here, so
	 * rows saved before a failing download stay saved. Returns null when the table holds no row
	 * for the day; unit conversion is applied only to a found row.
	 */
	@Override
	public MeasureHistory getHistory(MeasureHistoryType type, final UnitEnum unit,
			Device device, Calendar cal) throws NotConnectedException {
		try {
			// Matches are copied into a separate list because loadFiles removes closed headers
			// from measureIndex, which would break an iteration over the index itself.
			List<MeasureHistoryHeader> notCachedList = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& measureHistoryHeader.containsDate(cal)
						&& measureHistoryHeader.type == type) {
					notCachedList.add(measureHistoryHeader);
				}
			}
			// loadFiles throws NotConnectedException without a connector; the finally block still
			// closes the database opened here.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			loadFiles(db, notCachedList);
			MeasureHistory measureHistory = MeasureHistoryTable
					.get(db, ServicesContext.getInstance().currentHouse.id,
							device.objectId, type, cal);
			if (measureHistory != null)
				measureHistory.changeUnitIfNeeded(unit);
			return measureHistory;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Returns the aggregate for one partial day of a single device. Production is mapped onto
	 * consumption because init files production headers under the consumption type and
	 * loadEnergyFiles saves production rows as consumption, so only that type exists in the index
	 * and table.
	 */
	@Override
	public AggregateMeasureEnergy getPartialEnergyHistory(MeasureHistoryType requestedType,
			UnitEnum unit, Device device, Calendar partialDay,
			EnergyLoadingCanceller cancel) throws NotConnectedException {
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		SQLiteDatabase db = null;
		try {
			List<MeasureHistoryHeader> notCachedList = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& measureHistoryHeader.deviceUrn
								.equals(device.objectId)
						&& measureHistoryHeader.containsDateInclusive(partialDay)) {
					notCachedList.add(measureHistoryHeader);
				}
			}
			db = DatabaseManager.getInstance().openDatabase();
			// Download, deletion and read share one transaction; a cancellation or connector error
			// skips setTransactionSuccessful, so endTransaction rolls back every row written or
			// deleted by loadEnergyFiles.
			db.beginTransaction();
			loadEnergyFiles(db, notCachedList, cancel);
			AggregateMeasureEnergy aggregate = MeasureEnergyHistoryTable
					.getPartialAggregateHistory(db, ServicesContext.getInstance().currentHouse.id,
							Collections.singletonList(device.objectId),
							type, partialDay, null);
			db.setTransactionSuccessful();
			// Closed headers leave the index only after the transaction is marked successful, so a
			// failed or cancelled load keeps them for the next attempt.
			for (MeasureHistoryHeader header : notCachedList) {
				if (null != header.endDate)
					measureIndex.remove(header);
			}
			return aggregate;
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * A header is selected when its span contains either bound or lies wholly inside the range.
	 * Results are keyed by MeasureHistory.dayOfYear after converting each day to the requested
	 * unit; an empty map comes back when nothing is stored.
	 */
	@Override
	public HashMap<Integer, MeasureHistory> getHistory(MeasureHistoryType type,
			UnitEnum unit, Device device, Calendar beginCal, Calendar endCal)
			throws NotConnectedException {
		HashMap<Integer, MeasureHistory> result = new HashMap<Integer, MeasureHistory>();
		try {
			// Here the database is opened before the index scan; the finally block closes it on
			// every path, including NotConnectedException from loadFiles.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			List<MeasureHistoryHeader> notCachedList = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& measureHistoryHeader.type == type
						&& (measureHistoryHeader.containsDate(beginCal)
								|| measureHistoryHeader.containsDate(endCal) || measureHistoryHeader
									.isContained(beginCal, endCal))) {
					// we will load measure file on demand in all cases!
					notCachedList.add(measureHistoryHeader);
				}
			}
			loadFiles(db, notCachedList);
			List<MeasureHistory> measureHistoryList = MeasureHistoryTable.get(
					db, ServicesContext.getInstance().currentHouse.id, device.objectId,
					type, beginCal, endCal);
			if (measureHistoryList != null) {
				for (MeasureHistory measureHistory : measureHistoryList) {
					measureHistory.changeUnitIfNeeded(unit);
					result.put(measureHistory.dayOfYear, measureHistory);
				}
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Same flow as getPartialEnergyHistory but returns one device's stored daily energy row for
	 * the given day; the unit argument is not applied to energy rows here.
	 */
	@Override
	public DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType requestedType,
			UnitEnum unit, Device device, Calendar calendar, EnergyLoadingCanceller cancel)
					throws NotConnectedException {
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		SQLiteDatabase db = null;
		try {
			List<MeasureHistoryHeader> notCachedList = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& measureHistoryHeader.containsDateInclusive(calendar)) {
					notCachedList.add(measureHistoryHeader);
				}
			}
			db = DatabaseManager.getInstance().openDatabase();
			// The transaction covers import and read, so a cancelled import leaves the table as it
			// was before the call.
			db.beginTransaction();
			loadEnergyFiles(db, notCachedList, cancel);
			DailyMeasureEnergyHistory result = MeasureEnergyHistoryTable.get(
					db, ServicesContext.getInstance().currentHouse.id, device.objectId, type,
					calendar);
			db.setTransactionSuccessful();
			for (MeasureHistoryHeader header : notCachedList) {
				if (null != header.endDate)
					measureIndex.remove(header);
			}
			return result;
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Range variant: headers touching either bound (inclusively) or lying inside the range are
	 * imported, then each stored day is put into the map under its dayOfYear.
	 */
	@Override
	public HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(
			MeasureHistoryType requestedType, UnitEnum unit, Device device,
			Calendar beginCal, Calendar endCal, EnergyLoadingCanceller cancel)
					throws NotConnectedException {
		SQLiteDatabase db = null;
		HashMap<Integer, DailyMeasureEnergyHistory> result = new HashMap<Integer, DailyMeasureEnergyHistory>();
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			List<MeasureHistoryHeader> notCachedList = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& (measureHistoryHeader.containsDateInclusive(beginCal)
								|| measureHistoryHeader.containsDateInclusive(endCal) || measureHistoryHeader
									.isContained(beginCal, endCal))) {
					// we will load measure file on demand in any case
					notCachedList.add(measureHistoryHeader);
				}
			}
			loadEnergyFiles(db, notCachedList, cancel);
			List<DailyMeasureEnergyHistory> measureHistoryList = MeasureEnergyHistoryTable
					.get(db, ServicesContext.getInstance().currentHouse.id, device.objectId,
							type, beginCal, endCal);
			if (measureHistoryList != null) {
				for (DailyMeasureEnergyHistory measureHistory : measureHistoryList) {
					result.put(measureHistory.dayOfYear, measureHistory);
				}
			}
			// Marked successful only after the read has filled the result, so a failing read also
			// rolls back the import.
			db.setTransactionSuccessful();
			for (MeasureHistoryHeader header : notCachedList) {
				if (null != header.endDate)
					measureIndex.remove(header);
			}
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}

		return result;
	}

	/**
	 * Single-day energy restricted to the given tariff ids, which are passed straight to the table
	 * query; headers are selected with containsDate rather than containsDateInclusive.
	 */
	@Override
	public DailyMeasureEnergyHistory getEnergyHistory(
			MeasureHistoryType requestedType, UnitEnum unit, Device device,
			Calendar calendar, EnergyLoadingCanceller cancel, int... tariffId)
					throws NotConnectedException {
		SQLiteDatabase db = null;
		DailyMeasureEnergyHistory result;
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			List<MeasureHistoryHeader> energyFiles = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& measureHistoryHeader.containsDate(calendar)) {
					energyFiles.add(measureHistoryHeader);
				}
			}
			loadEnergyFiles(db, energyFiles, cancel);
			result = MeasureEnergyHistoryTable.get(db, ServicesContext.getInstance().currentHouse.id,
					device.objectId, type, calendar, tariffId);
			db.setTransactionSuccessful();
			for (MeasureHistoryHeader header : energyFiles) {
				if (null != header.endDate)
					measureIndex.remove(header);
			}
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Range energy restricted to tariff ids; same header selection as the single-day tariff
	 * variant, applied to both bounds, plus headers lying inside the range.
	 */
	@Override
	public HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(
			MeasureHistoryType requestedType, UnitEnum unit, Device device,
			Calendar beginCal, Calendar endCal, EnergyLoadingCanceller cancel,
			int... tariffId) throws NotConnectedException {
		SQLiteDatabase db = null;
		HashMap<Integer, DailyMeasureEnergyHistory> result = new HashMap<Integer, DailyMeasureEnergyHistory>();
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			List<MeasureHistoryHeader> energyFiles = new ArrayList<MeasureHistoryHeader>();
			for (final MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& measureHistoryHeader.deviceUrn.equals(device.objectId)
						&& (measureHistoryHeader.containsDate(beginCal)
								|| measureHistoryHeader.containsDate(endCal) || measureHistoryHeader
									.isContained(beginCal, endCal))) {
					energyFiles.add(measureHistoryHeader);
				}
			}
			loadEnergyFiles(db, energyFiles, cancel);
			List<DailyMeasureEnergyHistory> measureHistoryList = MeasureEnergyHistoryTable
					.get(db, ServicesContext.getInstance().currentHouse.id, device.objectId, type,
							beginCal, endCal, tariffId);
			if (measureHistoryList != null) {
				for (DailyMeasureEnergyHistory measureHistory : measureHistoryList) {
					result.put(measureHistory.dayOfYear, measureHistory);
				}
			}
			db.setTransactionSuccessful();
			for (MeasureHistoryHeader header : energyFiles) {
				if (null != header.endDate)
					measureIndex.remove(header);
			}
		} finally {
			if (db != null)
				db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return result;
	}

	/**
	 * Imports plain measure files: for each header not downloaded within the last five minutes,
	 * saves or updates every returned day, marks days of closed files as final, removes closed
	 * headers from the index and schedules the header's freshness to expire.
	 */
	private void loadFiles(SQLiteDatabase db, List<MeasureHistoryHeader> loadList)
			throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		// Checked before any download so a disconnected call changes nothing.
		if (null == connector) {
			throw new NotConnectedException();
		}

		for (final MeasureHistoryHeader header : loadList) {
			if (!freshDataList.contains(header)) {
				List<MeasureHistory> measures = connector.getMeasureHistory(header);
				for (MeasureHistory measureHistory : measures) {
					// when loading old data => mark as non temporary
					if (null != header.endDate)
						measureHistory.temporary = false;
					MeasureHistoryTable.saveOrUpdate(db, measureHistory);
				}
				// Open files stay in measureIndex so that later calls can download them again once
				// their freshness expires.
				if (null != header.endDate)
					measureIndex.remove(header);

				// the file is considered fresh for 5 minutes
				freshDataList.add(header);
				// 300000 ms is 5 minutes; the task captures the header, and removal from the
				// synchronized set lets the next matching query download an open file again.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						freshDataList.remove(header);
					}
				}, 300000L);
			}
		}
	}

	/**
	 * Imports energy files: each raw day is deleted and rebuilt, split into one
	 * MeasureEnergyHistory per tariff, with cost per value taken from the subscription history in
	 * force at that second, or from the subscription's current tariff when none exists. Daily
	 * totals and raw per-second maps are stored with each row. Runs inside the caller's
	 * transaction.
	 */
	private void loadEnergyFiles(SQLiteDatabase db,
			List<MeasureHistoryHeader> loadList, EnergyLoadingCanceller cancel)
					throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		if (null == connector) {
			throw new NotConnectedException();
		}

		// Queued subscriptions are replayed first so the tariff lookups below read their current
		// histories; the set is cleared only after every rebuild returns, so a throwing rebuild
		// leaves the queue for the next call.
		if (modifiedSubscriptionSet.size() > 0) {
			// apply subscription modification before import energy
			for (final Subscription sub : modifiedSubscriptionSet) {
				rebuildSubscriptionHistory(db, sub);
			}
			modifiedSubscriptionSet.clear();
		}

		for (final MeasureHistoryHeader header : loadList) {
			// Tested before each file; the thrown exception ends the caller's transaction without
			// success, rolling back files already imported in this call.
			if (cancel != null && cancel.isLoadingCancelled()) {
				throw new EnergyLoadingCancelledException();
			}
			if (!freshDataList.contains(header)) {
				// first : remove all previous information for this file (removes stalled info)
				MeasureEnergyHistoryTable.deleteByFile(db, server.id, header.id);

				List<MeasureEnergyRawHistory> rawMeasureList = connector
						.getMeasureEnergyHistory(header);

				for (final MeasureEnergyRawHistory rawMeasure : rawMeasureList) {
					// dayTariffs are the subscription entries dated on the raw day;
					// dayBeforeLastTariff is used as the tariff in force before the day's first
					// change.
					List<SubscriptionHistory> dayTariffs = SubscriptionHistoryTable.get(db, server.id,
							header.subscriptionId, rawMeasure.year, rawMeasure.month,
							rawMeasure.day);
					SubscriptionHistory dayBeforeLastTariff = SubscriptionHistoryTable
							.getLastBySubscription(db, server.id, header.subscriptionId,
									rawMeasure.year, rawMeasure.dayOfYear);
					Map<Integer, MeasureEnergyHistory> historyByTariff = new HashMap<Integer, MeasureEnergyHistory>();
					Map<Integer, HashMap<Integer, Double>> rawConsumptionDataByTariff = new HashMap<Integer, HashMap<Integer, Double>>();
					Map<Integer, HashMap<Integer, Double>> rawCostDataByTariff = new HashMap<Integer, HashMap<Integer, Double>>();
					// Keys are seconds since midnight. When the day has entries and the first one
					// starts at or before the value, the entry whose [start, end) covers it is
					// chosen; otherwise the previous tariff applies. With one change at 43200, a
					// value at 3600 takes dayBeforeLastTariff and a value at 50400 takes the entry
					// starting at 43200. If no entry covers the value, subHisto stays null.
					for (Map.Entry<Integer, Double> value : rawMeasure.values
							.entrySet()) {
						SubscriptionHistory subHisto = null;
						int mesureSecondSinceMidnight = value.getKey();
						if (dayTariffs.size() > 0) {
							if (dayTariffs.get(0).secondSinceMidnight <= mesureSecondSinceMidnight) {
								// change occurred during that day
								for (final SubscriptionHistory tmpH : dayTariffs) {
									if (tmpH.secondSinceMidnight <= mesureSecondSinceMidnight
											&& tmpH.secondSinceMidnightEnd > mesureSecondSinceMidnight) {
										subHisto = tmpH;
										break;
									}
								}
							} else {
								// change occurred before that day
								subHisto = dayBeforeLastTariff;
							}
						} else {
							if (dayBeforeLastTariff != null) {
								subHisto = dayBeforeLastTariff;
							}
						}

						// Values with no usable tariff go to bucket -1 with no cost. An entry
						// found with tarifId 0 or below also lands in -1; only a missing entry
						// falls back to the subscription's current tariff.
						Double cost = null;
						int tariffId = -1;
						if (null != subHisto) {
							if (subHisto.tarifId > 0) {
								tariffId = subHisto.tarifId;
								cost = subHisto.cost;
							}

						}
						else {
							// no subscription history: fall back to the current subscription tariff
							Subscription sub = subscriptionCache.get(header.subscriptionId);
							if (sub != null) {
								tariffId = sub.CurrentTariffId;
								Tariff t = getTariffById(db, tariffId);
								if (t != null) {
									cost = t.cost;
								}
							}
						}
						// One row per tariff per day, so a day that crosses a tariff change is
						// stored as several rows sharing the same date.
						MeasureEnergyHistory measure = historyByTariff.get(tariffId);
						if (null == measure) {
							measure = rawMeasure.getMeasureEnergyHistory();
							measure.tariffId = tariffId;
							historyByTariff.put(tariffId, measure);
						}

						measure.addHourValue(value.getKey(), value.getValue());
						if (null != cost) {
							// Electrical values are divided by 1000 before pricing: a value of 250
							// at a price of 0.15 gives 0.15 * 250 / 1000 = 0.0375; other types use
							// price * value.
							int coeff = 1;
							if (measure.type == MeasureHistoryType.ELECTRICAL_PRODUCTION
									|| measure.type == MeasureHistoryType.ELECTRICAL_CONSUMPTION) {
								coeff = 1000;
							}
							measure.addHourCost(value.getKey(), cost * value.getValue()
									/ coeff);
						}

						// Save raw measures information.
						HashMap<Integer, Double> rawConsumptionValue = rawConsumptionDataByTariff.get(tariffId);
						if (rawConsumptionValue == null) {
							rawConsumptionValue = new HashMap<Integer, Double>();
							rawConsumptionDataByTariff.put(tariffId, rawConsumptionValue);
						}
						rawConsumptionValue.put(value.getKey(), value.getValue());
						HashMap<Integer, Double> rawCostValue = rawCostDataByTariff.get(tariffId);
						if (rawCostValue == null) {
							rawCostValue = new HashMap<Integer, Double>();
							rawCostDataByTariff.put(tariffId, rawCostValue);
						}
						if (null != cost) {
							int coeff = 1;
							if (measure.type == MeasureHistoryType.ELECTRICAL_PRODUCTION
									|| measure.type == MeasureHistoryType.ELECTRICAL_CONSUMPTION) {
								coeff = 1000;
							}
							rawCostValue.put(value.getKey(), cost * value.getValue()
									/ coeff);
						}
					}

					// Sums the 24 hourly values; the total stays null when no hour has a value, so
					// a day without data is stored differently from a day that sums to zero. Costs
					// are summed the same way.
					for (final MeasureEnergyHistory measure : historyByTariff
							.values()) {
						Double consumpPerDay = null;
						for (int i = 0; i < 24; ++i) {
							Double value = measure.getHourValue(i);
							if (value != null) {
								if (consumpPerDay == null)
									consumpPerDay = 0d;
								consumpPerDay += value;
							}
						}
						measure.consumpPerDay = consumpPerDay;
						Double costPerDay = null;
						for (int i = 0; i < 24; ++i) {
							Double value = measure.getCost(i);
							if (value != null) {
								if (costPerDay == null)
									costPerDay = 0d;
								costPerDay += value;
							}
						}
						measure.costPerDay = costPerDay;

						// Save raw measures information.
						measure.rawConsumptionData = rawConsumptionDataByTariff.get(measure.tariffId);
						measure.rawCostData = rawCostDataByTariff.get(measure.tariffId);

						// a closed file holds final data
						if (null != header.endDate)
							measure.temporary = false;

						// Stored as consumption to match the remapped header types that every
						// query method searches for.
						if (measure.type == MeasureHistoryType.ELECTRICAL_PRODUCTION) {
							measure.type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
						}
						MeasureEnergyHistoryTable.save(db, measure);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds every cache and the stored tariff, subscription-history and device metadata for the
	 * current house. The subscription cache and measure index are refilled before the transaction
	 * opens, so a database failure later rolls back stored changes but leaves these two refilled.
	 * Without connector or server it only logs and clears the synthesis.
	 */
	@Override
	public void init() {

		SQLiteDatabase db = null;

		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		multiEnergySynthesis = null;

		if (null != connector && null != server) {
			subscriptionCache.clear();

			// Cache subscription and indexed it by id.
			for (final Subscription sub : connector.getAllSubscription(true)) {
				subscriptionCache.put(sub.Id, sub);
			}

			measureIndex.clear();
			for (final MeasureHistoryHeader measureHistoryHeader : connector
					.getMeasureHistoryHeaders()) {
				// Production headers are filed as consumption so that queries, which map
				// production requests onto consumption, find them.
				if (measureHistoryHeader.type == MeasureHistoryType.ELECTRICAL_PRODUCTION) {
					measureHistoryHeader.type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
				}
				measureIndex.add(measureHistoryHeader);
			}

			// One transaction covers all database work below; any exception rolls all of it back.
			try {
				db = DatabaseManager.getInstance().openDatabase();
				db.beginTransaction();

				// will retrieve all the measure URN information for the current server
				Map<String, List<DeviceProperty>> propertyIdByDeviceURN = connector
						.getDevicesWithMeasureURNList();

				List<DataObject> measureDeviceList = DataObjectTable.getListByTypes(
						db, server.id, DeviceOrderType.NONE, ItemsServiceImpl.MEASURE_TYPES);

				tariffHistoryCache.clear();
				List<Tariff> tariffList = TariffTable.getAll(db, server.id);
				boolean hasTariffHistories = false;
				List<Tariff> serverTariffs = connector.getTariffs();
				// Only tariffs stored both locally and on the server are handled: a differing
				// history version is stored and flagged, the change list is cached, and the local
				// cost becomes the price of the last change.
				for (Tariff t : tariffList) {
					Tariff serverTariff = findTariffById(serverTariffs, t.tariffId);
					if (null == serverTariff)
						continue;
					TariffHistory tHisto = serverTariff.history;

					if (null != tHisto.version
							&& !tHisto.version.equals(t.version)) {
						t.version = tHisto.version;
						TariffTable.updateVersion(db, t);
						hasTariffHistories = true;
					}
					tariffHistoryCache.put(t.tariffId, tHisto.tariffChanges);

					if (null != tHisto.tariffChanges
							&& tHisto.tariffChanges.size() > 0) {
						TariffTable.updateCost(db, server.id, t.tariffId,
								tHisto.tariffChanges.get(tHisto.tariffChanges.size() - 1).price);
					}
				}
				// Runs before the file-id lists are read further down, so headers of the deleted
				// files are not treated as cached and stay in measureIndex to be imported again
				// with the new prices.
				if (hasTariffHistories) {
					Log.d(TAG, "Tariff history changed - invalidating energy measures");
					MeasureEnergyHistoryTable.deleteByServer(db, server.id);
				}

				// subscription id => tariff ids, separated by METADATA_TARIFF_SEPARATOR
				Map<Integer, String> tariffIdsByDeviceId = new HashMap<Integer, String>();
				HashSet<String> deviceTariffs = new HashSet<String>();

				//
				// Import subscription histories
				for (int k = 0; k < subscriptionCache.size(); k++) {

					Subscription sub = subscriptionCache.valueAt(k);

					// 9999 and 365 ask for the latest stored entry of the subscription; its
					// timestamp marks where stored history ends. Server entries older than it are
					// skipped, an equal one updates the stored row, newer ones are inserted.
					SubscriptionHistory last = SubscriptionHistoryTable
							.getLastBySubscription(db, server.id, sub.Id, 9999, 365);
					Long lastChange = null;
					if (null != last)
						lastChange = last.getTimestamp();

					// collect the URNs of the tariff devices
					if (null != sub.DeviceTariffUrn) {
						deviceTariffs.add(sub.DeviceTariffUrn);
					}

					Set<Integer> tariffWithHistory = new HashSet<Integer>();
					List<SubscriptionHistory> subs = connector.getSubscriptionTarifHistoryFast(
							tariffHistoryCache, sub, lastChange);
					if (null != subs) {
						for (final SubscriptionHistory subHisto : subs) {
							if (lastChange != null && subHisto.getTimestamp() < lastChange) {
								continue;
							}
							if (lastChange != null && subHisto.getTimestamp() == lastChange) {
								// in that case the last histo will be overriden
								tariffWithHistory
								.add(subHisto.tarifId);
								SubscriptionHistoryTable.update(db, subHisto);
								continue;
							}
							tariffWithHistory.add(subHisto.tarifId);
							SubscriptionHistoryTable.save(db, subHisto);
						}

						// copy each tariff change as a new subscription history
						for (Integer tariffId : tariffWithHistory) {

							List<TariffChange> tariftChanges = tariffHistoryCache.get(tariffId);
							if (null == tariftChanges)
								continue;
							List<SubscriptionHistory> pendingHistory = new ArrayList<SubscriptionHistory>();
							SubscriptionHistory pred = null;
							for (TariffChange change : tariftChanges) {
								// Calendar.getInstance uses the device's default time zone, so the
								// year, day and day-of-year of each change follow local time.
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(change.timestamp);
								List<SubscriptionHistory> existing = SubscriptionHistoryTable.get(db, server.id,
										sub.Id, c);
								if (existing != null && existing.size() != 0)
									continue;

								SubscriptionHistory lastBeforeDay = SubscriptionHistoryTable.getLastBySubscription(
										db, server.id, sub.Id, c.get(Calendar.YEAR),
										c.get(Calendar.DAY_OF_YEAR));

								if (lastBeforeDay == null || lastBeforeDay.tarifId != tariffId.intValue())
									continue;

								SubscriptionHistory subHisto = new SubscriptionHistory();
								subHisto.year = c.get(Calendar.YEAR);
								subHisto.month = c.get(Calendar.MONTH);
								subHisto.day = c.get(Calendar.DAY_OF_MONTH);
								subHisto.dayOfYear = c.get(Calendar.DAY_OF_YEAR);
								subHisto.tarifId = tariffId;
								subHisto.secondSinceMidnight = change.secondSinceMidnight;
								if (pred != null
										&& pred.year == subHisto.year
										&& pred.dayOfYear == subHisto.dayOfYear) {
									pred.secondSinceMidnightEnd = subHisto.secondSinceMidnight;
								}
								// 999999999 exceeds any second of a day (at most 86400), so the
								// entry stays in force until a later same-day entry shortens it.
								subHisto.secondSinceMidnightEnd = 999999999;
								subHisto.fkServerId = server.id;
								subHisto.subscriptionId = sub.Id;
								subHisto.cost = change.price;

								pendingHistory.add(subHisto);
								pred = subHisto;
							}

							for (final SubscriptionHistory subHisto : pendingHistory) {
								SubscriptionHistoryTable.save(db, subHisto);
							}
						}
					} else {
						// no history from the server: build it from the current tariff changes
						if (sub.CurrentTariffId > 0
								&& tariffHistoryCache.indexOfKey(sub.CurrentTariffId) >= 0) {
							List<TariffChange> tariftChanges = tariffHistoryCache.get(sub.CurrentTariffId);
							for (TariffChange change : tariftChanges) {
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(change.timestamp);
								SubscriptionHistory subHisto = new SubscriptionHistory();
								subHisto.year = c.get(Calendar.YEAR);
								subHisto.month = c.get(Calendar.MONTH);
								subHisto.day = c.get(Calendar.DAY_OF_MONTH);
								subHisto.dayOfYear = c.get(Calendar.DAY_OF_YEAR);
								subHisto.tarifId = sub.CurrentTariffId;
								subHisto.secondSinceMidnight = 0;
								subHisto.secondSinceMidnightEnd = 999999999;
								subHisto.fkServerId = server.id;
								subHisto.subscriptionId = sub.Id;
								subHisto.cost = change.price;
								SubscriptionHistoryTable.save(db, subHisto);
							}
						}
					}

					// Builds the TARIFFS_ID string, such as "3;7;", from server tariffs linked to
					// this subscription, and stores each one's device tariff id; the string is
					// empty when none match.
					StringBuilder builder = new StringBuilder();
					List<Tariff> subscriptionTariffs = getTariffsBySubscriptionId(serverTariffs, sub.Id);
					for (Tariff t : subscriptionTariffs) {
						builder.append(t.tariffId).append(METADATA_TARIFF_SEPARATOR);
						TariffTable.updateDeviceTariffId(db, server.id, t.tariffId,
								t.deviceTariffId);
					}
					tariffIdsByDeviceId.put(sub.Id, builder.toString());
				}

				//
				// default subscriptions by measure type
				SparseArray<Subscription> consumptionDefaultSubsciptionByMeasureType = new SparseArray<Subscription>();
				SparseArray<Subscription> productionDefaultSubsciptionByMeasureType = new SparseArray<Subscription>();

				if (subscriptionCache.size() > 0 && subscriptionCache.valueAt(0) instanceof SubscriptionV2) {
					for (int i = 0; i < subscriptionCache.size(); i++) {
						SubscriptionV2 s = (SubscriptionV2) subscriptionCache.valueAt(i);
						if (s.IsDefault == true) {
							if (s.IsProduction == true)
								productionDefaultSubsciptionByMeasureType.put(s.SubscriptionType, s);
							else
								consumptionDefaultSubsciptionByMeasureType.put(s.SubscriptionType, s);
						}
					}
				} else {
					for (int i = 0; i < subscriptionCache.size(); i++) {
						Subscription s = subscriptionCache.valueAt(i);
						if (s.SubscriptionType == MeasureHistoryType.ELECTRICAL_PRODUCTION.id)
							productionDefaultSubsciptionByMeasureType.put(MeasureHistoryType.ELECTRICAL_CONSUMPTION.id, s);
						else
							consumptionDefaultSubsciptionByMeasureType.put(MeasureHistoryType.ELECTRICAL_CONSUMPTION.id, s);
					}
				}

				// For each measure device, clears its measures, resets the tariff-device flag and
				// recomputes subscription and tariff metadata; a device with no server properties
				// and no matching default keeps the subscription and tariff metadata it already
				// had.
				for (final DataObject dataObject : measureDeviceList) {
					Device device = (Device) dataObject;
					device.clearMeasures();

					device.metadata.remove(MetadataEnum.DATAOBJECT_IS_DEVICE_TARIFF.id);
					if (null != deviceTariffs && deviceTariffs.contains(device.objectId)) {
						device.metadata.put(MetadataEnum.DATAOBJECT_IS_DEVICE_TARIFF.id, "true");
					}

					if (propertyIdByDeviceURN.containsKey(device.objectId)) {
						// full metadata import: overwrites subscription id and tariff ids metadata
						for (DeviceProperty pt : propertyIdByDeviceURN.get(device.objectId)) {
							MeasureHistoryType measureHistoryType = MeasureHistoryType
									.getById(pt.PropertyDataType);
							if (measureHistoryType != null) {
								device.metadata.put(measureHistoryType.metadata.id, Integer
										.toString(pt.Id));
							}
							device.metadata.put(MetadataEnum.SUBSCRIPTION_ID.id, Integer
									.toString(pt.SubscriptionId));
							device.metadata.put(MetadataEnum.TARIFFS_ID.id, tariffIdsByDeviceId
									.get(pt.SubscriptionId));
						}
					} else {
						// use the default subscription of the device measure type
						MeasureHistoryType measureHistoryType = EnergyUtils
								.getMeasureHistoryTypeWithSubscription(device);
						if (measureHistoryType != null) {
							Subscription sub = null;
							// Production devices look up the consumption key in the production
							// array, the key under which the non-V2 branch stores production
							// defaults.
							if (measureHistoryType.id == MeasureHistoryType.ELECTRICAL_PRODUCTION.id)
								sub = productionDefaultSubsciptionByMeasureType.get(MeasureHistoryType.ELECTRICAL_CONSUMPTION.id);
							else
								sub = consumptionDefaultSubsciptionByMeasureType.get(measureHistoryType.id);
							if (sub != null) {
								device.metadata.put(MetadataEnum.SUBSCRIPTION_ID.id, Integer
										.toString(sub.Id));
								device.metadata.put(MetadataEnum.TARIFFS_ID.id, tariffIdsByDeviceId
										.get(sub.Id));
							}

						}
					}
					DataObjectTable.saveMetadata(db, device.id, device.metadata);
				}

				//
				// set deviceUrnByPropId mapping
				synchronized (deviceUrnByPropId) {
					deviceUrnByPropId.clear();
					for (Map.Entry<String, List<DeviceProperty>> e : propertyIdByDeviceURN
							.entrySet()) {
						if (e.getValue() != null) {
							for (DeviceProperty pt : e.getValue()) {
								deviceUrnByPropId.put(pt.Id, e.getKey());
							}
						}
					}
				}

				// Clean history files
				List<Integer> cachedHistories = MeasureHistoryTable.getFileIdList(db,
						server.id);
				List<Integer> cachedEnergyHistories = MeasureEnergyHistoryTable
						.getFileIdList(db, server.id);
				List<MeasureHistoryHeader> headersToBeremoved = new ArrayList<MeasureHistoryHeader>();
				List<Integer> remoteHistories = new ArrayList<Integer>();

				for (final MeasureHistoryHeader header : measureIndex) {
					if ((cachedEnergyHistories.contains(header.id))
							|| (cachedHistories.contains(header.id))
							|| header.id == -1) {
						// already cached or invalid -> no need to load it
						headersToBeremoved.add(header);
					}
					remoteHistories.add(header.id);
				}

				// remove energy measures of files no longer on the server
				List<Integer> energyFilesInDatabase = MeasureEnergyHistoryTable
						.getAllFileIdList(db, server.id);
				// Energy rows of files the server no longer lists are deleted; plain measure rows
				// are not touched here.
				for (Integer fileId : energyFilesInDatabase) {
					if (!remoteHistories.contains(fileId)) {
						MeasureEnergyHistoryTable.deleteByFile(db, server.id, fileId);
					}
				}

				measureIndex.removeAll(headersToBeremoved);

				db.setTransactionSuccessful();
			} finally {
				if (db != null)
					db.endTransaction();
				DatabaseManager.getInstance().closeDatabase();
			}
		} else {
			// not connected
			Log.e(TAG, "Application is disconnected. Append sometimes.... Need bugfix");
		}

	}

	/**
	 * Linear filter on the server tariff list; returns an empty list when no tariff belongs to the
	 * subscription.
	 */
	private List<Tariff> getTariffsBySubscriptionId(List<Tariff> tariffs, int id) {
		List<Tariff> list = new ArrayList<Tariff>();
		for (Tariff t : tariffs) {
			if (id == t.subscriptionId) {
				list.add(t);
			}
		}

		return list;
	}

	/**
	 * @param tariffs
	 * @param id
	 *            Server tariff id.
	 * @return the matching tariff, or null
	 */
	private Tariff findTariffById(List<Tariff> tariffs, int id) {

		// Linear scan; with duplicate ids the first match wins.
		for (Tariff t : tariffs) {
			if (id == t.tariffId) {
				return t;
			}
		}

		return null;
	}

	/**
	 * Updates cost and name only for a tariff already stored locally; unknown tariffs and calls
	 * without connection or server are ignored. Caches are not touched.
	 */
	@Override
	public void onTariffChange(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tar) {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		if (null != connector && null != server) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				Tariff t = TariffTable.getByTariffId(db, tar.Id, server.id);
				if (null != t) {
					TariffTable.update(db, server.id, tar.Id, tar.Cost, tar.Name);
				}
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Deletes the local row only; cached tariff histories keep their entry until init runs again.
	 */
	@Override
	public void onTarifDeleted(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tar) {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		if (null != connector && null != server) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				TariffTable.delete(db, server.id, tar.Id);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Stores the id, cost and server; the name is written only by onTariffChange.
	 */
	@Override
	public void onTarifCreated(Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff tar) {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;

		if (null != connector && null != server) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				Tariff t = new Tariff();
				t.tariffId = tar.Id;
				t.cost = tar.Cost;
				t.fkServerId = server.id;
				TariffTable.insert(db, t);
			} finally {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * A history change rebuilds everything through init, including subscriptions, tariffs and
	 * device metadata.
	 */
	@Override
	public void onMeasureHistoryChange() {
		init();
	}

	/**
	 * True only for property ids that init found on some device URN.
	 */
	@Override
	public boolean isDevicePropertyEnabled(int devicePropertyId) {
		synchronized (deviceUrnByPropId) {
			return deviceUrnByPropId.get(devicePropertyId) != null;
		}
	}

	/**
	 * Reads the property id that init stored in the device metadata for this type;
	 * Integer.parseInt throws NumberFormatException when that metadata is missing. Comparison
	 * property ids are turned into devices through the URN map; unknown ids leave the device
	 * fields unset.
	 */
	@Override
	public MeasureConfiguration getMeasureConfiguration(
			MeasureHistoryType measureHistoryType, DataObject dataObject) throws NotConnectedException {

		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		Server server = ServicesContext.getInstance().currentHouse;
		if ((null == connector) || (null == server)) {
			throw new NotConnectedException();
		}

		int deviceId = Integer.parseInt(((Device) dataObject).metadata
				.get(measureHistoryType.metadata.id));
		MeasureConfiguration m = connector.getMeasureConfiguration(deviceId);

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			if (null != m.comparisonPropertyId1) {
				String urn = deviceUrnByPropId.get(m.comparisonPropertyId1);
				if (null != urn)
					m.comparisonDevice1 = DataObjectTable.getByUrn(db, urn, DataObjectTypeEnum.DEVICE, server.id);
			}

			if (null != m.comparisonPropertyId2) {
				String urn = deviceUrnByPropId.get(m.comparisonPropertyId2);
				if (null != urn)
					m.comparisonDevice2 = DataObjectTable.getByUrn(db, urn, DataObjectTypeEnum.DEVICE, server.id);
			}

		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return m;
	}

	/**
	 * Reverse of getMeasureConfiguration: each comparison device is turned into its property id
	 * for the type, a missing device clears the id, then the whole configuration is sent to the
	 * connector.
	 */
	@Override
	public void setMeasureConfiguration(MeasureHistoryType type, MeasureConfiguration conf)
            throws NotConnectedException {

		ServerConnector connector = ServicesContext.getInstance().currentConnector;
		if (null == connector)
			throw new NotConnectedException();

		if (null != conf.comparisonDevice1)
			conf.comparisonPropertyId1 = Integer.parseInt(((Device) conf.comparisonDevice1).metadata
					.get(type.metadata.id));
		else
			conf.comparisonPropertyId1 = null;

		if (null != conf.comparisonDevice2)
			conf.comparisonPropertyId2 = Integer.parseInt(((Device) conf.comparisonDevice2).metadata
					.get(type.metadata.id));
		else
			conf.comparisonPropertyId2 = null;

			connector.setMeasureConfiguration(conf);
	}

	/**
	 * Returns 24 lists, one per hour. Hours starting before the day's first change get the
	 * previous tariff; each entry starting inside the hour or running at its start is added once.
	 * A change at 30600 puts both the previous and new tariff in hour 8 (from 28800) and only the
	 * new one in hour 9 (from 32400).
	 */
	@Override
	public SparseArray<List<Tariff>> getTariffIdListByHour(Device device,
			Calendar dayCalendar) throws NotConnectedException {
		SparseArray<List<Tariff>> result = new SparseArray<List<Tariff>>();

		Server server = ServicesContext.getInstance().currentHouse;
		if (null == server)
			throw new NotConnectedException();

		try {
			List<SubscriptionHistory> dayTariffs;
			SubscriptionHistory dayBeforeLastTariff = null;
			SparseArray<Tariff> tariffMap = new SparseArray<Tariff>();

			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			List<Tariff> tariffList = TariffTable.getAll(db, server.id);
			for (Tariff t : tariffList) {
				tariffMap.put(t.tariffId, t);
			}
			// Integer.parseInt throws NumberFormatException when the device has no subscription
			// metadata.
			int subscriptionId = Integer.parseInt(device.metadata
					.get(MetadataEnum.SUBSCRIPTION_ID.id));
			int year = dayCalendar.get(Calendar.YEAR);
			int month = dayCalendar.get(Calendar.MONTH);
			int day = dayCalendar.get(Calendar.DAY_OF_MONTH);
			int dayOfYear = dayCalendar.get(Calendar.DAY_OF_YEAR);

			dayTariffs = SubscriptionHistoryTable.get(db, server.id, subscriptionId, year, month,
					day);

			// The previous tariff is only needed when the day has changes; otherwise the else
			// branch below fetches the last entry itself.
			if (dayTariffs.size() > 0) {
				// Load the previous tariff history, we will need it later.
				dayBeforeLastTariff = SubscriptionHistoryTable.getLastBySubscription(db, server.id,
						subscriptionId, year, dayOfYear);
			}

			if ( dayTariffs.size() > 0) {
				int firstTariffSecondSinceMidnight = dayTariffs.get(0).secondSinceMidnight;
				for (int i = 0; i < 24; ++i) {
					result.put(i, new ArrayList<Tariff>());
					int secondSinceMidnight = i * 3600; // Start of hour
					int secondSinceMidnightEnd = ((i + 1) * 3600); // End of hour.

					// If the current hour is before the first tariff change, fill the result with
					// the last tariff of previous day.
					if (secondSinceMidnight < firstTariffSecondSinceMidnight && dayBeforeLastTariff != null) {
						result.get(i).add(tariffMap.get(dayBeforeLastTariff.tarifId));
					}

					for (final SubscriptionHistory subHisto : dayTariffs) {
						// keep the tariffs starting in this hour or running at its start
						if (!(subHisto.secondSinceMidnight >= secondSinceMidnight
								&& subHisto.secondSinceMidnight < secondSinceMidnightEnd)
								&& !(secondSinceMidnight > subHisto.secondSinceMidnight
										&& secondSinceMidnight < subHisto.secondSinceMidnightEnd)) {

							continue;
						}

						Tariff tariff = tariffMap.get(subHisto.tarifId);
						if (!result.get(i).contains(tariff)) {
							result.get(i).add(tariff);
						}
					}
				}
			} else {
				// Without a change that day, every hour gets the last stored tariff as an
				// immutable single-element list, or an empty list when the subscription has no
				// history.
				SubscriptionHistory last = SubscriptionHistoryTable
						.getLastBySubscription(db, server.id, subscriptionId, year, dayOfYear);
				if (last != null) {
					Tariff t = getTariffById(db, last.tarifId);
					for (int i = 0; i < 24; ++i) {
						result.put(i, Collections.singletonList(t));
					}
				} else {
					for (int i = 0; i < 24; ++i) {
						result.put(i, new ArrayList<Tariff>());
					}
				}
			}
			return result;
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Filters all stored tariffs down to the ids in the device's TARIFFS_ID metadata; when that
	 * metadata is missing or empty, all tariffs are returned. The result keeps table order, not
	 * metadata order.
	 */
	@Override
	public List<Tariff> getTariffList(Device device) throws NotConnectedException{
		List<Tariff> tariffList = getTariffList();
		String tariffIds = device.metadata.get(MetadataEnum.TARIFFS_ID.id);

		if (null != tariffIds && tariffIds.length() > 0) {
			String[] ids = tariffIds.split(METADATA_TARIFF_SEPARATOR);
			List<String> idList = Arrays.asList(ids);
			List<Tariff> list = new ArrayList<Tariff>();
			for (Tariff t : tariffList) {
				if (idList.contains(Integer.toString(t.tariffId))) {
					list.add(t);
				}
			}
			tariffList = list;
		}

		return tariffList;
	}

	/**
	 * The server check happens before opening the database, so a disconnected call never opens it.
	 */
	@Override
	public List<Tariff> getTariffList() throws NotConnectedException {
		List<Tariff> tariffList = new ArrayList<Tariff>();
		Server server = ServicesContext.getInstance().currentHouse;

		if (null == server)
			throw new NotConnectedException();
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			tariffList = getTariffList(db);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return tariffList;
	}

	private List<Tariff> getTariffList(SQLiteDatabase db) throws NotConnectedException {
		List<Tariff> tariffList = new ArrayList<Tariff>();
		Server server = ServicesContext.getInstance().currentHouse;

		if (null == server)
			throw new NotConnectedException();
		tariffList = TariffTable.getAll(db, server.id);
		return tariffList;
	}

	/**
	 * Returns null when no tariff with this id is stored for the current house.
	 */
	@Override
	public Tariff getTariffById(int tariffId) throws NotConnectedException {
		Tariff t;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			t = getTariffById(db, tariffId);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return t;
	}

	private Tariff getTariffById(SQLiteDatabase db, int tariffId)
            throws NotConnectedException {
		Server server = ServicesContext.getInstance().currentHouse;
		if (null == server)
			throw new NotConnectedException();
		return TariffTable.getByTariffId(db, tariffId, server.id);
	}

	/**
	 * Returns the first tariff in TariffTable order, or null when the house has none.
	 */
	private Tariff getFirstTariff(SQLiteDatabase db) throws NotConnectedException  {
		Tariff t = null;
		Server server = ServicesContext.getInstance().currentHouse;
		if (null == server)
			throw new NotConnectedException();
		List<Tariff> tariffList = TariffTable.getAll(db, server.id);

		if (tariffList.size() > 0) {
			t = tariffList.get(0);
		}
		return t;
	}

	/**
	 * Looks up the current tariff of the device's cached subscription; the id stays 0 when the
	 * metadata or subscription is missing. A null lookup falls back to the first stored tariff
	 * listed in the device's TARIFFS_ID.
	 */
	@Override
	public Tariff getTariff(Device d) throws NotConnectedException {
		Tariff tariff;
		int subscriptionTarifId = 0;
		String idStr = d.metadata.get(MetadataEnum.SUBSCRIPTION_ID.id);
		if (null != idStr) {
			Subscription sub = subscriptionCache.get(Integer.parseInt(idStr));
			if (null != sub) {
				subscriptionTarifId = sub.CurrentTariffId;
			}
		}

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			tariff = getTariffById(db, subscriptionTarifId);
			if (tariff == null) {
				// fall back to the first tariff of the device
				tariff = getDeviceFirstTariff(db, d);
			}
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return tariff;
	}

	@Override
	public Tariff getDeviceFirstTariff(Device d) throws NotConnectedException {
		Tariff tariff;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			tariff = getDeviceFirstTariff(db, d);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return tariff;
	}

	/**
	 * The first stored tariff, in getTariffList order, whose id appears in TARIFFS_ID; null when
	 * the metadata is missing or nothing matches.
	 */
	private Tariff getDeviceFirstTariff(SQLiteDatabase db, Device d) throws NotConnectedException {
		Tariff t = null;
		String tariffIds = d.metadata.get(MetadataEnum.TARIFFS_ID.id);
		if (null != tariffIds) {
			String[] ids = tariffIds.split(METADATA_TARIFF_SEPARATOR);
			List<String> idList = Arrays.asList(ids);
			List<Tariff> allTariffs = getTariffList(db);

			for (Tariff tariff : allTariffs) {
				if (idList.contains(Integer.toString(tariff.tariffId))) {
					t = tariff;
					break;
				}
			}
		}

		return t;
	}

	/**
	 * Parses the subscription id from device metadata; missing metadata makes Integer.parseInt
	 * throw, and the database is still closed by finally.
	 */
	@Override
	public List<SubscriptionHistory> getSubscriptionHistoriesById(Device device)
			throws NotConnectedException {
		List<SubscriptionHistory> subscriptionHistories;

		try {
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			subscriptionHistories = SubscriptionHistoryTable.get(db,
					ServicesContext.getInstance().currentHouse.id, Integer.parseInt(device.metadata
							.get(MetadataEnum.SUBSCRIPTION_ID.id)));
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}

		return subscriptionHistories;
	}

	@Override
	public void getAsyncDevicesStatus(List<Integer> deviceIds) {

	}

	/**
	 * The argument is used as a subscription id key into subscriptionCache, read under the same
	 * lock that onSubscriptionModified takes.
	 */
	@Override
	public AbstractStatusHistory getSyncDeviceStatus(Integer deviceId) {
		SubscriptionStatus subStatus = new SubscriptionStatus(deviceId);
		synchronized (subscriptionCache) {
			Subscription subscription = subscriptionCache.get(deviceId);
			subStatus.currentTariffId = subscription.CurrentTariffId;
		}

		return subStatus;
	}

	@Override
	public void subcribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			subsetListeners.add(listener);
		}
	}

	@Override
	public void unsubscribeToDeviceStatus(StatusSubsetListener listener) {
		synchronized (subsetListeners) {
			subsetListeners.remove(listener);
		}
	}

	/**
	 * Notifies each listener with its own status object, updates the cached CurrentTariffId in
	 * place, and queues the subscription so its stored history is rebuilt at the next energy
	 * import. Listeners run while the listener lock is held. Always returns true.
	 */
	@Override
	public boolean onSubscriptionModified(Subscription subscription) {
		synchronized (subsetListeners) {
			for (StatusSubsetListener l : subsetListeners) {
				SubscriptionStatus status = new SubscriptionStatus(subscription.Id);
				status.currentTariffId = subscription.CurrentTariffId;
				l.statusChanged(status);
			}
		}
		synchronized (subscriptionCache) {
			subscriptionCache.get(subscription.Id).CurrentTariffId = subscription.CurrentTariffId;
		}
		modifiedSubscriptionSet.add(subscription);

		return true;
	}

	/**
	 * Replaces the subscription's stored history entirely with the connector's full history; runs
	 * inside loadEnergyFiles' transaction, so a failure restores the deleted rows. Does nothing
	 * when no house is set.
	 */
	private void rebuildSubscriptionHistory(SQLiteDatabase db, Subscription sub) {
		Server server = ServicesContext.getInstance().currentHouse;;
		ServerConnector connector = ServicesContext.getInstance().currentConnector;;

		if (null != server) {
			List<SubscriptionHistory> subs;
			SubscriptionHistoryTable.deleteBySubscription(db, server.id, sub.Id);

			subs = connector.getSubscriptionTarifHistory(tariffHistoryCache, sub);
			if (null != subs) {
				for (final SubscriptionHistory subHisto : subs) {
					SubscriptionHistoryTable.save(db, subHisto);
				}
			}
		}
	}

	/**
	 * Only forwards the change to the connector; the local tariff table changes later through init
	 * or onTariffChange.
	 */
	@Override
	public void updateTariffCost(int tariffId, double cost, Calendar from)
            throws NotConnectedException {
		ServerConnector connector = ServicesContext.getInstance().currentConnector;

		if (null == connector)
			throw new NotConnectedException();

		connector.setTariffChanges(tariffId, cost, from);

	}

	/**
	 * Aggregates energy over several devices. Same-day bounds give the partial aggregate of
	 * toCalendar; otherwise full days from fromCalendar to the day before toCalendar are added to
	 * the partial aggregate of toCalendar, so a request from day D to day D+2 combines full days D
	 * and D+1 with part of D+2.
	 */
	@Override
	public AggregateMeasureEnergy getEnergyHistoryForDates(
			MeasureHistoryType requestedType,
			UnitEnum unit, List<String> devicesIdList, Calendar fromCalendar,
			Calendar toCalendar, List<Integer> tariffIdList,
			EnergyLoadingCanceller cancel) throws NotConnectedException {
		MeasureHistoryType type = requestedType;
		if (type == MeasureHistoryType.ELECTRICAL_PRODUCTION)
			type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
		SQLiteDatabase db = null;
		try {
			List<MeasureHistoryHeader> energyFiles = new ArrayList<MeasureHistoryHeader>();
			for (MeasureHistoryHeader measureHistoryHeader : measureIndex) {
				if (measureHistoryHeader.type == type
						&& devicesIdList.contains(measureHistoryHeader.deviceUrn)
						&& (measureHistoryHeader.containsDateInclusive(fromCalendar)
								|| measureHistoryHeader.containsDateInclusive(toCalendar) || measureHistoryHeader
									.isContained(fromCalendar, toCalendar))) {
					energyFiles.add(measureHistoryHeader);
				}
			}
			db = DatabaseManager.getInstance().openDatabase();
			db.beginTransaction();
			loadEnergyFiles(db, energyFiles, cancel);
			Server server = ServicesContext.getInstance().currentHouse;
			AggregateMeasureEnergy result;
			if (CalendarUtils.sameDay(fromCalendar, toCalendar)) {
				result = MeasureEnergyHistoryTable.getPartialAggregateHistory(db, server.id,
						devicesIdList, type, toCalendar, tariffIdList);
			}
			else {
				// Full days until the day before toCalendar, then the partial last day.
				Calendar dayBeforeToCalendar = (Calendar) toCalendar.clone();
				dayBeforeToCalendar.add(Calendar.DAY_OF_MONTH, -1);
				AggregateMeasureEnergy oldResult =
						MeasureEnergyHistoryTable.getAggregateMeasureHistory(db, server.id,
								devicesIdList, type, fromCalendar, dayBeforeToCalendar, tariffIdList);
				AggregateMeasureEnergy partialResult =
						MeasureEnergyHistoryTable.getPartialAggregateHistory(db, server.id,
								devicesIdList, type, toCalendar, tariffIdList);
				// Add the two aggregates and return result.
				result = oldResult.add(partialResult);
			}
			db.setTransactionSuccessful();
			for (MeasureHistoryHeader header : energyFiles) {
				if (null != header.endDate) {
					measureIndex.remove(header);
				}
			}

			return result;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Null when the device has no subscription metadata or the subscription is not in the cache.
	 */
	@Override
	public Subscription getSubscriptionForDevice(Device device) {
		String subscriptionIdStr = device.metadata.get(MetadataEnum.SUBSCRIPTION_ID.id);
		if (subscriptionIdStr == null)
			return null;
		int subscriptionId = Integer.parseInt(subscriptionIdStr);
		return subscriptionCache.get(subscriptionId);
	}

	@Override
	public MultiEnergySynthesis getLastEnergySynthesis() {
		return multiEnergySynthesis;
	}

	/**
	 * Kept only in memory; init resets it to null.
	 */
	@Override
	public void setLastEnergySynthesis(MultiEnergySynthesis synthesis) {
		multiEnergySynthesis = synthesis;

	}
}
