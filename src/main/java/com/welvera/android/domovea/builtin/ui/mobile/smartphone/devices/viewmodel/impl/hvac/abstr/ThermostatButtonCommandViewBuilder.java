/*
 * Renders the two-button heating/cooling command part of the thermostat detail view. The base
 * command builder binds the buttons, then the thermostat helper updates an animated status image
 * and a heating/cooling mode image. inflate has to build the part first, because render reads
 * back, from the view's tag, the holder that inflate creates. HeatingCoolingThermostatViewBuilder
 * calls inflate, then addCommand once per mode, then render.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;

public class ThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder
{
    /**
     * Any thermostat helper subtype works here, since only the two image handlers declared on the
     * abstract helper are called.
     */
    private final AbstractThermostatViewBuilderHelper helper;

    public ThermostatButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper helper, Resources resources,
        StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener,
        DataObject dataObject)
    {
        super(resources, statusService, resourceService, statusListener, dataObject);

        this.helper = helper;
    }

    public static View inflate(ViewStub viewStub)
    {
        ThermostatButtonCommandViewHolder buttonCommandViewHolder = new ThermostatButtonCommandViewHolder();

        View resultView =
            AbstractButtonCommandViewBuilder.inflate(viewStub, 2,
                R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_2buttonscommand_image,
                buttonCommandViewHolder);

        // Both images are in the same inflated layout. The sub-holders already exist, so only
        // their image fields need setting.
        buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage =
            (ImageView) resultView.findViewById(R.id.status_image);
        buttonCommandViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage =
            (ImageView) resultView.findViewById(R.id.animated_status_image);

        return resultView;
    }

    @Override
    public void render(View settedCommand, boolean hasRights)
    {
        // Buttons are bound by the base class before the images are updated.
        super.render(settedCommand, hasRights);

        // The tag must be the holder passed to the base inflate; any other type fails this cast.
        ThermostatButtonCommandViewHolder dataCommandViewHolder =
            (ThermostatButtonCommandViewHolder) settedCommand.getTag();

        helper.handleStatusAnimatedImage(dataCommandViewHolder.animatedStatusImagePartViewHolder);
        helper.handleHeatingCoolingMode(dataCommandViewHolder.heatingCoolingPartViewHolder);
    }

    /**
     * Extends the base button holder with the animated-status and heating/cooling image
     * sub-holders. They are created eagerly, so inflate never meets a null sub-holder.
     */
    private static class ThermostatButtonCommandViewHolder extends ButtonCommandViewHolder
    {
        AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder =
            new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
        AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder =
            new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();
    }
}
