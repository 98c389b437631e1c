/*
 * Keeps one HTTP connection open to a camera URL and reads successive JPEG frames from the
 * response. Each readFrame marks the buffered stream and scans for the JPEG start marker to
 * measure the part header. It then rewinds and reads the header to get Content-Length, falling
 * back to a scan for the end marker, and rewinds again to skip the header and read exactly the
 * frame bytes. startStream and stopStream share the connection, the data stream and the
 * streamStarted flag under the instance lock; pause and close both stop the stream, and resume
 * opens a fresh connection. The connection is opened during construction through read.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.builtin.ui.common.support.tools.HttpHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ImageResizerToolkit;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Reads a MJPEG stream frame by frame over a single HTTP connection.
 */
public class MjpegInputStream implements CameraInputStream {
	private static final String TAG = MjpegInputStream.class.getSimpleName();
	
	/**
	 * JPEG start-of-image bytes; finding them marks where a part header ends and the image data
	 * begins.
	 */
	private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
	/**
	 * JPEG end-of-image bytes, used to measure a frame only when the header gives no parseable
	 * Content-Length.
	 */
	private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
	private final String CONTENT_LENGTH = "Content-Length";
	private final static int HEADER_MAX_LENGTH = 100;
	/**
	 * 524288 + 100 = 524388 bytes; this bounds each frame and each marker scan, and it sizes both
	 * the read buffer and the mark limit.
	 */
	private final static int FRAME_MAX_LENGTH = 524288 + HEADER_MAX_LENGTH;

	/**
	 * Connection timeout for the input stream, in ms.
	 */
	private static final int CONNECTION_TIMEOUT_MS = 5000;
	
	/**
	 * Read timeout for the input stream, in ms.
	 */
	private static final int READ_TIMEOUT_MS = 15000;
	
	/* Class members */
	private DataInputStream dataInputStream;
	/**
	 * Set again on every readFrame, either from the header or from the end-marker scan.
	 */
	private int mContentLength = -1;
	/**
	 * Checked and set only under synchronized(this), so repeated start or stop calls do nothing.
	 */
	private boolean streamStarted = false;	
	private HttpURLConnection urlConnection;
	private URL url;	
	private String authorization;
	
	/* private constructor, use the read method to instantiate a MJpeg Inputstream */
	private MjpegInputStream(final String urlString, final String username, final String password) throws IOException{
		// A malformed URL throws MalformedURLException, an IOException, before any connection is
		// made.
		url = new URL(urlString);
		
		// With no username no Authorization header is ever sent.
		if(username != null){
			authorization = HttpHelper.buildAuthorizationProp(username, password);
		}
		else {
			authorization = null;
		}
		
		// Opens the connection immediately, so read throws IOException when the server cannot be
		// reached.
		startStream();
	}
	
	/* static method to instantiate a MJpeg Inputstream */
	public static MjpegInputStream read(final String urlString, final String username, final String password)throws IOException{
		return new MjpegInputStream(urlString,username, password);
	}

