/*
 * Builds the cost and consumption figures shown for a group for each energy type (electric, gas,
 * water), split into a usage view and a regroup view. loadEnergySynthesisData takes the gatherings
 * from EnergyService and keeps only the group's devices. It queries history through
 * EnergyDataEngine for the current window and for a reference window, then writes cost,
 * consumption and previous consumption back into each gathering. It then rebuilds two maps keyed
 * by energy type: initSynthesises creates the entries, fillUsageRegroupSynthesis and
 * fillRegroupTotalSynthesises fill them, and empty entries are pruned before the lines are sorted.
 * A separate map, written only by the constructor, holds placeholder syntheses with NaN figures
 * for the empty instance.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.bo.AggregateMeasureEnergy;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.GatheringEnergy;
import com.welvera.android.domovea.builtin.bo.GatheringType;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.common.measure.AggregationPeriod;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.measure.data.impl.EnergyDataEngine;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.utils.NumericUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from getEmptyInstance, since the constructor is private. Calling
 * loadEnergySynthesisData then fills the usage and regroup maps, and each further call clears and
 * rebuilds their contents.
 */
public class MultiEnergySynthesis {

    /**
     * Initial capacity of energiesSynthesis: one slot for each of the three EnergyTypeEnum
     * constants the constructor puts in it.
     */
    private final static int NUMBER_OF_ENERGY_TYPE = 3;

    /**
     * Supplies the GatheringEnergySynthesis the constructor stores for one energy type; the
     * constructor calls it once each for ELECTRIC, GAS and WATER.
     */
    private interface FillingDataStrategy {
        GatheringEnergySynthesis getData(EnergyTypeEnum energyTypeEnum);
    }

    private static final String TAG = MultiEnergySynthesis.class.getSimpleName();
    /**
     * Services kept from the latest loadEnergySynthesisData call; they are null until then, and
     * getGroupDevicesId reads itemsService from here rather than from a parameter.
     */
    private EnergyService energyService = null;
    private ItemsService itemsService = null;
    private HistoryService historyService = null;
    /**
     * Usage view per energy type. Each load clears and refills it in initSynthesises, then fills
     * it, prunes it and sorts it by description; the getter hands out this same map object.
     */
    private HashMap<EnergyTypeEnum, GatheringEnergySynthesis> usageEnergyTypeEnumGatheringEnergySynthesisHashMap = new HashMap<>();
    /**
     * Regroup view per energy type, with the same keys as the usage map after initSynthesises.
     * Each entry holds one line per regroup gathering, a total built from those lines and the
     * usage total as its global, and is sorted by price.
     */
    private HashMap<EnergyTypeEnum, GatheringEnergySynthesis> regroupEnergyTypeEnumGatheingEnergySynthesisHashMap = new HashMap<>();
    private FillingDataStrategy fillingDataStrategy;

    /**
     * Placeholder syntheses written only by the constructor and read by
     * getGatheringEnergySynthesisByEnergyType; loading data does not change them.
     */
    private Map<EnergyTypeEnum, GatheringEnergySynthesis> energiesSynthesis = new HashMap<>(NUMBER_OF_ENERGY_TYPE);

    /**
     * Asks the strategy for one synthesis per energy type, so the map ends up with exactly these
     * three keys.
     */
    private MultiEnergySynthesis(FillingDataStrategy fillingDataStrategy) {
        energiesSynthesis.put(EnergyTypeEnum.ELECTRIC, fillingDataStrategy.getData(EnergyTypeEnum.ELECTRIC));
        energiesSynthesis.put(EnergyTypeEnum.GAS, fillingDataStrategy.getData(EnergyTypeEnum.GAS));
        energiesSynthesis.put(EnergyTypeEnum.WATER, fillingDataStrategy.getData(EnergyTypeEnum.WATER));
    }


    /**
     * Returns an instance whose three syntheses carry NaN figures in each energy's unit, tagged
     * with the given gathering type; it can be read before any data has been loaded.
     */
    public static MultiEnergySynthesis getEmptyInstance(GatheringEnergyTypeEnum gatheringEnergyTypeEnum) {
        return new MultiEnergySynthesis(createEmptyDataStrategy(gatheringEnergyTypeEnum));
    }

