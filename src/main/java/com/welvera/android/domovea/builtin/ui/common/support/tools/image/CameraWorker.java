package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.widget.ImageView;

/**
 * Implemented by CameraWorkerImpl, where the two setters come from ImageWorker.
 */
public interface CameraWorker {

	public void setImageCache(ImageCache imageCache);

	public void setExitTasksEarly(boolean exitTasksEarly);

	/**
	 * Load a camera snapshot into an ImageView.
	 * 
	 * @param cameraAndTarget
	 *            the {@link CameraWorkerImpl.CameraAndTarget} containing the
	 *            camera and the two target dimensions
	 * @param imageView
	 */
	public void loadScreenshot(CameraWorkerImpl.CameraAndTarget cameraAndTarget,
			ImageView imageView);

	/**
	 * afterLoadingRunnable also runs after a failed load, once the no-video placeholder is shown.
	 */
	public void loadScreenshot(CameraWorkerImpl.CameraAndTarget cameraAndTarget,
			ImageView imageView, Runnable afterLoadingRunnable);

}
