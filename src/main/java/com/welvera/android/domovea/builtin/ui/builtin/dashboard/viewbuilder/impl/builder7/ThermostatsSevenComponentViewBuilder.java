/*
 * Gives the shared little-group dashboard tile a thermostat helper. The constructor keeps the
 * thermostat model, then assigns the inherited groupHelper a DashboardGroupThermostatsHelper built
 * from that model and the parent's services and workers.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.LittleGroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardGroupThermostatsHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;

/**
 * Manages thermostats group in Domovea 7.
 */
public class ThermostatsSevenComponentViewBuilder extends LittleGroupDashboardComponentViewBuilder {
    // The model.
    private final DashboardThermostatModel thermostatModel;

    /**
     * Constructor.
     */
    public ThermostatsSevenComponentViewBuilder(DashboardThermostatModel model, ViewBuilderArgs args) {
        super(model, args);
        // Stored in a final field with the thermostat type; the parent receives the same object
        // through super(model, args).
        thermostatModel = model;
        // Must come after super, because the services and workers passed here are inherited fields
        // that the parent sets up.
        groupHelper =
                new DashboardGroupThermostatsHelper(thermostatModel,
                        commandService,
                        statusService,
                        statusListener,
                        imageWorker,
                        resourceWorker,
                        resourceIdByNameResolver,
                        resources);
    }
}
