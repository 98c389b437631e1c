/*
 * Builds the tablet views for a scene device, with the scene commands coming from
 * SceneViewBuilderHelper. The cell view gets an inline play button, and the tablet configuration
 * gets the same play command. When the helper allows learning, the detail view adds its own part.
 * That part is inflated from a ViewStub, and a button row is filled with learn and then play. Each
 * command area is rendered together with whether the device grants a command right.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.scene;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.scene.SceneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.AbstractGeneratedDeviceViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.InlineCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools.TabletCellsAndDetailsViewsConfig;

public class SceneViewBuilder extends AbstractGeneratedDeviceViewBuilder {
    private final SceneViewBuilderHelper sceneViewBuilderHelper;

    public SceneViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {
        super(dataObject, viewBuilderArgs);
        this.sceneViewBuilderHelper = new SceneViewBuilderHelper(dataObject, commandService, resources);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.SCENE_VIEWMODEL_TYPE;
    }

    /**
     * rootView is either a ViewStub, which is inflated here into the inline command layout, or a
     * view that is already inflated and is reused as it is. In both cases that same view receives
     * the play button and is returned.
     */
    @Override
    protected View prepareCommandPartForCellView(View rootView) {
        final View commandPartView;
        if (rootView instanceof ViewStub) {
            commandPartView = InlineCommandViewBuilder.inflate((ViewStub) rootView);
        } else {
            commandPartView = rootView;
        }

        final InlineCommandViewBuilder inlineCommandViewBuilder = new InlineCommandViewBuilder(resources);
        inlineCommandViewBuilder.addButtonCommand(1, this.sceneViewBuilderHelper.getPlayCommand());
        inlineCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));

        return commandPartView;
    }

    @Override
    protected TabletCellsAndDetailsViewsConfig getTabletConfigurationViews(boolean isDetailView) {
        final TabletCellsAndDetailsViewsConfig config = new TabletCellsAndDetailsViewsConfig();
        config.globalViewsConfig.addButtonCommand(1, this.sceneViewBuilderHelper.getPlayCommand());

        return config;
    }

    /**
     * Ties the detail part to the helper's learning flag. When allowLearning() is false, the scene
     * reports no specific detail part.
     */
    @Override
    protected boolean hasSpecificDetailPart() {
        return this.sceneViewBuilderHelper.allowLearning();
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater layoutInflater, ViewStub stubView) {
        // The layout has to be set before inflate(), because a ViewStub throws when it is inflated
        // without a layout resource. A stub can also be inflated only once, since it removes
        // itself from the hierarchy.
        stubView.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_scene_detailpart_viewmodel);
        final View detailPartView = stubView.inflate();

        prepareCommandDetailPart(detailPartView);

        return detailPartView;
    }

    private void prepareCommandDetailPart(View detailPartView) {
        // The cast assumes that command_part in the freshly inflated detail layout is still a
        // ViewStub. Learn is added before play. The learn command needs a Context, which is taken
        // from the inflated command view.
        final View commandPartView = ButtonCommandViewBuilder.inflate((ViewStub) detailPartView.findViewById(R.id.command_part), 2);
        final ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(this.resources, statusService, resourceService, statusListener, dataObject);
        buttonCommandViewBuilder.addCommand(this.sceneViewBuilderHelper.getLearnCommand(commandPartView.getContext()));
        buttonCommandViewBuilder.addCommand(this.sceneViewBuilderHelper.getPlayCommand());
        buttonCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));

    }
}
