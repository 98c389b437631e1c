/*
 * Maps each measure history type to its numeric id and its matching metadata entry, and resolves
 * types back from their ids.
 */
package com.welvera.android.domovea.builtin.services.history;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;

public enum MeasureHistoryType {
    NONE(0, null),
    ELECTRICAL_CONSUMPTION(1, MetadataEnum.MEASURE_ELECTRICAL_CONSUMPTION_ID),
    ELECTRICAL_PRODUCTION(2, MetadataEnum.MEASURE_ELECTRICAL_PRODUCTION_ID),
    TEMPERATURE(3, MetadataEnum.MEASURE_TEMPERATURE_ID),
    HUMIDITY(4, MetadataEnum.MEASURE_HUMIDITY_ID),
    LUMINOSITY(5, MetadataEnum.MEASURE_LUMINOSITY_ID),
    CO2(6, MetadataEnum.MEASURE_CO2_ID),
    WIND_SPEED(7, MetadataEnum.MEASURE_WIND_SPEED_ID),
    WATER(8, MetadataEnum.MEASURE_WATER_ID),
    GAS(9, MetadataEnum.MEASURE_GAS_ID);

    public int id;

    public MetadataEnum metadata;

    MeasureHistoryType(int id, MetadataEnum metadata) {
        this.id = id;
        this.metadata = metadata;
    }

    /**
     * Filled once in the static block after all constants exist, giving id-to-type lookup without
     * scanning values().
     */
    private static SparseArray<MeasureHistoryType> byIdSparse = new SparseArray<>();

    static {
        for (MeasureHistoryType measureHistoryType : MeasureHistoryType.values()) {
            byIdSparse.put(measureHistoryType.id, measureHistoryType);
        }
    }

    /**
     * Returns null for an id that matches no constant, for example 10.
     */
    public static MeasureHistoryType getById(int id) {
        MeasureHistoryType type = byIdSparse.get(id);

        return byIdSparse.get(id);
    }

    public boolean isTemperature() {
        return this.equals(TEMPERATURE);
    }
}