    private static FillingDataStrategy createEmptyDataStrategy(GatheringEnergyTypeEnum gatheringEnergyTypeEnum) {
        return createFillingNullObjectDataStrategy(gatheringEnergyTypeEnum);
    }

    /**
     * The returned strategy builds a new GatheringEnergySynthesis on each call, so no two energy
     * types share an object.
     */
    private static FillingDataStrategy createFillingNullObjectDataStrategy(final GatheringEnergyTypeEnum gatheringType) {
        return new FillingDataStrategy() {
            @Override
            public GatheringEnergySynthesis getData(EnergyTypeEnum energyTypeEnum) {
                GatheringEnergySynthesis gatheringEnergySynthesis = new GatheringEnergySynthesis(gatheringType);
                UnitEnum unitEnum;
                // Picks the unit with the same mapping as getUnitEnum; an energy type outside the
                // three known constants throws.
                switch (energyTypeEnum){
                    case ELECTRIC:
                        unitEnum = UnitEnum.WATT_HOUR;
                        break;
                    case GAS:
                        unitEnum = UnitEnum.GAS_CUBIC_METER;
                        break;
                    case WATER:
                        unitEnum = UnitEnum.LITER;
                        break;
                    default:
                        throw new IllegalStateException("Unexpected energy type");
                }
                fillData(gatheringEnergySynthesis, unitEnum);

                return gatheringEnergySynthesis;
            }

            // Sets both total and global to an unnamed entry with NaN cost, NaN consumption and
            // NaN previous consumption, so readers find values rather than nulls.
            private void fillData (GatheringEnergySynthesis gatheringEnergySynthesis, UnitEnum unit) {
                gatheringEnergySynthesis.setTotal(new EnergySynthesis("",
                        Double.NaN,
                        new Measure(Double.NaN,unit),
                        new Measure(Double.NaN,unit)));
                gatheringEnergySynthesis.setGlobal(new EnergySynthesis("",
                        Double.NaN,
                        new Measure(Double.NaN,unit),
                        new Measure(Double.NaN,unit)));

            }

        };
    }


