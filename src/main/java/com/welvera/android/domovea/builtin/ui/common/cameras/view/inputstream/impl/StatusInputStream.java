package com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl;

import android.graphics.Bitmap;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

import java.io.IOException;

/**
 * Input stream that retrieves the frame through {@link StatusCamera} of the statusService.
 *
 */
public class StatusInputStream implements CameraInputStream {
	/**
	 * The lock guards nextFrame. It hands frames from the status callback to the reading thread.
	 */
	private final Object lock = new Object();
	private Bitmap nextFrame;
	private boolean framePublished = false;
	private int width = 0;
	private int height = 0;
	
	/**
	 * 
	 * @param statusService
	 * @param statusListener
	 * @param camera the camera whose {@link StatusCamera} stream we are reading
	 * @return the new stream
	 */
	public static StatusInputStream read(final StatusService statusService,
			final StatusSubsetListenerImpl statusListener,
			final Camera camera){
		return new StatusInputStream(statusService,statusListener,camera);
	}
	
	private StatusInputStream(final StatusService statusService,
			final StatusSubsetListenerImpl statusListener,
			final Camera camera) {
		StatusHandlerPattern<StatusCamera, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusCamera, Void, BaseIdentifier>() {

			@Override
			protected void handleDefaultStatus(Void holder) {
				//nothing to do here
			}

			@Override
			protected void handleStatus(Void holder, StatusCamera status) {
				synchronized (lock) {
					// Only the latest frame is kept, so an unread frame is overwritten. The frame
					// is built at the size from the most recent readFrame(width, height) call.
					nextFrame = status.getBitmap(width, height);
					framePublished = true;
                    lock.notify();
				}
			}

			@Override
			protected void handleHolderRecycling(Void holder) {
				//nothing to do here
			}};
		
		// The handler is bound at construction, so frames can arrive before the first read.
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(camera));
	}
	
	@Override
	public Bitmap readFrame() throws IOException, InterruptedException {
        synchronized (lock) {
            // Blocks until the handler publishes a frame (null when the snapshot does not decode),
            // so a spurious wakeup does not return. A waiting frame is returned at once and
            // cleared, so each frame is returned at most once.
            while(!framePublished){
            	lock.wait();
            }
            Bitmap res = nextFrame;
            nextFrame = null;
            framePublished = false;
            return res;
        }
	}

	@Override
	public Bitmap readFrame(int width, int height) throws IOException, InterruptedException {
		// The new size only applies to frames produced after this call. A frame already waiting
		// keeps its earlier size.
		this.width = width;
		this.height = height;
		return readFrame();
	}

	/**
	 * The status handler stays bound, so pause, resume and close change nothing.
	 */
	@Override
	public void pauseStream() {
		//nothing to do here
	}

	@Override
	public boolean resumeStream() {
		return true;
	}

	@Override
	public void closeStream() {
		//nothing to do here
	}
}
