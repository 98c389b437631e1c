/*
 * Runnable that opens the camera archive screen for the camera set beforehand; which activity
 * starts depends on whether the full archive list is enabled and on tablet mode, and the camera
 * goes along as an intent extra.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.tools;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraArchivesFilterActivity;

public class GotoArchivesAction implements Runnable{

    private final Activity activity;
    private final ResourceService resourceService;
    private final ItemsService itemsService;
    private final Class<? extends Activity> archiveActivityClass;
    private final boolean isTablet;

    /**
     * Null until setCamera is called; run uses whatever value is set at that moment, so set it
     * before each run.
     */
    private Camera camera;

    public GotoArchivesAction(Activity activity,
                              ResourceService resourceService,
                              ItemsService itemsService,
                              Class<? extends Activity> archiveActivityClass,
                              boolean isTablet) {
        this.activity = activity;
        this.resourceService = resourceService;
        this.itemsService = itemsService;
        this.archiveActivityClass = archiveActivityClass;
        this.isTablet = isTablet;
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent();
            // With the full list enabled, the given archive activity opens and gets a parentName
            // extra when the camera is live; otherwise tablets use the given activity and phones
            // use the filter screen.
            if(resourceService.isArchiveFullListEnabled()){
                intent.setClass(activity, archiveActivityClass);
                if(itemsService.isCameraLive(camera)) {
                    intent.putExtra("parentName", activity.getString(R.string.live_view_key));
                }
            } else {
                if(isTablet) {
                    intent.setClass(activity, archiveActivityClass);
                } else {
                    intent.setClass(activity, CameraArchivesFilterActivity.class);
                }
            }
            intent.putExtra("Camera", camera);
            activity.startActivity(intent);
        } catch (NotConnectedException e) {
            // A NotConnectedException thrown inside the try means no activity starts; the case is
            // only logged.
            Log.w("GotoArchivesAction", "NotConnected exception ignored", e);
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }
}
