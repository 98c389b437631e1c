package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardLightGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

/**
 * Viewbuilder for cell with light group. The expandable part holds the on / off
 * buttons and a hidden presets part.
 */
public class LightGroupCellViewBuilder extends GroupCellViewBuilder {

    private final DataObject group;


    public LightGroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs pViewBuilderArgs) {
        super(dataObject, pViewBuilderArgs);
        // The group data object is kept for both the helper and the on/off command builder.
        this.group = dataObject.dataObject;

        // Replaces any helper set by the parent. Both the group state part and prepareOnOffPart
        // cast it to DashboardLightGroupHelper.
        helper = new DashboardLightGroupHelper(group, commandService, statusService, statusListener, imageWorker, resources);
    }


    /**
     * Prepare on / off and presets parts for expandable part
     */
    @Override
    protected View prepareExpandablePartForCellView(View pExpandablePartElementToRender) {

        View expandablePartElementToRender = pExpandablePartElementToRender;
        // Holder of views
        ExpandablePartViewHolder expandablePartHolder;
        // Prepare expandable part for cell view
        if (expandablePartElementToRender instanceof ViewStub) {
            ((ViewStub) expandablePartElementToRender).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_light_expandablepart_viewmodel);
            // Both sub-stubs are inflated once, together with the expandable layout. Their views
            // are kept in the tagged holder.
            expandablePartElementToRender = ((ViewStub) expandablePartElementToRender).inflate();
            // Create holder
            expandablePartHolder = new ExpandablePartViewHolder();
            // Set on off holder
            expandablePartHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartElementToRender.findViewById(R.id.on_off_part),
                                                                              2);
            // Set presets holder
            expandablePartHolder.presetPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartElementToRender.findViewById(R.id.preset_part),
                                                                               4);
            // Bind holder to view
            expandablePartElementToRender.setTag(expandablePartHolder);
        }
        else {
            // A reused expandable view must carry the ExpandablePartViewHolder tagged at
            // inflation.
            expandablePartHolder = (ExpandablePartViewHolder) expandablePartElementToRender.getTag();
        }
        // Prepare on off part
        prepareOnOffPart(expandablePartHolder.onOffPart);
        // Prepare preset part
        preparePresetPart(expandablePartHolder.presetPart);

        return expandablePartElementToRender;
    }


    private void prepareOnOffPart(View pOnOffPart) {
        // A new command builder is created on every render, bound to the group data object.
        ButtonCommandViewBuilder onOffBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, group);
        // Add on/off commands
        onOffBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOffCommand());
        // The turn-off command is added before the turn-on command.
        onOffBuilder.addCommand(((DashboardLightGroupHelper) helper).getTurnOnCommand());
        // Render
        onOffBuilder.render(pOnOffPart, true);

    }


    /**
     * The presets part is hidden.
     */
    private void preparePresetPart(View pPresetPart) {
        // The preset part is inflated but set to GONE on every render, so a reused view also stays
        // hidden.
        pPresetPart.setVisibility(View.GONE);
    }


    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardligths;
    }


    @Override
    public int getViewModelType() {
        // Type identifier for light group cells. The home status builder returns 22.
        return DataObjectViewBuilderTypeEnum.DASHBOARD_LIGHT_VIEWMODEL_TYPE;
    }


    /**
     * Holder for expandable part of light group Two parts : - on / off with two
     * buttons - presets part.
     */
    public static class ExpandablePartViewHolder {

        public View onOffPart;
        public View presetPart;

    }

}
