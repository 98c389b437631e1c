/*
 * Supplies the Domovea 7 camera layout to the shared camera-and-energy builder. The constructor
 * passes the model and arguments straight to the parent, and the one override answers the parent's
 * getCameraLayoutResource hook with this variant's layout.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.CameraAndEnergyComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;

/**
 * Builds a camera and energy Domovea7 component view.
 */
public class CameraAndEnergySevenComponentViewBuilder extends CameraAndEnergyComponentViewBuilder {
    public CameraAndEnergySevenComponentViewBuilder(DashboardCameraEnergyModel model, ViewBuilderArgs args) {
        super(model, args);
    }

    /**
     * Gets the camera layout resource identifier.
     *
     * @return the resource identifier
     */
    @Override
    protected int getCameraLayoutResource() {
        // The value depends on neither the model nor the arguments, so every instance reports the
        // same layout.
        return R.layout.builtin_dashboard_viewbuilder_impl_camerasevencomponentviewbuilder;
    }
}
