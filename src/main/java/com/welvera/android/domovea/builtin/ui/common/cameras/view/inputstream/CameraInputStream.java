package com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 
 * Represents a camera's input stream.
 */
public interface CameraInputStream {
	/**
	 * Read a single frame from the stream.
	 * @return the frame as a Bitmap.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public Bitmap readFrame() throws IOException, InterruptedException;

	/**
	 * Read a single frame from the stream and scale it to the specified dimensions.
	 * @param width the desired frame width
	 * @param height the desired frame height
	 * @return the scaled frame as a Bitmap.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public Bitmap readFrame(int width, int height) throws IOException, InterruptedException;

	/**
	 * Pauses the stream.
	 */
	public void pauseStream();

	/**
	 * Resumes the stream. 
	 * This method returns true if the stream could be resumed, false otherwise.
	 */
	public boolean resumeStream();

	/**
	 * Closes the stream.
	 */
	public void closeStream();
}
