package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.List;

/**
 * Implemented by the host, which receives the device objects once the list has loaded.
 */
public interface DevicesListFragmentController {

    /**
     * called when devices list has been loaded
     */
    void onDevicesListLoaded(List<DataObject> dataObjects);
}
