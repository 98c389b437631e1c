package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureDeviceSelectedTextView;

/**
 * Told when a device picker of the comparison settings gets another device (null: none).
 */
public interface MeasureCompareDeviceListener {

    void selectedMeasureDeviceDidChanged(DataObject measureDevice, MeasureDeviceSelectedTextView measureDeviceSelectedTextView);
}
