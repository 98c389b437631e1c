/*
 * Shows one notification in detail. onManagerReady reads the Notification and tablet flag from the
 * arguments that newInstance stored, fills the title, message and date, and sets up the action
 * buttons according to the notification type. When the notification names a known camera, an
 * animated placeholder is shown while either the archive tied to the notification or a live camera
 * screenshot is loaded into the image view. The archive that a background task finds is kept in
 * the archive field, so the doorphone "see" button can open archive playback without a second
 * lookup. Closing goes through notificationDetailHandler when one is set, and otherwise through
 * the hosting activity's back action.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraArchivesDetailActivity;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.text.SimpleDateFormat;
import java.util.Collections;

/**
 * Fragment containing notification detail
 * 
 */
public class NotificationDetailFragment extends ImageWorkerDomoveaFragment {

	private static final String TAG = NotificationDetailFragment.class.getSimpleName();

	private static final String NOTIFICATION_KEY = "Notification";

	private static final String IS_TABLET_KEY = "IsTablet";

	/**
	 * Read from the arguments in onManagerReady; goToArchive uses it to choose between the tablet
	 * and smartphone archive detail activities.
	 */
	private boolean isTablet;

	private TextView notificationTitle;

	private TextView notificationMessage;

	private TextView notificationDate;

	private ImageView archiveImageView;

	private ImageView archiveStateImageView;

	private Button firstButton;
	private Button secondButton;

	/**
	 * Bound to the looper of the thread that builds the fragment; the animation start and the
	 * fallback back action are posted to it so they run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Resolved from notification.cameraUrn in onManagerReady, and null when there is no URN or no
	 * camera matches it; the archive image task is only started when it is non-null.
	 */
	private Camera camera;

	/**
	 * Filled by whichever archive task succeeds first; once set, the doorphone button opens it
	 * directly and LoadArchiveImageAsyncTask skips the service call.
	 */
	private Archive archive;

	/**
	 * Assigned in newInstance and again from the arguments in onManagerReady, so it is restored
	 * from the bundle when only the arguments survive recreation.
	 */
	private Notification notification;

	/**
	 * Each wrapper builds a fresh inner task through instanciateTask; both are cleaned in
	 * onDestroy.
	 */
	private RetryableLoadArchiveImageAsyncTask loadArchiveImageAsyncTask = new RetryableLoadArchiveImageAsyncTask();
	private RetryableSeeArchiveAsyncTask seeArchiveAsyncTask = new RetryableSeeArchiveAsyncTask();

	private NotificationDetailHandler notificationDetailHandler;
	
	/**
	 * The bundle copy is the one that onManagerReady reads; a fragment created without these
	 * arguments throws there.
	 */
	public static NotificationDetailFragment newInstance(Notification notification, boolean isTablet) {
		final NotificationDetailFragment result = new NotificationDetailFragment();
		result.notification = notification;
		Bundle bundle = new Bundle();
		bundle.putParcelable(NOTIFICATION_KEY, notification);
		bundle.putBoolean(IS_TABLET_KEY, isTablet);
		result.setArguments(bundle);
		return result;
	}
	
	public void setNotificationDetailHandler(final NotificationDetailHandler handler) {
		notificationDetailHandler  = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_notification_detailfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		notificationTitle = (TextView) view.findViewById(R.id.notification_title);
		notificationMessage = (TextView) view.findViewById(R.id.notification_message);
		// Lets a long message scroll inside its own TextView instead of being cut off.
		notificationMessage.setMovementMethod(new ScrollingMovementMethod());
		notificationDate = (TextView) view.findViewById(R.id.notification_date);
		archiveStateImageView = (ImageView) view.findViewById(R.id.archive_state);
		archiveImageView = (ImageView) view.findViewById(R.id.archive);
		firstButton = (Button) view.findViewById(R.id.first_button);
		secondButton = (Button) view.findViewById(R.id.second_button);
	}

