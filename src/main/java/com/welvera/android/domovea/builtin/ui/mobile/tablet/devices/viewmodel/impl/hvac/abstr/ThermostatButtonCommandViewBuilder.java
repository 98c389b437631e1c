/*
 * Renders the same two-button thermostat command layout with its status image, but leaves that
 * image to the AbstractThermostatViewBuilderHelper given at construction. inflate creates the view
 * and its holder. render draws the buttons through the base class, then passes the cached
 * heating/cooling holder to the helper's handleHeatingCoolingMode.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr;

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

/**
 * Implementation of {@link AbstractButtonCommandViewBuilder} to handle the special case of
 * Thermostats who have 2 {@link com.welvera.android.domovea.builtin.services.command.CommandService.Command},
 * and where an image is shown in the command part of the row/cell.
 */
public class ThermostatButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    /**
     * Supplied by the caller; it decides what the heating/cooling image shows.
     */
    private final AbstractThermostatViewBuilderHelper helper;

    public ThermostatButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper helper, Resources resources,
                                              StatusService statusService,
                                              ResourceService resourceService, StatusSubsetListenerImpl statusListener,
                                              DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);

        this.helper = helper;
    }

    /**
     * Views given to render must come from here, since render casts the tag to this class's
     * private holder.
     */
    public static View inflate(ViewStub vs) {

        ThermostatButtonCommandViewHolder buttonCommandViewHolder =
                new ThermostatButtonCommandViewHolder();

        View buttonCommandView = AbstractButtonCommandViewBuilder.inflate(vs, 2,
                R.layout.mobile_tablet_devices_viewmodel_impl_thermostat_2buttonscommand_image,
                buttonCommandViewHolder);

        // Cached once at inflation so render can reach the image without another lookup.
        buttonCommandViewHolder.heatingCoolingPartViewHolder.statusImage = (ImageView) buttonCommandView.findViewById(R.id.status_image);

        return buttonCommandView;
    }

    @Override
    public void render(View view, boolean hasRight) {
        // Buttons are drawn by the base class before the helper updates the image.
        super.render(view, hasRight);

        ThermostatButtonCommandViewHolder holder = (ThermostatButtonCommandViewHolder) view.getTag();

        helper.handleHeatingCoolingMode(holder.heatingCoolingPartViewHolder);
    }

    /**
     * Extends the base holder with the heating/cooling part that the helper fills.
     */
    private static class ThermostatButtonCommandViewHolder extends AbstractButtonCommandViewBuilder.ButtonCommandViewHolder {

        AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder heatingCoolingPartViewHolder = new AbstractThermostatViewBuilderHelper.HeatingCoolingPartViewHolder();

        public ThermostatButtonCommandViewHolder() {}
    }
}