	/**
	 * @return the number of bytes read up to and including the end of the sequence,
	 * -1 if the sequence was not found within FRAME_MAX_LENGTH bytes
	 */
	private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
		// Counts how many leading bytes of the sequence have matched so far.
		int seqIndex = 0;
		for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
			// readUnsignedByte throws EOFException at end of stream, so a closed connection ends
			// the scan with an exception rather than -1.
			byte c = (byte) in.readUnsignedByte();
			// On a mismatch the match restarts at 1 if this byte begins the sequence; for FF FF D8
			// the second FF keeps seqIndex at 1 and D8 completes it, returning 3.
			if (c == sequence[seqIndex]) {
				seqIndex++;
				if (seqIndex == sequence.length)
					return i + 1;
			} else
				seqIndex = (c == sequence[0]) ? 1 : 0;
		}
		// Reached after FRAME_MAX_LENGTH bytes without a full match.
		return -1;
	}

	/**
	 * 
	 * @param in
	 * @param sequence
	 * @return the index of the first byte of the sequence, -1 if error occurred
	 * @throws IOException
	 */
	private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
		int end = getEndOfSeqeunce(in, sequence);
		// With 40 header bytes before FF D8, end is 42 and 42 - 2 gives 40, the header length.
		return (end < 0) ? (-1) : (end - sequence.length);
	}

	private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {
		// Properties accepts ':' as a key/value separator, so a "Content-Length: n" line becomes a
		// readable key.
		ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
		Properties props = new Properties();
		props.load(headerIn);
		// A missing header gives null, and Integer.parseInt(null) throws NumberFormatException,
		// which readFrame catches to use the end-marker fallback.
		return Integer.parseInt(props.getProperty(CONTENT_LENGTH));
	}

	@SuppressLint("NewApi")
	@Override
	public Bitmap readFrame() throws IOException, InterruptedException {
		// A width and height of 0 mean the frame is decoded at full size.
		return readFrame(0,0);
	}
	
	@SuppressLint("NewApi")
	@Override
	public Bitmap readFrame(final int width, final int height) throws IOException, InterruptedException {
		// The mark lets the header scan be undone; its limit matches the buffer size.
		dataInputStream.mark(FRAME_MAX_LENGTH);
		int headerLen = getStartOfSequence(dataInputStream, SOI_MARKER);
		// Rewinds to the start of the header so the header can be copied into an array.
		dataInputStream.reset();
		if (headerLen < 0)
			throw new IOException("Start of frame not found");
		byte[] header = new byte[headerLen];
		// After this the stream sits on the start marker.
		dataInputStream.readFully(header);
		try {
			mContentLength = parseContentLength(header);
		} catch (NumberFormatException nfe) {
			// Scans from the start marker through the end marker, so the count is the whole JPEG
			// length including both markers.
			mContentLength = getEndOfSeqeunce(dataInputStream, EOF_MARKER);
		}
		// Also rejects the -1 returned when no end marker was found.
		if (mContentLength < 0 || mContentLength > FRAME_MAX_LENGTH)
			throw new IOException("Invalid frame length: " + mContentLength);
		// Returns to the header start on both paths, because the fallback scan has already
		// consumed the frame bytes.
		dataInputStream.reset();
		byte[] frameData = new byte[mContentLength];
		// Skips the header a second time so reading starts at the start marker.
		dataInputStream.skipBytes(headerLen);
		dataInputStream.readFully(frameData);
		
		if (width == 0 || height == 0)
			return BitmapFactory.decodeByteArray(frameData, 0, mContentLength);
		else
			return ImageResizerToolkit.decodeSampledBitmapFromByteArray(frameData, width, height);
	}
	
	/**
	 * Drops the connection; a later resume reads from the start of a new response.
	 */
	@Override
	public void pauseStream() {
		//for MJpeg, pauseStream and closeStream do the same thing
		stopStream();
	}
	
	@Override
	public boolean resumeStream() {
		// Any failure while reopening is reported as false instead of being thrown.
		try{
			startStream();
			return true;
		}
		catch(Exception e){
			return false;
		}
	}
	
	@Override
	public void closeStream(){
		stopStream();
	}
	
	private void startStream() throws IOException{
		synchronized (this) {
			if (!streamStarted) {
				// Called before every new connection is opened.
				Utils.disableConnectionReuseIfNecessary();
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
				urlConnection.setReadTimeout(READ_TIMEOUT_MS);
				if(authorization != null)
					urlConnection.setRequestProperty("Authorization", authorization);
				try {
					// The buffer size equals FRAME_MAX_LENGTH so that mark and reset over a header
					// and frame can be served from the buffer.
					dataInputStream = new DataInputStream(new BufferedInputStream(
							urlConnection.getInputStream(), FRAME_MAX_LENGTH));
				} catch (IOException e) {
					// Releases the connection when no response stream is obtained; streamStarted
					// stays false, so a resume can try again.
					urlConnection.disconnect();
					urlConnection = null;
					throw e;
				}
				streamStarted = true;
			}
		}
	}
	
	private void stopStream(){
		synchronized (this) {
			if(streamStarted){
				try {
					if(dataInputStream != null){
						dataInputStream.close();
						dataInputStream = null;
					}
				} catch (final Exception e) {
					// A close error is only logged, so the connection is still disconnected and
					// the flag cleared.
					Log.e(TAG, "Error during stream close", e);
				}
				
				if(urlConnection != null){
					urlConnection.disconnect();
					urlConnection = null;
				}
				
				streamStarted = false;
			}
		}
	}
}
