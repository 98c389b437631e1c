/*
 * Shows a thermostat's setpoint as text between two command buttons. The static inflate turns a
 * ViewStub into the two-button layout and fills in statusText on a SetpointPartViewHolder. render
 * lets the base class render first, then reads that holder back from the view's tag. It then binds
 * a status handler that writes the setpoint and the helper's unit into statusText.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.AbstractStatusThermostat;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;

/**
 * Part displaying the thermostat setpoint as text, between two command buttons.
 */
public class ThermostatSetEndpointButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {

    /**
     * Used only for getUnit(), which is read again on each status callback.
     */
    private final AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;
    
    /**
     * Default constructor, taking in parameter the resources, status and resource services, the status listener
     * and the data object, as well as the thermostat helper used to get the unit of the displayed setpoint.
     */
    public ThermostatSetEndpointButtonCommandViewBuilder(AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper,
    										Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        super(resources, statusService, resourceService, statusListener, dataObject);
        this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
    }

    /**
     * Helper used for inflate the uniq command, using two button layout for displaying the HVAC.  
     */
        public static View inflate(ViewStub endpointCommandPartStub) {
        // Let's deal with the viewstub inflation
        SetpointPartViewHolder buttonCommandViewHolder = new SetpointPartViewHolder();
        // Passes 2 as the button count and this holder to the base inflate. statusText is looked
        // up on the returned view only after that call, so the holder is complete only once
        // inflation has returned.
        View resultView = AbstractButtonCommandViewBuilder.inflate(endpointCommandPartStub, 2,
                R.layout.mobile_common_devices_viewmodel_impl_thermostat_2buttonscommand_text, buttonCommandViewHolder);
        buttonCommandViewHolder.statusText = (TextView) resultView.findViewById(R.id.status_text);
        return resultView;
    }

    @Override
    public void render(View endpointCommandPartStub, boolean hasRights) {
        // Base rendering comes first. The cast on the next line assumes the view came from
        // inflate, where the SetpointPartViewHolder is created.
        super.render(endpointCommandPartStub, hasRights);
        SetpointPartViewHolder holder = (SetpointPartViewHolder) endpointCommandPartStub.getTag();

        StatusHandlerPattern<AbstractStatusThermostat, SetpointPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<AbstractStatusThermostat, SetpointPartViewHolder, BaseIdentifier>(){

            @Override
            protected void handleHolderRecycling(SetpointPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(SetpointPartViewHolder holder, AbstractStatusThermostat status) {
                // A null setpoint shows the undefined-measure text for the unit instead of a
                // number.
                if (status.statusSetpoint == null) {
                    holder.statusText.setText(MeasureUtils.getUndefinedMeasure(abstractThermostatViewBuilderHelper.getUnit()));
                } else {
                    // Prints one decimal followed directly by the unit, e.g. 21.46 with unit "°C"
                    // gives "21.5°C". String.format uses the default locale, so the decimal
                    // separator may be a comma.
                    holder.statusText.setText(String.format("%.1f%s",status.statusSetpoint, abstractThermostatViewBuilderHelper.getUnit()));
                }
            }

            @Override
            protected void handleDefaultStatus(SetpointPartViewHolder holder) {
                // Shows the same undefined text as a null setpoint.
                holder.statusText.setText(MeasureUtils.getUndefinedMeasure(abstractThermostatViewBuilderHelper.getUnit()));                
            }
        };
        // Binds on the identifier parsed from the data object, with statusText as the bound view
        // and the holder handed back to the callbacks.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusText, holder);
    }

    private static class SetpointPartViewHolder extends ButtonCommandViewHolder{
        public TextView statusText;
    }

}
