/*
 * Camera view for the detail popups: it adds nothing to the common camera view after init. Its
 * full screen action starts CameraFullScreenActivity with the current camera passed as the extra
 * "camera".
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraFullScreenActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

/**
 * Camera view of the detail popups; its full screen button opens the camera full screen.
 */
public class CameraDetailView extends AbstractCameraDetailView {

    public CameraDetailView(Context context) {
        super(context);
    }

    public CameraDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void postInit() {
        // nothing more than the common camera view
    }

    @Override
    protected Runnable fullscreenAction() {
        return new Runnable() {
            @Override
            public void run() {
                IntentHelper intentHelper = new IntentHelper(getContext(), "");
                intentHelper.goToActivity(CameraFullScreenActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        // mCamera is read when the button is pressed, not when the runnable is
                        // built, so the camera linked at that moment is the one sent; the
                        // receiving activity must read the same key.
                        intent.putExtra("camera", mCamera);
                    }
                });
            }
        };
    }
}
