/*
 * Shows devices as list rows using the objectlist14 layout, with each row built by the
 * ModelViewBuilder's list view.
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
 * The fragment displaying devices as a list
 */
public class DeviceList14Fragment extends AbstractDeviceFragment {

    /**
     * Android needs a no-argument constructor to re-create a fragment from saved state; this one
     * passes no data list.
     */
    public DeviceList14Fragment() {
    }

    public DeviceList14Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    /**
     * Get a new instance of this fragment
     */
    public static DeviceList14Fragment newInstance(ArrayList<DataObject> dataObjectList) {
        return new DeviceList14Fragment(dataObjectList);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_support_objectlist14_fragment;
    }

    @Override
    public View buildCell(LayoutInflater inflater, ViewStub viewStub, ModelViewBuilder viewBuilder,
                             boolean currentlyVisible) {
        // A null builder gives a null row. currentlyVisible is ignored here, because
        // prepareCellListView receives only the inflater and the stub.
        if (viewBuilder != null) {
            return viewBuilder.prepareCellListView(inflater, viewStub);
        }
        return null;
    }
}
