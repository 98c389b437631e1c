/*
 * Lists the period choices for measure graphs, each with a numeric id and resource ids for its
 * labels and images. A SparseArray filled once when the class loads maps ids back to constants for
 * getById. getListInDisplayOrder gives the order used to present the choices.
 */
package com.welvera.android.domovea.builtin.ui.common.measure;

import android.util.SparseArray;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum MeasureZoomMode {
    MEASURE_ZOOM_MODE_TODAY(0, R.string.measure_graph_combobox_today,  R.drawable.buttons_b_periodtoday,  R.drawable.builtin_measure_periodtoday,  R.string.builtin_today),
    MEASURE_ZOOM_MODE_DAY(1, R.string.measure_graph_combobox_day,  R.drawable.buttons_b_period1, R.drawable.builtin_measure_period1, R.string.builtin_day),
    MEASURE_ZOOM_MODE_7DAYS(2, R.string.builtin_last_7_days,  R.drawable.buttons_b_period7before, R.drawable.builtin_measure_period7before, R.string.builtin_last_7_days),
    MEASURE_ZOOM_MODE_WEEK(3, R.string.measure_graph_combobox_week,  R.drawable.buttons_b_period7,  R.drawable.builtin_measure_period7,  R.string.builtin_week),
    MEASURE_ZOOM_MODE_30DAYS(4, R.string.builtin_energy_period_last_30days,  R.drawable.buttons_b_period30before, R.drawable.buttons_b_period30before, R.string.builtin_last_3_0_days),
    MEASURE_ZOOM_MODE_MONTH(5, R.string.measure_graph_combobox_month,  R.drawable.buttons_b_period30,  R.drawable.builtin_measure_period30,  R.string.builtin_month),
    MEASURE_ZOOM_MODE_YEAR(6, R.string.measure_graph_combobox_year,  R.drawable.buttons_b_period365,  R.drawable.builtin_measure_period365,  R.string.builtin_year);

    /**
     * Lookup key for getById; ids must stay unique, since a repeated id would overwrite an earlier
     * entry in mapById.
     */
    public final int id;
    public final int localeId;
    public final int imageId;
    public final int builtinImageId;
    public final int builtinLabelId;

    /**
     * Filled in the static block below, which runs after all constants exist, so every mode is
     * registered.
     */
    private static final SparseArray<MeasureZoomMode> mapById = new SparseArray<MeasureZoomMode>();
    static {
        for (MeasureZoomMode type : EnumSet.allOf(MeasureZoomMode.class)) {
            mapById.put(type.id, type);
        }
    }

    /**
     * localeStringId is stored as localeId; the other arguments keep their names.
     */
    MeasureZoomMode(int id, int localeStringId, int imageId, int builtinImageId, int builtinLabelId) {
        this.localeId = localeStringId;
        this.imageId = imageId;
        this.builtinImageId = builtinImageId;
        this.builtinLabelId = builtinLabelId;
        this.id = id;
    }

    /**
     * Builds a new list on every call, so a caller may change it without affecting others; the
     * order here follows ids 0 to 6.
     */
    public static List<MeasureZoomMode> getListInDisplayOrder() {
        List<MeasureZoomMode> sources = new ArrayList<MeasureZoomMode>();
        sources.add(MEASURE_ZOOM_MODE_TODAY);
        sources.add(MEASURE_ZOOM_MODE_DAY);
        sources.add(MEASURE_ZOOM_MODE_7DAYS);
        sources.add(MEASURE_ZOOM_MODE_WEEK);
        sources.add(MEASURE_ZOOM_MODE_30DAYS);
        sources.add(MEASURE_ZOOM_MODE_MONTH);
        sources.add(MEASURE_ZOOM_MODE_YEAR);
        return sources;
    }
    
    /**
     * Example: getById(4) returns MEASURE_ZOOM_MODE_30DAYS, and an id outside 0 to 6 returns null
     * because SparseArray.get has no mapping for it.
     */
    public static MeasureZoomMode getById(int id) {
        return mapById.get(id);
    }
}
