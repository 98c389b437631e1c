package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Memory (LRU, sized in bytes) and disk cache of bitmaps, each switched on by its parameters.
 */
public class ImageCache {

    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5; // 5MB
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB

    private DiskLruCache diskCache;
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(Context context, ImageCacheParams cacheParams) {
        init(context, cacheParams);
    }

    /**
     * The cache is kept in a retained fragment of the activity, so that it outlives a
     * configuration change; an activity asking again for the same name gets the same cache.
     */
    public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams cacheParams) {
        final RetainFragment retainFragment = RetainFragment.findOrCreate(activity.getSupportFragmentManager(), cacheParams.uniqueName);
        ImageCache imageCache = retainFragment.imageCache;
        if (imageCache == null) {
            imageCache = new ImageCache(activity, cacheParams);
            retainFragment.imageCache = imageCache;
        }
        return imageCache;
    }

    private void init(Context context, ImageCacheParams cacheParams) {
        if (cacheParams.diskCacheEnabled) {
            final File diskCacheDir = DiskLruCache.getDiskCacheDir(context, cacheParams.uniqueName);
            diskCache = DiskLruCache.openCache(context, diskCacheDir, cacheParams.diskCacheSize);
            if (diskCache != null) {
                diskCache.setCompressParams(cacheParams.compressFormat, cacheParams.compressQuality);
                if (cacheParams.clearDiskCacheOnStart) {
                    diskCache.clearCache();
                }
            }
        }
        if (cacheParams.memoryCacheEnabled) {
            memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (memoryCache != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
        if (diskCache != null && !diskCache.containsKey(key)) {
            diskCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (memoryCache != null) {
            return memoryCache.get(key);
        }
        return null;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        if (diskCache != null) {
            return diskCache.get(key);
        }
        return null;
    }

    /**
     * Parameters of a cache, named by the folder of its disk part.
     */
    public static class ImageCacheParams {
        public String uniqueName;
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean clearDiskCacheOnStart = false;

        public ImageCacheParams(String uniqueName) {
            this.uniqueName = uniqueName;
        }
    }

    /**
     * Headless fragment kept across configuration changes, holding one cache.
     */
    public static class RetainFragment extends Fragment {
        private static final String TAG_PREFIX = "ImageCache_";
        // Fragments committed but not yet added, so a second request before the transaction runs finds them.
        private static final Map<FragmentManager, Map<String, RetainFragment>> PENDING =
                new WeakHashMap<FragmentManager, Map<String, RetainFragment>>();

        private ImageCache imageCache;

        public RetainFragment() {
        }

        public static RetainFragment findOrCreate(FragmentManager fm, String name) {
            RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG_PREFIX + name);
            if (fragment == null) {
                Map<String, RetainFragment> pending = PENDING.get(fm);
                if (pending == null) {
                    pending = new HashMap<String, RetainFragment>();
                    PENDING.put(fm, pending);
                }
                fragment = pending.get(name);
                if (fragment == null) {
                    fragment = new RetainFragment();
                    pending.put(name, fragment);
                    fm.beginTransaction().add(fragment, TAG_PREFIX + name).commitAllowingStateLoss();
                }
            }
            return fragment;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            final Map<String, RetainFragment> pending = PENDING.get(getFragmentManager());
            if (pending != null) {
                pending.values().remove(this);
            }
        }
    }
}
