/*
 * Shows one camera's archives for a date range in a grid, newest first, and reports selection
 * changes to the host activity. setFilter stores the camera and dates. onManagerReady then builds
 * the adapter, starts a load that shows a loading dialog, and registers a listener that reloads
 * silently when archives are added or deleted. A finished load fills the adapter and then restores
 * saved scroll position and selection. onActivityCreated must set the grid before onManagerReady
 * uses it. Tapping an archive opens CameraArchivesDetailActivity with the whole list and its
 * position.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.BadParametersException;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.ArchiveAction;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.ArchivesAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.SelectionChangedListener;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CameraArchivesFragment extends ArchiveListenerDomoveaFragment
									implements SelectionChangedListener {
	
	private static final String TAG = CameraArchivesFragment.class.getSimpleName();

	/**
	 * Keys for the grid scroll state and the selected archive ids, written in onSaveInstanceState
	 * and read back after a load completes.
	 */
	private static final String GRID_STATE_KEY = "gridState";
	private static final String SELECTED_ITEMS_ID = "selectedItemsPosition";

	/**
	 * Created in onCreateView, so it posts to the thread that builds the view.
	 */
	private Handler handler;
	
	private Camera camera;
    private Calendar beginDate;
    private Calendar endDate;
	private CameraArchivesListCallback callback;

	private GridView gridview;
	private ArchivesAdapter adapter;	
	

	/**
	 * Two wrappers: the first shows a loading dialog and is used for the initial load and refresh,
	 * while the second reloads silently after archive changes. Both are cleaned in onDestroy.
	 */
	private RetryableLoadArchivesAsyncTask loadArchivesAsyncTask = new RetryableLoadArchivesAsyncTask();
	private RetryableLoadArchivesSilentlyAsyncTask loadArchivesSilentlyAsyncTask = new RetryableLoadArchivesSilentlyAsyncTask();

	/**
	 * Only stores the values; nothing reloads until refresh or onManagerReady starts a task.
	 */
	public void setFilter(Camera camera, Calendar beginDate, Calendar endDate) {
		this.camera = camera;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

	/*
	 * ArchiveListener
	 */
    private class ArchiveListenerImpl implements UIArchiveListener {

		@Override
		public List<String> getCameraURNList() {
			// Limits notifications to the current camera; without a camera the list is empty.
			return (camera != null) ? Collections.singletonList(camera.objectId) : Collections.<String>emptyList();
		}

		@Override
		public void fireArchiveAdded(Archive archive) {
			if (loadArchivesAsyncTask != null) {
				// The reload is posted to the handler rather than run inline, so execute is called
				// on the handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
				        loadArchivesSilentlyAsyncTask.execute();
					}
				});
			}
		}

		@Override
		public void fireArchiveDeleted(Archive archive) {
			if (loadArchivesAsyncTask != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
				        loadArchivesSilentlyAsyncTask.execute();
					}
				});
			}
		}
    }

	private class RetryableLoadArchivesAsyncTask extends RetryableAsyncTask<Void, LoadArchivesAsyncTask> {
		@Override
		protected LoadArchivesAsyncTask instanciateTask(Void... params) {
			return new LoadArchivesAsyncTask();
		}		
	}
	
	/**
	 * Does the same work as the silent task; the only change is opening the loading dialog in
	 * onPreExecute after the parent's setup.
	 */
	private class LoadArchivesAsyncTask extends LoadArchivesSilentlyAsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			handleLoadingDialog(ctx, Integer.valueOf(R.string.loading_key), false, false);
		}
	}

	private class RetryableLoadArchivesSilentlyAsyncTask extends RetryableAsyncTask<Void, LoadArchivesSilentlyAsyncTask> {
		@Override
		protected LoadArchivesSilentlyAsyncTask instanciateTask(Void... params) {
			return new LoadArchivesSilentlyAsyncTask();
		}		
	}
	
	private class LoadArchivesSilentlyAsyncTask extends	ShowLoadingAsyncTask<Void, Void, List<Archive>> {

		@Override
		protected List<Archive> doInBackgroundManaged(Void... params)
				throws Throwable {
			final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
			List<Archive> archiveList;
			
			// Without a camera the service is not called and the result is an empty list, so the
			// grid shows its empty view.
			if (camera != null) {
				archiveList = resourceService.getArchivesByCamera(BaseIdentifier.parse(camera), beginDate, endDate);
			} else {
				archiveList = Collections.emptyList();
			}
			// Sorted here on the background thread so the adapter receives the list already newest
			// first.
			Archive.orderArchiveListByDateDesc(archiveList);
			return archiveList;
		}

		@Override
		protected void doPostExecuteWithResult(List<Archive> result) {
			super.doPostExecuteWithResult(result);
            // The empty view is attached only after data arrives, so it does not show while
            // loading.
            adapter.setArchiveList(result);
            gridview.setEmptyView(getView().findViewById(R.id.empty_list_view));

            // Restoring comes after setArchiveList so the scroll state and selected ids apply to
            // items that now exist.
            if (savedInstanceState != null) {
        		Parcelable gridState = savedInstanceState.getParcelable(GRID_STATE_KEY);
        		if (gridState != null) {
        			gridview.onRestoreInstanceState(gridState);
        		}
        		
    			// The list is null if no adapter existed when state was saved.
    			final List<String> selectedArchiveIdList = savedInstanceState.getStringArrayList(SELECTED_ITEMS_ID);
    			adapter.restoreSelectedArchiveIdList(selectedArchiveIdList);
            }
		}
		
		@Override
	    protected void doPostExecuteWithError(Throwable ex) {
	    	super.doPostExecuteWithError(ex);
	    	// A BadParametersException clears the grid and tells the host through
	    	// onBadFilterParameter; any other error shows the general error dialog.
	    	if (ex instanceof BadParametersException) {
	            final List<Archive> archives = Collections.emptyList();
	            adapter.setArchiveList(archives);
	            gridview.setEmptyView(getView().findViewById(R.id.empty_list_view));
			
	    		callback.onBadFilterParameter();
	    	} else {
	    		showErrorDialog(ctx);
	    	}
		}

		@Override
	    protected boolean mayInterruptIfRunning() {
	    	return true;
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new Handler();
		return inflater.inflate(R.layout.mobile_tablet_camera_cameraarchivesfragment, null);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Must run before onManagerReady, which sets the adapter on this grid.
        gridview = (GridView) getView().findViewById(R.id.archives_gridview);
	}
	
    @Override
    protected void onManagerReady() {
		// The fragment passes itself as SelectionChangedListener so adapter selection changes
		// reach onSelectionChanged.
		adapter =  new ArchivesAdapter(ctx, archivesWorker, archiveAction, this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(adapter);

        loadArchivesAsyncTask.execute();

		final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		// The listener is registered after the first load has started, so later changes trigger
		// the silent reload.
		registerArchiveListener(resourceService, new ArchiveListenerImpl());
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        callback = (CameraArchivesListCallback) activity;
    }
    
    @Override
    protected void onRestartAndManagerReady() {
    	// On restart the rows are redrawn from current adapter data without reloading.
    	adapter.notifyDataSetChanged();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each part is saved only if it exists; both are absent if the manager was never ready.
		if (gridview != null) {
			outState.putParcelable(GRID_STATE_KEY, gridview.onSaveInstanceState());
		}
		if (adapter != null) {
			outState.putStringArrayList(SELECTED_ITEMS_ID, ListHelper.toArrayList(adapter.getSelectedArchiveIdList()));
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		loadArchivesAsyncTask.clean();
		loadArchivesSilentlyAsyncTask.clean();
		super.onDestroy();
	}

	@Override
	public void onSelectionChanged() {
		// Forwards the adapter's selected count to the host.
		callback.onSelectionChanged(adapter.getSelectedArchiveList().size());
	}

	public void selectAll() {
		adapter.selectAll();
		callback.onSelectionChanged(adapter.getSelectedArchiveList().size());
	}
	
	public void unselectAll() {
		adapter.unselectAll();
		callback.onSelectionChanged(adapter.getSelectedArchiveList().size());
	}
	
	public List<Archive> getSelection() {
		return adapter.getSelectedArchiveList();
	}
	
	public ArchivesWorker getArchiveWorker() {
		return archivesWorker;
	}

	public void removeFromSelection(Archive archive) {
		adapter.removeFromSelectionList(archive);
	}

	public void refresh() {
		loadArchivesAsyncTask.execute();		
	}

    public void setEditMode(boolean isActive) {
		// adapter mode 1: selection, 0: normal
		if (isActive) {
			adapter.setMode(1);
		} else {
			adapter.setMode(0);
		}
    }

	/**
	 * Enters selection mode and reports the current count at once, so the host updates even when
	 * the count is 0.
	 */
	public void commandButtonClicked() {
		adapter.setMode(1);
		onSelectionChanged();
	}

	private final ArchiveAction archiveAction = new ArchiveAction() {
		@Override
		public void run(List<Archive> archiveList, int position) {
			// The detail screen receives the camera, the whole archive list and the tapped
			// position under the keys Camera, ArchiveList and Position.
			final Intent intent = new Intent();
			intent.setClass(getActivity(), CameraArchivesDetailActivity.class);
			intent.putExtra("Camera", camera);
			intent.putExtra("ArchiveList", ListHelper.toArrayList(archiveList));
			intent.putExtra("Position", position);

			startActivity(intent);
		}
	};

	public Calendar getBeginDate() {
		return beginDate;
	}

	public Camera getCamera() {
		return camera;
	}

	public Calendar getEndDate() {
		return endDate;
	}

}
