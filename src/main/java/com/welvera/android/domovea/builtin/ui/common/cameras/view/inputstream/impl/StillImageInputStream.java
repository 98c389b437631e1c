package com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.builtin.ui.common.support.tools.HttpHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ImageResizerToolkit;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an input stream that is made of many successive JPEG images, aka a still image stream.
 * To update the image we read, we simply connect again to the stream.
 * 
 * Usage is similar as {@link MjpegInputStream} except that you can also specify a refresh time (in ms) for
 * the images. Therefore the most basic usage is:
 * 	- let stream = StillImageInputStream.read(url, login, password)
 * 
 * The instance does not keep any connection open between two frames, hence 
 * even when it is not used anymore, we don't need to close explicitly the input stream through closeStream. 
 */
public class StillImageInputStream implements CameraInputStream {
	private static final String TAG = StillImageInputStream.class.getSimpleName();

	/**
	 * Connection timeout for the input stream, in ms.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 5000;
	
	/**
	 * Read timeout for the input stream, in ms.
	 */
	private static final int READ_TIMEOUT_MS = 15000;
	
	/**
	 * Make this nullable to know when the refresh time is set or not.
	 */
	private Integer refreshTime = null;
	
	/**
	 * First launch or not ? We don't need to wait before the first image.
	 */
	private boolean firstFrame = true;
	
	/**
	 * Authorization property. 
	 * Filled with the given parameters so that we don't recreate it at each image.
	 */
	private final String authorization;
	
	/* unchanging class members */
	private final String urlString;
	
	/* Mutable class members that we recreate at each frame */
	private HttpURLConnection urlConnection = null;
	private BitmapFactory.Options tmpOptions = null;
	
	/* private constructor, use the read method to instantiate a StillImageInputStream */
	private StillImageInputStream(final String urlString, final String username, final String password){
		this.urlString = urlString;
		
		if(username != null){
			authorization = HttpHelper.buildAuthorizationProp(username, password);
		}
		else {
			authorization = null;
		}
				
	}
	
	/* static method to instantiate a StillImageInputStream */
	public static StillImageInputStream read(final String urlString, final String username, final String password){
		return new StillImageInputStream(urlString,username, password);
	}
	
	/* static method to instantiate a StillImageInputStream */
	public static StillImageInputStream read(final String urlString, final String username, final String password, final int refreshTime){
		StillImageInputStream res = new StillImageInputStream(urlString,username, password);
		res.refreshTime = refreshTime;
		return res;
	}

	@Override
	public Bitmap readFrame() throws IOException, InterruptedException {
		return readFrame(0,0);
	}

	@SuppressLint("NewApi")
	@Override
	public Bitmap readFrame(final int width, final int height) throws IOException, InterruptedException {
		InputStream in = null ;
		
		// The first image is fetched immediately. Each later call sleeps refreshTime ms first,
		// e.g. 1000 gives at most one image per second plus download time. An interrupt during the
		// sleep is thrown to the caller.
		if(firstFrame){
			firstFrame = false;
		}
		else if(refreshTime != null){
			Thread.sleep(refreshTime);
		}
		
		// Each frame uses a fresh connection, closed in the finally block below.
		try {
			Utils.disableConnectionReuseIfNecessary();
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
			urlConnection.setReadTimeout(READ_TIMEOUT_MS);
			if(authorization != null)
				urlConnection.addRequestProperty("Authorization", authorization);
			
			in = urlConnection.getInputStream();
			
			// A width or height of 0 means the image is decoded at full size.
			if (width == 0 || height == 0)
				return BitmapFactory.decodeStream(in);
			else
				return ImageResizerToolkit.decodeSampledBitmapFromStream(in,width, height);
		} catch (final Exception e) {
			// Every failure is logged and ends in a null return instead of an exception, so
			// callers must handle a null frame.
			Log.e(TAG, "Error during readFrame", e);
		} finally {
			if(in != null){
				try { 
					in.close();
				}
				catch(Exception e){
					Log.e(TAG, "Error during stream close", e);
				}
			}
			
			final HttpURLConnection connection = urlConnection;
			if(connection != null){
				connection.disconnect();
				urlConnection = null;
			}
		}
		
		return null;
	}

	@Override
	public void pauseStream() {
		//do nothing
	}

	@Override
	public boolean resumeStream() {
		return true;
	}

	/**
	 * urlConnection is only non-null while a readFrame call is in progress, so this only affects a
	 * read running on another thread.
	 */
	@Override
	public void closeStream() {
		// This method just closes the urlConnection.
		final HttpURLConnection connection = urlConnection;
		if(connection != null){
			connection.disconnect();
			urlConnection = null;
		}
	}
}
