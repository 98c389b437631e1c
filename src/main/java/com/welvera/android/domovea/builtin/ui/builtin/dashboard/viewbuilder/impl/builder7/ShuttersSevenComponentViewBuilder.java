/*
 * Gives the shared little-group dashboard tile a shutters-specific helper. Unlike the other group
 * builders, it also takes a list of initial data objects, which goes to the helper along with the
 * group model and the services and workers inherited from the parent.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.LittleGroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardShuttersGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

import java.util.List;

/**
 * Builds the view for the shutters component of Domovea7.
 */
public class ShuttersSevenComponentViewBuilder extends LittleGroupDashboardComponentViewBuilder {
    public ShuttersSevenComponentViewBuilder(List<DataObject> initialDataObjects, DashboardGroupModel groupModel, ViewBuilderArgs args) {
        super(groupModel, args);
        // Placed after super(groupModel, args) so the inherited services are set.
        // initialDataObjects goes only to the helper; this builder keeps no reference to it.
        groupHelper =
                new DashboardShuttersGroupHelper(initialDataObjects,
                        groupModel,
                        commandService,
                        statusService,
                        statusListener,
                        imageWorker,
                        resourceWorker,
                        resourceIdByNameResolver,
                        resources);
    }
}
