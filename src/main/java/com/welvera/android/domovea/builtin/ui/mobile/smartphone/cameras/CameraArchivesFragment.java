/*
 * Shows the archives of one camera for a date range in a grid, and lets the user select archives
 * to share or delete. setFilter stores the camera and dates, and every load reads them when it
 * runs. onManagerReady builds the adapter, starts the first load with a loading dialog and
 * registers a listener. Archive added or deleted events from that listener post a silent reload
 * through the handler created in onCreateView. Each background job goes through a retryable
 * wrapper whose instanciateTask builds a new task object. Grid scroll state and selected archive
 * ids are saved in onSaveInstanceState and applied again after a load succeeds.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.ArchiveAction;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ShareImageFileToolkit;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.ArchivesAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.common.cameras.SelectionChangedListener;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CameraArchivesFragment extends ArchiveListenerDomoveaFragment implements SelectionChangedListener {
    private static final String TAG = CameraArchivesFragment.class.getSimpleName();
    private static final String ERROR_CANT_GET_ARCHIVE_FILE_MSG = "CameraArchivesFragment - Can't get archive file, is there enough space on disk ?";
    private static final String GRID_STATE_KEY = "gridState";
    /**
     * Key for the selected archive ids, which are saved as a string list rather than as grid
     * positions.
     */
    private static final String SELECTED_ITEMS_ID = "selectedItemsPosition";
    private Camera camera;
    private Calendar beginDate;
    private Calendar endDate;
    private ArchivesAdapter adapter;
    private GridView gridview;
    /**
     * The four wrappers are created once for each fragment instance, and all of them are cleaned
     * in onDestroy.
     */
    private RetryableLoadArchivesAsyncTask loadArchivesAsyncTask = new RetryableLoadArchivesAsyncTask();
    private RetryableLoadArchivesSilentlyAsyncTask loadArchivesSilentlyAsyncTask = new RetryableLoadArchivesSilentlyAsyncTask();
    private RetryableShareArchivesAsyncTask shareArchivesAsyncTask = new RetryableShareArchivesAsyncTask();
    private RetryableDeleteArchivesAsyncTask deleteArchivesAsyncTask = new RetryableDeleteArchivesAsyncTask();
    private Button send;
    private Button delete;
    private View commandsView;
    private View buttonView;
    /**
     * Title shown before the user entered selection; the cancel button puts it back.
     */
    private CharSequence previousTitle;

    /**
     * Opens the detail screen with the camera, the whole list currently shown and the tapped
     * index, so the detail screen can move to neighbouring archives.
     */
    private final ArchiveAction archiveAction = new ArchiveAction() {

        @Override
        public void run(List<Archive> archiveList, int position) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CameraArchivesDetailActivity.class);
            intent.putExtra("Camera", camera);
            intent.putExtra("ArchiveList", ListHelper.toArrayList(archiveList));
            intent.putExtra("Position", position);
            startActivity(intent);
        }
    };
    /**
     * Created in onCreateView, which runs on the UI thread, so posted runnables run there too.
     */
    private Handler handler;

    /**
     * Only stores the values and starts no reload, so a change takes effect on the next load.
     */
    public void setFilter(Camera camera, Calendar beginDate, Calendar endDate) {
        this.camera = camera;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        return inflater.inflate(R.layout.mobile_smartphone_camera_cameraarchivesfragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridview = (GridView) getView().findViewById(R.id.archives_gridview);
        commandsView = getView().findViewById(R.id.commands_view);
        buttonView = getView().findViewById(R.id.button_view);
        send = (Button) getView().findViewById(R.id.send_button);
        delete = (Button) getView().findViewById(R.id.delete_button);
        // Both action buttons start disabled until onSelectionChanged sees at least one selected
        // archive.
        send.setEnabled(false);
        delete.setEnabled(false);
        Button commandButton = (Button) getView().findViewById(R.id.commands_button);
        commandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonView.setVisibility(View.GONE);
                commandsView.setVisibility(View.VISIBLE);
                adapter.setMode(1);
                // The current title is saved before it is replaced, so cancel can restore it.
                previousTitle = getActivity().getTitle();
                getActivity().setTitle(R.string.choose_elements_key);
                // Refreshes the button states at once, in case archives were already selected when
                // selection began.
                onSelectionChanged();
            }
        });
        Button selectAll = (Button) getView().findViewById(R.id.select_all_button);
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.selectAll();
                onSelectionChanged();
            }
        });
        Button cancel = (Button) getView().findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commandsView.setVisibility(View.GONE);
                buttonView.setVisibility(View.VISIBLE);
                getActivity().setTitle(previousTitle);
                adapter.setMode(0);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareArchivesAsyncTask.execute();
            }
        });
        Button filter = (Button) getView().findViewById(R.id.filter_button);
        filter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CameraArchivesFilterActivity.class);
                intent.putExtra("Camera", camera);
                // If the filter activity is already in the back stack, the activities above it are
                // closed instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteArchivesAsyncTask.execute();
            }
        });
    }

    @Override
    protected void onManagerReady() {
        // The adapter needs ctx and archivesWorker from the base fragment, which is why it is
        // built here rather than in onActivityCreated; it also serves as the grid's item click
        // listener.
        adapter = new ArchivesAdapter(ctx, archivesWorker, archiveAction, this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(adapter);
        loadArchivesAsyncTask.execute();
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        // Registered after the first load starts, so later add and delete events trigger silent
        // reloads.
        registerArchiveListener(resourceService, new ArchiveListenerImpl());
    }

    @Override
    protected void onRestartAndManagerReady() {
        // Redraws the grid with the data it already holds and does not fetch again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both checks are needed because state can be saved before the view exists or before the
        // manager is ready and the adapter is built.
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
        shareArchivesAsyncTask.clean();
        deleteArchivesAsyncTask.clean();
        super.onDestroy();
    }

    @Override
    public void onSelectionChanged() {
        // Send and delete are enabled only while the adapter reports at least one selected
        // archive.
        boolean noItemSelected = adapter.getSelectedArchiveList().isEmpty();
        send.setEnabled(!noItemSelected);
        delete.setEnabled(!noItemSelected);
    }

    /**
     * The base load task, with no loading dialog of its own; listener-driven reloads use it so
     * that background changes do not interrupt the user.
     */
    private class LoadArchivesSilentlyAsyncTask extends ShowLoadingAsyncTask<Void, Void, List<Archive>> {

        @Override
        protected List<Archive> doInBackgroundManaged(Void... params) throws Throwable {
            ResourceService resourceService = manager.getBusinessService(ResourceService.class);
            List<Archive> archiveList = resourceService.getArchivesByCamera(BaseIdentifier.parse(camera), beginDate, endDate);
            // Sorted newest first before it reaches the adapter.
            Archive.orderArchiveListByDateDesc(archiveList);
            return archiveList;
        }

        @Override
        protected void doPostExecuteWithResult(List<Archive> result) {
            super.doPostExecuteWithResult(result);
            adapter.setArchiveList(result);
            // The empty placeholder is attached only after a result arrives, so it does not appear
            // while the first load is still running.
            gridview.setEmptyView(getView().findViewById(R.id.empty_list_view));
            // Runs after every successful load while a saved bundle exists, and restores both the
            // scroll position and the selection by archive id.
            if (savedInstanceState != null) {
                Parcelable gridState = savedInstanceState.getParcelable(GRID_STATE_KEY);
                if (gridState != null) {
                    gridview.onRestoreInstanceState(gridState);
                }
                List<String> selectedArchiveIdList = savedInstanceState.getStringArrayList(SELECTED_ITEMS_ID);
                adapter.restoreSelectedArchiveIdList(selectedArchiveIdList);
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
            showErrorDialog(ctx);
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return true;
        }
    }

    private class RetryableLoadArchivesSilentlyAsyncTask extends RetryableAsyncTask<Void, LoadArchivesSilentlyAsyncTask> {

        @Override
        protected LoadArchivesSilentlyAsyncTask instanciateTask(Void... params) {
            return new LoadArchivesSilentlyAsyncTask();
        }
    }

    /**
     * Same query as the silent task, but it shows a loading dialog; it is used for the first load
     * and for the reload after a delete.
     */
    private class LoadArchivesAsyncTask extends LoadArchivesSilentlyAsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ctx, R.string.loading_key, false, false);
        }
    }

    private class RetryableLoadArchivesAsyncTask extends RetryableAsyncTask<Void, LoadArchivesAsyncTask> {

        @Override
        protected LoadArchivesAsyncTask instanciateTask(Void... params) {
            return new LoadArchivesAsyncTask();
        }
    }

    /**
     * Resolves each selected archive to a local file URI and builds one share intent for all of
     * them.
     */
    private class ShareArchivesAsyncTask extends ShowLoadingAsyncTask<Void, Void, Intent> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ctx, R.string.loading_key, false, false);
        }

        @Override
        protected Intent doInBackgroundManaged(Void... params) throws Throwable {
            List<Archive> selectedArchiveList = adapter.getSelectedArchiveList();
            List<Uri> imageUriList = new ArrayList<Uri>(selectedArchiveList.size());
            for (Archive archive : selectedArchiveList) {
                File file = archivesWorker.getArchiveFile(archive.archiveId);
                // A single missing file fails the whole share. For example, with three archives
                // selected and the second file null, the exception stops the loop, no intent is
                // built and the error dialog is shown.
                if (file != null) {
                    imageUriList.add(Uri.fromFile(file));
                } else {
                    Log.e(TAG, ERROR_CANT_GET_ARCHIVE_FILE_MSG);
                    throw new IllegalStateException(ERROR_CANT_GET_ARCHIVE_FILE_MSG);
                }
            }
            return ShareImageFileToolkit.createShareImageFileIntent(getActivity().getContentResolver(), getString(R.string.send_key), getString(R.string.archive_mail_subject_key), imageUriList);
        }

        @Override
        protected void doPostExecuteWithResult(Intent shareIntent) {
            super.doPostExecuteWithResult(shareIntent);
            // The selection is cleared and the buttons are disabled before the share activity
            // starts.
            adapter.unselectAll();
            onSelectionChanged();
            startActivity(shareIntent);
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
            showErrorDialog(ctx);
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return true;
        }
    }

    private class RetryableShareArchivesAsyncTask extends RetryableAsyncTask<Void, ShareArchivesAsyncTask> {

        @Override
        protected ShareArchivesAsyncTask instanciateTask(Void... params) {
            return new ShareArchivesAsyncTask();
        }
    }

    /**
     * Deletes the selected archives one by one, then reloads the list with a loading dialog.
     */
    private class DeleteArchivesAsyncTask extends ShowLoadingAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ctx, R.string.label_archive_delete_in_progress, false, true);
        }

        @Override
        protected Void doInBackgroundManaged(Void... params) throws Throwable {
            ResourceService resourceService = manager.getBusinessService(ResourceService.class);
            // The same list is walked while each archive is removed from the adapter's selection,
            // so an interrupted run leaves only the archives not yet deleted still selected.
            List<Archive> selectedArchiveList = adapter.getSelectedArchiveList();
            for (Archive archive : selectedArchiveList) {
                // Once the task is cancelled, the remaining iterations skip the delete call.
                if (!isCancelled()) {
                    resourceService.removeArchive(archive);
                    adapter.removeFromSelectionList(archive);
                }
            }
            //wait half a second before reporting completion
            Thread.sleep(500l);
            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void result) {
            super.doPostExecuteWithResult(result);
            //reload the archive list
            loadArchivesAsyncTask.execute();
            // The selection has shrunk by every deleted archive, so the button states are
            // refreshed.
            onSelectionChanged();
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
            showErrorDialog(ctx);
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return true;
        }
    }

    private class RetryableDeleteArchivesAsyncTask extends RetryableAsyncTask<Void, DeleteArchivesAsyncTask> {

        @Override
        protected DeleteArchivesAsyncTask instanciateTask(Void... params) {
            return new DeleteArchivesAsyncTask();
        }
    }

    /**
     * Connects resource service archive events to silent reloads of this grid.
     */
    private class ArchiveListenerImpl implements UIArchiveListener {

        @Override
        public List<String> getCameraURNList() {
            // Limits the events to the filtered camera; with no camera set, an empty list is
            // returned.
            return camera != null ? Collections.singletonList(camera.objectId) : Collections.<String>emptyList();
        }

        @Override
        public void fireArchiveAdded(Archive archive) {
            if (loadArchivesAsyncTask != null) {
                //reload the list on the UI thread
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
                //reload the list on the UI thread
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        loadArchivesSilentlyAsyncTask.execute();
                    }
                });
            }
        }
    }
}
