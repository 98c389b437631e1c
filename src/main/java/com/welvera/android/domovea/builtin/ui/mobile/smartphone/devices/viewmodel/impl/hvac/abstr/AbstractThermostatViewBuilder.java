/*
 * Builds thermostat views from three parts: a state part with a status icon and text, an
 * expandable part with two rows of two mode buttons, and a detail part with the setpoint and
 * heating/cooling controls. Cell parts are inflated from their stubs only the first time. After
 * that they are reused through a view holder kept in the view's tag, while every call rebinds the
 * content. All device-specific logic goes through the helper field, which the subclass constructor
 * must set; each subclass also supplies the heating/cooling detail section.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.hvac.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.abstr.AbstractThermostatViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public abstract class AbstractThermostatViewBuilder extends DeviceViewBuilder
{
    public AbstractThermostatViewBuilder(Device dataObject, ViewBuilderArgs args)
    {
        super(dataObject, args);
    }

    /**
     * Each concrete subclass assigns this in its constructor after super returns. The prepare
     * methods below call it without a null check, so it must be set before any part is built.
     */
    protected AbstractThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;

    @Override
    public int getViewModelType()
    {
        return DataObjectViewBuilderTypeEnum.THERMOSTAT_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart()
    {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart)
    {
        ExpandablePartViewHolder viewHolder;

        // A ViewStub means the cell has not been built yet: set the layout, inflate it, look up
        // the two button stubs once and cache them in a holder on the tag. Any other view is an
        // already-inflated part whose holder is read back from the tag.
        if (expandablePart instanceof ViewStub)
        {
            ((ViewStub) expandablePart)
                .setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_expandablepart_viewmodel);
            // ViewStub.inflate replaces the stub in its parent, so the returned view, not the
            // stub, has to be kept and returned.
            expandablePart = ((ViewStub) expandablePart).inflate();

            viewHolder = new ExpandablePartViewHolder();
            // Both rows are inflated with the same count, 2, and each later receives exactly two
            // commands.
            viewHolder.firstButtonsPart =
                ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.first_buttons_part), 2);
            viewHolder.secondButtonsPart =
                ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.second_buttons_part), 2);

            expandablePart.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ExpandablePartViewHolder) expandablePart.getTag();
        }

        // Buttons are rebound on every call, fresh or reused, so the current device state and
        // command right are always shown.
        prepareFirstButtonsPart(viewHolder.firstButtonsPart);
        prepareSecondButtonsPart(viewHolder.secondButtonsPart);

        return expandablePart;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart)
    {
        AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder viewHolder;

        // The state part uses the same inflate-once, reuse-from-tag pattern. Its holder type comes
        // from the helper, which fills the status image and text.
        if (statePart instanceof ViewStub)
        {
            ((ViewStub) statePart)
                .setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_statepart);
            statePart = ((ViewStub) statePart).inflate();

            viewHolder = new AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder();
            viewHolder.status = (ImageView) statePart.findViewById(R.id.status);
            viewHolder.statusText = (TextView) statePart.findViewById(R.id.status_text);

            statePart.setTag(viewHolder);
        }
        else
        {
            viewHolder = (AbstractThermostatViewBuilderHelper.FixedStatusPartViewHolder) statePart.getTag();
        }

        abstractThermostatViewBuilderHelper.handleStatus(viewHolder);

        return statePart;
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailPart)
    {
        // Unlike the cell parts, the detail part always arrives as a stub and is inflated on each
        // call, with no reuse.
        detailPart.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_detailpart_viewmodel);
        View settedDetailPart = detailPart.inflate();

        abstractThermostatViewBuilderHelper.prepareSetpointPart(settedDetailPart);
        // Runs after the setpoint part. Both receive the same inflated detail view, and the
        // subclass finds its own stub inside it.
        prepareHeatingCoolingPart(settedDetailPart);

        return settedDetailPart;
    }

    protected abstract void prepareHeatingCoolingPart(View heatingCoolingPart);

    protected void prepareFirstButtonsPart(View first2ButtonsPart)
    {
        ButtonCommandViewBuilder builder =
            new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        builder.addCommand(abstractThermostatViewBuilderHelper.getComfortCommand());
        builder.addCommand(abstractThermostatViewBuilderHelper.getEconomyCommand());

        builder.render(first2ButtonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    protected void prepareSecondButtonsPart(View second2ButtonsPart)
    {
        ButtonCommandViewBuilder builder =
            new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);

        builder.addCommand(abstractThermostatViewBuilderHelper.getStandbyCommand());
        // The building-protection command is created with the heating-specific drawable and string
        // key passed here.
        builder.addCommand(abstractThermostatViewBuilderHelper.getBuildingProtectionCommand(
            R.drawable.stateindication_thermostat_b_buildingprotectionheatingw, R.string.building_protection_heating_key));

        builder.render(second2ButtonsPart, RightsUtils.hasCommandRight(dataObject));
    }

    /**
     * Caches the two inflated button rows so reused cells skip the stub lookups.
     */
    public static class ExpandablePartViewHolder
    {
        public View firstButtonsPart;
        public View secondButtonsPart;
    }
}
