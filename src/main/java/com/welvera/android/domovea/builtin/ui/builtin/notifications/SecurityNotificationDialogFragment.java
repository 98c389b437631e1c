/*
 * Shows a security notification's message and badge image in a tappable zone inside a dialog
 * fragment. The notification arrives in the arguments bundle under "Notification", and onCreate
 * throws if it is missing. onManagerReady fills the text, sets the badge, and wires a click that
 * runs the inherited securityButtonClickAction, or logs a warning when it is unset. A touch
 * listener shrinks the zone while it is pressed. refreshDisplay swaps in a new notification and
 * updates the text and badge on the UI thread.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.ui.common.notifications.AbstractSecurityNotificationDialogFragment;

public class SecurityNotificationDialogFragment extends
		AbstractSecurityNotificationDialogFragment {

	private static final String TAG = SecurityNotificationDialogFragment.class
			.getSimpleName();

	private View securityView;

	private TextView securityText;

	private Notification notification;

	public static AbstractSecurityNotificationDialogFragment newInstance(
			Notification notification) {
		SecurityNotificationDialogFragment f = new SecurityNotificationDialogFragment();

		// Supply the notification as an argument.
		Bundle args = new Bundle();
		args.putParcelable("Notification", notification);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (arguments == null) {
			throw new IllegalStateException(
					"SecurityNotificationDialogFragment no arguments found");
		} else if (!arguments.containsKey("Notification")) {
			throw new IllegalStateException(
					"SecurityNotificationDialogFragment need an Intent with a Notification");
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
		// The inflated layout has no parent; the dialog machinery attaches it.
		return inflater.inflate(R.layout.builtin_notification_security, null);
	}

	/**
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
	 *      android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		securityView = view.findViewById(R.id.security_zone);
		securityText = (TextView) view.findViewById(R.id.security_text);
	}

	@Override
	protected void onManagerReady() {
		String message = null;

		if (notification.getSecurityMessageLabelId() != null) {
			message = getResources().getString(
					notification.getSecurityMessageLabelId());
		}

		// findViewById returns null when the layout has no security_text, so the text is set only
		// if it was found.
		if (securityText != null) {
			securityText.setText(message != null ? message : "");
		}

		securityView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (securityButtonClickAction != null) {
					securityButtonClickAction.run();
				} else {
					Log.w(TAG,
							"securityButtonClickAction is not set can't run it.");
				}
			}
		});

		securityView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN or MOVE on an enabled zone scales it to 0.9; UP, CANCEL or a disabled zone
				// restore 1.0. Returning false lets the click listener still receive the events.
				if ((event.getAction() == MotionEvent.ACTION_DOWN || event
						.getAction() == MotionEvent.ACTION_MOVE)
						&& securityView.isEnabled()) {
					securityView.setScaleX(0.9f);
					securityView.setScaleY(0.9f);
				} else {
					securityView.setScaleX(1.0f);
					securityView.setScaleY(1.0f);
				}
				return false;
			}

		});

		// securityButton is inherited; its image is the notification's badge drawable resource.
		securityButton.setImageDrawable(getResources().getDrawable(
				notification.getDrawableResourceIdForBadge()));
	}

	public void refreshDisplay(final Notification notification) {
		// The field is replaced first, so the UI runnable and later clicks see the new
		// notification.
		this.notification = notification;

		String message = null;
		if (notification.getSecurityMessageLabelId() != null) {
			message = getResources().getString(
					notification.getSecurityMessageLabelId());
		}

		// The label is resolved on the calling thread and captured in a final variable for the UI
		// runnable.
		final String classification = message;

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (securityText != null) {
					securityText
							.setText(classification != null ? classification
									: "");
				}
				// The badge is read from the field when the runnable runs, so if several refreshes
				// queue up, the latest notification's badge is shown.
				securityButton
						.setImageResource(SecurityNotificationDialogFragment.this.notification
								.getDrawableResourceIdForBadge());
			}
		});

	}

}
