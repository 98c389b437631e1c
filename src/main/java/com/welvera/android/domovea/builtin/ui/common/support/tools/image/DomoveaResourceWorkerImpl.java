/*
 * Fetches server icons by id, keeps their raw bytes in a disk cache under the "resources"
 * directory, and decodes them into bitmaps through ImageWorker. loadResource and
 * loadResourceBackground filter ids by a UUID-like pattern and hand an IconIdAndTarget to
 * loadImage. processBitmap receives that object as its data, tries the disk cache first and
 * downloads through ResourceService on a miss. The target sizes inside IconIdAndTarget choose
 * between sampled and full-size decoding, and the server URN is folded into every cache key.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public class DomoveaResourceWorkerImpl extends ImageWorker implements
		DomoveaResourceWorker {
	private static final String TAG = DomoveaResourceWorkerImpl.class.getSimpleName();
	
	private static final String DOMOVEA_RESOURCE_CACHE_DIR = "resources";
	/**
	 * Capacity passed to DiskLruCache.openCache: 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private static final int DOMOVEA_RESOURCE_CACHE_SIZE = 10 * 1024 * 1024; // 10 Mo

	/**
	 * Matches ids that begin with lowercase hex groups of 8-4-4-4-12 characters; find() with the ^
	 * anchor only checks the start, so trailing text after the groups is accepted.
	 */
	private final Pattern domoveaResourcePattern = Pattern.compile("^[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}");
	private final ResourceService resourceService;
    /**
     * Used as a prefix for cache keys, so identical icon data from different servers yields
     * distinct keys.
     */
    private final String serverUrn;

	public DomoveaResourceWorkerImpl(Context context, ExecutorService executorService,
                                     ResourceService resourceService, String serverUrn) {
		super(context, executorService, true);
		this.resourceService = resourceService;
        this.serverUrn = serverUrn;
		setImageFadeIn(false);
		// There is no default placeholder; loadResource supplies the caller's loading bitmap on
		// each call instead.
		setLoadingImage(null);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			final IconIdAndTarget iconIdAndTarget = (IconIdAndTarget) data;
			// The cache is opened on every call; a null result is taken as lack of space, and the
			// downloaded bytes are then decoded straight from memory without being cached.
			File cacheDir = DiskLruCache.getDiskCacheDir(mContext, DOMOVEA_RESOURCE_CACHE_DIR);
			final DiskLruCache cache = DiskLruCache.openCache(mContext, cacheDir, DOMOVEA_RESOURCE_CACHE_SIZE);
			if (cache == null) {
				Log.w(TAG, "DomoveaResourceWorkerImpl - Not enough space left -> no disk cache");
				return getDomoveaResourceBitmapFromByteArray(
						getDomoveaResourceData(iconIdAndTarget.iconId),
						iconIdAndTarget);
			} else {
				// Disk entries are keyed by icon id alone, so every target size of the same icon
				// shares one file and is decoded to its own size here.
				if (cache.containsKey(iconIdAndTarget.iconId)) {
					return getDomoveaResourceBitmapFromFile(new File(
							cache.createFilePath(iconIdAndTarget.iconId)),
							iconIdAndTarget);
				} else {
					File cacheFile = null;
					try {
						byte[] resourceData = getDomoveaResourceData(iconIdAndTarget.iconId);
						// Nothing is written when the service returns no data, so a later call
						// tries the download again.
						if (resourceData == null) {
							return null;
						}
						cacheFile = new File(
								cache.createFilePath(iconIdAndTarget.iconId));
						BufferedOutputStream outBuf = null;
						try {
							outBuf = new BufferedOutputStream(new FileOutputStream(
									cacheFile), 8192);
							outBuf.write(resourceData);
						} finally {
							if (outBuf != null) {
								outBuf.close();
							}
						}
						Bitmap bitmap = getDomoveaResourceBitmapFromFile(cacheFile, iconIdAndTarget);
						// An undecodable file is removed so that the next request downloads it
						// again instead of hitting the same bad cache entry.
						if (bitmap == null) {
							cacheFile.delete();
						}
						return bitmap;
					} catch (Exception e) {	
						Log.e(TAG, "DomoveaResourceWorkerImpl - Error", e);
						if (cacheFile != null) {
							cacheFile.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while loading resource from resourceService", e);
		}
		return null;
	}

	private byte[] getDomoveaResourceData(String iconId) throws NotConnectedException {
		return resourceService.getIcon(iconId);
	}

	private Bitmap getDomoveaResourceBitmapFromFile(File file, DomoveaResourceWorkerImpl.IconIdAndTarget data) {
		Bitmap bitmap;
		// Sampled decoding needs both dimensions; if either is missing, the file is decoded at
		// full size.
		if (data.targetWidth != null && data.targetHeight != null) {
			bitmap = ImageResizerToolkit.decodeSampledBitmapFromFile(file.toString(),
					data.targetWidth, data.targetHeight);
		} else {
			bitmap = BitmapFactory.decodeFile(file.toString());
		}
		return bitmap;
	}

	private Bitmap getDomoveaResourceBitmapFromByteArray(byte[] data, IconIdAndTarget iconIdAndTarget) {
		Bitmap bitmap;
		if(iconIdAndTarget.targetWidth != null && iconIdAndTarget.targetHeight != null) {
			bitmap = ImageResizerToolkit.decodeSampledBitmapFromByteArray(data, iconIdAndTarget.targetWidth, iconIdAndTarget.targetHeight);
		} else {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

	@Override
	public void loadResource(String iconId, ImageView imageView, Bitmap loadingBitmap) {
		// Ids that fail the pattern are ignored and nothing is loaded into the view; the targets
		// are null, so the icon is decoded at full size.
		if(isDomoveaResource(iconId)) {
			final IconIdAndTarget iconIdAndTarget = new IconIdAndTarget(iconId, null, null);
			loadImage(iconIdAndTarget, imageView, null, loadingBitmap);
		}
	}

    @Override
    public void loadResourceBackground(IconIdAndTarget backgroundIdAndTarget, View view) {
        // Unlike loadResource, this keeps the caller's target size, so a background can be sampled
        // down.
        if(isDomoveaResource(backgroundIdAndTarget.iconId)) {
            loadImage(backgroundIdAndTarget, view, null, null);
        }
    }

    private boolean isDomoveaResource(String url) {
		return this.domoveaResourcePattern.matcher(url).find();
	}

    @Override
    protected String getCacheKeyFromData(Object data) {
        // For example, URN "srv1" and a base key "k" give "srv1_k".
        return serverUrn + "_" + super.getCacheKeyFromData(data);
    }

    /**
     * Load request for one icon; equals and hashCode make the icon id and target size together
     * identify it, so iconId must not be null.
     */
    public static class IconIdAndTarget {
        public String iconId;
        public Integer targetWidth;
        public Integer targetHeight;

        public IconIdAndTarget(String iconId, Integer targetWidth, Integer targetHeight) {
            this.iconId = iconId;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IconIdAndTarget that = (IconIdAndTarget) o;

            if (!iconId.equals(that.iconId)) return false;
            if (targetHeight != null ? !targetHeight.equals(that.targetHeight) : that.targetHeight != null)
                return false;
            if (targetWidth != null ? !targetWidth.equals(that.targetWidth) : that.targetWidth != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = iconId.hashCode();
            // A null dimension contributes 0, so a request with id h and no targets hashes to 31 *
            // 31 * h = 961 * h.
            result = 31 * result + (targetWidth != null ? targetWidth.hashCode() : 0);
            result = 31 * result + (targetHeight != null ? targetHeight.hashCode() : 0);
            return result;
        }
    }
}
