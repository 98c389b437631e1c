/*
 * Loads archive images for image views by downloading their bytes from the resource service,
 * keeping the raw bytes in a disk cache, and decoding them down to a requested size. It overrides
 * the key and processing hooks of ImageWorker, and its public loadArchive calls hand an
 * ArchiveAndTarget to the inherited loadImage. processBitmap and getArchiveFile use the same disk
 * path for a given archive id, so a file written by one is reused by the other whatever the target
 * size. Both methods open the disk cache again on every call.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Impl of a simple wrapper for loading archive bitmaps
 */
public class ArchivesWorkerImpl extends ImageWorker implements ArchivesWorker {

	private static final String TAG = ArchivesWorkerImpl.class.getSimpleName();

	/**
	 * Subdirectory name and size cap used by every openCache call in processBitmap and
	 * getArchiveFile.
	 */
	private final static String ARCHIVES_CACHE_DIR = "archives";
	private final static int ARCHIVES_CACHE_SIZE = 10 * 1024 * 1024; // 10MB for archives

	/**
	 * A simple object that can be used to wrap a archive and two dimensions.
	 */
	public static class ArchiveAndTarget {

		/**
		 * Only archive.archiveId reaches the disk cache; the two sizes affect decoding and the
		 * memory key.
		 */
		public Archive archive;
		public int targetWidth;
		public int targetHeight;

		public ArchiveAndTarget(Archive archive, int targetWidth,
				int targetHeight) {
			this.archive = archive;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}

		/**
		 * Folds the archive hash and both sizes in with the multiplier 31, so the same archive at
		 * another size usually hashes differently.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((archive == null) ? 0 : archive.hashCode());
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
			// Comparing getClass rather than using instanceof means a subclass instance never
			// equals an ArchiveAndTarget.
			if (getClass() != obj.getClass())
				return false;
			ArchiveAndTarget other = (ArchiveAndTarget) obj;
			if (archive == null) {
				if (other.archive != null)
					return false;
			} else if (!archive.equals(other.archive))
				return false;
			else if (targetWidth != other.targetWidth)
				return false;
			else if (targetHeight != other.targetHeight)
				return false;
			return true;
		}

	}

	private final ResourceService resourceService;
	/**
	 * Prefixes every memory key, so the same archive id coming from two servers gets two separate
	 * keys.
	 */
	private final String serverUrn;

