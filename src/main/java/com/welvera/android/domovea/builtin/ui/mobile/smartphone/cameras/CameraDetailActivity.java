/*
 * Hosts a camera detail fragment for the camera passed in the "Camera" extra, and throws if the
 * intent lacks it. On first creation the fragment is added under a fixed tag. After recreation the
 * existing fragment is found by that tag, so the framework's restored copy is reused and no second
 * one is added. When the manager is ready, the fragment is given an action that opens the archives
 * screen and a go-to-camera action that behaves like the back button. The live camera view is
 * paused and resumed along with the activity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.NotificationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.CameraDetailFragment;

public class CameraDetailActivity extends NotificationActivity {
    private CameraDetailFragment fragment;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_camera_cameradetailactivity);
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("Camera")) {
            throw new IllegalStateException("Activity need an Intent with a Camera");
        }
        camera = (Camera) extras.getParcelable("Camera");
        if (savedInstanceState == null) {
            CameraDetailFragment cameraDetailFragment = CameraDetailFragment.newInstance(camera);
            getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, cameraDetailFragment, "CameraDetailFragment").show(cameraDetailFragment).commit();
            fragment = cameraDetailFragment;
        } else {
            // The tag must match the one used in the add above, or fragment would be null here and
            // the later calls would fail.
            fragment = (CameraDetailFragment) getSupportFragmentManager().findFragmentByTag("CameraDetailFragment");
        }
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        // The tablet flag is passed so the action can choose how to show the archives for the
        // device type.
        GotoArchivesAction gotoArchivesAction = new GotoArchivesAction(this, resourceService, itemsService, CameraArchivesActivity.class, isTablet());
        fragment.setGotoArchiveAction(gotoArchivesAction);
        fragment.setGotoCameraAction(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    protected Runnable notificationCLickAction() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.resumeCamera();
    }

    @Override
    protected void onPause() {
        // The camera is paused before super.onPause, while the fragment is still fully active.
        fragment.pauseCamera();
        super.onPause();
    }
}
