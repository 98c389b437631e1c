package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Loads bitmaps off the UI thread on the given executor and sets them on an ImageView (as its
 * image) or on any other View (as its background). Subclasses say how to make a bitmap from their
 * data in {@link #processBitmap(Object)}. A later load on the same view cancels the earlier one.
 * Results go through the image cache when one is set: the memory part is read on the UI thread,
 * the disk part in the background.
 */
public abstract class ImageWorker {
    private static final int FADE_IN_TIME = 200;

    protected final Context mContext;
    private final ExecutorService executorService;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean fadeInBitmap = true;
    private volatile boolean exitTasksEarly = false;

    private final Map<View, BitmapWorkerTask> tasksByView = new WeakHashMap<View, BitmapWorkerTask>();

    /**
     * @param memoryCache true to start with a memory-only cache of its own (for small, often
     *            repeated images); false to cache nothing until {@link #setImageCache} is called.
     */
    protected ImageWorker(Context context, ExecutorService executorService, boolean memoryCache) {
        mContext = context;
        this.executorService = executorService;
        if (memoryCache) {
            ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getClass().getSimpleName());
            params.diskCacheEnabled = false;
            imageCache = new ImageCache(context, params);
        }
    }

    /**
     * Loads the image of data into the view, then runs afterLoadingRunnable (on the UI thread).
     * loadingBitmap is shown meanwhile when not null, else the worker's loading image.
     */
    public void loadImage(Object data, View view, Runnable afterLoadingRunnable, Bitmap loadingBitmap) {
        if (data == null || view == null) {
            return;
        }
        final String key = getCacheKeyFromData(data);
        Bitmap bitmap = null;
        if (imageCache != null) {
            bitmap = imageCache.getBitmapFromMemCache(key);
        }
        if (bitmap != null) {
            cancelPotentialWork(view);
            setBitmap(view, bitmap, false);
            if (afterLoadingRunnable != null) {
                afterLoadingRunnable.run();
            }
            return;
        }
        cancelPotentialWork(view);
        final Bitmap placeholder = loadingBitmap != null ? loadingBitmap : this.loadingBitmap;
        if (placeholder != null) {
            setBitmap(view, placeholder, false);
        }
        // The screen shuts the executor down at destroy; a load asked for later is dropped.
        if (executorService.isShutdown()) {
            return;
        }
        final BitmapWorkerTask task = new BitmapWorkerTask(data, key, view, afterLoadingRunnable);
        synchronized (tasksByView) {
            tasksByView.put(view, task);
        }
        task.future = executorService.submit(task);
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    /**
     * Makes the bitmap of the given data; runs in the background. Null when there is none.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * The key under which the bitmap of data is cached.
     */
    protected String getCacheKeyFromData(Object data) {
        return String.valueOf(data);
    }

    /**
     * Called on the UI thread when processBitmap gave no bitmap; by default the view is left as
     * it is and the runnable is not run.
     */
    protected void handleNoBitmapFromProcessing(View view, Object data, Runnable afterLoadingRunnable) {
    }

    private void cancelPotentialWork(View view) {
        synchronized (tasksByView) {
            BitmapWorkerTask previous = tasksByView.remove(view);
            if (previous != null) {
                previous.cancel();
            }
        }
    }

    private void setBitmap(View view, Bitmap bitmap, boolean fadeIn) {
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        if (fadeIn) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), drawable });
            transition.startTransition(FADE_IN_TIME);
            drawable = transition;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            CompatibilityHelper.setBackground(view, drawable);
        }
    }

    private class BitmapWorkerTask implements Runnable {
        private final Object data;
        private final String key;
        private final View view;
        private final Runnable afterLoadingRunnable;
        private volatile boolean cancelled = false;
        private Future<?> future;

        BitmapWorkerTask(Object data, String key, View view, Runnable afterLoadingRunnable) {
            this.data = data;
            this.key = key;
            this.view = view;
            this.afterLoadingRunnable = afterLoadingRunnable;
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            if (cancelled || exitTasksEarly) {
                return;
            }
            final ImageCache cache = imageCache;
            Bitmap result = null;
            if (cache != null) {
                result = cache.getBitmapFromDiskCache(key);
            }
            if (result == null && !cancelled && !exitTasksEarly) {
                result = processBitmap(data);
                if (result != null && cache != null) {
                    cache.addBitmapToCache(key, result);
                }
            }
            final Bitmap bitmap = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (tasksByView) {
                        if (tasksByView.get(view) != BitmapWorkerTask.this) {
                            return;
                        }
                        tasksByView.remove(view);
                    }
                    if (cancelled || exitTasksEarly) {
                        return;
                    }
                    if (bitmap != null) {
                        setBitmap(view, bitmap, fadeInBitmap);
                        if (afterLoadingRunnable != null) {
                            afterLoadingRunnable.run();
                        }
                    } else {
                        handleNoBitmapFromProcessing(view, data, afterLoadingRunnable);
                    }
                }
            });
        }
    }
}
