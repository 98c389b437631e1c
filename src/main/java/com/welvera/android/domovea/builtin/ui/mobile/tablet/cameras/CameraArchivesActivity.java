/*
 * Shows a camera's archived images in a grid fragment, with a filter panel and a command panel as
 * sibling fragments that are shown and hidden through fragment transactions. The camera and date
 * range come from the intent extras on first creation, or from the saved state after recreation,
 * and are pushed into the grid fragment. The command and filter panels report clicks through the
 * callback interfaces, and the activity uses them to drive the grid's selection and edit mode.
 * Deleting and sharing the selected archives run as background tasks behind retryable wrappers,
 * which onDestroy cleans.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ShareImageFileToolkit;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraArchivesActivity extends MenuActivity implements CameraArchivesCommandCallback,
		CameraArchivesListCallback, CameraArchivesFilterCallback {

	private static final String TAG = CameraArchivesActivity.class.getSimpleName();
	private static final String ERROR_CANT_GET_ARCHIVE_FILE_MSG = "CameraArchivesFragment - Can't get archive file, is there enough space on disk ?";
	/** Handler allowing execute code in the UI thread */
	private Handler handler = new Handler();
	/**
	 * Title in place before the "choose elements" title was set; onCancelButtonClicked puts it
	 * back.
	 */
	private CharSequence previousTitle;
	/** Tasks (Asynchronous) */
	private RetryableShareArchivesAsyncTask shareArchivesAsyncTask = new RetryableShareArchivesAsyncTask();
	private RetryableDeleteArchivesAsyncTask deleteArchivesAsyncTask = new RetryableDeleteArchivesAsyncTask();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();

		Camera camera;
		Calendar beginDate;
		Calendar endDate;

		// Default value if the activity is created for the first time
		if (savedInstanceState == null) {
			// When the activity is not being recreated, its extras are the only source of the
			// camera and dates, and any of them may be null.
			camera = b.getParcelable("Camera");
			beginDate = (Calendar) b.getSerializable("BeginDate");
			endDate = (Calendar) b.getSerializable("EndDate");
		}
		// In case of configuration change (rotation or language for example)
		else {
			camera = savedInstanceState.getParcelable("Camera");
			beginDate = (Calendar) savedInstanceState.getSerializable("BeginDate");
			endDate = (Calendar) savedInstanceState.getSerializable("EndDate");
		}

		CameraArchivesFragment fragment = (CameraArchivesFragment) getSupportFragmentManager()
				.findFragmentById(R.id.camera_archives_fragment);
		// The grid gets the filter in both branches, so a recreated activity shows the same
		// archives as before.
		fragment.setFilter(camera, beginDate, endDate);

		// If opening from archive detail activity (camera not null), close
		// filter panel
		if (camera != null) {
			// The filter panel gets the same values as the grid, so it shows the filter currently
			// applied.
			getFilterFragment().setFilter(camera, beginDate, endDate);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Hide the filter/command fragments
			transaction.hide(getFilterFragment());
			transaction.hide(getCommandFragment());
			transaction.commit();
		}
		// If opening from side menu (camera null), keep the filter panel open
		else {
			// Saved so that cancelling can restore it after the title is replaced below.
			previousTitle = getTitle();
			setTitle(R.string.choose_elements_key);
		}
	}

	@Override
	protected void selectMenuItem() {
		menuBar.setCameraSelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_camera_cameraarchivesactivity;
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};
		return new ButtonData(clickListener, getString(R.string.live_view_key), false);
	}

	@Override
	public ImageButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CameraArchivesFragment fragment = (CameraArchivesFragment) getSupportFragmentManager()
						.findFragmentById(R.id.camera_archives_fragment);
				fragment.commandButtonClicked();
				// The current title is captured before it is replaced, so onCancelButtonClicked
				// can restore whatever was shown.
				previousTitle = getTitle();
				setTitle(R.string.choose_elements_key);
				showCommandFragment();
				// Edit mode is switched on after the command panel is shown, so archives can then
				// be selected for sending or deleting.
				getGridFragment().setEditMode(true);
			}
		};

		return new ImageButtonData(R.drawable.buttons_b_nav_commandgroup, clickListener, getString(R.string.filter_key));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		CameraArchivesFragment fragment = (CameraArchivesFragment) getSupportFragmentManager()
				.findFragmentById(R.id.camera_archives_fragment);

		// Only non-null values are stored; a missing key reads back as null in onCreate, so a
		// filter without a camera reopens with the filter panel visible.
		if (fragment.getCamera() != null) {
			outState.putParcelable("Camera", fragment.getCamera());
		}
		if (fragment.getBeginDate() != null) {
			outState.putSerializable("BeginDate", fragment.getBeginDate());
		}
		if (fragment.getEndDate() != null) {
			outState.putSerializable("EndDate", fragment.getEndDate());
		}
	}

	@Override
	public void onDestroy() {
		shareArchivesAsyncTask.clean();
		deleteArchivesAsyncTask.clean();

		super.onDestroy();
	}

	@Override
	public void onFilterButtonClicked() {
		getSupportFragmentManager().beginTransaction();
		CameraArchivesFilterFragment filterFragment = getFilterFragment();

		// If the filter panel is not displayed
		if (filterFragment.isHidden()) {
			showFilterFragment();
		} else {
			hideFilterFragment();
		}

	}

	@Override
	public void onFilterChanged(Camera camera, Calendar startDate, Calendar endDate) {
		CameraArchivesFragment gridFragment = getGridFragment();
		// The new filter is applied before refresh so the grid reloads with the new camera and
		// dates, then both panels close.
		gridFragment.setFilter(camera, startDate, endDate);
		gridFragment.refresh();

		hideCommandFragment();
		hideFilterFragment();
	}

	@Override
	public void onBadFilterParameter() {
		// Both panels are reopened so the filter can be corrected.
		showCommandFragment();
		showFilterFragment();
	}

	@Override
	public void onLeaveFilter() {
		hideFilterFragment();
	}

	@Override
	public void onCancelButtonClicked() {
		// Leaves edit mode fully: title restored, selection cleared, editing off, both panels
		// closed.
		setTitle(previousTitle);
		getGridFragment().unselectAll();
		getGridFragment().setEditMode(false);
		hideFilterFragment();
		hideCommandFragment();
	}

	@Override
	public void onSelectionChanged(int selectedElementNb) {
		// The command panel gets "nothing selected" rather than a count, e.g. 0 passes true and
		// disables send and delete, while 3 passes false and enables them.
		getCommandFragment().onSelectionChanged(selectedElementNb == 0);
	}

	@Override
	public void onSelectAllButtonClicked() {
		selectAllArchives();
	}

	@Override
	public void onDeleteButtonClicked() {
		deleteArchivesAsyncTask.execute();
	}

	@Override
	public void onSendButtonClicked() {
		shareArchivesAsyncTask.execute();
	}

	private CameraArchivesCommandFragment getCommandFragment() {
		return (CameraArchivesCommandFragment) getSupportFragmentManager().findFragmentById(
				R.id.camera_archives_command_fragment);
	}

	private CameraArchivesFragment getGridFragment() {
		return (CameraArchivesFragment) getSupportFragmentManager().findFragmentById(R.id.camera_archives_fragment);
	}

	private CameraArchivesFilterFragment getFilterFragment() {
		return (CameraArchivesFilterFragment) getSupportFragmentManager().findFragmentById(
				R.id.camera_archives_filter_fragment);
	}

	/**
	 * Shows the command panel at once, with no animation.
	 */
	private void showCommandFragment() {
		CameraArchivesCommandFragment fragment = getCommandFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(fragment);
		transaction.commit();
	}

	private void showFilterFragment() {
		final CameraArchivesFilterFragment fragment = getFilterFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(fragment);
		transaction.commit();
		// The panel is made visible first so the slide-in animation can be seen; no listener is
		// needed when it ends.
		fragment.animateShow(null);
	}

	private void hideCommandFragment() {
		CameraArchivesCommandFragment fragment = getCommandFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragment);
		transaction.commit();
	}

	private void hideFilterFragment() {
		final CameraArchivesFilterFragment fragment = getFilterFragment();
		// The panel is hidden only in onAnimationEnd; hiding it at once would cut off the
		// slide-out animation.
		fragment.animateHide(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.hide(fragment);
				transaction.commit();
			}
		});
	}

	private void selectAllArchives() {
		CameraArchivesFragment gridFragment = getGridFragment();
		gridFragment.selectAll();
	}

	private void unselectAllArchives() {
		CameraArchivesFragment gridFragment = getGridFragment();
		gridFragment.unselectAll();
	}

	/**
	 * Delete selected Archives task
	 */
	private class RetryableDeleteArchivesAsyncTask extends RetryableAsyncTask<Void, DeleteArchivesAsyncTask> {

		@Override
		protected DeleteArchivesAsyncTask instanciateTask(Void... params) {
			return new DeleteArchivesAsyncTask();
		}
	}

	/**
	 * Delete selected Archives task
	 */
	private class DeleteArchivesAsyncTask extends ShowLoadingAsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows a loading dialog with the delete-in-progress label while the archives are
			// removed.
			handleLoadingDialog(CameraArchivesActivity.this, R.string.label_archive_delete_in_progress, false, true);
		}

		@Override
		protected Void doInBackgroundManaged(Void... params) throws Throwable {
			ResourceService resourceService = manager.getBusinessService(ResourceService.class);
			// Deletes run against the grid's current selection, and each deleted archive is also
			// taken out of that selection.
			List<Archive> selectedArchiveList = getGridFragment().getSelection();

			// Parse all selected archives
			for (Archive archive : selectedArchiveList) {
				// If the user has not clicked on cancel
				if (!isCancelled()) {
					resourceService.removeArchive(archive);
					getGridFragment().removeFromSelection(archive);
				}
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Call using handler because the onSelectionChanged
					// interacts with the UI thread
					onSelectionChanged(0);
				}
			});

			// Short pause before the grid is refreshed
			Thread.sleep(500);

			return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);

			// Runs after the pause, so the grid reloads without the deleted archives.
			getGridFragment().refresh();
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// On any failure an error dialog is shown and the grid is not refreshed.
			showErrorDialog(CameraArchivesActivity.this);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}

	/**
	 * Share selected Archives task
	 */
	private class RetryableShareArchivesAsyncTask extends RetryableAsyncTask<Void, ShareArchivesAsyncTask> {

		@Override
		protected ShareArchivesAsyncTask instanciateTask(Void... params) {
			return new ShareArchivesAsyncTask();
		}
	}

	/**
	 * Share selected Archives task
	 */
	private class ShareArchivesAsyncTask extends ShowLoadingAsyncTask<Void, Void, Intent> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A generic loading dialog covers the time taken to gather every archive file.
			handleLoadingDialog(CameraArchivesActivity.this, R.string.loading_key, false, false);
		}

		@Override
		protected Intent doInBackgroundManaged(Void... params) throws Throwable {
			List<Archive> selectedArchiveList = getGridFragment().getSelection();
			// Sized to the selection, since each selected archive adds exactly one Uri.
			List<Uri> imageUriList = new ArrayList<Uri>(selectedArchiveList.size());

			ArchivesWorker archivesWorker = getGridFragment().getArchiveWorker();

			// Parse all selected archives in order to get archive files
			for (Archive archive : selectedArchiveList) {
				File file = archivesWorker.getArchiveFile(archive.archiveId);

				// If file not found, the processing is stopped and error
				// message displayed
				if (file == null) {
					Log.e(TAG, ERROR_CANT_GET_ARCHIVE_FILE_MSG);
					throw new IllegalStateException(ERROR_CANT_GET_ARCHIVE_FILE_MSG);
				}

				// Add the file to the collection of intent object to send
				imageUriList.add(Uri.fromFile(file));
			}

			// Builds one share intent for all gathered images, using the send label and the
			// archive mail subject from resources.
			return ShareImageFileToolkit.createShareImageFileIntent(getContentResolver(),
					getString(R.string.send_key), getString(R.string.archive_mail_subject_key), imageUriList);
		}

		@Override
		protected void doPostExecuteWithResult(Intent sharingIntent) {
			super.doPostExecuteWithResult(sharingIntent);
			// The selection is cleared before the share screen opens, so returning to the grid
			// shows nothing selected.
			unselectAllArchives();
			startActivity(sharingIntent);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			// Shown for any failure, including the missing-file exception thrown above.
			showErrorDialog(CameraArchivesActivity.this);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}
}