    /**
     * Runs the whole load on the calling thread and makes two history queries per gathering and
     * energy mode. When the canceller is non-null, it is polled between stages and inside the mode
     * loop, and a cancellation throws EnergyLoadingCancelledException. By that point the
     * gatherings returned by energyService may already be modified in place and the two maps may
     * be half built. NotConnectedException is declared and not caught here.
     */
    public void loadEnergySynthesisData(Group group, Period period, EnergyService energyService, ItemsService itemsService, HistoryService historyService, ServerTimeService serverTimeService, EnergyLoadingCanceller canceller) throws NotConnectedException {
        // Must be assigned before getGroupDevicesId runs, because that method reads itemsService
        // from the field.
        this.energyService = energyService;
        this.itemsService = itemsService;
        this.historyService = historyService;

        // Only the zoom mode of period is used; both windows are anchored on the server's current
        // time, not on period.selectedDate.
        MeasureZoomMode zoom = period.selectedMode;

        // Derives the current window and the reference window it is compared against from server
        // time and zoom.
        AggregationPeriod aggregPeriod = new AggregationPeriod(serverTimeService.getCurrentServerTime(), zoom);


        // From and to days bound the current window, which yields cost and consumption; the
        // reference pair bounds the earlier window, which yields only previousConsumption.
        Calendar periodFromCal  = aggregPeriod.getFromDay();
        Calendar periodToCal    = aggregPeriod.getToDay();
        Calendar refFromCal     = aggregPeriod.getReferenceFrom();
        Calendar refToCal       = aggregPeriod.getReferenceTo();

        //TODO We maybe should sent the energyService to EnergyDataEngine ?::
        HashMap<GatheringType, HashMap<EnergyTypeEnum, List<GatheringEnergy>>> usagesRegroupsByEnergyType = energyService.getHistoryRegroupForEnergies();

        // First cancellation point; the same check recurs after each costly step so a cancelled
        // load stops before touching more state.
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Object ids of the group's devices that are not excluded; every device list below is cut
        // down to these.
        List<String> groupDevicesIds = getGroupDevicesId(group);
        
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Walks every gathering type and every energy type under it, so each gathering's figures
        // are recomputed before any synthesis is built from them.
        for (GatheringType gatheringType : usagesRegroupsByEnergyType.keySet()){
            HashMap<EnergyTypeEnum,List<GatheringEnergy>> gatheringByEnergyType = usagesRegroupsByEnergyType.get(gatheringType);
            for(EnergyTypeEnum energyTypeEnum : gatheringByEnergyType.keySet()){
                for(GatheringEnergy gathering : gatheringByEnergyType.get(energyTypeEnum)){
                    // Reset to NaN so figures from an earlier load never carry over; these fields
                    // are written on the service's own objects in place.
                    gathering.cost = Double.NaN;
                    gathering.consumption = Double.NaN;
                    gathering.previousConsumption = Double.NaN;
                    // Each energy mode of a gathering has its own device list; the gathering's
                    // figures combine all of its modes, visited in the key order of that map.
                    for (GatheringEnergy.EnergyMode energyMode : gathering.devicesUrnsHashByMeasureType.keySet()) {
                        // Checked once per mode, because each mode costs two history queries.
                        if(canceller!= null && canceller.isLoadingCancelled()){
                            throw new EnergyLoadingCancelledException();
                        }
                        List<String> deviceUrnList = gathering.devicesUrnsHashByMeasureType.get(energyMode);

                        // Keeps only devices in the group; if none remain, the engine is still
                        // queried, with an empty list.
                        deviceUrnList = filterDevicesUrns(deviceUrnList,groupDevicesIds);

                        UnitEnum unitEnum = getUnitEnum(energyTypeEnum);
                        // For electric, production and consumption read different history series;
                        // gas and water read the same series in either mode.
                        MeasureHistoryType measureHistoryType = getMeasureHistoryType(energyMode, energyTypeEnum);

                        // A fresh engine per mode. The same engine, history type, unit and device
                        // list serve both the current and the reference query, so the two figures
                        // are comparable.
                        EnergyDataEngine energyDataEngine = new EnergyDataEngine(measureHistoryType,historyService);
                        AggregateMeasureEnergy currentAggregateMeasureEnergy = energyDataEngine.getHistoryBetweenDates(zoom, measureHistoryType, unitEnum, deviceUrnList, periodFromCal, periodToCal,canceller);
                        AggregateMeasureEnergy previousAggregateMeasureEnergy = energyDataEngine.getHistoryBetweenDates(zoom, measureHistoryType, unitEnum, deviceUrnList, refFromCal,refToCal,canceller);

                        // Consumption mode adds its figures to the gathering and production mode
                        // subtracts them, so production is netted against consumption: for
                        // instance 5000 Wh consumed and 1200 Wh produced give 3800 Wh. The
                        // NumericUtils helpers decide how NaN operands combine. Any other mode
                        // leaves the figures unchanged.
                        if (energyMode == GatheringEnergy.EnergyMode.CONSOMMATIONMODE){
                            gathering.cost = NumericUtils.sumDoubleLikeSQL(gathering.cost,currentAggregateMeasureEnergy.cost);
                            gathering.consumption = NumericUtils.sumDoubleLikeSQL(gathering.consumption,currentAggregateMeasureEnergy.consumption);
                            gathering.previousConsumption = NumericUtils.sumDoubleLikeSQL(gathering.previousConsumption,previousAggregateMeasureEnergy.consumption);
                        } else if (energyMode == GatheringEnergy.EnergyMode.PRODUCTIONMODE) {
                            gathering.cost = NumericUtils.substractDoubleLikeSQL(gathering.cost,currentAggregateMeasureEnergy.cost);
                            gathering.consumption = NumericUtils.substractDoubleLikeSQL(gathering.consumption,currentAggregateMeasureEnergy.consumption);
                            gathering.previousConsumption = NumericUtils.substractDoubleLikeSQL(gathering.previousConsumption,previousAggregateMeasureEnergy.consumption);
                        }
                    }
                }
            }
        }

        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Must run before both fill steps, because they write only into entries it creates and
        // skip energy types the group has no measured devices for.
        initSynthesises(group);
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // The usage pass runs first because it also sets each regroup entry's global from the
        // usage total.
        fillUsageRegroupSynthesis(usagesRegroupsByEnergyType);
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Adds one line per regroup gathering and accumulates the lines into the regroup total.
        fillRegroupTotalSynthesises(usagesRegroupsByEnergyType);
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Drops a usage entry that got no global, no usage lines and no regroup lines. This pass
        // reads the regroup map, so it must run before the pass below removes regroup entries; the
        // two maps share keys from initSynthesises.
        for (Iterator<EnergyTypeEnum> iterator = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.keySet().iterator(); iterator.hasNext();) {
            EnergyTypeEnum energyTypeEnum = iterator.next();
            if(usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyTypeEnum).getGlobal()==null
                    && usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyTypeEnum).getData() == null
                    && regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(energyTypeEnum).getData() == null){
                // Removal goes through the iterator, because removing through the map while
                // iterating its key set would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }

        // Drops a regroup entry that has neither a global nor any lines.
        for (Iterator<EnergyTypeEnum> iterator = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.keySet().iterator(); iterator.hasNext();) {
            EnergyTypeEnum energyTypeEnum = iterator.next();
            if(regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(energyTypeEnum).getGlobal()==null
                    && regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(energyTypeEnum).getData() == null){
                iterator.remove();
            }
        }

        if(canceller!= null && canceller.isLoadingCancelled()){
            throw new EnergyLoadingCancelledException();
        }
        // Sorting comes last so that it sees only the entries that survived pruning.
        orderSynthesises();
    }

