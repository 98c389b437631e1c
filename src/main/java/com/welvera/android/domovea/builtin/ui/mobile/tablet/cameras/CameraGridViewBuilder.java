/*
 * Picks one of three grid layouts from a camera count, inflates it into a ViewStub and stores the
 * grid's CameraBasicControlView slots in a holder set as the root view's tag. The static inflate
 * must run on a view before render, because render reads that tag back to show, hide or restrict
 * each slot.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraGridViewBuilder {
    public static View inflate(ViewStub viewStub, int size) {
        CameraGridPositioningEnum cameraGridPositioningEnum;
        // Counts 2 and 3 get their own grids; every other count, including 0, 1 or more than 3,
        // falls back to the shared layout.
        switch (size) {
            case 2:
                cameraGridPositioningEnum = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_2_CAMERAS;
                break;
            case 3:
                cameraGridPositioningEnum = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_3_CAMERAS;
                break;
            default:
                cameraGridPositioningEnum = CameraGridPositioningEnum.CAMERA_GRID_POSITIONING_OTHERS_CAMERAS;
                break;
        }

        String layoutResName = "mobile_tablet_cameras_viewmodel_impl_tools_" + cameraGridPositioningEnum.getValue() + "cameras";
        int layoutId = ResourceHelper.getLayoutIdByName(layoutResName, viewStub.getContext());
        // A zero id is taken to mean no layout has that name, so inflation stops here instead of
        // inflating an unset layout.
        if(layoutId == 0) {
            throw new IllegalStateException("Can't render view with : " + cameraGridPositioningEnum + " camera(s). You need to define the layout : " + layoutResName);
        }
        viewStub.setLayoutResource(layoutId);

        View resultView = viewStub.inflate();
        CameraViewHolder cameraViewHolder = new CameraViewHolder();
        // Slots are looked up by the ids camera_1 up to the enum's value, so each layout must
        // define that many ids.
        for(int i=0 ; i<cameraGridPositioningEnum.getValue() ; i++) {
            String res = "camera_"+(i+1);
            cameraViewHolder.cameras.add((CameraBasicControlView) resultView.findViewById(ResourceHelper.getRessourceIdByName(res, resultView.getContext())));
        }
        resultView.setTag(cameraViewHolder);

        return resultView;
    }

    public void render(View view, List<DataObject> camerasToDisplay) {
        CameraViewHolder cameraViewHolder = (CameraViewHolder) view.getTag();

        for(int i=0 ; i<cameraViewHolder.cameras.size() ; i++) {
            CameraBasicControlView c = cameraViewHolder.cameras.get(i);
            // Slots past the end of the list stay in the layout but are invisible, which keeps the
            // grid's positions; cameras without the snapshot right get their buttons disabled.
            if(i>=camerasToDisplay.size()) {
                c.setVisibility(View.INVISIBLE);
            } else {
                if(!RightsUtils.hasSnapshotRight(camerasToDisplay.get(i))) {
                    c.disableButtons();
                }
                c.setVisibility(View.VISIBLE);
            }
        }
    }

    protected static class CameraViewHolder {

        public List<CameraBasicControlView> cameras = new ArrayList<CameraBasicControlView>();

        public CameraViewHolder() {}

    }

}
