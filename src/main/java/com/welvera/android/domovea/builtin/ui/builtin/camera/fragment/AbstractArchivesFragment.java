/*
 * Lays out one page of archive thumbnails and opens a pop-up detail when one is tapped. When the
 * manager is ready, it reads the page's archives and the full archive list from the arguments and
 * starts a four-thread image worker. It then fills each ViewStub named cell_1, cell_2 and so on
 * with a thumbnail cell for the matching archive. Tapping a cell opens ArchiveDetailPopupFragment
 * over the full list, starting at that archive, and reports the open and close to the host
 * activity, which must implement DataObjectActionListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.ArchiveCellView;
import com.welvera.android.domovea.builtin.ui.builtin.support.tools.DataObjectActionListener;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractArchivesFragment extends SecurityNotificationListenerDomoveaFragment {

	/**
	 * Argument key for this page's archives; the full list travels under FullArchiveList.
	 */
	protected static final String BUNDLE_OBJECT_LIST = "ArchiveList";

	private List<Archive> archiveList;
	/**
	 * Every archive, not just this page's, so the pop-up can page through all of them.
	 */
	private List<Archive> fullList;
	private ArchivesWorker archivesWorker;
	private ExecutorService executor;

	protected AbstractArchivesFragment() {}

	protected AbstractArchivesFragment(List<Archive> archiveList, List<Archive> fullList) {
		this.archiveList = archiveList;
		this.fullList = fullList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResourceId(), null);
	}

	/**
	 * Empty hooks that subclasses can override.
	 */
	public void onScrollIn() {
	}

	public void onScrollOut() {
	}
	
	@Override
	protected void onManagerReady() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemService = manager.getBusinessService(ItemsService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

		// Extracting data
		Bundle b = getArguments();
		// Both lists are required; missing arguments fail with IllegalStateException before any
		// cell is built.
		if (b == null || !b.containsKey(BUNDLE_OBJECT_LIST) || !b.containsKey("FullArchiveList"))
			throw new IllegalStateException("AbstractArchivesFragment need an Intent with an archiveList and a fullArchiveList");

		archiveList = b.getParcelableArrayList(BUNDLE_OBJECT_LIST);
		fullList = b.getParcelableArrayList("FullArchiveList");

		Server server = connectionService.getCurrentServer();
		String serverAddress = server != null ? server.serverUrn : "";

		// Executor used to load archive images in background
		executor = Executors.newFixedThreadPool(4);

		// The worker loads thumbnails on the executor and puts them in the shared in-memory cache.
		archivesWorker = new ArchivesWorkerImpl(ctx, executor, resourceService, serverAddress);
		archivesWorker.setImageCache(inMemoryCache);

		CameraTools cameraTools = new CameraTools(itemService);

		// Cell ids are one-based: archive 0 goes in cell_1, so a page of 3 archives fills cell_1
		// to cell_3. The layout must define a ViewStub for every index, and an empty list builds
		// no cells.
		for (int i = 0; i < archiveList.size(); i++) {
			// The id is resolved by name at run time in the activity's package.
			int cell_id = getResources().getIdentifier("cell_".concat(String.valueOf(i + 1)), "id", getActivity().getPackageName());
			ViewStub stub = (ViewStub) getView().findViewById(cell_id);

			buildCell(getLayoutInflater(savedInstanceState), stub, archiveList.get(i));
		}
	}

	public void buildCell(LayoutInflater inflater, ViewStub viewStub, Archive archive) {
		// The layout has to be set before inflate, because a ViewStub replaces itself with the
		// inflated view and can be inflated only once.
		viewStub.setLayoutResource(R.layout.builtin_camera_cameraarchives_placeholder);

		View inflatedView = viewStub.inflate();
		ArchiveCellView archiveCellView = (ArchiveCellView) inflatedView.findViewById(R.id.archive_cell);
		// Each cell gets its own runnable bound to its archive; the cast assumes the host activity
		// implements DataObjectActionListener.
		archiveCellView.setDetailRunnable(new GoToDetailRunnable(archive, (DataObjectActionListener) getActivity()));
		archiveCellView.setConfirmationEnabled(manager.getBusinessService(SettingsService.class).isConfirmationEnabled());

		archiveCellView.loadArchive(archive, archivesWorker);
	}

	/**
	 * Opens the pop-up for one archive and reports its closing to the listener captured at
	 * construction.
	 */
	private class GoToDetailRunnable implements Runnable {

		private Archive archive;
		private DataObjectActionListener listener;

		private GoToDetailRunnable(Archive archive, DataObjectActionListener listener) {
			this.archive = archive;
			this.listener = listener;
		}

		@Override
		public void run() {
			// Starts the pop-up on the tapped archive but hands it the full list, not just this
			// page.
			final ArchiveDetailPopupFragment fragment = ArchiveDetailPopupFragment.newInstance(fullList, archive);
			fragment.setCloseDetailRunnable(new Runnable() {
				@Override
				public void run() {
					listener.onDetailPopupClosed(fragment);
				}
			});
			// Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes.
			fragment.setStyle(0, R.style.Builtin_DialogFragmentTheme);
			// The pop-up is shown under the tag archiveDetail before the activity is told it
			// opened.
			fragment.show(getActivity().getSupportFragmentManager(), "archiveDetail");
			((DataObjectActionListener) getActivity()).onDetailPopupOpened(fragment);
		}
	}


	@Override
	public void onDestroy() {
		// Stops accepting new image loads; loads already queued may still run.
		if (executor != null) {
			executor.shutdown();
		}
		super.onDestroy();
	}

	public abstract int getLayoutResourceId();
}
