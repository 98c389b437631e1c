package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.widget.ImageView;

import java.io.File;

/**
 * A simple wrapper for loading archive bitmaps
 */
public interface ArchivesWorker {

	/**
	 * Load an archive bitmap into an ImageView.
	 * 
	 * @param archiveAndTarget
	 *            the {@link ArchivesWorkerImpl.ArchiveAndTarget} containing the
	 *            archive and the two target dimensions
	 * 
	 * @param imageView
	 */
	public void loadArchive(ArchivesWorkerImpl.ArchiveAndTarget archiveAndTarget,
			ImageView imageView);

	/**
	 * Load an archive bitmap into an ImageView.
	 * 
	 * @param archiveAndTarget
	 *            the {@link ArchivesWorkerImpl.ArchiveAndTarget} containing the
	 *            archive and the two target dimensions
	 * 
	 * @param imageView
	 *
	 * @param afterLoadingRunnable
	 *            a runnable to execute when the image load is complete
	 */
	public void loadArchive(ArchivesWorkerImpl.ArchiveAndTarget archiveAndTarget,
			ImageView imageView, final Runnable afterLoadingRunnable);

	/**
	 * ArchivesWorkerImpl gets this and setExitTasksEarly from ImageWorker rather than defining
	 * them itself.
	 */
	public void setImageCache(ImageCache imageCache);

	/**
	 * Declared here so callers can reach the inherited ImageWorker setting through the interface
	 * type.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly);
	
	/**
	 * Return a file for the archive in the cache
	 * 
	 * @param archiveId
	 * @return the file
	 */
	public File getArchiveFile(String archiveId);

}