	/**
	 * Writes directly to the views found in onViewCreated, so it must run after them; the services
	 * are fetched up front because the button runnables capture notificationService.
	 */
	@Override
	protected void onManagerReady() {
		final NotificationService notificationService = manager.getBusinessService(NotificationService.class);
		final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

		final Bundle bundle = this.getArguments();
		if (bundle == null || !bundle.containsKey(NOTIFICATION_KEY)) {
			throw new IllegalStateException("NotificationDetailFragment need an Intent with a Notification");
		} else {
			this.isTablet = bundle.getBoolean(IS_TABLET_KEY, false);
			final Notification notification = (Notification) bundle.getParcelable(NOTIFICATION_KEY);
			this.notification = notification;
			// Doorphone and security notifications get fixed titles; security messages come from a
			// string resource id rather than from the notification text.
			if (notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
				notificationTitle.setText(R.string.label_doorphone_somebody_rang_key);
				notificationMessage.setText(notification.message);
			} else if (notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				notificationTitle.setText(R.string.security_key);
				notificationMessage.setText(getString(notification.getSecurityMessageLabelId()));
			} else {
				notificationTitle.setText(notification.title);
				notificationMessage.setText(notification.message);
			}
			// Gives a two-digit day, month and year, then the 24-hour time with seconds, in the
			// device's default time zone.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm:ss"); //$NON-NLS-1$
			notificationDate.setText(sdf.format(notification.date));

			if (notification.cameraUrn != null && notification.cameraUrn.length() != 0) {
				// We have an image 
				camera = itemsService.getCameraByUrn(notification.cameraUrn);
				if (camera != null) {
					// Display its icon
					archiveImageView.setVisibility(View.VISIBLE);
					archiveStateImageView.setVisibility(View.VISIBLE);

					// The placeholder stays visible until afterLoadingRunnable or the error
					// handler changes it.
					archiveStateImageView.setBackgroundResource(R.color.darkerGreyBackground);
					archiveStateImageView.setImageResource(R.drawable.animation_camera);
					final AnimationDrawable animation = (AnimationDrawable) archiveStateImageView.getDrawable();
					// Started through a post, so the animation begins on a later pass of the
					// message loop after this setup has returned.
					handler.post(new Runnable() {
						public void run() {
							animation.start();
						}
					});

					// A non-blank notificationId means a recorded archive can be looked up; a
					// blank one falls back to a live screenshot sized by the same dimension
					// resources.
					if (notification.notificationId != null && !"".equals(notification.notificationId.trim())) {
						loadArchiveImageAsyncTask.execute();
					} else {
						cameraWorker.loadScreenshot(
								new CameraWorkerImpl.CameraAndTarget(
										this.camera, 
										getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width),
										getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)), 
										archiveImageView,
										afterLoadingRunnable);
					}
				} else {
					// Something goes wrong !
					Log.w( TAG, "No camera found with the id :" + notification.cameraUrn);
					// Leave the archiveImageView invisible
				}
			}

