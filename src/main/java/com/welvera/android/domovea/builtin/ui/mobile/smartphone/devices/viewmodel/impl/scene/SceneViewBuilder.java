/*
 * Builds the views for a scene device. Its expandable part carries a play button, plus a learn
 * button in the detail view only. The constructor wraps the device, command service and resources
 * in a SceneViewBuilderHelper that creates both commands. The cell view inflates the expandable
 * layout once, keeps the button part in a holder set as the view's tag, and rebinds play on every
 * call. The detail view uses the same layout only when the helper allows learning, and otherwise
 * falls back to the inherited detail behaviour.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.scene;

import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.scene.SceneViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class SceneViewBuilder extends DeviceViewBuilder {

    private final Handler handler = new Handler();
    private final SceneViewBuilderHelper sceneViewBuilderHelper;

    public SceneViewBuilder(Device dataObject, ViewBuilderArgs viewBuilderArgs) {

        super(dataObject, viewBuilderArgs);
        sceneViewBuilderHelper = new SceneViewBuilderHelper(dataObject, commandService, resources);
    }

    @Override
    public int getViewModelType() {

        return DataObjectViewBuilderTypeEnum.SCENE_VIEWMODEL_TYPE;
    }

    @Override
    protected boolean hasExpandablePart() {

        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        ExpandablePartViewHolder expandablePartViewHolder;
        // The first call gets a ViewStub, and inflate() replaces it with the real view. Later
        // calls get that inflated view, and its tag must be the holder or the cast in the else
        // branch fails.
        if (expandablePart instanceof ViewStub) {
            ((ViewStub) expandablePart).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_scene_expandablepart_viewmodel);
            expandablePart = ((ViewStub) expandablePart).inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.launchPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.launch_part), 1);
            expandablePart.setTag(expandablePartViewHolder);
        }
        else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePart.getTag();
        }
        // Passing false keeps the learn command out of list cells, so only play is bound there.
        prepareLaunchPart(expandablePartViewHolder.launchPart, false);
        return expandablePart;
    }

    @Override
    protected View prepareExpandablePartForDetailView(ViewStub expandablePartStub) {

        View expandablePart;
        // When learning is allowed, the detail view inflates its own copy of the layout without a
        // holder or tag, and binds both learn and play.
        if (sceneViewBuilderHelper.allowLearning()) {
            expandablePartStub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_scene_expandablepart_viewmodel);
            expandablePart = expandablePartStub.inflate();
            prepareLaunchPart(ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.launch_part), 2), true);
        }
        else {
            expandablePart = super.prepareExpandablePartForDetailView(expandablePartStub);
        }
        return expandablePart;
    }

    /**
     * A new ButtonCommandViewBuilder is made on each call. With allowLearningCommand true, learn
     * is added before play and is given the part view's Context. render receives the user's
     * command right for the device.
     */
    private void prepareLaunchPart(View onOffPartView, boolean allowLearningCommand) {

        final ButtonCommandViewBuilder viewBuilder = new ButtonCommandViewBuilder(resources,
                                                                                  statusService,
                                                                                  resourceService,
                                                                                  statusListener, dataObject);
        if (allowLearningCommand) {
            viewBuilder.addCommand(sceneViewBuilderHelper.getLearnCommand(onOffPartView.getContext()));
        }
        viewBuilder.addCommand(sceneViewBuilderHelper.getPlayCommand());
        viewBuilder.render(onOffPartView, RightsUtils.hasCommandRight(dataObject));
    }

    public static class ExpandablePartViewHolder {

        View launchPart;
    }
}
