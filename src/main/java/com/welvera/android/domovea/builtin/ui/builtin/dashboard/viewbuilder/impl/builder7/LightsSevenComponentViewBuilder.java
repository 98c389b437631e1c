/*
 * Gives the shared little-group dashboard tile a lights-specific helper. After the parent is built
 * from the group model and arguments, the constructor assigns the inherited groupHelper a
 * DashboardLightsGroupHelper made from the same model and the parent's services and workers.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.LittleGroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardLightsGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

/**
 * Manages light group Domovea light groups for 7Domovea.
 */
public class LightsSevenComponentViewBuilder extends LittleGroupDashboardComponentViewBuilder {
    public LightsSevenComponentViewBuilder(DashboardGroupModel groupModel, ViewBuilderArgs args) {
        super(groupModel, args);
        // Until this line runs, including while the parent constructor runs, groupHelper holds
        // whatever value the parent gave it; the lights helper takes effect only from here.
        groupHelper =
                new DashboardLightsGroupHelper(groupModel,
                        commandService,
                        statusService,
                        statusListener,
                        imageWorker,
                        resourceWorker,
                        resourceIdByNameResolver,
                        resources);
    }
}
