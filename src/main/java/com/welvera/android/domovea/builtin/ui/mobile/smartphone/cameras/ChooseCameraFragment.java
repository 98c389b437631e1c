/*
 * Lists the IP and PTZ cameras in order and lets the user pick one. The caller's action is wrapped
 * so that the fragment closes after the action runs. onManagerReady hands the stored wrapper to
 * the list adapter, so setChooseCameraAction must be called before the manager becomes ready, or
 * the adapter receives null.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.ChooseFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.tools.navigation.ChooseCameraAction;

import java.util.List;

public class ChooseCameraFragment extends ChooseFragment {
    private ChooseCameraAction chooseCameraAction;

    public static ChooseCameraFragment newInstance() {
        return new ChooseCameraFragment();
    }

    public void setChooseCameraAction(final ChooseCameraAction chooseCameraAction) {
        // The wrapper runs the caller's action first and then closes this fragment, so every
        // choice ends the screen.
        this.chooseCameraAction = new ChooseCameraAction() {

            @Override
            public void run(Camera camera) {
                chooseCameraAction.run(camera);
                closeFragment();
            }
        };
    }

    @Override
    protected void onManagerReady() {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        // DeviceOrderType.NONE requests no ordering from the service; orderCameraList then applies
        // the camera list's own ordering.
        List<Camera> cameraList = itemsService.getListByType(DeviceOrderType.NONE, Camera.class, ItemTypeEnum.IP_CAMERA, ItemTypeEnum.PTZ_CAMERA);
        Camera.orderCameraList(cameraList);
        ListView cameraListView = (ListView) getView().findViewById(R.id.list_view);
        ChooseCameraAdapter chooseCameraAdapter = new ChooseCameraAdapter(ctx, cameraList, chooseCameraAction);
        cameraListView.setAdapter(chooseCameraAdapter);
        cameraListView.setOnItemClickListener(chooseCameraAdapter);
    }
}