	/**
	 * Creating an ArchivesWorker.
	 * 
	 * @param context
	 * @param executorService
	 * @param service
	 * @param serverUrn
	 */
	public ArchivesWorkerImpl(Context context, ExecutorService executorService,
			ResourceService service, String serverUrn) {
		super(context, executorService, false);
		resourceService = service;
		this.serverUrn = serverUrn;
		// Archive images appear at once, with no fade transition.
		setImageFadeIn(false);
		setLoadingImage(null); // no loading bitmap
	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		// For example, serverUrn "s1", archiveId "42" and a 320x240 target give "s1_42_320_240".
		return serverUrn + "_" + ((ArchiveAndTarget) data).archive.archiveId
				+ "_" + ((ArchiveAndTarget) data).targetWidth + "_"
				+ ((ArchiveAndTarget) data).targetHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// These are declared outside the try so that the inner catch can delete a partly written
		// cacheFile.
		BufferedOutputStream fileOutputStream = null;
		File cacheFile = null;
		try {
			final ArchiveAndTarget archiveAndTarget = (ArchiveAndTarget) data;

			File diskCacheDir = DiskLruCache.getDiskCacheDir(mContext,
					ARCHIVES_CACHE_DIR);
			DiskLruCache cache = DiskLruCache.openCache(mContext,
					diskCacheDir, ARCHIVES_CACHE_SIZE);
			// With no disk cache, the bytes are decoded straight from memory and nothing is
			// stored.
			if (cache == null) { // not enough space left -> no disk cache
				Log.w(TAG,
						"ArchivesWorkerImpl - Not enough space left -> no disk cache");
				return getArchiveBitmapFromByteArray(
						getArchiveData(archiveAndTarget.archive.archiveId),
						archiveAndTarget);
			} else {
				// The disk key is the archive id alone, so one stored file serves all target
				// sizes.
				if (cache.containsKey(archiveAndTarget.archive.archiveId)) {
					// cache hit
					return getArchiveBitmapFromFile(
							new File(cache
									.createFilePath(archiveAndTarget.archive.archiveId)),
							archiveAndTarget);
				} else {
					try {
						// read data
						byte[] datas;

						datas = getArchiveData(archiveAndTarget.archive.archiveId);

						// A null download means no bitmap, and no file is created.
						if (datas == null) {
							// archive unavailable
							return null;
						}
						cacheFile = new File(
								cache.createFilePath(archiveAndTarget.archive.archiveId));
						fileOutputStream = null;
						try {
							fileOutputStream = new BufferedOutputStream(
									new FileOutputStream(cacheFile), 8192);
							fileOutputStream.write(datas);
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
						// The image is decoded from the file just written, the same way as on a
						// cache hit.
						return getArchiveBitmapFromFile(cacheFile, archiveAndTarget);
					} catch (final Exception e) {
						// Removes the partial file so that a broken copy is not left at the cache
						// path.
						try {
							Log.e(TAG, "ArchivesWorkerImpl - Error", e);
							if (cacheFile != null) {
								cacheFile.delete();
							}
						} catch (Exception ioe) {
							Log.e(TAG, "Error while processing bitmap", ioe);
						}
						return null;
					}
				}
			}
		} catch (final Exception e) {
			// Catches failures in opening the cache and in the no-cache path, and turns them into
			// null.
			Log.e(TAG, "Error while processing bitmap", e);
			return null;
		}
	}

	/**
	 * NotConnectedException is not handled here; the catch-all blocks of the callers turn it into
	 * a null result.
	 */
	private byte[] getArchiveData(String archiveId) throws NotConnectedException {
		return resourceService.getArchiveBitmap(archiveId);
	}

	private Bitmap getArchiveBitmapFromFile(File archiveFile,
			ArchiveAndTarget archiveAndTarget) {
		// Decodes by path with sampling toward the target width and height.
		return ImageResizerToolkit.decodeSampledBitmapFromFile(
				archiveFile.toString(), archiveAndTarget.targetWidth,
				archiveAndTarget.targetHeight);
	}

	private Bitmap getArchiveBitmapFromByteArray(byte[] archiveData,
			ArchiveAndTarget archiveAndTarget) {
		return ImageResizerToolkit.decodeSampledBitmapFromByteArray(archiveData,
				archiveAndTarget.targetWidth, archiveAndTarget.targetHeight);
	}

	@Override
	public void loadArchive(ArchiveAndTarget archiveAndTarget,
			ImageView imageView) {
		// The trailing null is the last loadImage argument, left unset here.
		loadImage(archiveAndTarget, imageView, null, null);
	}

	@Override
	public void loadArchive(ArchiveAndTarget archiveAndTarget,
			ImageView imageView, final Runnable afterLoadingRunnable) {
		loadImage(archiveAndTarget, imageView, afterLoadingRunnable, null);
	}

	/**
	 * Follows the same fetch-and-store steps as processBitmap but returns the stored File. It
	 * returns null when the disk cache cannot be opened, because without a cache there is no file
	 * to return.
	 */
	@Override
	public File getArchiveFile(String archiveId) {
		BufferedOutputStream fileOutputStream = null;
		File cacheFile = null;
		try {
			File diskCacheDir = DiskLruCache.getDiskCacheDir(mContext,
					ARCHIVES_CACHE_DIR);
			DiskLruCache cache = DiskLruCache.openCache(mContext,
					diskCacheDir, ARCHIVES_CACHE_SIZE);
			if (cache == null) { // not enough space left -> no disk cache
				return null;
			} else {
				if (cache.containsKey(archiveId)) {
					// cache hit
					return new File(cache.createFilePath(archiveId));
				} else {
					try {
						// read data
						byte[] datas;

						datas = getArchiveData(archiveId);

						if (datas == null) {
							// archive unavailable
							return null;
						}
						// The same path that processBitmap uses, so a later image load finds this
						// file as a cache hit.
						cacheFile = new File(cache.createFilePath(archiveId));
						fileOutputStream = null;
						try {
							fileOutputStream = new BufferedOutputStream(
									new FileOutputStream(cacheFile), 8192);
							fileOutputStream.write(datas);
						} finally {
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
						return cacheFile;
					} catch (final Exception e) {
						try {
							Log.e(TAG, "ArchivesWorkerImpl - Error", e);
							// Deletes a partly written file so that the next call does not return
							// broken data.
							if (cacheFile != null) {
								cacheFile.delete();
							}
						} catch (Exception ioe) {
							Log.e(TAG, "Error while processing bitmap", ioe);
						}
						return null;
					}
				}
			}
		} catch (final Exception e) {
			Log.e(TAG, "Error while processing bitmap", e);
			return null;
		}
	}

}
