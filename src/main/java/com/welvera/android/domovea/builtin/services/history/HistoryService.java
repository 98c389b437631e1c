/*
 * Contract of the history service, which answers tariff, subscription, measure history and energy
 * history queries for devices and dates. It extends HistoryListener, so the same object also
 * receives the change callbacks. It also extends SubsetListenerManager, parameterised with Integer
 * keys and AbstractStatusHistory values. Most queries declare NotConnectedException, so callers
 * must handle that case; init, getSubscriptionForDevice and the two synthesis accessors do not
 * declare it.
 */
package com.welvera.android.domovea.builtin.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.bo.MeasureHistory;
import com.welvera.android.domovea.builtin.bo.SubscriptionHistory;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.history.status.AbstractStatusHistory;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public interface HistoryService extends HistoryListener, SubsetListenerManager<Integer, AbstractStatusHistory> {

    void init();

    List<Tariff> getTariffList() throws NotConnectedException;

    /**
     * Groups the device's tariffs for the given day in a SparseArray, so each int key maps to a
     * list that may hold several tariffs.
     */
    SparseArray<List<Tariff>> getTariffIdListByHour(Device device, Calendar day) throws NotConnectedException;

    List<Tariff> getTariffList(Device device) throws NotConnectedException;

    Tariff getTariffById(int id) throws NotConnectedException;

    Tariff getTariff(Device device) throws NotConnectedException;

    Tariff getDeviceFirstTariff(Device device) throws NotConnectedException;

    List<SubscriptionHistory> getSubscriptionHistoriesById(Device device) throws NotConnectedException;

    /**
     * Changes the cost of the tariff with this id, taking a start date alongside the new cost.
     */
    void updateTariffCost(int tariffId, double cost, Calendar startDate) throws NotConnectedException;

    /**
     * Single-day form that returns one MeasureHistory; the overload below takes a start and end
     * date and returns a map holding one MeasureHistory per Integer key.
     */
    MeasureHistory getHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar day) throws NotConnectedException;

    HashMap<Integer, MeasureHistory> getHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar startDate, Calendar endDate) throws NotConnectedException;

    Subscription getSubscriptionForDevice(Device device);

    /**
     * availabilityMasks is varargs, so callers may pass no ints, one or several; the overload
     * below drops the parameter entirely.
     */
    DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar day, EnergyLoadingCanceller energyLoadingCanceller, int... availabilityMasks) throws NotConnectedException;

    DailyMeasureEnergyHistory getEnergyHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar day, EnergyLoadingCanceller energyLoadingCanceller) throws NotConnectedException;

    /**
     * Range forms of the energy query, returning one DailyMeasureEnergyHistory per Integer key,
     * with and without the varargs masks.
     */
    HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar startDate, Calendar endDate, EnergyLoadingCanceller energyLoadingCanceller, int... availabilityMasks) throws NotConnectedException;
    HashMap<Integer, DailyMeasureEnergyHistory> getEnergyHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar startDate, Calendar endDate, EnergyLoadingCanceller energyLoadingCanceller) throws NotConnectedException;

    AggregateMeasureEnergy getPartialEnergyHistory(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, Device device, Calendar day, EnergyLoadingCanceller energyLoadingCanceller) throws NotConnectedException;
    /**
     * Unlike the other energy queries this takes no Device: it works from a list of date strings
     * between the two bounds, and takes its mask as a List of Integer rather than varargs.
     */
    AggregateMeasureEnergy getEnergyHistoryForDates(MeasureHistoryType measureHistoryType, UnitEnum targetUnit, List<String> dates, Calendar startDate, Calendar endDate, List<Integer> mask, EnergyLoadingCanceller energyLoadingCanceller) throws NotConnectedException;

    /**
     * The setter keys the configuration only by type, while the getter below also takes a
     * DataObject.
     */
    void setMeasureConfiguration(MeasureHistoryType type, MeasureConfiguration measureConfiguration) throws NotConnectedException;

    MeasureConfiguration getMeasureConfiguration(MeasureHistoryType measureHistoryType, DataObject device) throws NotConnectedException;

    /**
     * Setter and getter pair for the last multi-energy synthesis; neither declares
     * NotConnectedException.
     */
    void setLastEnergySynthesis(MultiEnergySynthesis synthesis);

    MultiEnergySynthesis getLastEnergySynthesis();
}
