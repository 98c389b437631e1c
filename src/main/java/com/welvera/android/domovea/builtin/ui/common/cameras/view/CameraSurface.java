/*
 * Draws frames from a CameraInputStream onto a surface on one background thread, scaled per the
 * display mode. setSource starts that thread once; it loops while run is true, reading a frame at
 * the surface size, clearing to the background colour, drawing and posting. When run drops and
 * playback is not paused, the thread calls resumePlayback itself and waits on cameraSurfaceLock
 * until a worker that reconnected the stream, or destroy, notifies it. Slow stream calls for pause
 * and resume run on short-lived threads, and surface callbacks pass surfaceDone and the surface
 * size to the render thread.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;

import java.io.IOException;

class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = CameraSurface.class.getSimpleName();

	///////////////////////////////////////////////////////////
	///
	/// IMAGE SIZE
	///
	///////////////////////////////////////////////////////////
	/* Standard size of the picture */
	public static final int SIZE_STANDARD = 1;
	/* Image will be scaled to fit the frame, keeping its aspect ratio */
	public static final int SIZE_BEST_FIT = 1 << 2;
	/* Image will be stretched to fill the whole frame */
	public static final int SIZE_FULLSCREEN = 1 << 3;

	///////////////////////////////////////////////////////////
	///
	/// POSITION
	///
	///////////////////////////////////////////////////// ///
	public static final int POSITION_UPPER_LEFT = 9;
	public static final int POSITION_UPPER_RIGHT = 3;
	public static final int POSITION_LOWER_LEFT = 12;
	public static final int POSITION_LOWER_RIGHT = 6;
	
	
	///////////////////////////////////////////////////////////
	///
	/// LOCAL VAR
	///
	///////////////////////////////////////////////////// ///
	private int backgroundColor, displayMode, dispWidth, dispHeight;
	private CameraInputStream in = null;
	private CameraViewThread thread;
	private boolean exit = false;
	/**
	 * Gates the inner drawing loop: a resume worker sets it after the stream reconnects, and
	 * pause, destroy or a render failure clears it.
	 */
	private boolean run = false;
	private volatile boolean paused = false;
	/**
	 * Set between surfaceCreated and surfaceDestroyed; while false the inner loop neither reads
	 * nor draws.
	 */
	private volatile boolean surfaceDone = false;
	/**
	 * Makes playbackStarted fire once per start; resetPlayback clears it, and so does
	 * playbackError when a listener is set.
	 */
	private boolean firstFrameReaded = false;

	private CameraSurfaceListener cameraSurfaceListener = null;
	
	
	/**
	 * Both callbacks are made off the UI thread, from the render thread or a resume worker.
	 */
	public interface CameraSurfaceListener {
		public void playbackStarted();
		public void playbackError();
	}
	
	
	public CameraSurface(Context context) {
		super(context);
		init(context);
	}

	public CameraSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * getWidth and getHeight are still zero while the view is constructed, so the real drawing
	 * size arrives through surfaceChanged.
	 */
	private void init(Context context) {
		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.RGB_565);
		thread = new CameraViewThread(holder);
		holder.addCallback(this);
		setFocusable(true);
		displayMode = SIZE_STANDARD;
		dispWidth = getWidth();
		dispHeight = getHeight();
		backgroundColor = Color.BLACK;
	}

	///////////////////////////////////////////////////////////
	///
	/// OPTIONS
	///
	///////////////////////////////////////////////////// ///
	
	/**
	 * Choose image display mode. By default display picture at standard size.
	 * 
	 * @param mode
	 *            : SIZE_STANDARD, SIZE_BEST_FIT or SIZE_FULLSCREEN
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	
	public void setFixPopupMask(boolean fixPopupMask) {
		setZOrderOnTop(fixPopupMask);
	}

	/**
	 * Set background color. Default is black.
	 * 
	 * @param color
	 *            : and integer value of color ,use Color class to set.
	 */
	@Override
	public void setBackgroundColor(int color) {
		// Does not call super, so this colour is used only by the render thread, to clear the
		// canvas before each frame.
		backgroundColor = color;
	}
	
	public void setCameraSurfaceListener(CameraSurfaceListener cameraSurfaceListener) {
		this.cameraSurfaceListener = cameraSurfaceListener;
	}

	
	///////////////////////////////////////////////////////////
	///
	/// STREAM MANAGEMENT
	///
	///////////////////////////////////////////////////// ///
	
	public void setSource(CameraInputStream source) {
		in = source;
		
		// Starts the render thread on the first call with a non-null source; later calls only
		// replace the stream it reads.
		initPlayback();
		
		// The stream will be started in the thread.
	}

	public void detachSource() {
		if (in != null) {
			try {
				in.closeStream();
			} catch (Exception e) {				
				Log.e(TAG, "Error in closeStream during source changing in CameraSurface");
			} finally {
				in = null;
			}
		}
	}
	
	private void initPlayback() {
		if (in != null && thread.getState() == Thread.State.NEW) {
			thread.start();
		}
	}
	
	/**
	 * Only the render thread waits on this monitor, so one notify from a resume worker or destroy
	 * wakes it.
	 */
	private final Object cameraSurfaceLock = new Object();

	public void pausePlayback() {
		if(in != null) {
			paused = true;
			// Use a specific thread to disconnect the stream
			// as it can be long for remote cameras
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(in != null) {
						try {
							// Clearing run ends the inner loop; the interrupt wakes the render
							// thread if it waits on the lock, and since paused is set it does not
							// ask for a resume and waits again.
							run = false;
							thread.interrupt(); // interrupt the operation that is taking place in the thread.
							in.pauseStream();
						} catch (NullPointerException e) {
							Log.w(TAG, "Thread crossing : source as been deleted before thread starting", e);
						}
					}	
				}
			}).start();
		}
	}
	
	public void resumePlayback() {
		paused = false;
		if(in != null)
			
			// Use a specific thread to not block the UI
			// as it can be long to connect to a remote camera
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(in != null) {
						// resumeStream reports whether the stream came back; run is set before the
						// notify so the woken thread enters its drawing loop, while on failure the
						// thread is left waiting and the listener gets an error.
						if (in.resumeStream()) {
							run = true;
							synchronized (cameraSurfaceLock) {
								cameraSurfaceLock.notify();								
							}							
						} else {
							playbackError();
						}
					} else {
						Log.w(TAG, "Thread crossing : source as been deleted before thread starting");
					}
				}
			}).start();
	}
	
	/**
	 * Clears paused at once, so when the pause worker stops the loop, the render thread requests a
	 * resume on its own; the next frame then fires playbackStarted again.
	 */
	public void resetPlayback() {
		pausePlayback();
		paused = false;
		firstFrameReaded = false;
	}
	
	/**
	 * Setting exit with run cleared, then notifying, lets a waiting render thread wake, leave both
	 * loops, detach the source and end.
	 */
	public void destroy() {

		if(in != null) {
			pausePlayback();
		}
		
		run = false;
		exit = true;
		
		synchronized (cameraSurfaceLock) {
			cameraSurfaceLock.notify();								
		}	
		
	}
	
	///////////////////////////////////////////////////////////
	///
	/// SURFACE RENDERING THREAD
	///
	///////////////////////////////////////////////////// ///

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		surfaceDone = true;
	}

	private class CameraViewThread extends Thread {

		private final SurfaceHolder surfaceHolder;
		
		public CameraViewThread(SurfaceHolder surfaceHolder) {
			super("CameraSurface " + System.currentTimeMillis());
			this.surfaceHolder = surfaceHolder;
		}

		/**
		 * Standard centres the bitmap unscaled: 640x480 on a 1080x720 surface gives
		 * (220,120)-(860,600). Fullscreen stretches it over the whole surface.
		 */
		private Rect destRect(int bmw, int bmh) {
			int tempx;
			int tempy;
			Rect rect = null;
			if (displayMode == SIZE_STANDARD) {
				tempx = (dispWidth / 2) - (bmw / 2);
				tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			}
			if (displayMode == SIZE_BEST_FIT) {
				// Best fit scales to the surface width, then to its height if that is too tall:
				// 800x400 on 1000x800 gives height 500 and (0,150)-(1000,650); 400x400 gives
				// height 1000, capped to 800x800 at (100,0)-(900,800).
				float bmasp = (float) bmw / (float) bmh;
				bmw = dispWidth;
				bmh = (int) (dispWidth / bmasp);
				if (bmh > dispHeight) {
					bmh = dispHeight;
					bmw = (int) (dispHeight * bmasp);
				}
				tempx = (dispWidth / 2) - (bmw / 2);
				tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			}
			if (displayMode == SIZE_FULLSCREEN)
				rect = new Rect(0, 0, dispWidth, dispHeight);
			return rect;
		}

		/**
		 * The draw step holds the same monitor while placing a frame, so it never combines one new
		 * dimension with one old.
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (surfaceHolder) {
				dispWidth = width;
				dispHeight = height;
			}
		}

		@Override
		public void run() {
			
			try {
				Canvas c = null;
		
				Paint paint = new Paint();
				paint.setDither(true);
				paint.setFilterBitmap(true);
		
				int lostFramesCounter = 0;
				
				while (!exit) {
					while (run) {
						if (surfaceDone) {
							Bitmap bm = null;
							try {
								
								try {
									bm = in.readFrame(dispWidth, dispHeight);
									lostFramesCounter = 0;
								} catch (Exception ex) {
									// Eleven failures in a row are retried at once; the twelfth
									// finds the counter at 11 and is rethrown to the handlers
									// below.
									Log.d(TAG, "Not able to read a frame: " + ex.getMessage());
									
									// To wait until the connection is restored
									if (lostFramesCounter > 10)  {
										throw ex;
									}
									
									lostFramesCounter++;
									
									continue;
								}
				
								if (bm != null) {
									frameReaded();
									try {
										c = surfaceHolder.lockCanvas();
										if (c != null) {
											synchronized (surfaceHolder) {
												Rect destRect = destRect(bm.getWidth(),
														bm.getHeight());
												c.drawColor(backgroundColor);
												c.drawBitmap(bm, null, destRect, paint);
											}
										}
				
										bm.recycle();
									} finally {
				
										// Posting in finally releases the locked canvas even when
										// drawing throws.
										if (c != null)
											surfaceHolder.unlockCanvasAndPost(c);
									}
								} else {
									playbackError();
								}
							} catch (InterruptedException e) {
								// An interrupt or an I/O error is only logged and the loop tries
								// again; run alone decides whether it goes on.
								Log.d(TAG, "CameraSurface interrupted", e);
							} catch (IOException e) {
								Log.d(TAG, "CameraSurface interrupted", e);
							} catch (NullPointerException e) {
								// A NullPointerException, such as from a stream cleared by
								// detachSource, or any other failure clears run, so the thread
								// falls through to its resume-and-wait step.
								run = false;
								Log.d(TAG, "CameraSurface interrupted", e);
							} catch (Exception e) {
								run = false;
								Log.d(TAG, "CameraSurface interrupted", e);
							}
				
						}
					}
					
					// Whenever the inner loop ends without exit or pause, the thread itself asks for a
					// resume. It holds the lock while calling resumePlayback, so the worker's
					// notify cannot run before wait releases the lock.
					if (!exit) {						
						try {
							synchronized (cameraSurfaceLock) {
								Log.d(TAG, "Resume playback and wait until the stream is ready");
								if (!paused) {
									resumePlayback();
								}
								
								// Returns on a notify from a successful resume or from destroy, or
								// early through an interrupt such as pausePlayback's; the outer
								// loop then re-checks exit and run.
								cameraSurfaceLock.wait();
								
								Log.d(TAG, "CameraSurface wake up");
							}
						} catch (InterruptedException e) {
						}
					}
				}
				
				// Reached once exit is set; an exception thrown out of the loops skips this and
				// goes to the catch below.
				detachSource();
				
			} catch (Exception ex) {
				Log.e(TAG, "Crash on CameraView rendering thread", ex);
			}
			
			Log.d(TAG, "CameraSurface rendering thread closed");
		}
	}

	
	///////////////////////////////////////////////////////////
	///
	/// PRIVTE METHODS
	///
	///////////////////////////////////////////////////// ///
	
	private void playbackError() {
		if (cameraSurfaceListener != null) {
			firstFrameReaded = false;
			cameraSurfaceListener.playbackError();
		}
	}
	
	private void frameReaded() {
		if (!firstFrameReaded) {
			if (cameraSurfaceListener != null) {
				cameraSurfaceListener.playbackStarted();
			}
			firstFrameReaded = true;
		}
	}
	

}
