/*
 * Builds the thermostat view for a device whose detail screen also offers a choice between cooling
 * and heating mode. The constructor installs a HeatingCoolingThermostatViewBuilderHelper as the
 * helper the base class uses for status, setpoint and mode buttons. prepareHeatingCoolingPart is
 * called while the detail view is built; it inflates a two-button part and fills it with that
 * helper's cooling and heating mode commands.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.HeatingCoolingThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr.ThermostatButtonCommandViewBuilder;

public class HeatingCoolingThermostatViewBuilder extends AbstractThermostatViewBuilder
{

    public HeatingCoolingThermostatViewBuilder(Device dataObject, ViewBuilderArgs args)
    {
        super(dataObject, args);

        // The helper is assigned in the constructor because the base class's prepare methods
        // dereference it without a null check. Its concrete type is what makes the two casts below
        // valid.
        abstractThermostatViewBuilderHelper =
                new HeatingCoolingThermostatViewBuilderHelper(dataObject, commandService, statusService,
                    resourceService, statusListener, imageWorker, resources);
    }

    @Override
    protected void prepareHeatingCoolingPart(View heatingCoolingPart)
    {
        // The parameter arrives as the whole inflated detail view. It is replaced by the button
        // part inflated from that view's heatingcooling_part stub, so render below works on the
        // button part only.
        heatingCoolingPart = ThermostatButtonCommandViewBuilder.inflate((ViewStub) heatingCoolingPart.findViewById(R.id.heatingcooling_part));

        ThermostatButtonCommandViewBuilder builder = new ThermostatButtonCommandViewBuilder(abstractThermostatViewBuilderHelper,
            resources, statusService, resourceService, statusListener, dataObject);

        // Cooling is added before heating; the part was inflated for two buttons, and exactly two
        // commands go into it.
        builder.addCommand(
            ((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper).getCoolingModeCommand());
        builder.addCommand(
            ((HeatingCoolingThermostatViewBuilderHelper) abstractThermostatViewBuilderHelper).getHeatingModeCommand());

        builder.render(heatingCoolingPart, RightsUtils.hasCommandRight(dataObject));
    }
}
