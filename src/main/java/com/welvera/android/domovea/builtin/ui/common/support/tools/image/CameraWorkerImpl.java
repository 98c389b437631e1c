/*
 * Loads camera still images into image views, choosing one of three sources per camera: a snapshot
 * from the resource service, a still-image path on the camera's current address taken from the
 * status service, or a full URL. processBitmap(Object) unwraps a CameraAndTarget and turns any
 * exception into a null bitmap. The handleNoBitmapFromProcessing override then shows a no-video
 * picture centred on a grey background. getCacheKeyFromData builds the memory key from the image
 * source and the target size.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.common.support.tools.HttpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Loads camera snapshots into ImageViews.
 */
public class CameraWorkerImpl extends ImageWorker implements CameraWorker {

	private static final String TAG = CameraWorkerImpl.class.getSimpleName();
	/**
	 * The three services are set once, through init, during construction.
	 */
	private ResourceService resourceService;
	private Resources resources;
	private StatusService statusService;

	/**
	 * Creating an CameraWorker.
	 * 
	 * @param context
	 * @param executorService
	 * @param service
	 * @param resources
	 * @param statusService
	 */
	public CameraWorkerImpl(Context context, ExecutorService executorService,
			ResourceService service, Resources resources,
			StatusService statusService) {
		super(context, executorService, false);
		init(context, service, resources, statusService);
	}

	private void init(Context context, ResourceService service,
			Resources resources, StatusService statusService) {
		// Only logs when no network is found; construction goes on regardless.
		checkConnection(context);
		this.resourceService = service;
		this.resources = resources;
		this.statusService = statusService;
	}

	private void checkConnection(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means there is no default network at all.
		if (activeNetwork == null
				|| !activeNetwork.isConnectedOrConnecting()) {
			Log.e(TAG, "checkConnection - no connection found");
		}
	}

	/**
	 * Picks the source by stillImageStream: null means a resource-service snapshot, a value
	 * without "http" is a path on the camera, and anything else is used as a full URL.
	 */
	private Bitmap processBitmap(Camera camera, Integer target_width,
			Integer target_height) throws Exception {
		if (camera.stillImageStream == null) {
			Bitmap bitmap = null;

			byte[] snapshot_picture = resourceService.getCameraSnapshot(BaseIdentifier.parse(camera));
			if (snapshot_picture != null) {
				Bitmap bitmap_temp = ImageResizerToolkit.decodeSampledBitmapFromByteArray(snapshot_picture,
							target_width, target_height);
				// A sampled decode need not hit the exact size, so the bitmap is then scaled to
				// exactly target_width x target_height with filtering off.
				bitmap = Bitmap.createScaledBitmap(bitmap_temp,
						target_width.intValue(), target_height.intValue(), false);
			}

			return bitmap;
		} else if (!camera.stillImageStream.contains("http")) {
			StatusCamera statusCamera = (StatusCamera) statusService
					.getSyncDeviceStatus(BaseIdentifier.parse(camera));
			if (statusCamera == null) {
				return null;
			} else {
				String cameraStillUrl = "http://" + statusCamera.ip + ":"
						+ statusCamera.port + statusCamera.stillImageStream;
				return getBitmapFromUrl(mContext, cameraStillUrl,
						statusCamera.cameraLogin, statusCamera.cameraPassword,
						target_width, target_height);
			}
		} else {
			// A full URL is fetched with the credentials stored on the camera.
			return getBitmapFromUrl(mContext, camera.stillImageStream,
					camera.cameraLogin, camera.cameraPassword, target_width, target_height);
		}

	}

	@Override
	protected Bitmap processBitmap(Object data) {
		Bitmap bitmap = null;
		try {
			CameraAndTarget cameraAndTarget = (CameraAndTarget) data;

			// The int sizes are boxed to Integer here; any exception from the chosen source is
			// logged below, and null is returned.
			bitmap = processBitmap(cameraAndTarget.camera, cameraAndTarget.targetWidth, cameraAndTarget.targetHeight);
		} catch (Exception e) {
			Log.e(TAG, "can't process bitmap", e);
		}
		return bitmap;
	}

	/**
	 * <p>
	 * Download a bitmap from a URL and return the bitmap. 
	 * 
	 * @param context
	 * @param url
	 *            The URL to fetch
	 * @param login
	 * @param password
	 * @param target_width
	 * @param target_height
	 * @return A bitmap or null if it could not be decoded
	 * @throws Exception 
	 */
	protected static Bitmap getBitmapFromUrl(Context context, String url, String login,
			String password, Integer target_width, Integer target_height) throws Exception {
		
		// Holds the whole downloaded image in memory before decoding.
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		try {
			// A failed or cut-off transfer throws from downloadBitmap and never reaches the
			// decoder.
			downloadBitmap(url, login, password, byteArrayOutputStream);
			
			// By this point downloadBitmap has closed its buffered wrapper, which flushed every
			// byte into this stream, so the array is complete.
			final byte[] camera_picture_byte = byteArrayOutputStream.toByteArray();
			
			return ImageResizerToolkit
					.decodeSampledBitmapFromByteArray(camera_picture_byte, target_width, target_height);
		} finally {
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		}
	}

