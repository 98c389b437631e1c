/*
 * Shows one camera archive image with its camera name and hour, plus an action zone that hides
 * itself. When the manager is ready, and again after a restart, refresh reads the archive and
 * camera name from the fragment arguments. It builds an image worker on a four-thread pool and
 * loads the image at the size the subclass returns from archivePixelSize. Tapping the image
 * toggles the right action zone, and a handler timer hides the zone five seconds after it is
 * shown. Subclasses supply the layout, the pixel size and what the delete and full-screen buttons
 * do, while the live button opens the camera's live view.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchiveHelper;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractArchiveDetailFragment extends SecurityNotificationListenerDomoveaFragment {

	/**
	 * Delay before the action zone hides itself, in milliseconds; each startBarTimer call restarts
	 * the full 5000 ms.
	 */
	private static final int HIDE_BAR_DELAY_MS = 5000;

	private static final String TAG = AbstractArchiveDetailFragment.class.getSimpleName();

	/**
	 * Filled from the fragment arguments in refresh, which overwrites any value given to the
	 * constructor or to setArchive.
	 */
	protected Archive archive;

	protected String cameraName;

	private ImageView imageView;

	private TextView archiveName;
	private TextView archiveDate;

	private DomoImageButton liveButton;
	private DomoImageButton fullScreenButton;
	private DomoImageButton deleteArchiveButton;

	private View rightActionZone;

	/**
	 * Posts hideBarTask; startBarTimer and stopBarTimer both key on that one Runnable instance, so
	 * a pending hide can be cancelled.
	 */
	private Handler handler = new Handler();

	/**
	 * Created on the first refresh and reused by later refreshes; shut down and cleared in
	 * onDestroy.
	 */
	private ExecutorService executor;

	public AbstractArchiveDetailFragment() {}

	protected AbstractArchiveDetailFragment(String cameraName, Archive archive) {
		this.cameraName = cameraName;
		this.archive = archive;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The subclass layout must hold every view looked up in onViewCreated, since each lookup
		// result is used straight away.
		return inflater.inflate(getLayoutResourceId(), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imageView = (ImageView) view.findViewById(R.id.archive_image);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toggleActionZonesVisibility();
			}
		});

		rightActionZone = view.findViewById(R.id.right_actionzone);

		archiveName = (TextView) view.findViewById(R.id.archive_name);
		archiveDate = (TextView) view.findViewById(R.id.archive_date);

		fullScreenButton = (DomoImageButton) view.findViewById(R.id.gotofullscreen_button);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScreenAction();
			}
		});

		deleteArchiveButton = (DomoImageButton) view.findViewById(R.id.delete_button);
		deleteArchiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAction();
			}
		});

		liveButton = (DomoImageButton) view.findViewById(R.id.gotolive_button);
		liveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveCamera();
			}
		});
	}

	/**
	 * The first ready call and a restart both rebuild the image worker and reload the image.
	 */
	@Override
	protected void onManagerReady() {
		refresh();
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		refresh();
	}

	private void refresh() {
		StatusService statusService = manager.getBusinessService(StatusService.class);
		ItemsService itemService = manager.getBusinessService(ItemsService.class);
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

		Server server = connectionService.getCurrentServer();
		// With no current server, an empty address is passed to the worker.
		String serverAddress = server != null ? server.serverUrn : "";

		// Executor used to load archive images in background
		if (executor == null)
			executor = Executors.newFixedThreadPool(4);

		// A new worker is made on every refresh but shares the one executor, so repeated refreshes
		// do not add thread pools.
		archivesWorker = new ArchivesWorkerImpl(ctx, executor, resourceService, serverAddress);
		archivesWorker.setImageCache(inMemoryCache);

		int cameraArchiveSize = archivePixelSize();

		// Extracting data
		Bundle b = getArguments();
		// Both keys are required; missing arguments fail with IllegalStateException before any
		// image is loaded.
		if (b == null || !b.containsKey("Archive") || !b.containsKey("CameraName"))
			throw new IllegalStateException("AbstractArchivesDetailFragment needs an Intent with an archive and a camera name");

		Parcelable abstractArchive = b.getParcelable("Archive");
		// A stored value that is not an Archive throws ClassCastException here.
		archive = (Archive) abstractArchive;
		cameraName = b.getString("CameraName");

		// A null archive skips the image load and both labels, but the auto-hide timer below still
		// starts.
		if (archive != null) {
			// Load the archive image at the requested size
			archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(archive, cameraArchiveSize, cameraArchiveSize), imageView);
			archiveDate.setText(CameraArchiveHelper.archiveHour(archive.archiveDate));
			archiveName.setText(cameraName);
		}

		// Starts the countdown so the action zone disappears 5 s after the detail appears or comes
		// back.
		startBarTimer();
	}

	/**
	 * Hides the zone only if it is still visible, so a late run after a manual hide does nothing.
	 */
	private Runnable hideBarTask = new Runnable() {
		@Override
		public void run() {
			if (rightActionZone.getVisibility() == View.VISIBLE)
				hideRightActionZone();
		}
	};

	/**
	 * Only sets the field; the next refresh replaces it with the value from the arguments.
	 */
	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	@Override
	public void onDestroy() {
		// shutdown lets queued image loads finish but refuses new ones; clearing the field lets a
		// later refresh build a fresh pool.
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
		super.onDestroy();
	}

	private void startBarTimer() {
		// Cancelling first keeps at most one pending hide, so repeated calls push the deadline
		// back instead of stacking hides.
		stopBarTimer();
		handler.postDelayed(hideBarTask, HIDE_BAR_DELAY_MS);
	}

	private void stopBarTimer() {
		if (handler != null)
			handler.removeCallbacks(hideBarTask);
	}

	private void showRightActionZone() {
		rightActionZone.setVisibility(View.VISIBLE);
		// The zone is made visible before the fade-in starts so the animation can be seen.
		Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
		rightActionZone.startAnimation(animation);
	}

	private void hideRightActionZone() {
		rightActionZone.setVisibility(View.GONE);
	}

	/**
	 * Acts only on GONE and VISIBLE; a zone that is INVISIBLE is left as it is.
	 */
	protected void toggleActionZonesVisibility() {
		if (rightActionZone.getVisibility() == View.GONE) {
			showRightActionZone();
			startBarTimer();
		} else if (rightActionZone.getVisibility() == View.VISIBLE) {
			stopBarTimer();
			// The hide is posted rather than called directly, so it runs on a later pass of the
			// handler's loop, after the pending timer was cancelled.
			handler.post(hideBarTask);
		}
	}

	public void liveCamera() {
		IntentHelper intentHelper = new IntentHelper(ctx, "");
		intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {

			@Override
			public void putExtra(Intent intent) {
				// Needs archive to be set; the live screen is chosen by the archive's camera URN,
				// not by the camera name.
				intent.putExtra("CameraUrn", archive.cameraURN);
			}

		});
	}

	public abstract void deleteAction();

	public abstract void fullScreenAction();

	/**
	 * Used as both the width and the height of the requested archive image.
	 */
	public abstract int archivePixelSize();

	public abstract int getLayoutResourceId();
}
