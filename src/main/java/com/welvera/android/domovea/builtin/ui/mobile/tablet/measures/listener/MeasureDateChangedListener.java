package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener;

/**
 * Told when the date or the zoom mode of a measure chart changes, so that the chart reloads.
 */
public interface MeasureDateChangedListener {

    void dateChanged();
}