    /**
     * Returns a copy of the calendar moved back by one period of the zoom. The shift is one day
     * for day and today, seven days for both week modes and thirty days for the 30-day mode. Month
     * and year modes go back one calendar month or one year. The input calendar is left unchanged.
     */
    private Calendar mainRefCalenDar(Calendar instance, MeasureZoomMode selectedMode){
        Calendar result = (Calendar) instance.clone();

        switch (selectedMode){
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                result.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_WEEK:
                result.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                result.add(Calendar.DAY_OF_YEAR, -30);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                // Calendar.add on MONTH clamps the day of month, so a 31st moves to the last day
                // of a shorter previous month.
                result.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                result.add(Calendar.YEAR, -1);
                break;
            default:
                throw new IllegalStateException("MeasureZoom undefined");
        }


        return result;

    }
    /**
     * Get a copy of the given period with selected date set as the correct reference date.
     */
    private Period getReferencePeriod(Period period) {
        Calendar selectedDate = period.selectedDate;
        // Cloned so the caller's period keeps its date.
        Calendar comparedDate = (Calendar) period.selectedDate.clone();

        // Same shifts as mainRefCalenDar; for example, 30DAYS goes back exactly 30 days, while
        // MONTH goes back one calendar month, which is 28 to 31 days.
        switch (period.selectedMode) {
            case MEASURE_ZOOM_MODE_DAY:
            case MEASURE_ZOOM_MODE_TODAY:
                comparedDate.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case MEASURE_ZOOM_MODE_7DAYS:
            case MEASURE_ZOOM_MODE_WEEK:
                comparedDate.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case MEASURE_ZOOM_MODE_30DAYS:
                comparedDate.add(Calendar.DAY_OF_YEAR, -30);
                break;
            case MEASURE_ZOOM_MODE_MONTH:
                comparedDate.add(Calendar.MONTH, -1);
                break;
            case MEASURE_ZOOM_MODE_YEAR:
                comparedDate.add(Calendar.YEAR, -1);
                break;
            default:
                throw new IllegalStateException("MeasureZoom undefined");
        }

        // The returned period keeps the zoom mode, so only the anchor date differs from the input.
        return new Period(comparedDate, period.selectedMode);
    }


