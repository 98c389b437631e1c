/*
 * Shows one notification as a dialog and lets the user acknowledge or answer it. The Notification
 * travels through the fragment arguments and is read back in onCreate. The views are looked up in
 * onViewCreated, and onManagerReady then fills them, using the notification service it fetches
 * there. The notification type decides which buttons appear: a plain OK that marks the
 * notification validated, one or two response buttons that send the chosen answer, or an OK for a
 * door-open security alarm. When the notification names a camera, an animated placeholder and a
 * screenshot of that camera are shown.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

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

public class SimpleNotificationDialogFragment extends DialogDomoveaFragment {

    private static final String TAG = SimpleNotificationDialogFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the notification and onCreate reads it back.
     */
    private static final String NOTIFICATION_KEY = "Notification";

    /**
     * The notification goes into the arguments bundle rather than a field, so it comes back when
     * the framework recreates the fragment; onCreate throws if it is missing.
     */
    public static final SimpleNotificationDialogFragment newInstance(final Notification notification) {
        final SimpleNotificationDialogFragment fragment = new SimpleNotificationDialogFragment();
        final Bundle b = new Bundle();
        b.putParcelable(NOTIFICATION_KEY, notification);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Fetched in onManagerReady; every click handler below calls it, so those handlers depend on
     * that call having run.
     */
    private NotificationService notificationService;
    private Notification notification;

    private TextView titleTextView;
    private TextView messageTextView;
    private ImageButton closeButton;
    private ImageView cameraStateImageView;
    private ImageView cameraImageView;
    private Button button;
    private Button buttonA;
    private Button buttonB;

    /**
     * The framework recreates fragments through this public no-argument constructor. Being
     * cancelable lets the user dismiss the dialog without validating it or sending a response.
     */
    public SimpleNotificationDialogFragment() {
        super();

        setCancelable(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the dialog title bar and keeps the current theme.
        setStyle(STYLE_NO_TITLE, getTheme());

        final Bundle arguments = getArguments();
        // A fragment built with the constructor alone, instead of newInstance, fails here rather
        // than later with a null notification.
        if (arguments == null) {
            throw new IllegalStateException("SimpleNotificationDialogFragment no arguments found");
        }
        if (!arguments.containsKey(NOTIFICATION_KEY)) {
            throw new IllegalStateException("SimpleNotificationDialogFragment need an Intent with a Notification");
        }

        notification = arguments.getParcelable(NOTIFICATION_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // A zero color is fully transparent, so only the inflated layout's own background shows
        // instead of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.builtin_notification_dialog, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        titleTextView = (TextView) view.findViewById(R.id.title);
        messageTextView = (TextView) view.findViewById(R.id.message);
        // Lets a message longer than the view scroll inside it.
        messageTextView.setMovementMethod(new ScrollingMovementMethod());
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        cameraStateImageView = (ImageView) view.findViewById(R.id.camera_state);
        cameraImageView = (ImageView) view.findViewById(R.id.camera);
        button = (Button) view.findViewById(R.id.button);
        buttonA = (Button) view.findViewById(R.id.buttonA);
        buttonB = (Button) view.findViewById(R.id.buttonB);
    }

    /**
     * Reads the views assigned in onViewCreated, so it relies on that method having run first.
     */
    @Override
    protected void onManagerReady() {
        notificationService = manager.getBusinessService(NotificationService.class);

        titleTextView.setText(notification.title);

        messageTextView.setText(notification.message);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        // The camera area appears only for a non-null, non-empty URN. If the lookup returns no
        // camera, both views stay visible over the black background, but no animation or
        // screenshot is loaded.
        if (notification.cameraUrn != null && notification.cameraUrn.length() != 0) {
            cameraStateImageView.setVisibility(View.VISIBLE);
            cameraImageView.setVisibility(View.VISIBLE);
            cameraStateImageView.setBackgroundResource(android.R.color.black);
            final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            final Camera camera = itemsService.getCameraByUrn(notification.cameraUrn);
            if (camera != null) {
                cameraStateImageView.setImageResource(R.drawable.animation_camera);
                // The cast holds only while animation_camera is an animation resource, because
                // getDrawable returns what was set just above.
                final AnimationDrawable animation = (AnimationDrawable) cameraStateImageView.getDrawable();
                // Starting is posted to the calling thread's looper, so it runs in a later message
                // instead of inside this setup call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
                // The screenshot is requested at the size given by the two notification screenshot
                // dimension resources and is drawn into cameraImageView.
                cameraWorker.loadScreenshot(new CameraWorkerImpl.CameraAndTarget(camera, getResources().getDimensionPixelSize(
                        R.dimen.builtin_camera_notification_screenshoot_width), getResources().getDimensionPixelSize(
                        R.dimen.builtin_camera_notification_screenshoot_height)), cameraImageView);
            }
        }

        // Each handled type makes its own buttons visible; any type without a case ends in the
        // default branch and throws.
        switch (notification.notificationType) {
            case BASIC_NOTIFICATION:
                button.setText(R.string.ok_key);
                button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                    @Override
                    public void run() {
                        notificationService.setValidated(notification);
                        dismiss();
                    }
                }));
                button.setVisibility(View.VISIBLE);
                break;
            case EXTENDED_NOTIFICATION:
                // A list of one answer uses the single centered button, and a list of two uses
                // buttonA and buttonB in list order. Any other size, for example zero or three,
                // throws, so no dialog is filled.
                switch (notification.notificationButtons.size()) {
                    case 1:
                        final NotificationButtonEnum notificationButtonEnum = notification.notificationButtons.get(0);
                        prepareButton(button, notificationButtonEnum);
                        break;
                    case 2:
                        final NotificationButtonEnum firstButtonEnum = notification.notificationButtons.get(0);
                        prepareButton(buttonA, firstButtonEnum);
                        final NotificationButtonEnum secondButtonEnum = notification.notificationButtons.get(1);
                        prepareButton(buttonB, secondButtonEnum);
                        break;
                    default:
                        throw new IllegalStateException("unhandled notificationButtons size : "
                                + notification.notificationButtons.size());
                }
                break;
            case SECURITY_NOTIFICATION:
                // Only the "IsDoorOpened" message is handled here. It replaces the notification's
                // title and message with local strings and hides the camera views even if a camera
                // was shown. Any other security message falls through into default and throws.
                if (notification.message.equals("IsDoorOpened")) {
                    titleTextView.setText(R.string.builtin_global_alarm_control_door_open_issue_title);
                    messageTextView.setText(R.string.builtin_global_alarm_control_door_open_issue_message);

                    button.setText(R.string.ok_key);
                    button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                        @Override
                        public void run() {
                            notificationService.setValidated(notification);
                            dismiss();
                        }
                    }));
                    button.setVisibility(View.VISIBLE);
                    cameraStateImageView.setVisibility(View.GONE);
                    cameraImageView.setVisibility(View.GONE);
                    break;
                }
            default:
                throw new IllegalStateException("unhandled notificationType : " + notification.notificationType);
        }
    }

    /**
     * Shows the given button with the label from the answer enum. A click sends that answer for
     * this dialog's notification; the dialog is dismissed only after sendResponse returns without
     * throwing.
     */
    private void prepareButton(final Button button, final NotificationButtonEnum notificationButtonEnum) {
        button.setText(notificationButtonEnum.buttonLabelId);
        button.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // When not connected, the response is not sent and the dialog stays open, so it
                // can be sent again.
                try {
                    notificationService.sendResponse(notification, notificationButtonEnum);
                    dismiss();
                } catch (final NotConnectedException e) {
                    Log.w(TAG, "NotConnected exception, response not sent", e);
                }
            }
        }));
        button.setVisibility(View.VISIBLE);
    }
}
