/*
 * Renders a grid of camera tiles for a subset of cameras and brings the tiles to life once the
 * business services are ready. The arguments carry the cameras shown here, the full camera list,
 * and the total count that sizes the grid. onManagerReady registers a status listener over all
 * cameras and their linked lights and links each tile to its camera. It also prepares one init
 * task per tile, running it only if startCameras already asked, and starts a task that decides
 * each archive button's visibility, re-run when archives change. startCameras and resetCameras can
 * be called before or after the services are ready; before that point they only set the
 * startCamera flag that onManagerReady reads.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraGridFragment extends ArchiveListenerDomoveaFragment{

	//=========================== Members =========================
	private ViewStub camerasGrid;
	private View camerasGridView;
	/**
	 * Cameras whose tiles this fragment shows, in tile order.
	 */
	private List<DataObject> cameraList;
	/**
	 * All cameras: used to build status identifiers and passed to every tile as the list that
	 * fullscreen pages through.
	 */
	private List<DataObject> cameraFullList;
	/**
	 * Passed to CameraGridViewBuilder.inflate to choose the grid layout.
	 */
	private int cameraTotalCount;
	
	/**
	 * Parallel to cameraInitParamList: task i runs with args i. Both lists are built in
	 * onManagerReady and their entries started together in startCameras.
	 */
	private List<CameraViewInitAsyncTask.Retryable> cameraViewInitAsyncTaskList = new ArrayList<CameraViewInitAsyncTask.Retryable>();
	private List<CameraViewInitAsyncTask.CameraInitArgs> cameraInitParamList = new ArrayList<CameraViewInitAsyncTask.CameraInitArgs>();

	private CameraGridViewBuilder cameraGridViewBuilder;
	
	/**
	 * Set by startCameras when it is called before the services are ready, and read in
	 * onManagerReady to start the tasks right away.
	 */
	public boolean startCamera = false;

	//=========================== Constructors =========================
	public static CameraGridFragment newInstance(List<DataObject> cameraFullList, List<DataObject> cameraList, int totalCount){
		CameraGridFragment fragment = new CameraGridFragment();
		Bundle args = new Bundle();
		// These keys match what onCreate reads; if any is missing, onCreate throws.
		args.putParcelableArrayList("CameraList", ListHelper.toArrayList(cameraList));
		args.putParcelableArrayList("CameraFullList", ListHelper.toArrayList(cameraFullList));
		args.putInt("CameraTotalCount", totalCount);
		fragment.setArguments(args);
		return fragment;
	}

	//=========================== Overrided Methods =========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get args
		Bundle b = getArguments();
		// Fails fast with IllegalStateException when the fragment is created without newInstance
		// arguments.
		if(b == null) throw new IllegalStateException("Missing bundle in CameraGridFragment");
		if(!b.containsKey("CameraList")) throw new IllegalStateException("CameraList is missing");
		cameraList = b.getParcelableArrayList("CameraList");
		if(!b.containsKey("CameraFullList")) throw new IllegalStateException("CameraFullList is missing");
		cameraFullList = b.getParcelableArrayList("CameraFullList");
		if(!b.containsKey("CameraTotalCount")) throw new IllegalStateException("CameraTotalCount is missing");
		cameraTotalCount = b.getInt("CameraTotalCount");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_tablet_camera_cameragridfragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The stub's inflated view keeps a CameraViewHolder in its tag, and every later method
			// reads the tiles from there.
			camerasGrid = (ViewStub)getView().findViewById(R.id.cameras_grid);
			
			//Render the cameras
			camerasGridView = CameraGridViewBuilder.inflate(camerasGrid, cameraTotalCount);
			cameraGridViewBuilder = new CameraGridViewBuilder();
			// Only the tiles for cameraList are rendered, while the layout itself is sized by the
			// total count.
			cameraGridViewBuilder.render(camerasGridView, cameraList);
	}

	@Override
	protected void onManagerReady() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		CommandService commandService = manager.getBusinessService(CommandService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);

		// Identifiers cover the full list, not only the cameras shown, plus each camera's linked
		// light when CameraTools finds one.
		List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();
		List<Camera> cameraTypedList = new ArrayList<Camera>();
		CameraTools cameraTools = new CameraTools(itemsService);
		//Getting all identifiers to get their status
		for(DataObject dataObject : cameraFullList){
			identifierList.add(BaseIdentifier.parse(dataObject));
			// Every entry of the full list must be a Camera for this cast to succeed.
			Camera camera = (Camera) dataObject;
			cameraTypedList.add(camera);
			Device linkedLightDevice = cameraTools.getLinkedLightDevice(camera);
			if(linkedLightDevice != null){
				identifierList.add(BaseIdentifier.parse(linkedLightDevice));
			}
		}
		//Creating subset listener
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
		// Registered before the tiles are linked, so the listener placed into each init args
		// object already exists.
		registerStatusListener(statusListener, statusService);

		//Associate camera with views
		Map<Camera,CameraBasicControlView> controlViewMap = new HashMap<Camera, CameraBasicControlView>(); 
		for(int i = 0; i < cameraList.size(); i++){
			final DataObject camera = cameraList.get(i);
			identifierList.add(BaseIdentifier.parse(camera));

			//Creating the task that initializes the camera view
			CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();
			// Tile i in the holder is paired with camera i of cameraList, so the render order must
			// match the list order.
			final CameraBasicControlView cameraControler = ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras.get(i);
			
			// Fullscreen from this tile pages through the typed full list.
			cameraControler.linkCamera((Camera) camera, cameraTypedList, commandService);

			final CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs((Camera)camera,cameraControler.getCameraView(), doorphoneSIPClientService, statusService, statusListener);
			
			//Add the task to the list
			cameraInitParamList.add(cameraInitArgs);
			cameraViewInitAsyncTaskList.add(cameraViewInitAsyncTask);
			
			// Otherwise the task waits until startCameras runs it.
			if(startCamera) cameraViewInitAsyncTask.execute(cameraInitArgs);

			//Map the camera to its view and update the archive button
			controlViewMap.put((Camera)camera, cameraControler);
			// Started for every tile whatever the startCamera flag says, so archive buttons are
			// correct even before video starts.
			new ManageArchiveButtonTask(cameraControler).execute((Camera)camera);
		}

		//Register for archive update
		registerArchiveListener(resourceService, new ArchiveListenerImpl(controlViewMap));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tiles are linked only after onManagerReady, so playback is touched only once the manager
		// is ready; onPause uses the same guard.
		if(isManagerReady()){
			for(final CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras){
				cameraControl.getCameraView().resumePlayback();
			}
		}
	}
	
	@Override
	public void onPause() {
		if(isManagerReady()){
			for(final CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras){
				cameraControl.getCameraView().pausePlayback();
			}
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Cameras are destroyed before the init tasks are cleaned and before super.onDestroy runs.
		destroyCameras();
		for(final CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask : cameraViewInitAsyncTaskList){
			cameraViewInitAsyncTask.clean();
		}
		super.onDestroy();
	}

	//=========================== Methods =========================
	public void startCameras(){
		if(isManagerReady()){
			// Runs each stored task with the args at the same index. If the services are not
			// ready, the tasks do not exist yet, so only the flag is set.
			for(int i=0; i < cameraViewInitAsyncTaskList.size(); i++){
				cameraViewInitAsyncTaskList.get(i).execute(cameraInitParamList.get(i));
			}
		}else{
			startCamera = true;
		}
	}
	
	public void resetCameras(){
		// When not ready, this cancels an earlier startCameras request, because onManagerReady
		// will then skip running the tasks.
		if(isManagerReady()){
			for(final CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras){
				cameraControl.getCameraView().reset();
			}
		}else{
			startCamera = false;
		}
	}
	
	/**
	 * Destroy cameras
	 */
	public void destroyCameras(){
		for(final CameraBasicControlView cameraControl : ((CameraGridViewBuilder.CameraViewHolder) camerasGridView.getTag()).cameras){
			cameraControl.getCameraView().destroy();
		}
	}

	//=========================== Inner class =========================


	private class ArchiveListenerImpl implements UIArchiveListener{

		/**
		 * Keyed by objectId, the value that Archive.cameraURN is matched against when events
		 * arrive.
		 */
		private final Map<String, CameraBasicControlView> controlViewMap = new HashMap<String, CameraBasicControlView>();
		private final Map<String, Camera> cameraMap = new HashMap<String, Camera>();

		public ArchiveListenerImpl(Map<Camera, CameraBasicControlView> controlViewByCamera){
			//Index the maps by camera URN
			for(Map.Entry<Camera, CameraBasicControlView> entry : controlViewByCamera.entrySet()){
				controlViewMap.put(entry.getKey().objectId, entry.getValue());
				cameraMap.put(entry.getKey().objectId, entry.getKey());
			}
		}

		@Override
		public List<String> getCameraURNList() {
			// Returns a fresh copy of the keys, so callers cannot change the map.
			return new ArrayList<String>(cameraMap.keySet());
		}

		@Override
		public void fireArchiveAdded(final Archive archive) {
			// The button's visibility is recomputed rather than toggled, because a deletion may
			// leave other archives for the same camera.
			new ManageArchiveButtonTask(controlViewMap.get(archive.cameraURN)).execute(cameraMap.get(archive.cameraURN));
		}

		@Override
		public void fireArchiveDeleted(final Archive archive) {
			new ManageArchiveButtonTask(controlViewMap.get(archive.cameraURN)).execute(cameraMap.get(archive.cameraURN));
		}
	}

	/**
	 * A result of true shows the archive button, and false hides it.
	 */
	private class ManageArchiveButtonTask extends BasicAsyncTask<Camera, Void, Boolean>{
		
		 private final CameraBasicControlView controlView;

		public ManageArchiveButtonTask(CameraBasicControlView controlView, Camera ... params) {
			super(params);
			this.controlView = controlView;
		}
		
		@Override
		protected Boolean doInBackgroundManaged(Camera ... params) throws Throwable {
			// Without the snapshot right, the result is false and the resource service is never
			// queried. For example, a camera that has archives but whose user lacks the right
			// still hides the button.
			return RightsUtils.hasSnapshotRight(params[0]) ? manager.getBusinessService(ResourceService.class).cameraHasArchive(BaseIdentifier.parse(params[0])) : false;
		}
		
		@Override
		protected void doPostExecuteWithResult(Boolean result) {
			super.doPostExecuteWithResult(result);
			// Runs after the background check and applies its result to the tile's archive button.
			controlView.setArchiveButtonVisible(result);
		}
	}
}
