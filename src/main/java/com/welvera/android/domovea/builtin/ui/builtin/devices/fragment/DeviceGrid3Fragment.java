/*
 * Shows device cells in a ribbon grid using the objectgrid3 layout, with each cell built by the
 * ModelViewBuilder's ribbon view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ModelViewBuilder;

import java.util.ArrayList;

/**
 * The fragment displaying devices as a grid of ribbon cells
 */
public class DeviceGrid3Fragment extends AbstractDeviceFragment {

    /**
     * Android needs a no-argument constructor to re-create a fragment from saved state; this one
     * passes no data list.
     */
    public DeviceGrid3Fragment() {
    }

    public DeviceGrid3Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    /**
     * Only forwards the list to the constructor.
     */
    public static DeviceGrid3Fragment newInstance(ArrayList<DataObject> dataObjectList) {
        return new DeviceGrid3Fragment(dataObjectList);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_support_objectgrid3_fragment;
    }

    @Override
    public View buildCell(LayoutInflater inflater, ViewStub viewStub, ModelViewBuilder viewBuilder,
                             boolean currentlyVisible) {
        // A null builder gives a null cell instead of an exception; otherwise currentlyVisible is
        // passed through to the ribbon view.
        if (viewBuilder != null) {
            return viewBuilder.prepareCellRibbonView(inflater, viewStub, currentlyVisible);
        }
        return null;
    }
}
