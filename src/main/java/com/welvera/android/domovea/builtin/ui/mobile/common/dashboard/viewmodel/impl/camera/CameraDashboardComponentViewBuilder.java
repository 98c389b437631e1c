/*
 * Builds a dashboard tile that shows one camera at a time from the model's camera list, and
 * switches to the next camera every 20 seconds when there is more than one. prepareComponentView
 * inflates the layout, stores the name text and camera view, shows the camera at index 0, and then
 * schedules the rotation on the handler. The rotation, getCurrentCamera and the lifecycle methods
 * all share displayedIndex and the single refresh runnable. pauseCamera and destroyCamera remove
 * the runnable, and resumeCamera posts it again. All three lifecycle methods check that cameraView
 * is non-null, so they do nothing if called before the view is prepared.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.StandardDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

public class CameraDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

	/**
	 * Delay between camera switches: 20000 ms, which is 20 seconds.
	 */
	protected static final int REFRESH_CAMERA_TIME_MS = 20000;
	
	protected final DashboardCameraModel cameraModel;

	protected CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

	protected TextView cameraNameText;
	protected CameraView cameraView;

	/**
	 * Position in cameraModel.cameras of the camera now shown. It starts at 0 and wraps back to 0
	 * after the last camera.
	 */
	protected int displayedIndex = 0;

	/**
	 * Reposts itself after each switch, so it keeps firing until pauseCamera or destroyCamera
	 * removes it. resumeCamera posts it again.
	 */
	protected Runnable refreshCameraViewRunnable = new Runnable() {
		@Override
		public void run() {
			updateCameraView();
			handler.postDelayed(refreshCameraViewRunnable, REFRESH_CAMERA_TIME_MS);
		}
	};

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * builder, so the refresh runnable runs on that thread.
	 */
	protected Handler handler = new Handler();

	public CameraDashboardComponentViewBuilder(DashboardCameraModel model, ViewBuilderArgs viewBuilderArgs) {
		super(model, viewBuilderArgs);
		this.cameraModel = model;
	}

	@Override
	protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_cameraviewmodel);
		View view = viewStub.inflate();

		// Must run before initFirstCamera, which uses cameraView and cameraNameText.
		storeCameraFields(view);
		initFirstCamera();
		// Runs after the first camera is shown, so the first switch comes 20 seconds after the
		// tile appears.
		launchRefreshThread();

		return view;
	}

	protected void storeCameraFields(View view) {
		cameraNameText = (TextView) view.findViewById(R.id.camera_name);
		cameraView = (CameraView) view.findViewById(R.id.camera_view);
	}

	protected void launchRefreshThread() {
		// With zero or one camera, a switch would only reload the same camera, so nothing is
		// scheduled.
		if (cameraModel.cameras.size() > 1) {
			handler.postDelayed(refreshCameraViewRunnable, REFRESH_CAMERA_TIME_MS);
		}
	}


	protected void initFirstCamera() {
		// With an empty list, no camera is loaded and the name text keeps its layout default.
		if (cameraModel.cameras.size() > 0) {
			DataObject camera = cameraModel.cameras.get(displayedIndex);
			CameraViewInitAsyncTask.CameraInitArgs initParams = new CameraViewInitAsyncTask.CameraInitArgs((Camera) camera, cameraView, doorphoneSIPClientService, statusService, statusListener);
			cameraViewInitAsyncTask.execute(initParams);
			cameraNameText.setText(camera.objectName);
		}
	}

	protected void updateCameraView() {
		if (cameraView != null) {
			displayedIndex++;
			// Wraps the index. For example, with three cameras, index 2 becomes 3, and since 3 >=
			// 3 it resets to 0.
			if (displayedIndex >= cameraModel.cameras.size()) {
				displayedIndex = 0;
			}

			DataObject camera = cameraModel.cameras.get(displayedIndex);
			CameraViewInitAsyncTask.CameraInitArgs initParams = new CameraViewInitAsyncTask.CameraInitArgs((Camera) camera, cameraView, doorphoneSIPClientService, statusService, statusListener);
			cameraViewInitAsyncTask.execute(initParams);
			cameraNameText.setText(camera.objectName);
		}
	}

	public void destroyCamera() {
		if (cameraView != null) {
			// Removing the pending switch first stops a later updateCameraView from working on a
			// destroyed view.
			handler.removeCallbacks(refreshCameraViewRunnable);

			cameraView.destroy();

			cameraViewInitAsyncTask.clean();
		}
	}

	public void pauseCamera() {
		if (cameraView != null) {
			handler.removeCallbacks(refreshCameraViewRunnable);
			cameraView.pausePlayback();
		}
	}

	public void resumeCamera() {
		if (cameraView != null) {
			cameraView.resumePlayback();
			// Removing before re-posting leaves at most one pending switch, so repeated resumes do
			// not make the rotation faster.
			handler.removeCallbacks(refreshCameraViewRunnable);
			launchRefreshThread();
		}
	}

	/**
	 * Returns the camera the tile is showing now, because displayedIndex is updated in the same
	 * step as the view.
	 */
	public DataObject getCurrentCamera() {
		return cameraModel.cameras.get(displayedIndex);
	}

}
