/*
 * Builds the thermostat row/cell and its detail screen. The command part shows comfort, economy,
 * standby and building-protection buttons, plus a temperature history button on tablets. The state
 * part shows the thermostat status through a view holder kept on the recycled view. The detail
 * screen inflates its own layout and fills a mode button row, a setpoint part from the shared
 * helper, and a heating/cooling part left to subclasses. Every prepare method reads
 * abstractThermostatViewBuilderHelper, so it has to be assigned before any view is prepared.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandWithStateViewBuilder;

/**
 * Abstract view builder for Thermostat devices.
 *
 */
public abstract class AbstractThermostatViewBuilder extends AbstractGeneratedDeviceViewBuilder {

    /**
     * Shared source of thermostat commands and status rendering. It is not assigned in this class,
     * and every prepare method here dereferences it, so a subclass has to set it first.
     */
    protected AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

    protected MeasureViewBuilderHelper measureViewBuilderHelper;

    // ======================================
    // constructors
    // ======================================
    public AbstractThermostatViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        // Built after super() because it needs the fragmentManager held by the superclass; it
        // supplies the temperature history command.
        measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    // ======================================
    // overriden methods
    // ======================================
    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.THERMOSTAT_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareCommandPartForCellView(View convertView) {

        View v = convertView;

        // A ViewStub means the cell is shown for the first time and must be inflated; otherwise
        // convertView is an already inflated command part and is reused as is.
        if(v instanceof ViewStub) {
            v = InlineCommandViewBuilder.inflate((ViewStub) v);
        }

        // A fresh builder is made on each call, so the commands below are registered again on
        // every bind, whether the view is new or recycled.
        InlineCommandViewBuilder inlineCommandViewBuilder =
                new InlineCommandWithStateViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        // The numbers are button slots: the four modes go in slots 1 to 4, and the same commands
        // fill the detail mode row in prepareModeDetailPart.
        inlineCommandViewBuilder.addButtonCommand(1,
                abstractThermostatViewBuilderHelper.getComfortCommand());
        inlineCommandViewBuilder.addButtonCommand(2,
                abstractThermostatViewBuilderHelper.getEconomyCommand());
        inlineCommandViewBuilder.addButtonCommand(3,
                abstractThermostatViewBuilderHelper.getStandbyCommand());
        inlineCommandViewBuilder.addButtonCommand(4,
                abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(
                        R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,
                        R.string.building_protection_heating_key));

        // Slot 6 gets the temperature history button only when the device records temperature
        // history and the screen is a tablet; slot 5 gets no command here.
        if(dataObject.hasMeasureHistory(MeasureHistoryType.TEMPERATURE) && isTablet) {
            inlineCommandViewBuilder.addButtonCommand(6,
                    measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.TEMPERATURE));
        }

        // Whether the user holds command rights on this device is passed along, so the buttons
        // render according to those rights.
        inlineCommandViewBuilder.render(v, RightsUtils.hasCommandRight(dataObject));

        return v;
    }

    @Override
    protected View prepareStatePartForCellView(View convertView) {
        return internalPrepareStatePartForCellView(convertView);
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        return true;
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub vs) {
        // The detail view reuses the cell state layout; since a ViewStub is always passed, it is
        // always inflated fresh with a new holder.
        return internalPrepareStatePartForCellView(vs);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub vs) {

        // The layout resource must be set before inflate(), which replaces the stub with the
        // inflated view.
        vs.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_abstractthermostat_detailpart_viewmodel);
        // The three parts below are all filled inside this inflated view, in the order mode,
        // setpoint, heating/cooling, with the last left to the subclass.
        View detailPart = vs.inflate();

        // prepare mode part
        prepareModeDetailPart(detailPart);

        // prepare setpoint part
        abstractThermostatViewBuilderHelper.prepareSetpointPart(detailPart);

        // prepare heating cooling part
        prepareHeatingCoolingPart(detailPart);

        return detailPart;
    }

    // ======================================
    // private methods
    // ======================================
    private View internalPrepareStatePartForCellView(View convertView) {

        View v = convertView;
        StatusPartViewHolder statusPartViewHolder;

        // First use: inflate the state layout and cache its three views in a holder stored as the
        // view tag, so later binds skip findViewById.
        if(v instanceof ViewStub) {
            ((ViewStub) v).setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_thermostat_statepart);
            v = ((ViewStub) v).inflate();

            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.fixedStatusPartViewHolder.status = (ImageView) v.findViewById(R.id.status);
            statusPartViewHolder.fixedStatusPartViewHolder.statusText = (TextView) v.findViewById(R.id.status_text);
            statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage = (ImageView) v.findViewById(R.id.animated_status_image);

            v.setTag(statusPartViewHolder);
        }
        else {
            // Recycled view: the tag must be the holder set above, so convertView has to come from
            // an earlier call to this method.
            statusPartViewHolder = (StatusPartViewHolder) v.getTag();
        }

        // Both the animated image and the fixed icon and text are refreshed on every call, for new
        // and recycled views alike.
        abstractThermostatViewBuilderHelper.handleStatusAnimatedImage(statusPartViewHolder.animatedStatusImagePartViewHolder);
        abstractThermostatViewBuilderHelper.handleStatus(statusPartViewHolder.fixedStatusPartViewHolder);

        return v;
    }

    /**
     * Prepare the mode detail part: 4 buttons to handle Comfort, Economy, Standby and
     * Antifrost.
     */
    private void prepareModeDetailPart(View detailPart) {
        ViewStub vs = (ViewStub) detailPart.findViewById(R.id.mode_button_part);
        // Inflated with 4 buttons to match the four commands added below.
        View buttonsPart = ButtonCommandViewBuilder.inflate(vs, 4);
        ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getComfortCommand());
        commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getEconomyCommand());
        commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getStandbyCommand());
        commandViewBuilder.addCommand(abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(
                R.drawable.stateindication_thermostat_b_buildingprotectionheatingw,
                R.string.building_protection_heating_key));

        commandViewBuilder.render(buttonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Fills the heating/cooling area of the detail layout; it is called last, after the mode and
     * setpoint parts are prepared.
     */
    protected abstract void prepareHeatingCoolingPart(View detailPart);

    /**
     * Holder kept as the state view's tag. Both sub-holders are created eagerly so
     * internalPrepareStatePartForCellView can assign view references straight into them.
     */
    public static class StatusPartViewHolder {

        AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
    }
}
