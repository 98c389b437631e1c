package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads Domovea resource bitmaps into views.
 */
public interface DomoveaResourceWorker {

	public void setImageCache(ImageCache imageCache);

	public void setExitTasksEarly(boolean exitTasksEarly);

	/**
	 * loadingBitmap is passed per call rather than set on the worker.
	 */
	public void loadResource(String uriFromDomoveaResource, ImageView imageView, Bitmap loadingBitmap);
	
	/**
	 * Takes a plain View rather than an ImageView, unlike loadResource.
	 */
	public void loadResourceBackground(
			DomoveaResourceWorkerImpl.IconIdAndTarget backgroundIdAndTarget,
			View view);

}
