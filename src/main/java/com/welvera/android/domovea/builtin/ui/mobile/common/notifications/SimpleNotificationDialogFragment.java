/*
 * Shows one notification as a non-cancelable dialog with its title, a scrollable message, an
 * optional date and, when the notification names a camera, an animated state image and a
 * screenshot. The notification arrives as a Parcelable argument and is read in onCreate.
 * onViewCreated only looks up the views; onManagerReady fills them and wires the buttons, because
 * it needs the manager's notification and item services. Basic notifications get one OK button
 * that marks them validated, while extended ones get one or two buttons that send the chosen
 * response. Those buttons close the dialog only after their service call returns; the close button
 * dismisses straight away.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;

import java.text.SimpleDateFormat;

public class SimpleNotificationDialogFragment extends DialogDomoveaFragment {

	private static final String TAG = SimpleNotificationDialogFragment.class
			.getSimpleName();
	private TextView titleTextView;
	private Notification notification;
	private TextView messageTextView;
	private ImageButton closeButton;
	private NotificationService notificationService;
	private ImageView cameraStateImageView;
	private ImageView cameraImageView;
	private TextView cameraName;
	private TextView date;
	private Button button;
	private Button buttonA;
	private Button buttonB;

	public static final SimpleNotificationDialogFragment newInstance(
			Notification notification) {
		SimpleNotificationDialogFragment fragment = new SimpleNotificationDialogFragment();
		Bundle args = new Bundle();
		// The "Notification" key must match the one onCreate checks and reads.
		args.putParcelable("Notification", notification);
		fragment.setArguments(args);
		return fragment;
	}

	public SimpleNotificationDialogFragment() {
		// Back presses and outside touches do not dismiss the dialog; only the close button or a
		// completed answer does.
		setCancelable(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
		Bundle arguments = getArguments();
		// Fails fast when the fragment was created without newInstance, instead of failing later
		// on a null notification.
		if (arguments == null) {
			throw new IllegalStateException(
					"SimpleNotificationDialogFragment no arguments found");
		}

		if (!arguments.containsKey("Notification")) {
			throw new IllegalStateException(
					"SimpleNotificationDialogFragment need an Intent with a Notification");
		}

		this.notification = (Notification) arguments
				.getParcelable("Notification");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A transparent window background lets the inflated layout draw its own shape around the
		// content.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return inflater.inflate(R.layout.mobile_common_notification_dialog,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		messageTextView.setMovementMethod(new ScrollingMovementMethod());
		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		cameraStateImageView = (ImageView) view.findViewById(R.id.camera_state);
		cameraImageView = (ImageView) view.findViewById(R.id.camera);
		cameraName = (TextView) view.findViewById(R.id.camera_name);
		date = (TextView) view.findViewById(R.id.date);
		button = (Button) view.findViewById(R.id.button);
		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);
	}

	@Override
	protected void onManagerReady() {
		notificationService = manager
				.getBusinessService(NotificationService.class);

		titleTextView.setText(notification.title);
		messageTextView.setText(notification.message);

		// date and cameraName are null-checked because the code treats them as optional in the
		// layout; the other views are used without checks.
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
			date.setText(sdf.format(notification.date));
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The camera views appear only for a non-empty cameraUrn. If no camera matches that urn,
		// the grey state area stays visible but shows no animation and no screenshot.
		if (notification.cameraUrn != null
				&& notification.cameraUrn.length() != 0) {
			cameraStateImageView.setVisibility(View.VISIBLE);
			cameraImageView.setVisibility(View.VISIBLE);
			if (cameraName != null) {
				cameraName.setVisibility(View.VISIBLE);
			}
			cameraStateImageView
					.setBackgroundResource(R.color.darkerGreyBackground);
			ItemsService itemsService = manager
					.getBusinessService(ItemsService.class);
			final Camera camera = itemsService
					.getCameraByUrn(notification.cameraUrn);
			if (camera != null) {
				cameraStateImageView
						.setImageResource(R.drawable.animation_camera);
				if (cameraName != null) {
					cameraName.setText(camera.objectName);
				}
				// The cast expects R.drawable.animation_camera to be an AnimationDrawable.
				// Starting it is deferred to a posted Runnable rather than done inline.
				final AnimationDrawable animation = (AnimationDrawable) cameraStateImageView
						.getDrawable();
				new Handler().post(new Runnable() {
					public void run() {
						animation.start();
					}
				});

				// The screenshot is requested at the notification screenshot width and height from
				// dimension resources and loaded into cameraImageView.
				cameraWorker.loadScreenshot(new CameraWorkerImpl.CameraAndTarget(camera,
						getResources().getDimensionPixelSize(
								R.dimen.camera_notification_screenshoot_width),
						getResources()
								.getDimensionPixelSize(
										R.dimen.camera_notification_screenshoot_height)),
						cameraImageView);
			}

		}

		switch (notification.notificationType) {
		// Marks the notification validated, then dismisses the dialog; button is the single-button
		// slot, and buttonA and buttonB stay as the layout defines them.
		case BASIC_NOTIFICATION: {
			button.setText(R.string.ok_key);
			button.setOnClickListener(new BackgroundOnClickListener(
					new Runnable() {

						@Override
						public void run() {
							notificationService.setValidated(notification);
							SimpleNotificationDialogFragment.this.dismiss();
						}
					}));
			button.setVisibility(View.VISIBLE);
			break;
		}
		case EXTENDED_NOTIFICATION: {
			// Button order is reversed for two choices: buttonA gets the second entry and buttonB
			// the first. A single choice uses button, and any other count throws.
			switch (notification.notificationButtons.size()) {
			case 1: {
				final NotificationButtonEnum notificationButtonEnum = notification.notificationButtons
						.get(0);
				prepareButton(button, notificationButtonEnum);
				break;
			}
			case 2: {
				final NotificationButtonEnum notificationButtonEnum1 = notification.notificationButtons
						.get(1);
				prepareButton(buttonA, notificationButtonEnum1);
				final NotificationButtonEnum notificationButtonEnum2 = notification.notificationButtons
						.get(0);
				prepareButton(buttonB, notificationButtonEnum2);
				break;
			}
			default: {
				throw new IllegalStateException(
						"unhandled notificationButtons size : "
								+ notification.notificationButtons.size());
			}
			}

			break;
		}
		// Types other than basic and extended throw, so the dialog never appears with no answer
		// button.
		default: {
			throw new IllegalStateException("unhandled notificationType : "
					+ notification.notificationType);
		}
		}

	}

	/**
	 * The label comes from the enum's string resource id. The response sent is the enum bound to
	 * this button, and the dialog closes only if sendResponse returns normally.
	 */
	private void prepareButton(Button button,
			final NotificationButtonEnum notificationButtonEnum) {
		button.setText(notificationButtonEnum.buttonLabelId);
		button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {

			@Override
			public void run() {
				try {
					// A NotConnectedException is logged and the dialog stays open, so the response can be sent again.
					notificationService.sendResponse(notification,
							notificationButtonEnum);
					SimpleNotificationDialogFragment.this.dismiss();
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception, response not sent", e);
				}
			}
		}));
		button.setVisibility(View.VISIBLE);
	}
}
