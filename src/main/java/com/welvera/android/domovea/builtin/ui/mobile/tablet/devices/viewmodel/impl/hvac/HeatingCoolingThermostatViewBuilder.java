/*
 * Thermostat view builder that also offers cooling and heating mode buttons in the detail view.
 * The constructor gives the base class a HeatingCoolingThermostatViewBuilderHelper as its helper,
 * and this class overrides only the heating/cooling hook, inflating that part from the detail view
 * and filling it with the two mode commands.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

public class HeatingCoolingThermostatViewBuilder extends AbstractThermostatViewBuilder {
    public HeatingCoolingThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // The helper field comes from the base class; assigning this subtype is what makes the
        // casts below valid.
        this.abstractThermostatViewBuilderHelper = new HeatingCoolingThermostatViewBuilderHelper(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
    }

    @Override
    protected void prepareHeatingCoolingPart(View detailpartView) {
        // The heatingcooling_part stub is looked up and inflated here from the detail view passed
        // in.
        View heatingCoolingPart = ThermostatButtonCommandViewBuilder.inflate((ViewStub) detailpartView.findViewById(R.id.heatingcooling_part));
        ThermostatButtonCommandViewBuilder heatingCoolingCommandViewBuilder = new ThermostatButtonCommandViewBuilder(abstractThermostatViewBuilderHelper, resources, statusService, resourceService, statusListener, dataObject);
        // The cast holds as long as the field still contains the helper set in the constructor;
        // cooling is added before heating.
        heatingCoolingCommandViewBuilder.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper).getCoolingModeCommand());
        heatingCoolingCommandViewBuilder.addCommand(((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper).getHeatingModeCommand());

        heatingCoolingCommandViewBuilder.render(heatingCoolingPart, RightsUtils.hasCommandRight(dataObject));
    }
}
