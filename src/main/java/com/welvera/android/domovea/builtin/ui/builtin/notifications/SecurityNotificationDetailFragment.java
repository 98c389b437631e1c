/*
 * Dialog showing one security notification: a fixed security title, the message from the
 * notification's label id, and its date in a pattern taken from resources. The notification comes
 * in the arguments bundle under "Notification", which newInstance fills and onCreate requires.
 * Views are looked up in onViewCreated and filled in onManagerReady, which also resolves the
 * notification service. The single OK button validates the notification through the service and
 * then dismisses; the close button only dismisses.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.text.SimpleDateFormat;

public class SecurityNotificationDetailFragment extends DialogDomoveaFragment {

	private Notification notification;

	private NotificationService notificationService;

	private TextView dateTextView;

	private TextView messageTextView;

	private TextView titleTextView;

	private Button buttonA;

	private int count;

	private Button buttonB;

	private ImageButton closeButton;

	public static final SecurityNotificationDetailFragment newInstance(
			Notification notification) {
		SecurityNotificationDetailFragment f = new SecurityNotificationDetailFragment();

		// Supply the notification as an argument.
		Bundle args = new Bundle();
		// Arguments are kept by the framework when the fragment is recreated, so onCreate can
		// always read the notification back under this key.
		args.putParcelable("Notification", notification);
		f.setArguments(args);
		return f;
	}

	public SecurityNotificationDetailFragment() {
		// Cancelling, for example with the back key, closes the dialog without calling
		// setValidated.
		setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the dialog's title bar but keeps whatever theme is currently set.
		setStyle(STYLE_NO_TITLE, getTheme());

		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new IllegalStateException(
					"MultipleNotificationDialogFragment no arguments found");
		} else if (!arguments.containsKey("Notification")) {
			throw new IllegalStateException(
					"SimpleNotificationDialogFragment need an Intent with a Notification");
		}

		notification = arguments.getParcelable("Notification");
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A transparent window background leaves only the inflated layout's own drawing visible.
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(
				R.layout.builtin_notification_security_notification_dialog,
				null);
	}

	/**
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
	 *      android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleTextView = (TextView) view.findViewById(R.id.title);
		messageTextView = (TextView) view.findViewById(R.id.message);
		dateTextView = (TextView) view.findViewById(R.id.date);

		closeButton = (ImageButton) view.findViewById(R.id.close_button);

		buttonA = (Button) view.findViewById(R.id.buttonA);
		buttonB = (Button) view.findViewById(R.id.buttonB);
	}

	@Override
	protected void onManagerReady() {
		notificationService = manager
				.getBusinessService(NotificationService.class);

		// Notification title
		titleTextView.setText(R.string.builtin_category_group_security);

		String message = null;

		// Without a label id the message stays null and is shown as empty text.
		if (notification.getSecurityMessageLabelId() != null) {
			message = getResources().getString(
					notification.getSecurityMessageLabelId());
		}
		messageTextView.setText(message != null ? message : "");

		// The date pattern comes from a string resource, so its format can follow the locale.
		SimpleDateFormat datePattern = new SimpleDateFormat(
				ctx.getString(R.string.builtin_notifications_datetime_pattern));

		dateTextView.setText(datePattern.format(notification.date));

		// Set the onclick listener on close button, just close the dialog
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Only buttonB is used here; buttonA is removed from the layout entirely with GONE.
		buttonA.setVisibility(View.GONE);

		// Only one button is visible
		buttonB.setText(R.string.builtin_popup_ok);
		buttonB.setOnClickListener(new BackgroundOnClickListener(
				new Runnable() {

					@Override
					public void run() {
						// Validation happens before dismiss, so the dialog stays open until
						// setValidated returns.
						notificationService
								.setValidated(notification);
						dismiss();

					}
				}));
		buttonB.setVisibility(View.VISIBLE);
	}

}