			switch (notification.notificationType) {
			case BASIC_NOTIFICATION: {

				// The single OK button marks the notification validated and then closes the
				// detail.
				secondButton.setVisibility(View.GONE);
				firstButton.setText(R.string.ok_key);
				firstButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

					public void run() {
						notificationService.setValidated(notification);
						goBack();
					}
				}));
				firstButton.setVisibility(View.VISIBLE);

				break;
			}
			case DOORPHONE_NOTIFICATION: {
				// The first button opens the archive; if none is cached yet, it first runs the
				// lookup task, which opens the archive when it succeeds.
				firstButton.setText(R.string.doorphone_see_key);
				firstButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (archive == null) {
							seeArchiveAsyncTask.execute();
						} else {
							goToArchive();
						}
					}
				});

				secondButton.setText(R.string.ok_key);
				secondButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

					public void run() {
						// Save to notification
						notificationService.setValidated(notification);
						// Redirect to the last view
						goBack();
					}
				}));

				firstButton.setVisibility(View.VISIBLE);
				secondButton.setVisibility(View.VISIBLE);

				break;
			}
			// Both buttons start hidden, and prepareButton shows only the ones that are used.
			case EXTENDED_NOTIFICATION: {
				firstButton.setVisibility(View.GONE);
				secondButton.setVisibility(View.GONE);

				// Deliberate fall-through: with buttons [A, B], firstButton gets B, then execution
				// falls into case 1 and secondButton gets A; with [A], only secondButton is shown,
				// and zero or more than two buttons throw.
				switch (notification.notificationButtons.size()) {
				case 2:
					prepareButton(firstButton, notification, notification.notificationButtons.get(1), notificationService);
				case 1:
					prepareButton(secondButton, notification, notification.notificationButtons.get(0), notificationService);
					break;
				default:
					throw new IllegalStateException("unhandled notificationButtons size : " + notification.notificationButtons.size());
				}

				break;
			}
			case SECURITY_NOTIFICATION: {
				secondButton.setVisibility(View.GONE);
				
				//No security action => OK button
				firstButton.setText(R.string.ok_key);
				firstButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

					public void run() {
						notificationService.setValidated(notification);
						goBack();
					}
				}));
				
				firstButton.setVisibility(View.VISIBLE);
				break;
			}
			default:
				// Any other type shows no action buttons.
				firstButton.setVisibility(View.GONE);
				secondButton.setVisibility(View.GONE);
				break;
			}
			// End of else bundle != null
		}
	}

	/**
	 * The detail closes only after sendResponse returns; a NotConnectedException is logged and the
	 * view stays open so the user can press the button again.
	 */
	private void prepareButton(final Button button, final Notification notification, final NotificationButtonEnum buttonEnum,
			final NotificationService service) {
		button.setVisibility(View.VISIBLE);
		button.setText(buttonEnum.buttonLabelId);
		button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			public void run() {
				// Save to notification
				try {
					service.sendResponse(notification, buttonEnum);
					// Redirect to the last view
					goBack();
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e);
				}
			}
		}));

	}

	private void goBack() {
		// A host handler (for example a list-and-detail layout) closes the detail itself;
		// otherwise the activity's back action is posted to the handler's thread.
		if (this.notificationDetailHandler != null) {
			this.notificationDetailHandler.closeDetail();
		} else {
			handler.post(new Runnable() {
				public void run() {
					getActivity().onBackPressed();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Cleans both retryable tasks before the superclass teardown, so their callbacks stop
		// reaching this fragment's views.
		loadArchiveImageAsyncTask.clean();
		seeArchiveAsyncTask.clean();
		super.onDestroy();
	}

	/**
	 * Handed to the image workers as the completion callback; hiding the placeholder uncovers the
	 * loaded image underneath.
	 */
	private Runnable afterLoadingRunnable = new Runnable() {

		public void run() {
			archiveStateImageView.setVisibility(View.GONE);
		}
	};

	/**
	 *  Go to  {@link CameraArchivesDetailActivity}
	 */
	private void goToArchive() {
		// Both branches pass the same extras, a camera and a one-element archive list, and differ
		// only in the target activity class; archive must already be set.
		if (isTablet) {
			Intent i = new Intent();
			i.setClass(this.ctx, CameraArchivesDetailActivity.class);
			i.putExtra("Camera", camera);
			i.putExtra("ArchiveList",
					ListHelper.toArrayList(Collections.singletonList(archive)));
			i.putExtra("Position", 1);
			startActivity(i);
		} else {
			Intent i = new Intent();
			i.setClass(this.ctx, com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraArchivesDetailActivity.class);
			i.putExtra("Camera", camera);
			i.putExtra("ArchiveList",
					ListHelper.toArrayList(Collections.singletonList(archive)));
			i.putExtra("Position", 1);
			startActivity(i);
		}
	}

	/**
	 * Asynchronous task in charge of allowing redirection to the archives playback
	 */
	private class SeeArchiveAsyncTask extends ShowLoadingAsyncTask<Void, Void, Archive> {
		/**
		 * Shows a loading dialog for the lookup that the doorphone "see" button starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handleLoadingDialog(ctx, R.string.loading_key, false, false);
		}

		@Override
		protected Archive doInBackgroundManaged(Void... params) throws Throwable {
			final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
			// Looks up the archive recorded for this notification on this camera.
			return resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
		}

		@Override
		protected void doPostExecuteWithResult(final Archive result) {
			super.doPostExecuteWithResult(result);
			// A found archive is cached and opened at once; with none, the "see" button is
			// disabled because there is nothing to open.
			if (result != null) {
				firstButton.setEnabled(true);
				archive = result;
				goToArchive();
			} else {
				firstButton.setEnabled(false);
			}
		}

		@Override
		protected void doPostExecuteWithError(final Throwable ex) {
			super.doPostExecuteWithError(ex);
			// On failure only an error dialog is shown; archive stays null, so the next press
			// retries the lookup.
			showErrorDialog(ctx);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}


	private class LoadArchiveImageAsyncTask extends BasicAsyncTask<Void, Void, Archive> {
		@Override
		protected Archive doInBackgroundManaged(Void... params) throws Throwable {
			final Archive archive;
			// Reuses an archive already fetched by the other task instead of querying the service
			// again.
			if (NotificationDetailFragment.this.archive == null) {
				final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
				archive = resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
			} else {
				archive = NotificationDetailFragment.this.archive;
			}
			return archive;
		}

		@Override
		protected void doPostExecuteWithResult(final Archive result) {
			super.doPostExecuteWithResult(result);
			// With an archive, its image is loaded; without one, the "see" button is disabled and
			// the live camera screenshot is shown instead.
			if (result != null) {
				firstButton.setEnabled(true);
				archive = result;
				archivesWorker.loadArchive(
						new ArchivesWorkerImpl.ArchiveAndTarget(
								result,
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width),
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)),
						archiveImageView,
						afterLoadingRunnable);
			} else {
				firstButton.setEnabled(false);
				cameraWorker.loadScreenshot(
						new CameraWorkerImpl.CameraAndTarget(
								camera, 
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_width),
								getResources().getDimensionPixelSize(R.dimen.camera_notification_screenshoot_height)), 
						archiveImageView,
						afterLoadingRunnable);
			}
		}

		@Override
		protected void doPostExecuteWithError(final Throwable ex) {
			super.doPostExecuteWithError(ex);

			// On failure the animated placeholder is replaced by a static image and stays visible,
			// because afterLoadingRunnable never runs on this path.
			archiveStateImageView.setImageResource(R.drawable.stateindication_state_loadingarchives);
		}

		@Override
		protected boolean mayInterruptIfRunning() {
			return true;
		}
	}


	/**
	 * Supplies a new LoadArchiveImageAsyncTask each time the wrapper needs one.
	 */
	private class RetryableLoadArchiveImageAsyncTask extends RetryableAsyncTask<Void, LoadArchiveImageAsyncTask> {
		@Override
		protected LoadArchiveImageAsyncTask instanciateTask(final Void... params) {
			return new LoadArchiveImageAsyncTask();
		}

	}

	/**
	 * Supplies a new SeeArchiveAsyncTask each time the wrapper needs one.
	 */
	private class RetryableSeeArchiveAsyncTask extends RetryableAsyncTask<Void, SeeArchiveAsyncTask> {
		@Override
		protected SeeArchiveAsyncTask instanciateTask(final Void... params) {
			return new SeeArchiveAsyncTask();
		}

	}
}
