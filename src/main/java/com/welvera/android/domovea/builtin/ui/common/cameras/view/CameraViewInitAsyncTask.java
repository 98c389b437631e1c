/*
 * Builds the CameraInputStream for one camera in the background and attaches it to a CameraView.
 * The view is reset first; the background step fetches the camera's status, from the status
 * service or else the doorphone client, then picks a motion JPEG, still image or status-driven
 * stream from the configured camera URLs. A result is set on the view, which is then resumed or
 * paused as the arguments ask; an error shows the no-video image, and a stream produced after
 * cancellation is closed. Retryable creates fresh task instances for retries.
 */
package com.welvera.android.domovea.builtin.ui.common.cameras.view;

import android.util.Log;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.CameraInputStream;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.MjpegInputStream;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.StatusInputStream;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.inputstream.impl.StillImageInputStream;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CameraViewInitAsyncTask extends BasicAsyncTask<CameraViewInitAsyncTask.CameraInitArgs, Void, CameraInputStream> {

	private static final String TAG = CameraViewInitAsyncTask.class.getSimpleName();

	/**
	 * Assigned in the background step from the first argument, then read by the post-execute
	 * methods.
	 */
	private CameraInitArgs initArgs;	

	
	/**
	 * 
	 * Argument holder for {@link CameraViewInitAsyncTask.execute}.
	 *
	 */
	public static class CameraInitArgs {

		public Camera camera = null;
		public CameraView cameraView = null;		
		public StatusService statusService = null;
		public StatusSubsetListenerImpl statusListener = null;
		public boolean resumeCameraAfterCreate = true;
		/**
		 * Null allows the motion JPEG path; any value skips it, leading to the still image path
		 * when one is configured, whose reader receives it.
		 */
		public Integer stillImageRefreshTime = null;
		public DoorphoneSIPClientService doorphoneSIPClientService = null;
		
		/**
		 * 
		 * Class constructor
		 * 
		 */
		public CameraInitArgs(Camera camera, CameraView cameraView, DoorphoneSIPClientService doorphoneSIPClientService, StatusService statusService, StatusSubsetListenerImpl statusListener) {
			super();
			
			this.camera = camera;
			this.cameraView = cameraView;		
			this.statusService = statusService;
			this.statusListener = statusListener;
			this.doorphoneSIPClientService = doorphoneSIPClientService;
		}
		
		/**
		 * 
		 * Class constructor
		 * 
		 */
		public CameraInitArgs(Camera camera, CameraView cameraView, DoorphoneSIPClientService doorphoneSIPClientService, StatusService statusService, StatusSubsetListenerImpl statusListener, boolean resumeCameraAfterCreate) {
			super();
			
			this.camera = camera;
			this.cameraView = cameraView;		
			this.statusService = statusService;
			this.statusListener = statusListener;
			this.resumeCameraAfterCreate = resumeCameraAfterCreate;			
			this.doorphoneSIPClientService = doorphoneSIPClientService;
		}
		
		/**
		 * 
		 * Class constructor
		 * 
		 */
		public CameraInitArgs(Camera camera, CameraView cameraView, DoorphoneSIPClientService doorphoneSIPClientService, StatusService statusService, StatusSubsetListenerImpl statusListener, boolean resumeCameraAfterCreate, int stillImageRefreshTime) {
			super();
			
			this.camera = camera;
			this.cameraView = cameraView;		
			this.statusService = statusService;
			this.statusListener = statusListener;
			this.resumeCameraAfterCreate = resumeCameraAfterCreate;			
			this.stillImageRefreshTime = stillImageRefreshTime;			
			this.doorphoneSIPClientService = doorphoneSIPClientService;
		}		
		
	}
	
	
	/**
	 * 
	 * Class constructor
	 * 
	 */
	public CameraViewInitAsyncTask(CameraInitArgs... initArgs) {
		super(initArgs);
	}
	
	
	/* Tasks methods **********************************************************/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Only the first argument's view is reset, before the background step starts.
		getParamsOnPreExecute()[0].cameraView.reset();		
		
		Log.d(TAG, "Pre execute");
	}	
	@Override
	protected CameraInputStream doInBackgroundManaged(CameraInitArgs... args) throws Throwable {
		initArgs = args[0];
		Log.d(TAG, "Do execute");		 
			
		StatusCamera statusCamera = (StatusCamera) initArgs.statusService.getSyncDeviceStatus(BaseIdentifier.parse(initArgs.camera));
		
		// The doorphone client is asked only when the status service has no status; with neither,
		// a null stream is returned and later set on the view.
		if (statusCamera == null) {
							
			if (initArgs.doorphoneSIPClientService != null) {
				statusCamera = initArgs.doorphoneSIPClientService.getCameraStatus(BaseIdentifier.parse(initArgs.camera));
			}
			
			if (statusCamera == null) {
				return null;
			}
		} 
				
		if(initArgs.camera.mjpegStream != null && initArgs.stillImageRefreshTime == null) {
    			 		
	 		// Width and height placeholders in the configured URL become 640 and 480 before
	 		// parsing, and its query parameters form a map in which a repeated name keeps its last
	 		// value.
	 		final List<NameValuePair> nameValuePairList = URLEncodedUtils.parse(URI.create(initArgs.camera.mjpegStream.replace("{RESOLUTION_WIDTH}", "640").replace("{RESOLUTION_HEIGHT}", "480")), "UTF-8");
			final Map<String, String> map = new HashMap<String, String>(nameValuePairList.size());
			for (NameValuePair nameValuePair : nameValuePairList) {
				map.put(nameValuePair.getName(), nameValuePair.getValue());
			}
			// Unless the configured URL contains the source filter marker, the live status
			// overwrites ip, port, URL and credentials and forces motion JPEG.
			if(!initArgs.camera.mjpegStream.contains("DomoveaSourceFilter")) {			
				// Add info from status
				map.put("ip", statusCamera.ip);
				map.put("port", Integer.toString(statusCamera.port));
				map.put("URL", statusCamera.mjpegStream);
				map.put("MediaType", "motionjpeg");
				map.put("login", statusCamera.cameraLogin);
				map.put("password", statusCamera.cameraPassword);
			}
			
			final StringBuilder url = new StringBuilder();
			url.append("http://");
			url.append(map.get("ip"));

			if(map.containsKey("port")) {
				url.append(":");
				url.append(map.get("port"));
			}
			url.append(map.get("URL"));

			Log.d(TAG, url.toString());

			final String mediaType = map.get("MediaType");
			// An auth value other than true, ignoring case, drops the credentials so the reader
			// gets null for both; without auth they are kept.
			if(map.containsKey("auth") && !Boolean.valueOf(map.get("auth"))) {
				map.remove("login");
				map.remove("password");
			}

			// Any other media type, including none, throws out of the background step.
			if("motionjpeg".equals(mediaType)) {					
				return MjpegInputStream.read(url.toString(), map.get("login"), map.get("password"));
			} else if("stilljpeg".equals(mediaType)) {
				return StillImageInputStream.read(url.toString(), map.get("login"), map.get("password"));
			} else {
				throw new IllegalStateException("Unknown media type : " + mediaType);
			}

		} else if (initArgs.camera.stillImageStream != null) {
			
			String stillImageStream = statusCamera.stillImageStream;
			if (!stillImageStream.contains("http")) {
				stillImageStream = "http://" + statusCamera.ip + ":" + statusCamera.port + statusCamera.stillImageStream;				
			}
			
			return StillImageInputStream.read(stillImageStream, initArgs.camera.cameraLogin, initArgs.camera.cameraPassword, initArgs.stillImageRefreshTime);	
			
		} else {
			// With neither URL configured the stream is built from the status service and
			// listener.
			return StatusInputStream.read(initArgs.statusService, initArgs.statusListener, initArgs.camera);
		}
	}
	@Override
	protected boolean mayInterruptIfRunning() {
		return false;
	}
	@Override
	protected void onCancelled(CameraInputStream cameraInputStream) {
		Log.d(TAG, "Cancel execute");
		// A stream that arrives after cancellation otherwise reaches no view, so it is closed
		// here.
		if (cameraInputStream != null) {
			try {
				cameraInputStream.closeStream();
			} catch (Exception e) {
				Log.w(TAG, "Unable to close camera stream", e);
			}
		}
		super.onCancelled(cameraInputStream);
	}		
	@Override
	protected void doPostExecuteWithResult(CameraInputStream result) {		
		super.doPostExecuteWithResult(result);
		
		Log.d(TAG, "Post execute");
		
		// Attaching a non-null source starts the surface's render thread the first time.
		initArgs.cameraView.setSource(result);

		// resumeCameraAfterCreate decides whether playback starts now or the view stays paused.
		if(initArgs.resumeCameraAfterCreate) {			
			initArgs.cameraView.resumePlayback();
		} else {
			initArgs.cameraView.pausePlayback();
		}
	}
	@Override
	protected void doPostExecuteWithError(Throwable ex) {
		super.doPostExecuteWithError(ex);
		Log.d(TAG, "Post error execute");
		// The overlay switches to the no-video image, and the view then counts as initialised for
		// a later reset.
		initArgs.cameraView.showNoVideo();
	}	
	
	
	/* INNER CLASS **********************************************************/
	
	public static class Retryable extends RetryableAsyncTask<CameraInitArgs, CameraViewInitAsyncTask> {

		@Override
		protected CameraViewInitAsyncTask instanciateTask(CameraInitArgs... params) {
			return new CameraViewInitAsyncTask(params);
		}		

	}
	
}
