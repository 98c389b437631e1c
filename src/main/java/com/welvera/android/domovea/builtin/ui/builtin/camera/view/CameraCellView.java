package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;

/**
 * A camera of the camera grid: its name over its image, refreshed as a still image every period.
 * A tap opens the camera's detail.
 */
public class CameraCellView extends FrameLayout {

    private TextView cameraName;
    private CameraView cameraView;

    private Camera camera;
    private ViewBuilderArgs args;
    private boolean cameraRun;
    private int period;
    private final CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

    public CameraCellView(Context context) {
        super(context);
        initView(context);
    }

    public CameraCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.builtin_camera_viewmodel_impl_camera, this);
        cameraName = (TextView) findViewById(R.id.camera_name);
        cameraView = (CameraView) findViewById(R.id.camera_view);
    }

    /**
     * @param camera the camera shown
     * @param args the services to reach it
     * @param cameraRun whether the image plays once the camera status is known
     * @param period the still image refresh period, in ms
     */
    public void linkCameraStillImage(Camera camera, ViewBuilderArgs args, boolean cameraRun, int period) {
        this.camera = camera;
        this.args = args;
        this.cameraRun = cameraRun;
        this.period = period;
        cameraName.setText(camera.objectName);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraCellView.this.args.runToDetail != null) {
                    CameraCellView.this.args.runToDetail.run();
                }
            }
        });
    }

    /**
     * Starts the image once the camera status is known.
     */
    public void manageStatus(StatusCamera status) {
        cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs(camera, cameraView, null,
                args.statusService, args.statusListener, cameraRun, period));
    }

    public CameraView getCameraView() {
        return cameraView;
    }
}
