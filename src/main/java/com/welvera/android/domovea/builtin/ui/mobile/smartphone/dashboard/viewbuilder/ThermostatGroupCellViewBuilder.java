/*
 * Builds the dashboard cell for a thermostat group on top of GroupCellViewBuilder, adding an
 * expandable part with two rows of mode buttons. The constructor installs a
 * DashboardThermostatGroupHelper for the group object, and both rows take their commands from that
 * helper. The expandable layout is inflated from a stub on first use, and both button rows are
 * cached in a holder stored as the view's tag. On every preparation the rows are rebuilt from new
 * ButtonCommandViewBuilder instances.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardThermostatGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public class ThermostatGroupCellViewBuilder extends GroupCellViewBuilder {

    /**
     * The first row holds comfort and economy, the second holds standby and building protection.
     */
    public static class ExpandablePartViewHolder {
        public View firstButtonsPart;
        public View secondButtonsPart;
    }

    /**
     * Group data object from the model. It is passed to the helper and used as the target of both
     * button rows.
     */
    private final DataObject group;

    public ThermostatGroupCellViewBuilder(DashboardThermostatModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.group = dataObject.dataObject;
        this.helper = new DashboardThermostatGroupHelper(group, commandService, statusService, statusListener, imageWorker, resources);

    }

    /**
     * First use versus reuse works as in the other cell builders. A non-stub view must carry the
     * holder set below, or the cast fails. Both rows are re-rendered on each call.
     */
    @Override
    protected View prepareExpandablePartForCellView(View vw) {
        View viewToChange = vw;
        ExpandablePartViewHolder expandablePartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_thermostat_expandablepart_viewmodel);
            viewToChange = stub.inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            prepareExpandablePartViewHolder(expandablePartViewHolder, viewToChange);
            viewToChange.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) vw.getTag();
        }

        prepareFirstButtonsPart(expandablePartViewHolder.firstButtonsPart);
        prepareSecondButtonsPart(expandablePartViewHolder.secondButtonsPart);

        return viewToChange;
    }

    /**
     * Each row is its own stub inside the expandable layout, so this runs only once, right after
     * that layout is inflated.
     */
    private void prepareExpandablePartViewHolder(ExpandablePartViewHolder expandablePartViewHolder, View expandablePart) {
        expandablePartViewHolder.firstButtonsPart = ButtonCommandViewBuilder.inflate(
                (ViewStub) expandablePart.findViewById(R.id.first_buttons_part),
                2);
        expandablePartViewHolder.secondButtonsPart = ButtonCommandViewBuilder.inflate(
                (ViewStub) expandablePart.findViewById(R.id.second_buttons_part),
                2);
    }

    /**
     * Adds comfort then economy and renders them with the second argument fixed to true. The cast
     * requires the constructor's DashboardThermostatGroupHelper to still be in helper, including
     * in any subclass that overrides this.
     */
    protected void prepareFirstButtonsPart(View firstButtonPart) {
        ButtonCommandViewBuilder buttonCommandViewBuilderFirstButton = new ButtonCommandViewBuilder(resources,
                statusService, resourceService, statusListener, group);
        buttonCommandViewBuilderFirstButton.addCommand(((DashboardThermostatGroupHelper) helper).getComfortModeCommand());
        buttonCommandViewBuilderFirstButton.addCommand(((DashboardThermostatGroupHelper) helper).getEconomyModeCommand());
        buttonCommandViewBuilderFirstButton.render(firstButtonPart, true);
    }

    /**
     * Adds standby then building protection. It has the same cast requirement as the first row and
     * also passes a fixed true to render.
     */
    protected void prepareSecondButtonsPart(View secondButtonPart) {
        ButtonCommandViewBuilder buttonCommandViewBuilderSecondButton = new ButtonCommandViewBuilder(resources,
                statusService, resourceService, statusListener, group);
        buttonCommandViewBuilderSecondButton.addCommand(((DashboardThermostatGroupHelper) helper).getStandbyModeCommand());
        buttonCommandViewBuilderSecondButton.addCommand(((DashboardThermostatGroupHelper) helper).getBuildingProtectionModeCommand());
        buttonCommandViewBuilderSecondButton.render(secondButtonPart, true);
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardthermostat;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_THERMOSTAT_VIEWMODEL_TYPE;
    }

}
