package com.welvera.android.domovea.builtin.connector;

import com.welvera.android.domovea.builtin.bo.MeasureEnergyHistory;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;

import java.util.Map;
import java.util.TreeMap;

/**
 * One day of an energy history file as read from the server: the values by second since
 * midnight, before they are split per tariff.
 */
public class MeasureEnergyRawHistory {

    public int fkServerId;
    public int devicePropertyId;
    public int fileId;
    public int year;
    public int month;
    public int day;
    public int dayOfYear;
    public String deviceUrn;
    public MeasureHistoryType type;
    public Map<Integer, Double> values = new TreeMap<Integer, Double>();

    public void setValue(int secondSinceMidnight, double value) {
        values.put(secondSinceMidnight, value);
    }

    /**
     * A new history for the same day, file and device, without any value yet.
     */
    public MeasureEnergyHistory getMeasureEnergyHistory() {
        MeasureEnergyHistory result = new MeasureEnergyHistory();
        result.fkServerId = fkServerId;
        result.devicePropertyId = devicePropertyId;
        result.fileId = fileId;
        result.year = year;
        result.month = month;
        result.day = day;
        result.dayOfYear = dayOfYear;
        result.deviceUrn = deviceUrn;
        result.type = type;
        return result;
    }
}
