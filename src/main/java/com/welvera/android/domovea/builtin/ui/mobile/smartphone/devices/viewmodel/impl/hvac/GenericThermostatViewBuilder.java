/*
 * Builds the smartphone cell and detail view for a generic thermostat, with a helper created in
 * the constructor deciding which parts are shown and supplying commands and status. The state part
 * is inflated from its ViewStub on first use, and its view holder is kept in the view's tag. The
 * helper updates that holder, and isDisplayState decides whether the icon is shown. The expandable
 * part exists only in display mode and holds two rows of two mode buttons. The detail view is
 * inflated only when a set point or heating/cooling selector is displayed, with an animated status
 * image used when heating/cooling is not.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.GenericThermostatSetEndpointButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr.GenericThermostatButtonCommandViewBuilder;

/**
 * View Model for a thermostat
 * 
 */
public class GenericThermostatViewBuilder extends DeviceViewBuilder {
    /**
     * Protected so subclasses can reach it; it holds the device and the inherited services and
     * answers every isDisplay... question asked in this class.
     */
    protected GenericThermostatViewBuilderHelper genericThermostatViewBuilderHelper;

    public GenericThermostatViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        genericThermostatViewBuilderHelper = new GenericThermostatViewBuilderHelper(dataObject, commandService, statusService, resourceService, statusListener, imageWorker, resources);
    }

    @Override
    protected boolean hasExpandablePart() {
        // The answer comes from the helper's display-mode flag, so it can differ between devices
        // handled by this class.
        return genericThermostatViewBuilderHelper.isDisplayMode();
    }


    @Override
    protected View prepareExpandablePartForCellView(View expandablePartView) {

        // Returns null and leaves the stub untouched when the device is not in display mode.
        if (!hasExpandablePart()) return null;

        ExpandablePartViewHolder expandablePartViewHolder;
        // A ViewStub means first binding: the layout is set, the stub is inflated, the two button
        // rows go into a new holder, and the holder is stored as the tag. Later calls receive the
        // inflated view and read the holder back, so a non-stub view passed in must come from this
        // method, or the cast fails.
        if (expandablePartView instanceof ViewStub) {
            ((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_generic_thermostat_expandablepart_viewmodel);
            expandablePartView = ((ViewStub) expandablePartView).inflate();

            expandablePartViewHolder = new ExpandablePartViewHolder();
            inflateModeExpandablePartForCellView(expandablePartView, expandablePartViewHolder);
            expandablePartView.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
        }

        if (genericThermostatViewBuilderHelper.isDisplayMode()) {

            // Visibility is set on every bind because the same inflated view is reused and
            // hideModePart may have hidden it on an earlier bind.
            displayModePart(expandablePartView);
            prepareModeExpandablePartForCellView(expandablePartView, expandablePartViewHolder);

        } else if (genericThermostatViewBuilderHelper.isDisplayHeatingColling() || genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
            hideModePart(expandablePartView);
        }

        return expandablePartView;
    }


    /**
     * Both this and displayModePart look up R.id.modepart on each call; the inflated layout must
     * contain it, or findViewById returns null and setVisibility throws.
     */
    private void hideModePart(View expandablePartView) {
        View modePart = expandablePartView.findViewById(R.id.modepart);
        modePart.setVisibility(View.GONE);
    }

    private void displayModePart(View expandablePartView) {
        View modePart = expandablePartView.findViewById(R.id.modepart);
        modePart.setVisibility(View.VISIBLE);

    }


    /**
     * Fills the two button rows that inflateModeExpandablePartForCellView stored in the holder,
     * first row then second.
     */
    private void prepareModeExpandablePartForCellView(View expandablePartView, ExpandablePartViewHolder expandablePartViewHolder) {
        prepareFirstButtonsPart(expandablePartViewHolder.firstButtonsPart);
        prepareSecondButtonsPart(expandablePartViewHolder.secondButtonsPart);
    }

    private void inflateModeExpandablePartForCellView(View expandablePartView, ExpandablePartViewHolder expandablePartViewHolder) {

        // Each row is built from a ViewStub with a size argument of 2, matching the two commands
        // that prepareFirstButtonsPart and prepareSecondButtonsPart each add. Runs only in the
        // first-inflation branch, and later binds reuse the rows kept in the holder.
        expandablePartViewHolder.firstButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.expandable_first_buttons_part), 2);
        expandablePartViewHolder.secondButtonsPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.expandable_second_buttons_part), 2);

    }


    @Override
    protected View prepareStatePartForCellView(View statePartView) {
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder;

        // Same first-bind pattern as the expandable part: inflate and tag a
        // FixedStatusPartViewHolder once, then read it from the tag on reuse.
        if (statePartView instanceof ViewStub) {
            ((ViewStub) statePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_statepart);
            statePartView = ((ViewStub) statePartView).inflate();
            viewHolder = createFixedStatusPartViewHolder(statePartView);
            statePartView.setTag(viewHolder);
        } else {
            viewHolder = (AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder) statePartView.getTag();
        }

        // The helper updates the holder's views from the device status on every bind, reused views
        // included, before the visibility choice below.
        genericThermostatViewBuilderHelper.handleStatus(viewHolder);

        // When isDisplayState is true, both the status icon and the text are shown; otherwise the
        // icon is set to GONE and only the text remains.
        if (genericThermostatViewBuilderHelper.isDisplayState()) {
            displayFixedStatusPart(viewHolder);
        } else {
            displayFixedStatusPartWithOnlyText(viewHolder);
        }
        return statePartView;
    }


    private void displayFixedStatusPartWithOnlyText(AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder) {
        viewHolder.status.setVisibility(View.GONE);
        viewHolder.statusText.setVisibility(View.VISIBLE);
    }

    private void hideFixedStatusPart(AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder) {
        viewHolder.status.setVisibility(View.GONE);
        viewHolder.statusText.setVisibility(View.VISIBLE);
    }

    private void displayFixedStatusPart(AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder) {
        viewHolder.status.setVisibility(View.VISIBLE);
        viewHolder.statusText.setVisibility(View.VISIBLE);
    }

    private AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder getFixedStatusPartViewHolder(View statePartView) {
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder;
        if (statePartView instanceof ViewStub) {
            ((ViewStub) statePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_statepart);
            statePartView = ((ViewStub) statePartView).inflate();
            viewHolder = createFixedStatusPartViewHolder(statePartView);
            statePartView.setTag(viewHolder);
        } else {
            viewHolder = (AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder) statePartView.getTag();
        }
        return viewHolder;
    }

    /**
     * Looks up the status ImageView and status TextView in the inflated state layout; ids missing
     * from that layout would leave these fields null.
     */
    private AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder createFixedStatusPartViewHolder(View statePartView) {
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder;
        viewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();

        viewHolder.status = (ImageView) statePartView.findViewById(R.id.status);
        viewHolder.statusText = (TextView) statePartView.findViewById(R.id.status_text);
        return viewHolder;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub detailPartView) {
        View view = null;
        // When neither a set point nor heating/cooling is displayed, the stub is left uninflated
        // and null is returned.
        if (genericThermostatViewBuilderHelper.isDisplaySetPoint() || genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
            detailPartView.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_detailpart_viewmodel);
            view = detailPartView.inflate();

            if (genericThermostatViewBuilderHelper.isDisplaySetPoint()) {
                // The set point row is inflated from its stub and then filled entirely by the
                // helper.
                genericThermostatViewBuilderHelper.prepareSetpointPart(GenericThermostatSetEndpointButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.setpoint_part)));
            }

            // Heating/cooling and the animated status exclude each other. For example, with the
            // set point shown, heating/cooling hidden and the animated flag true, only the
            // animated image is prepared.
            if (genericThermostatViewBuilderHelper.isDisplayHeatingColling()) {
                prepareHeatingCoolingPart(GenericThermostatButtonCommandViewBuilder.inflate((ViewStub) view.findViewById(R.id.heatingcooling_part)));
            }
            else
                if (genericThermostatViewBuilderHelper.isDisplayAnimatedStatus())
                {
                    prepareAnimatedStatusOnly(view);
                }

        }
        return view;
    }

    private void prepareAnimatedStatusOnly(View view) {
        // A fresh holder is made on each call and not stored, because the detail view is inflated
        // anew each time the detail part is prepared.
        AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder animatedStatusImageViewHolder = new AbstractThermostatViewBuilderHelper.AnimatedStatusImagePartViewHolder();

        animatedStatusImageViewHolder.animatedStatusImage = (ImageView) view.findViewById(R.id.animated_status_image);
        animatedStatusImageViewHolder.animatedStatusImage.setVisibility(View.VISIBLE);

        genericThermostatViewBuilderHelper.handleStatusAnimatedImage(animatedStatusImageViewHolder);
    }


    /**
     * First row of the expandable part: comfort, then economy, rendered with the device's command
     * right.
     */
    protected void prepareFirstButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        buttonsCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getComfortCommand());
        buttonsCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getEconomyCommand());
        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }

    protected void prepareSecondButtonsPart(View buttonsPartView) {
        ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        buttonsCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getStandbyCommand());
        // Building protection is given the heating icon and label resources, which the helper uses
        // for this command.
        buttonsCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getBuildingProtectionCommand(R.drawable.stateindication_thermostat_b_buildingprotectionheatingw, R.string.building_protection_heating_key));
        buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
    }


    protected void prepareHeatingCoolingPart(View heatingCoolingPartView) {
        // Uses the thermostat-specific button builder, which, unlike ButtonCommandViewBuilder,
        // also receives the helper and imageWorker.
        GenericThermostatButtonCommandViewBuilder buttonCommandViewBuilder = new GenericThermostatButtonCommandViewBuilder(genericThermostatViewBuilderHelper, resources, statusService, resourceService, statusListener, dataObject, imageWorker);

        // Cooling is added before heating.
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getCoolingModeCommand());
        buttonCommandViewBuilder.addCommand(genericThermostatViewBuilderHelper.getHeatingModeCommand());
        buttonCommandViewBuilder.render(heatingCoolingPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GENERIC_THERMOSTAT_VIEWMODEL_TYPE;
    }

    /**
     * Holds the two button-row views of the expandable part; it is stored as the tag of the
     * inflated expandable view and read back on reuse.
     */
    protected static class ExpandablePartViewHolder {
        public View firstButtonsPart;
        public View secondButtonsPart;
    }

 }