    /**
     * Clearing first means each load rebuilds both maps from scratch instead of merging with the
     * previous result.
     */
    private void initSynthesises(Group group) {
        usageEnergyTypeEnumGatheringEnergySynthesisHashMap.clear();
        regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.clear();

        // Each energy gets a usage entry and a regroup entry together, and only when the group has
        // a device measuring it. For example, a group with only electric and water meters yields
        // ELECTRIC and WATER keys in both maps and no GAS key.
        if(group.hasElectricDevicesWithMeasure()){
            usageEnergyTypeEnumGatheringEnergySynthesisHashMap.put(EnergyTypeEnum.ELECTRIC,new GatheringEnergySynthesis(GatheringEnergyTypeEnum.USAGES));
            regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.put(EnergyTypeEnum.ELECTRIC, new GatheringEnergySynthesis(GatheringEnergyTypeEnum.REGOUP));
        }

        if(group.hasGasDevicesWithMeasure()){
            usageEnergyTypeEnumGatheringEnergySynthesisHashMap.put(EnergyTypeEnum.GAS, new GatheringEnergySynthesis(GatheringEnergyTypeEnum.USAGES));
            regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.put(EnergyTypeEnum.GAS, new GatheringEnergySynthesis(GatheringEnergyTypeEnum.REGOUP));
        }

        if(group.hasWaterDevicesWithMeasure()){
            usageEnergyTypeEnumGatheringEnergySynthesisHashMap.put(EnergyTypeEnum.WATER, new GatheringEnergySynthesis(GatheringEnergyTypeEnum.USAGES));
            regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.put(EnergyTypeEnum.WATER, new GatheringEnergySynthesis(GatheringEnergyTypeEnum.REGOUP));
        }
    }

