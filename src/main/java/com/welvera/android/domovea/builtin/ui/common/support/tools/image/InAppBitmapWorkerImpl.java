/*
 * Decodes bundled drawable resources into bitmaps through ImageWorker, with no disk cache. Each
 * loadImage overload boxes the resource id into an Integer and forwards it, with no loading
 * bitmap, to the shared four-argument loadImage.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;

public class InAppBitmapWorkerImpl extends ImageWorker implements InAppBitmapWorker {

	public InAppBitmapWorkerImpl(Context context, ExecutorService executorService) {
		super(context, executorService, true);
		setImageFadeIn(false);
		setLoadingImage(null);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// The data must be the Integer resource id built by the overloads below; anything else
		// fails the cast.
		return BitmapFactory.decodeResource(mContext.getResources(),
				(Integer) data);
	}

	@Override
	public void loadImage(int ressourceId, ImageView imageView) {
		loadImage(ressourceId, imageView, null);
	}

	@Override
	public void loadImage(int ressourceId, ImageView imageView,
			Runnable callback) {
		loadImage(Integer.valueOf(ressourceId), imageView, callback, null);
	}

	@Override
	public void loadImage(int ressourceId, View imageView) {
		loadImage(ressourceId, imageView, null);
	}

	@Override
	public void loadImage(int ressourceId, View imageView, Runnable callback) {
		loadImage(Integer.valueOf(ressourceId), imageView, callback, null);
	}
}
