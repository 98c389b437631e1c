/*
 * Supplies the camera-and-energy dashboard component with one fixed camera layout, passing the
 * model and arguments unchanged to the parent.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.camera;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.CameraAndEnergyComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;

public class CameraAndEnergyTenComponentViewBuilder extends CameraAndEnergyComponentViewBuilder {


    public CameraAndEnergyTenComponentViewBuilder(DashboardCameraEnergyModel dashboardModel, ViewBuilderArgs args) {
        super(dashboardModel, args);
    }

    /**
     * This is the only override in this class, so this variant differs from its parent only in the
     * camera layout resource it supplies.
     */
    @Override
    protected int getCameraLayoutResource() {
        return R.layout.builtin_dashboard_viewbuilder_impl_cameracomponentviewbuilder;
    }

}