	@Override
	protected void handleNoBitmapFromProcessing(View imageView, Object data,
			Runnable afterLoadingRunnable) {
		// display center picture with no image for video
		((ImageView) imageView).setImageBitmap(getCenterErrorBitmap(data));
		if (afterLoadingRunnable != null) {
			afterLoadingRunnable.run();
		}
	}

	/**
	 * Builds the no-video picture, padded to the target size when it fits inside it.
	 */
	private Bitmap getCenterErrorBitmap(Object data) {
		Bitmap result = BitmapFactory.decodeResource(resources,
				R.drawable.stateindication_state_novideolistview);
		try {
			CameraAndTarget cAT = ((CameraAndTarget) data);
			// It is padded only when the drawable is smaller in both dimensions; otherwise the
			// drawable is returned as it is.
			if (result.getWidth() < cAT.targetWidth
					&& result.getHeight() < cAT.targetHeight) {
				Bitmap background = Bitmap.createBitmap(cAT.targetWidth,
						cAT.targetHeight, result.getConfig());
				Canvas backgroundCanvas = new Canvas(background);
				backgroundCanvas.drawColor(resources
						.getColor(R.color.darkerGreyBackground));
				// For example, a 64x48 drawable on a 200x150 target is drawn at x=(200-64)/2=68
				// and y=(150-48)/2=51.
				int x = (cAT.targetWidth - result.getWidth()) / 2;
				int y = (cAT.targetHeight - result.getHeight()) / 2;
				backgroundCanvas.drawBitmap(result, x, y, null);
				result = background;
			}
		} catch (Exception e) {
			// nothing needed, just keep standard picture
		}
		return result;
	}

	private static void downloadBitmap(String urlString, String login,
			String password, OutputStream outputStream) {

		Utils.disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		InputStream in = null;
		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			// With no login, no Authorization header is sent.
			if (login != null) {
				urlConnection.setRequestProperty("Authorization",
						HttpHelper.buildAuthorizationProp(login, password));
			}
			in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			out = new BufferedOutputStream(outputStream, 8192);

			int b;
			// Copies one byte at a time; both ends are buffered in 8192-byte blocks, so few actual
			// reads and writes take place.
			while ((b = in.read()) != -1) {
				out.write(b);
			}

		} catch (final IOException e) {
			Log.e(TAG, "Error in downloadBitmap", e);
			// The failure is rethrown unchecked, so getBitmapFromUrl never decodes a partial
			// transfer.
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					Log.e(TAG, "Error in closing inputstream", e);
				}
			}
			// Closing the buffer flushes its remaining bytes into the caller's stream; without
			// this, the last part of the image would be lost.
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.e(TAG, "Error in closing outputstream", e);
				}
			}
			if (urlConnection != null) {
				// Releases the connection whether the download succeeded or failed.
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Load a camera snapshot into an ImageView.
	 * 
	 * @param cameraAndTarget
	 * @param imageView
	 */
	@Override
	public void loadScreenshot(CameraAndTarget cameraAndTarget,
			ImageView imageView) {
		// The trailing null is the last loadImage argument, left unset here.
		loadImage(cameraAndTarget, imageView, null, null);
	}

	@Override
	public void loadScreenshot(CameraAndTarget cameraAndTarget,
			ImageView imageView, Runnable afterLoadingRunnable) {
		loadImage(cameraAndTarget, imageView, afterLoadingRunnable, null);
	}

	/**
	 * A simple object that can be used to wrap a camera and two dimensions.
	 */
	public static class CameraAndTarget {
		/**
		 * Only the camera takes part in equals and hashCode; the target sizes do not.
		 */
		public Camera camera;
		public int targetWidth;
		public int targetHeight;

		public CameraAndTarget(Camera camera, int targetWidth, int targetHeight) {
			this.camera = camera;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}

		@Override
		public int hashCode() {
			// The hash is built from the camera alone, matching equals, which compares only the
			// camera.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((camera == null) ? 0 : camera.hashCode());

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
			CameraAndTarget other = (CameraAndTarget) obj;
			if (camera == null) {
				if (other.camera != null)
					return false;
			} else if (!camera.equals(other.camera))
				return false;
			return true;
		}

	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		// The key includes target size, so each size of one camera has its own cache key.
		CameraAndTarget cameraAndTarget = (CameraAndTarget) data;
		Camera currentCamera = cameraAndTarget.camera;
		String key;
		// The key starts with the still-image source when there is one, and with the camera's
		// object identifier otherwise.
		if (currentCamera.stillImageStream != null) {
			key = currentCamera.stillImageStream;
			if (!key.contains("http")) {
				// A bare path is prefixed with the object identifier so that the same path on
				// different cameras yields different keys.
				key = BaseIdentifier.parse(currentCamera).objectIdentifier + key;
			}
		} else {
			key = BaseIdentifier.parse(currentCamera).objectIdentifier;
		}
		// For example, identifier "X" with path "/still" at 320x240 gives "X/still_320x240".
		return key + "_" + cameraAndTarget.targetWidth + "x" + cameraAndTarget.targetHeight;
	}
}
