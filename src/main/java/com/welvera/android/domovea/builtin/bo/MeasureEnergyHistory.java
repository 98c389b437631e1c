package com.welvera.android.domovea.builtin.bo;

import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.util.HashMap;

/**
 * Energy of one device property on one day under one tariff: consumption and cost per hour, the
 * day totals, and the raw values by second since midnight. Stored in measure_energy_history.
 */
public class MeasureEnergyHistory {

    public int fkServerId;
    public String deviceUrn;
    public int devicePropertyId;
    public int fileId;
    public int year;
    public int month;
    public int day;
    public int dayOfYear;
    public MeasureHistoryType type;
    public int tariffId;
    public boolean temporary = true;

    public Double consumpPerDay;
    public Double costPerDay;

    public HashMap<Integer, Double> rawConsumptionData;
    public HashMap<Integer, Double> rawCostData;

    /**
     * Hours 0 to 23; a missing hour has no value.
     */
    private final HashMap<Integer, Double> hourValues = new HashMap<Integer, Double>();
    private final HashMap<Integer, Double> hourCosts = new HashMap<Integer, Double>();

    /**
     * Adds a value measured at the given second since midnight to its hour.
     */
    public void addHourValue(Integer secondSinceMidnight, Double value) {
        add(hourValues, secondSinceMidnight, value);
    }

    /**
     * Adds a cost measured at the given second since midnight to its hour.
     */
    public void addHourCost(Integer secondSinceMidnight, double cost) {
        add(hourCosts, secondSinceMidnight, cost);
    }

    public Double getHourValue(int hour) {
        return hourValues.get(hour);
    }

    public Double getCost(int hour) {
        return hourCosts.get(hour);
    }

    private static void add(HashMap<Integer, Double> map, int secondSinceMidnight, Double value) {
        if (value == null) {
            return;
        }
        int hour = Math.min(23, Math.max(0, secondSinceMidnight / 3600));
        Double current = map.get(hour);
        map.put(hour, current == null ? value : current + value);
    }
}
