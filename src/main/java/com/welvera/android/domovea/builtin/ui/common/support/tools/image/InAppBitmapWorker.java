package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.view.View;
import android.widget.ImageView;

/**
 * Loads bundled drawable resources by id into views.
 */
public interface InAppBitmapWorker {

	/**
	 * Load the drawable resource with the given id into an ImageView.
	 * 
	 * @param ressourceId
	 *            The id of the drawable resource to load.
	 * @param imageView
	 *            The ImageView to bind the loaded image to.
	 */
	public abstract void loadImage(int ressourceId, ImageView imageView);

	/**
	 * Load the drawable resource with the given id into an ImageView.
	 * 
	 * @param ressourceId
	 *            The id of the drawable resource to load.
	 * @param imageView
	 *            The ImageView to bind the loaded image to.
	 * @param callback a runnable to run after loading
	 */
	public abstract void loadImage(int ressourceId, ImageView imageView, Runnable callback);
	
	/**
	 * Same as the ImageView overloads, but binds to any View.
	 */
	public abstract void loadImage(int ressourceId, View imageView);

	public abstract void loadImage(int ressourceId, View imageView,
			Runnable callback);

	public abstract void setImageCache(ImageCache cacheCallback);

	public abstract void setExitTasksEarly(boolean exitTasksEarly);
	
}
