/*
 * Loads preset icons from the server through ResourceService, caches their raw bytes on disk under
 * "preset", and decodes them at the requested target size. loadPreset passes a PresetAndTarget to
 * loadImage, and processBitmap receives that same object. It reads the disk cache by preset id,
 * downloads and stores the bytes on a miss, and decodes from memory when no cache can be opened.
 * The cache key built here adds the server URN and target size, while the disk file is shared
 * across sizes.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public class PresetWorkerImpl extends ImageWorker implements PresetWorker {

	private static final String TAG = PresetWorkerImpl.class.getSimpleName();

	private static final String PRESET_CACHE_DIR = "preset";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	private static final int PRESET_CACHE_SIZE = 5 * 1024 * 1024; // 5 Mo

	private final ResourceService resourceService;
	private final String serverUrn;

	public PresetWorkerImpl(Context context, ExecutorService executorService, ResourceService resourceService, String serverUrn) {
		super(context, executorService, false);
		this.resourceService = resourceService;
        this.serverUrn = serverUrn;
		setImageFadeIn(false);
		setLoadingImage(null);
	}

    @Override
    protected String getCacheKeyFromData(Object data) {
        PresetAndTarget presetAndTarget = (PresetAndTarget) data;
        // For example, URN "s1", preset id 7 and a 64 x 64 target give "s1_7_64_64"; preset must
        // not be null here.
        return this.serverUrn + "_" + presetAndTarget.preset.presetId + "_" + presetAndTarget.targetWidth + "_" + presetAndTarget.targetHeight;
    }

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			PresetAndTarget presetAndTarget = (PresetAndTarget) data;
			File cacheDir = DiskLruCache.getDiskCacheDir(mContext, PRESET_CACHE_DIR);
			final DiskLruCache cache = DiskLruCache.openCache(mContext, cacheDir, PRESET_CACHE_SIZE);
			if (cache == null) {
				Log.w(TAG, "PresetWorkerImpl - Not enough space left -> no disk cache");
				return getPresetBitmapFromByteArray(
						getPresetData(presetAndTarget.preset.presetId),
						presetAndTarget);
			} else {
				// The disk key is only the preset id as text, e.g. "7", so every target size
				// reuses one downloaded file.
				if (cache.containsKey(String.valueOf(presetAndTarget.preset.presetId))) {
					return getPresetBitmapFromFile(new File(
							cache.createFilePath(String.valueOf(presetAndTarget.preset.presetId))),
							presetAndTarget);
				} else {
					File cacheFile = null;
					try {
						byte[] presetData = getPresetData(presetAndTarget.preset.presetId);
						// A null payload writes no file and returns null, leaving the next call to
						// fetch again.
						if (presetData == null) {
							return null;
						}
						cacheFile = new File(
								cache.createFilePath(String.valueOf(presetAndTarget.preset.presetId)));
						BufferedOutputStream outBuf = null;
						try {
							outBuf = new BufferedOutputStream(new FileOutputStream(
									cacheFile), 8192);
							outBuf.write(presetData);
						} finally {
							if (outBuf != null) {
								outBuf.close();
							}
						}
						return getPresetBitmapFromFile(cacheFile, presetAndTarget);
					} catch (Exception e) {
						// Failures while writing or decoding delete the partly written file before
						// returning null.
						Log.e(TAG, "error during getArchiveFile", e);
						if (cacheFile != null) {
							cacheFile.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			// Also reached when data is not a PresetAndTarget or its preset is null, so the caller
			// gets null.
			Log.e(TAG, "Error while processing bitmap", e);
		}
		return null;
	}

	private byte[] getPresetData(int presetId) throws NotConnectedException {
		return resourceService.getPresetIcon(presetId);
	}

	private Bitmap getPresetBitmapFromFile(File file, PresetAndTarget presetAndTarget) {
		// Always a sampled decode, because the target sizes are primitive ints and are always
		// present.
		return ImageResizerToolkit.decodeSampledBitmapFromFile(file.toString(),
				presetAndTarget.targetWidth, presetAndTarget.targetHeight);
	}

	private Bitmap getPresetBitmapFromByteArray(byte[] data, PresetAndTarget presetAndTarget) {
		return ImageResizerToolkit.decodeSampledBitmapFromByteArray(data,
				presetAndTarget.targetWidth, presetAndTarget.targetHeight);
	}

	@Override
	public void loadPreset(PresetAndTarget presetAndTarget, ImageView imageView) {
		loadImage(presetAndTarget, imageView, null, null);
	}

	public static class PresetAndTarget {
		public Preset preset;
		public int targetWidth;
		public int targetHeight;

		public PresetAndTarget(Preset preset, int targetWidth, int targetHeight) {
			this.preset = preset;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}
		
		/**
		 * For example, a null preset with a 100 x 50 target gives ((31 + 0) * 31 + 100) * 31 + 50
		 * = 32941.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((preset == null) ? 0 : preset.hashCode());
			result = prime * result + targetWidth;
			result = prime * result + targetHeight;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			// Two requests with equal presets but different sizes are unequal, while two requests
			// with null presets are equal whatever their sizes.
			PresetAndTarget other = (PresetAndTarget) obj;
			// target sizes are only compared when a preset is set
			if (preset == null) {
				if (other.preset != null)
					return false;
			} else if (!preset.equals(other.preset))
				return false;
			else if (targetWidth != other.targetWidth)
				return false;
			else if (targetHeight != other.targetHeight)
				return false;
			return true;
		}
	}
}
