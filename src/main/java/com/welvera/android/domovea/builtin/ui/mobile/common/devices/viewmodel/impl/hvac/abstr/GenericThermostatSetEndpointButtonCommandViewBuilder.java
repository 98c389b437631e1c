package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;

/**
 * Run a temperature command and display the running status.
 */
public class GenericThermostatSetEndpointButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    /**
     * Fills the setpoint text once the buttons are rendered.
     */
    private final GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

    /**
     * Constructor.
     *
     * @param abstractThermostatViewBuilderHelper the thermostat helper
     * @param resources         the resources
     * @param statusService     the status service
     * @param resourceService   the resource service
     * @param statusListener    the statuts listener
     * @param dataObject        the device
     */
    public GenericThermostatSetEndpointButtonCommandViewBuilder(final GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper,
            final Resources resources, final StatusService statusService, final ResourceService resourceService, final StatusSubsetListenerImpl statusListener,
            final DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
    }

    /**
     * Return an inflated view.
     *
     * @param viewStub     the view stub
     * @return the inflated view
     */
    public static View inflate(final ViewStub viewStub) {
        final SetpointPartViewHolder buttonCommandViewHolder = new SetpointPartViewHolder();
        // Two buttons, less and more, share this layout with a status text in between.
        final View resultView = inflate(viewStub, 2, R.layout.mobile_common_devices_viewmodel_impl_thermostat_2buttonscommand_text, buttonCommandViewHolder);
        // The status text is looked up after inflation and stored on the holder that is later read
        // back from the view tag.
        buttonCommandViewHolder.statusText = (TextView) resultView.findViewById(R.id.status_text);
        return resultView;
    }

    @Override
    public void render(final View view, final boolean hasRights) {
        // The base class renders the buttons first. The helper then fills the setpoint text into
        // the same holder.
        super.render(view, hasRights);
        // The tag must be a SetpointPartViewHolder. Only views built by inflate here meet that, so
        // views from other layouts fail this cast.
        final SetpointPartViewHolder holder = (SetpointPartViewHolder) view.getTag();
        this.abstractThermostatViewBuilderHelper.handleSetPoint(holder);
    }

    /** Temperature part view holder.*/
    public static class SetpointPartViewHolder extends ButtonCommandViewHolder {
        /** the status text */
        public TextView statusText;
    }

}
