/*
 * Builds the tablet cell and detail views for a generic thermostat device. The constructor creates
 * a thermostat helper and a measure helper from services the base class supplies. Each prepare
 * method asks the thermostat helper which parts to show (mode, set point, heating/cooling, state,
 * animated status) and lets it supply the commands and status content. Cell parts arrive either as
 * a ViewStub to inflate or as an already inflated, recycled view whose StatusPartViewHolder sits
 * in its tag. The cell state part and the detail command-and-state part share one private method,
 * so they use the same layout and holder, and every command render receives the result of
 * RightsUtils.hasCommandRight for the device.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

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
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure.MeasureViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac.abstr.GenericThermostatButtonCommandViewBuilder;

public class GenericThermostatViewBuilder extends AbstractGeneratedDeviceViewBuilder {
    public GenericThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Created after super() because it reads the services, listener, image worker and
        // resources that the base constructor provides.
        this.genericThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);

        // Supplies the temperature history command used at inline position 6; it is given the
        // fragment manager from the base class.
        this.measureViewBuilderHelper = new MeasureViewBuilderHelper(dataObject, fragmentManager);
    }

    @Override
    protected View prepareCommandPartForCellView(View view) {
        // On first use the slot is still a ViewStub and is replaced by its inflated view; later
        // calls get that inflated view back and skip inflation.
        if (view instanceof ViewStub) {
            view = GenericThermostatInlineCommandViewBuilder.inflate((ViewStub) view);
        }
        // A new inline builder is made on every call, so commands are added afresh each time the
        // cell is prepared.
        GenericThermostatInlineCommandViewBuilder genericThermostatInlineCommandViewBuilder = new GenericThermostatInlineCommandViewBuilder(genericThermostatViewBuilderHelper, resources, statusService, statusListener, dataObject, imageWorker);


        // When the helper says the mode is not displayed, no buttons are added and the whole mode
        // part is hidden instead.
        if (genericThermostatViewBuilderHelper.isDisplayMode()) {
            genericThermostatInlineCommandViewBuilder.addButtonCommand(1, genericThermostatViewBuilderHelper.getComfortCommand());
            genericThermostatInlineCommandViewBuilder.addButtonCommand(2, genericThermostatViewBuilderHelper.getEconomyCommand());
            genericThermostatInlineCommandViewBuilder.addButtonCommand(3, genericThermostatViewBuilderHelper.getStandbyCommand());
            // Position 4 is the building protection command, built from the heating variant's
            // drawable and string key.
            genericThermostatInlineCommandViewBuilder.addButtonCommand(4, genericThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw, R.string.building_protection_heating_key));

            // Position 6 is filled only when the device keeps a temperature history and the view
            // is for a tablet; nothing is added at position 5 here.
            if (dataObject.hasMeasureHistory(MeasureHistoryType.TEMPERATURE) && isTablet) {
                genericThermostatInlineCommandViewBuilder.addButtonCommand(6, measureViewBuilderHelper.getMeasureCommand(MeasureHistoryType.TEMPERATURE));
            }

            genericThermostatInlineCommandViewBuilder.render(view, RightsUtils.hasCommandRight(dataObject));
        } else {
            // The inflated command layout must contain the modepart view, or this lookup returns
            // null and the next line throws.
            View v = view.findViewById(R.id.modepart);
            v.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected View prepareStatePartForCellView(View view) {
        // Shares its logic with prepareCommandAndStatePartForDetailView, so both show the same
        // status content.
        return internalPrepareStatePartForCellView(view);
    }

    @Override
    protected boolean hasSpecificDetailPart() {
        // The detail part counts as specific when any of mode, set point or heating/cooling is
        // displayed; it is false only when all three are off.
        return genericThermostatViewBuilderHelper.isDisplayMode() || genericThermostatViewBuilderHelper.isDisplaySetPoint() || genericThermostatViewBuilderHelper.isDisplayHeatingColling();
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub viewStub) {
        // The detail view reuses the cell state layout; since a ViewStub is always passed here, a
        // new holder is built each time.
        return internalPrepareStatePartForCellView(viewStub);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub viewStub) {
        // The detail layout holds separate stubs for the mode, set point and heating/cooling
        // parts, and only the parts the helper enables below are inflated.
        viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_abstractthermostat_detailpart_viewmodel);
        View detailpartView = viewStub.inflate();

        if (genericThermostatViewBuilderHelper.isDisplayMode()) {
            prepareModeDetailPart(detailpartView);
        }

        if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
            // The set point stub is inflated through the set point builder's static inflate, then
            // filled by the helper.
            View setPointPartView = GenericThermostatSetEndpointButtonCommandViewBuilder.inflate((ViewStub) detailpartView.findViewById(R.id.setpoint_part));
            genericThermostatViewBuilderHelper.prepareSetpointPart(setPointPartView);
        }

        if (genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
            // The heating/cooling stub is inflated here and handed to prepareHeatingCoolingPart,
            // which only fills it.
            View heatingCoolingView = GenericThermostatButtonCommandViewBuilder.inflate((ViewStub) detailpartView.findViewById(R.id.heatingcooling_part));
            prepareHeatingCoolingPart(heatingCoolingView);
        }

        return detailpartView;
    }

    /**
     * Returns the inflated state part, creating the holder the first time and reading it back from
     * the tag afterwards; a recycled view must carry a StatusPartViewHolder tag or the cast fails.
     */
    private View internalPrepareStatePartForCellView(View view) {
        StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub) view).setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_thermostat_statepart);
            view = ((ViewStub) view).inflate();

            // view has not been inflated yet
            statusPartViewHolder = new StatusPartViewHolder();
            // Caching the lookups in the holder avoids repeating findViewById each time a recycled
            // view is rebound.
            statusPartViewHolder.fixedStatusPartViewHolder.status = ((ImageView) view.findViewById(R.id.status));
            statusPartViewHolder.fixedStatusPartViewHolder.statusText = ((TextView) view.findViewById(R.id.status_text));

            statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage = (ImageView) view.findViewById(R.id.animated_status_image);

            // Set the view holder in the view's tag
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder) view.getTag();
        }

        // The helper fills the animated image and the fixed status first; the visibility rules
        // below are then applied on top.
        genericThermostatViewBuilderHelper.handleStatusAnimatedImage(statusPartViewHolder.animatedStatusImagePartViewHolder);
        genericThermostatViewBuilderHelper.handleStatus(statusPartViewHolder.fixedStatusPartViewHolder);

        if (genericThermostatViewBuilderHelper.isDisplayState()) {
            statusPartViewHolder.fixedStatusPartViewHolder.status.setVisibility(View.VISIBLE);
            statusPartViewHolder.fixedStatusPartViewHolder.statusText.setVisibility(View.VISIBLE);
        } else {
            statusPartViewHolder.fixedStatusPartViewHolder.status.setVisibility(View.GONE);
            statusPartViewHolder.fixedStatusPartViewHolder.statusText.setVisibility(View.VISIBLE);

            int paddingTop = statusPartViewHolder.fixedStatusPartViewHolder.statusText.getResources().getDimensionPixelSize(R.dimen.thermo_gen_status_padding_top);
            int paddingEnd = statusPartViewHolder.fixedStatusPartViewHolder.statusText.getResources().getDimensionPixelSize(R.dimen.thermo_gen_status_padding_right);
            statusPartViewHolder.fixedStatusPartViewHolder.statusText.setPadding(0, paddingTop, paddingEnd, 0);
        }

        if (genericThermostatViewBuilderHelper.isDisplayAnimatedStatus()) {
            statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the animated image still takes up its space in the
            // layout.
            statusPartViewHolder.animatedStatusImagePartViewHolder.animatedStatusImage.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private void prepareModeDetailPart(View detailpartView) {
        // Inflated with 4, matching the four mode commands added below in the same order as the
        // cell view's positions 1 to 4.
        View buttonPart = ButtonCommandViewBuilder.inflate((ViewStub) detailpartView.findViewById(R.id.mode_button_part), 4);
        ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getComfortCommand());
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getEconomyCommand());
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getStandbyCommand());
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw, R.string.building_protection_heating_key));
        buttonCommandViewBuilder.render(buttonPart, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Protected so a subclass can replace how the heating/cooling buttons are built; cooling is
     * added before heating.
     */
    protected void prepareHeatingCoolingPart(View heatingCoolingPart) {
        GenericThermostatButtonCommandViewBuilder heatingCoolingCommandViewBuilder = new GenericThermostatButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject, imageWorker);
        heatingCoolingCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getCoolingModeCommand());
        heatingCoolingCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getHeatingModeCommand());

        heatingCoolingCommandViewBuilder.render(heatingCoolingPart, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Assigned once in the constructor and used by every prepare method.
     */
    protected GenericThermostatViewBuilderHelper genericThermostatViewBuilderHelper;
    protected MeasureViewBuilderHelper measureViewBuilderHelper;

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GENERIC_THERMOSTAT_VIEWMODEL_TYPE;
    }

    /**
     * Kept in the state view's tag so a recycled view can reach its status images and text without
     * new lookups.
     */
    public static class StatusPartViewHolder {
        AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImagePartViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder fixedStatusPartViewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
    }
}
