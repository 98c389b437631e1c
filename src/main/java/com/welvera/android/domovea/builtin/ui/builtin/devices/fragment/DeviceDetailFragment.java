/*
 * Shows one data object's detail view as a one-cell device page. Its layout holds the stub that
 * AbstractDeviceFragment fills, and buildCell asks the model builder for its detail view. The
 * builder is kept so that fragment start and stop can be passed to it when it implements
 * FragmentLifeCycleListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.FragmentLifeCycleListener;

import java.util.ArrayList;

/**
 * Display the DataObject detail view
 */
public class DeviceDetailFragment extends AbstractDeviceFragment {

    /**
     * The builder from the latest buildCell call; for a one-object list, the only one.
     */
    private ModelViewBuilder viewBuilder;

    public DeviceDetailFragment() {
        super();
    }

    public DeviceDetailFragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    /**
     * Passes the list into the arguments bundle through the superclass constructor.
     */
    public static DeviceDetailFragment newInstance(ArrayList<DataObject> dataObjectList) {
        return new DeviceDetailFragment(dataObjectList);
    }

    @Override
    public int getLayoutResourceId(){
        return R.layout.builtin_support_objectdetail1_fragment;
    }

    // Display the detail view for a DataObject
    @Override
    public View buildCell(LayoutInflater inflater, ViewStub viewStub, ModelViewBuilder viewBuilder,
            boolean currentlyVisible) {
        this.viewBuilder = viewBuilder;
        // A null builder gives no view.
        return viewBuilder != null ? viewBuilder.prepareDetailView(inflater, viewStub, currentlyVisible) : null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop is forwarded after the superclass stop, and start after the superclass start, in
        // both cases only to builders implementing FragmentLifeCycleListener.
        if(viewBuilder != null && viewBuilder instanceof FragmentLifeCycleListener) {
            ((FragmentLifeCycleListener)viewBuilder).onFragmentStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(viewBuilder != null && viewBuilder instanceof FragmentLifeCycleListener) {
            ((FragmentLifeCycleListener)viewBuilder).onFragmentStart();
        }
    }
}