    /**
     * Reads only the USAGE gatherings. Per energy type, each gathering id maps either to one usage
     * line with a fixed description string, or, for that energy's total id, to the usage global,
     * the usage total and the regroup global. Writes happen only when the entry exists, so
     * unmeasured energies are skipped; unknown ids are logged and ignored.
     */
    private void fillUsageRegroupSynthesis(HashMap<GatheringType, HashMap<EnergyTypeEnum, List<GatheringEnergy>>> usagesRegroupsByEnergyType) {
        for (EnergyTypeEnum energyTypeEnum : usagesRegroupsByEnergyType.get(GatheringType.USAGE).keySet()) {
            List<GatheringEnergy> usageGatheringListForCurrentEnergyType = usagesRegroupsByEnergyType.get(GatheringType.USAGE).get(energyTypeEnum);
            for (GatheringEnergy usageGatheringEnergy : usageGatheringListForCurrentEnergyType) {
                switch (energyTypeEnum) {
                    case ELECTRIC: {
                        GatheringEnergySynthesis usageElectricGathering = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(EnergyTypeEnum.ELECTRIC);
                        GatheringEnergySynthesis regroupElectricGathering = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.ELECTRIC);

                        // Ids 2 to 6 become the electric usage lines and id 1 is the electric
                        // total; the description strings given here are what orderSynthesises
                        // later sorts by.
                        switch (usageGatheringEnergy.gatheringId) {
                            case 2:
                                if (usageElectricGathering != null) {
                                    usageElectricGathering.addEnergySynthesis(new EnergySynthesis("3", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            case 3:
                                if (usageElectricGathering != null) {
                                    usageElectricGathering.addEnergySynthesis(new EnergySynthesis("0", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            case 4:
                                if (usageElectricGathering != null) {
                                    usageElectricGathering.addEnergySynthesis(new EnergySynthesis("1", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            case 5:
                                if (usageElectricGathering != null) {
                                    usageElectricGathering.addEnergySynthesis(new EnergySynthesis("4", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            case 6:
                                if (usageElectricGathering != null) {
                                    usageElectricGathering.addEnergySynthesis(new EnergySynthesis("2", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            case 1:
                                // electric usage total
                                if (usageElectricGathering != null) {
                                    // A separate EnergySynthesis object is created for each of the
                                    // three places the total goes, so none of them is shared.
                                    usageElectricGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                    usageElectricGathering.setTotal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                // The regroup view shows the usage total as its global; its own
                                // total comes from fillRegroupTotalSynthesises.
                                if (regroupElectricGathering != null) {
                                    regroupElectricGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.WATT_HOUR),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.WATT_HOUR)));
                                }
                                break;
                            default:
                                //should not happen
                                Log.e(TAG, "Unsupported usage ID for Electric Energy : " + usageGatheringEnergy.gatheringId);
                                break;
                        }
                        break;
                    }
                    case GAS: {
                        GatheringEnergySynthesis usageGasGathering  = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(EnergyTypeEnum.GAS);
                        GatheringEnergySynthesis regroupGasGathering  = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.GAS);

                        // Gas ids 8, 9 and 11 become usage lines and 7 is the gas total.
                        switch (usageGatheringEnergy.gatheringId) {
                            case 8:
                                if (usageGasGathering != null) {
                                    usageGasGathering.addEnergySynthesis(new EnergySynthesis("3", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                }
                                break;
                            case 9:

                                if (usageGasGathering != null) {
                                    usageGasGathering.addEnergySynthesis(new EnergySynthesis("0", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                }
                                break;
                            case 7:
                                // gas usage total
                                if (usageGasGathering != null) {
                                    usageGasGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                    usageGasGathering.setTotal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                }
                                if (regroupGasGathering != null) {
                                    regroupGasGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                }
                                break;
                            case 11:
                                if (usageGasGathering != null) {
                                    usageGasGathering.addEnergySynthesis(new EnergySynthesis("4", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.GAS_CUBIC_METER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.GAS_CUBIC_METER)));
                                }
                                break;
                            default:
                                //should not happen
                                Log.e(TAG, "Unsupported usage ID for Gas Energy : " + usageGatheringEnergy.gatheringId);
                                break;
                        }
                        break;
                    }
                    case WATER: {
                        GatheringEnergySynthesis usageWaterGathering  = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(EnergyTypeEnum.WATER);
                        GatheringEnergySynthesis regroupWaterGathering  = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.WATER);

                        // Water has one usage line id, 12, and 10 as its total.
                        switch (usageGatheringEnergy.gatheringId) {
                            case 12:
                                if (usageWaterGathering != null) {
                                    usageWaterGathering.addEnergySynthesis(new EnergySynthesis("4", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.LITER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.LITER)));
                                }
                                break;
                            case 10:
                                // water usage total
                                if (usageWaterGathering != null) {
                                    usageWaterGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.LITER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.LITER)));
                                    usageWaterGathering.setTotal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.LITER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.LITER)));
                                }
                                if (regroupWaterGathering != null) {
                                    regroupWaterGathering.setGlobal(new EnergySynthesis("usage_total", usageGatheringEnergy.cost,
                                            new Measure(usageGatheringEnergy.consumption, UnitEnum.LITER),
                                            new Measure(usageGatheringEnergy.previousConsumption, UnitEnum.LITER)));
                                }
                                break;
                            default:
                                //should not happen
                                Log.e(TAG, "Unsupported usage ID for Water Energy : " + usageGatheringEnergy.gatheringId);
                                break;
                        }
                        break;
                    }
                    default:
                        // The message prints the gathering id, not the energy type.
                        Log.e(TAG, "unsupported energytype " + usageGatheringEnergy.gatheringId);
                        break;
                }
            }

            // Runs after all gatherings of this energy. If the usage global reports NaN and lines
            // exist, each line is added into the global in the energy's unit, so the global
            // becomes the sum of the lines.
            GatheringEnergySynthesis gatheringEnergySynthesis = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyTypeEnum);
            if (gatheringEnergySynthesis != null && gatheringEnergySynthesis.getGlobal().isNaN() && gatheringEnergySynthesis.getData() != null) {
                for (EnergySynthesis energySynthesis : gatheringEnergySynthesis.getData()) {
                    gatheringEnergySynthesis.addEnergySynthesisToGlobal(energySynthesis,getUnitEnum(energyTypeEnum));
                }
            }
        }
    }

    /**
     * Reads only REGROUP gatherings. Each gathering becomes one regroup line named after the
     * gathering and is also added into the regroup total; energy types with no regroup entry are
     * skipped.
     */
    private void fillRegroupTotalSynthesises(HashMap<GatheringType, HashMap<EnergyTypeEnum, List<GatheringEnergy>>> usagesRegroupsByEnergyType) {
        for (EnergyTypeEnum energyTypeEnum : usagesRegroupsByEnergyType.get(GatheringType.REGROUP).keySet()) {
            List<GatheringEnergy> regroupGatheringListForCurrentEnergyType = usagesRegroupsByEnergyType.get(GatheringType.REGROUP).get(energyTypeEnum);
            GatheringEnergySynthesis energySynthesis;
            UnitEnum unit;
            switch (energyTypeEnum) {
                case ELECTRIC:
                    unit = UnitEnum.WATT_HOUR;
                    energySynthesis = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.ELECTRIC);
                    break;
                case GAS:
                    unit = UnitEnum.GAS_CUBIC_METER;
                    energySynthesis = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.GAS);
                    break;
                case WATER:
                    unit = UnitEnum.LITER;
                    energySynthesis = regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(EnergyTypeEnum.WATER);
                    break;
                default:
                    // Reached only for an energy type outside the three known constants.
                    throw new IllegalStateException("");
            }

            if(energySynthesis != null){
                for (GatheringEnergy regroupGatheringEnergy : regroupGatheringListForCurrentEnergyType) {

                    EnergySynthesis synthesis = new EnergySynthesis(regroupGatheringEnergy.name, regroupGatheringEnergy.cost,
                            new Measure(regroupGatheringEnergy.consumption, unit),
                            new Measure(regroupGatheringEnergy.previousConsumption, unit));

                    energySynthesis.addEnergySynthesis(synthesis);
                    // Adds the line into the running total, in the energy's unit, as each line is
                    // created.
                    energySynthesis.addEnergySynthesisToTotal(synthesis,unit);
                }

                // When no total was produced, for example because the energy's regroup list is
                // empty, a placeholder total with NaN figures is set so readers still find one.
                if(energySynthesis.getTotal()==null){
                    energySynthesis.setTotal(new EnergySynthesis("regroup_total", Double.NaN,new Measure(Double.NaN, getUnitEnum(energyTypeEnum)),new Measure(Double.NaN, getUnitEnum(energyTypeEnum))));
                }
            }
        }
    }


    /**
     * Usage lines are sorted by their description strings and regroup lines by price; the sorting
     * itself is done by GatheringEnergySynthesis.
     */
    private void orderSynthesises(){
        for(EnergyTypeEnum energyType : usageEnergyTypeEnumGatheringEnergySynthesisHashMap.keySet()){
            usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyType).orderDatasByDescription();
        }

        for(EnergyTypeEnum energyType : regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.keySet()){
            regroupEnergyTypeEnumGatheingEnergySynthesisHashMap.get(energyType).orderDatasByPrice();
        }
    }



    /**
     * Maps a mode and an energy to the history series to query. An energy outside the three known
     * ones maps to NONE, and a mode other than production or consumption throws.
     */
    private MeasureHistoryType getMeasureHistoryType(GatheringEnergy.EnergyMode energyMode, EnergyTypeEnum currentEnergyType){
        MeasureHistoryType type;
        switch (energyMode) {
            case PRODUCTIONMODE:
                switch (currentEnergyType) {
                    case ELECTRIC:
                        type = MeasureHistoryType.ELECTRICAL_PRODUCTION;
                        break;
                    case GAS:
                        type = MeasureHistoryType.GAS;
                        break;
                    case WATER:
                        type = MeasureHistoryType.WATER;
                        break;
                    default:
                        type = MeasureHistoryType.NONE;
                        break;
                }
                break;
            case CONSOMMATIONMODE:
                switch (currentEnergyType) {
                    case ELECTRIC:
                        type = MeasureHistoryType.ELECTRICAL_CONSUMPTION;
                        break;
                    case GAS:
                        type = MeasureHistoryType.GAS;
                        break;
                    case WATER:
                        type = MeasureHistoryType.WATER;
                        break;
                    default:
                        type = MeasureHistoryType.NONE;
                        break;
                }
                break;
            default:
                throw new IllegalStateException("EnergyMode not supported");
        }
        return type;
    }

    /**
     * Keeps the input order and any duplicates in the input list. Membership uses List.contains,
     * so the cost grows with the product of the two list sizes.
     */
    private List<String> filterDevicesUrns(List<String> devicesUrns, List<String> groupDevicesIds) {
        List<String> filteredIdsByUsage = new ArrayList<>();
        for (String deviceId : devicesUrns) {
            if (groupDevicesIds.contains(deviceId)) {
                filteredIdsByUsage.add(deviceId);
            }
        }
        return filteredIdsByUsage;
    }

    /**
     * Each energy carries a local id, which gives the default display order, and a server id;
     * static lookups map either id back to its constant.
     */
    public enum EnergyTypeEnum implements Parcelable {
        //Electric before water before gas by default
        ELECTRIC(0,1),
        GAS(2,9),
        WATER(1,8);

        /**
         * Filled once in the static block below; a SparseArray lookup of an id that no constant
         * uses returns null.
         */
        private static SparseArray<EnergyTypeEnum> byServerId = new SparseArray<>();
        private static SparseArray<EnergyTypeEnum> byLocalId  = new SparseArray<>();

        private final int serverEnergyTypeId;
        public final int localEnergyTypeId;

        static {
            // Runs after the constants and both arrays are initialized, so each constant is
            // registered under both of its ids; for example, server id 9 maps to GAS and local id
            // 1 maps to WATER.
            for (EnergyTypeEnum etes : EnergyTypeEnum.values()) {
                byServerId.put(etes.serverEnergyTypeId, etes);
                byLocalId.put(etes.localEnergyTypeId, etes);
            }
        }

        EnergyTypeEnum(int localId, int serverId){
            this.serverEnergyTypeId = serverId;
            this.localEnergyTypeId = localId;
        }

        /**
         * Returns null for an id no constant carries.
         */
        public static EnergyTypeEnum getByServerId(int id){
            return byServerId.get(id);
        }

        public static EnergyTypeEnum getByLocalId(int id){
            return byLocalId.get(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal, not the local or server id: ELECTRIC is 0, GAS is 1 and WATER is
            // 2. Reading it back therefore depends on the constant order being the same on both
            // sides.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<EnergyTypeEnum> CREATOR = new Parcelable.Creator<EnergyTypeEnum>() {
            @Override
            public EnergyTypeEnum createFromParcel(Parcel in) {
                // Indexes values() by the stored ordinal; a value outside 0 to 2 throws
                // ArrayIndexOutOfBoundsException.
                return EnergyTypeEnum.values()[in.readInt()];
            }

            @Override
            public EnergyTypeEnum[] newArray(int size) {
                return new EnergyTypeEnum[size];
            }
        };
    }


    /**
     * Unit in which this class expresses each energy's measures; any other type throws.
     */
    private UnitEnum getUnitEnum(EnergyTypeEnum energyType) {
        UnitEnum unitEnum;
        switch (energyType){
            case ELECTRIC:
                unitEnum = UnitEnum.WATT_HOUR;
                break;
            case GAS:
                unitEnum = UnitEnum.GAS_CUBIC_METER;
                break;
            case WATER:
                unitEnum = UnitEnum.LITER;
                break;
            default:
                throw new IllegalStateException("Unexpected energy type");
        }
        return unitEnum;
    }

    /**
     * Reads the group's energy devices through the itemsService field, so loadEnergySynthesisData
     * must set that field first. Devices flagged excludedFromGroup are left out, and the object
     * ids returned are matched against device urns in filterDevicesUrns.
     */
    private List<String> getGroupDevicesId(Group group) {
        List<Device> devicesOnGroup = itemsService.getEnergyDeviceListForGroup(group);
        List<String> devicesIdFromSpecifiedGroup = new ArrayList<>();

        for (int i = 0; i < devicesOnGroup.size(); i++) {
            Device device = devicesOnGroup.get(i);
            if(!device.excludedFromGroup) {
                devicesIdFromSpecifiedGroup.add(device.objectId);
            }
        }
        return devicesIdFromSpecifiedGroup;
    }

    /**
     * Returns one of the constructor's placeholders; loaded data lives in the usage and regroup
     * maps instead.
     */
    public GatheringEnergySynthesis getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum energyType){
        return energiesSynthesis.get(energyType);
    }

    /**
     * Returns the live map, not a copy: a later load clears and refills this same object, and
     * changes made by callers show up here.
     */
    public HashMap<EnergyTypeEnum, GatheringEnergySynthesis> getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap() {
        return usageEnergyTypeEnumGatheringEnergySynthesisHashMap;
    }

    /**
     * Same as the usage getter: the live regroup map, rebuilt in place by each load.
     */
    public HashMap<EnergyTypeEnum, GatheringEnergySynthesis> getRegroupEnergyTypeEnumGatheingEnergySynthesisHashMap() {
        return regroupEnergyTypeEnumGatheingEnergySynthesisHashMap;
    }

}
