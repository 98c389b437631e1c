package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A cache of files in one folder, capped in bytes: when the folder grows past the cap, the files
 * used least recently are deleted. Callers may also write a file themselves at
 * {@link #createFilePath(String)}; the cap is then applied when the cache is opened again.
 */
public class DiskLruCache {
    private static final String TAG = DiskLruCache.class.getSimpleName();

    private static final String CACHE_FILENAME_PREFIX = "cache_";

    private final File cacheDir;
    private final long maxCacheByteSize;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int compressQuality = 70;

    private DiskLruCache(File cacheDir, long maxByteSize) {
        this.cacheDir = cacheDir;
        this.maxCacheByteSize = maxByteSize;
    }

    /**
     * Opens the cache in the given folder, creating it if needed. Returns null when the folder
     * cannot be written or holds less free space than the cap.
     */
    public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (cacheDir.isDirectory() && cacheDir.canWrite() && cacheDir.getUsableSpace() > maxByteSize) {
            DiskLruCache cache = new DiskLruCache(cacheDir, maxByteSize);
            cache.trimToSize();
            return cache;
        }
        return null;
    }

    /**
     * The external cache folder when external storage is mounted, else the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        return new File(base, uniqueName);
    }

    public boolean containsKey(String key) {
        File file = new File(createFilePath(key));
        if (file.exists()) {
            // Reading an entry makes it the most recently used.
            file.setLastModified(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    public String createFilePath(String key) {
        try {
            return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
                    + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e(TAG, "createFilePath", e);
        }
        return null;
    }

    public void put(String key, Bitmap bitmap) {
        File file = new File(createFilePath(key));
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
            if (!bitmap.compress(compressFormat, compressQuality, out)) {
                file.delete();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error in put", e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error in closing file", e);
                }
            }
        }
        trimToSize();
    }

    public Bitmap get(String key) {
        if (containsKey(key)) {
            return BitmapFactory.decodeFile(createFilePath(key));
        }
        return null;
    }

    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                    file.delete();
                }
            }
        }
    }

    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.compressQuality = quality;
    }

    private synchronized void trimToSize() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxCacheByteSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.valueOf(lhs.lastModified()).compareTo(Long.valueOf(rhs.lastModified()));
            }
        });
        for (File file : files) {
            if (size <= maxCacheByteSize) {
                break;
            }
            if (file.getName().startsWith(CACHE_FILENAME_PREFIX)) {
                size -= file.length();
                file.delete();
            }
        }
    }
}
