/*
 * Builds the dashboard card for a group of lights, with one button to turn the group off and one
 * to turn it on. The constructor replaces the inherited group helper with a lights-specific helper
 * built from the same model and services. prepareCommandsPartView inflates a two-button layout and
 * takes both command configurations from that helper. It then hands them to a button command
 * builder that renders them as clickable.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.command.DashboardViewButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.GroupDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardLightsGroupHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;

/**
 * Construit la carte lumiere du dashboard
 */
public class LightsComponentViewBuilder extends GroupDashboardComponentViewBuilder {

    //***************************************************************************************************
    // CONSTRUCTORS
    //***************************************************************************************************
    public LightsComponentViewBuilder(final DashboardGroupModel groupModel, final ViewBuilderArgs viewBuilderArgs) {
        // The parent must run first, because the services passed to the new helper below are
        // inherited from it.
        super(groupModel, viewBuilderArgs);

        // Overrides helper
        groupHelper = new DashboardLightsGroupHelper(groupModel, commandService, statusService, statusListener, imageWorker, resourceWorker, resourceIdByNameResolver, resources);
    }

    //***************************************************************************************************
    // OVERRIDE
    //***************************************************************************************************

    /*
     * On construit la view les commandes associees aux lumieres.
     */
    @Override
    protected void prepareCommandsPartView(ViewStub commandViewStub) {

        // Prepare the layout
        final View inflatedView = DashboardViewButtonCommandViewBuilder.inflate(commandViewStub, 2, R.layout.builtin_dashboard_viewmodel_command_2buttonscommand);
        // The builder receives the group's dataObject, so the buttons are tied to this group.
        final DashboardViewButtonCommandViewBuilder commandViewBuilder = new DashboardViewButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, model.dataObject);
        // Off is added before on, which sets the order in which the builder receives the two
        // commands. The cast holds because the constructor always assigns a
        // DashboardLightsGroupHelper.
        commandViewBuilder.addCommand(((DashboardLightsGroupHelper) groupHelper).getTurnOffCommand());
        commandViewBuilder.addCommand(((DashboardLightsGroupHelper) groupHelper).getTurnOnCommand());
        commandViewBuilder.renderLayoutClickable(inflatedView, true);
    }
}
