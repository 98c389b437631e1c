/*
 * Shows a doorphone notification, either as a framed dialog or full screen, with a live camera
 * stream or an archived snapshot, plus buttons to pulse a linked opener device, open the camera
 * screen, or ignore the notification. onCreate reads the arguments, onViewCreated binds the views,
 * and onManagerReady does all the work that needs business services: it resolves the camera from
 * the notification's camera URN, registers a status listener for the camera and its linked light,
 * and starts either the camera init task or the snapshot load. In live mode a handler-posted task
 * dismisses the fragment after the camera's jump delay. onPause cancels that task, and onDestroy
 * releases the camera view and both background tasks.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.open.client.utils.ISO8601Parser;
import com.welvera.open.client.utils.ISOParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Build instances through newInstance, because onCreate throws when the arguments bundle or its
 * notification entry is absent.
 */
public class DoorphoneNotificationDialogFragment extends DialogDomoveaFragment {

    /** Intent key for the notification */
    public static final String EXTRA_NOTIFICATION = "Notification";
    /** Intent key for the dialog style flag */
    public static final String EXTRA_DIALOG_STYLE = "DialogStyle";
    /** Intent key for the live flag */
    public static final String EXTRA_LIVE = "Live";

    private TextView titleTextView;

    private CameraView cameraView;
    private ImageView cameraStateImageView;
    private ImageView cameraImageView;

    private ImageButton closeButton;

    private DomoImageButton openButton;
    private DomoImageButton seeButton;
    private DomoImageButton ignoreButton;
    private NotificationService notificationService;
    private LoadArchiveImageAsyncTask loadArchiveAsyncTask;

    /** The notification to display */
    private Notification notification;
    /**
     * Resolved in onManagerReady from the notification's camera URN; the snapshot load and the
     * close timer both check it for null before use.
     */
    private Camera camera;
    /**
     * When false, onCreate applies a frameless style with the app theme; when true, onViewCreated
     * removes the dialog title and makes the window background transparent.
     */
    private boolean dialogStyle;
    /**
     * Created first in onCreate; it runs the animation start, the delayed auto-close and the
     * deferred dismissals posted by the See and Ignore buttons.
     */
    private Handler handler;

    /** Retryable task initializing the camera view */
    private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

    /**
     * Display a live or a snapshot
     */
    private boolean live;

    /**
     * A single shared instance, so stopTimer removes exactly the callback that startTimer posted.
     */
    private Runnable closeNotificationTask = new Runnable() {

        @Override
        public void run() {
            dismiss();
        }
    };


    /**
     * Creates a doorphone dialog fragment
     * @param notification the notification to display
     * @param dialogStyle if the fragment should be displayed as a dialog
     * @param live if it is a live view or a snapshot
     * @return the fragment
     */
    public static DoorphoneNotificationDialogFragment newInstance(final Notification notification, final boolean dialogStyle, final boolean live){
        // Values go into the arguments bundle rather than fields, so the framework restores them
        // when it recreates the fragment.
        DoorphoneNotificationDialogFragment fragment = new DoorphoneNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_NOTIFICATION, notification);
        args.putBoolean(EXTRA_DIALOG_STYLE, dialogStyle);
        args.putBoolean(EXTRA_LIVE, live);
        fragment.setArguments(args);
        return fragment;
    }


    /** Required empty public constructor */
    public DoorphoneNotificationDialogFragment(){
        // Lets the back key and touches outside the dialog cancel it.
        setCancelable(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Bundle b = getArguments();
        // Fail fast: every later step reads the notification, so a fragment without one cannot do
        // anything useful.
        if (b == null) {
            throw new IllegalStateException("DoorphoneNotificationDialogFragment no arguments found");
        }
        if (!b.containsKey(EXTRA_NOTIFICATION)) {
            throw new IllegalStateException("DoorphoneNotificationDialogFragment need an Intent with a Notification");
        }
        this.notification = (Notification) b.getParcelable(EXTRA_NOTIFICATION);
        this.dialogStyle = b.getBoolean(EXTRA_DIALOG_STYLE);
        this.live = b.getBoolean(EXTRA_LIVE);
        // Only the full-screen variant changes style; the dialog variant keeps the default theme.
        if (!dialogStyle) {
            setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState){
        // Inflated without a parent, which is why the lint warning is suppressed; root layout
        // params from the XML are not applied against a container.
        return inflater.inflate(R.layout.builtin_notification_doorphone_dialog, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState){
        if (dialogStyle) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own background and shape show
            // instead of the default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        titleTextView = (TextView) view.findViewById(R.id.title);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        cameraView = (CameraView) view.findViewById(R.id.camera_view);
        cameraStateImageView = (ImageView) view.findViewById(R.id.camera_image_state);
        cameraImageView = (ImageView) view.findViewById(R.id.camera);
        openButton = (DomoImageButton) view.findViewById(R.id.open_button);
        seeButton = (DomoImageButton) view.findViewById(R.id.see_button);
        ignoreButton = (DomoImageButton) view.findViewById(R.id.ignore_button);
    }

    @Override
    protected void onManagerReady(){
        titleTextView.setText(R.string.builtin_door_phone_title_notification);
        notificationService = manager.getBusinessService(NotificationService.class);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        // A null or empty URN throws, since camera lookup, the status listener and every button
        // depend on the camera.
        if ((notification.cameraUrn == null) || (notification.cameraUrn.length() == 0)) {
            throw new IllegalStateException("No camera urn defined for the doorphone notification");
        }

        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        camera = itemsService.getCameraByUrn(notification.cameraUrn);

        final StatusService statusService = manager.getBusinessService(StatusService.class);

        // The listener watches the linked light device, when there is one, and always the camera
        // itself, so status changes for both reach the view.
        List<BaseIdentifier> listenedIds = new ArrayList<BaseIdentifier>();
        CameraTools cameraTools = new CameraTools(itemsService);

        /* Add camera lighting */
        Device linkedLightDevice = cameraTools.getLinkedLightDevice(camera);
        if (linkedLightDevice != null) {
            listenedIds.add(BaseIdentifier.parse(linkedLightDevice));
        }
        /* Add only linked camera device */
        listenedIds.add(BaseIdentifier.parse(camera));

        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(listenedIds, statusService);
        registerStatusListener(statusListener, statusService);

        // Init the camera
        DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);

        if (live) {
            // The same status listener is passed to the init task, so the live view can react to
            // camera status; the task is Retryable and is cleaned in onDestroy.
            cameraViewInitAsyncTask.execute(
                new CameraViewInitAsyncTask.CameraInitArgs(camera, cameraView, doorphoneSIPClientService, statusService, statusListener));
        }
        else {
            // Hide camera
            cameraView.setVisibility(View.GONE);

            // Display camera picture
            cameraStateImageView.setVisibility(View.VISIBLE);
            cameraImageView.setVisibility(View.VISIBLE);

            // Snapshot mode shows a spinner on a dark background until LoadArchiveImageAsyncTask
            // either swaps in the image or shows the no-snapshot icon.
            if (camera != null) {
                cameraStateImageView.setBackgroundResource(R.color.darkerGreyBackground);
                cameraStateImageView.setImageResource(R.drawable.animation_camera);
                final AnimationDrawable animation = (AnimationDrawable) cameraStateImageView.getDrawable();
                // Starting an AnimationDrawable before its view is attached to a window can have
                // no effect, so the start is deferred through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });

                loadArchiveAsyncTask = new LoadArchiveImageAsyncTask();
                loadArchiveAsyncTask.execute();
            }
        }

        UIButtonCommandConf confOpen;
        CommandService commandService = manager.getBusinessService(CommandService.class);

        Device linkedPulseDevice = cameraTools.getLinkedPulseDevice(camera);
        // The Open button is shown only when the camera has a linked pulse device and the host
        // activity is not the notifications list; otherwise it is hidden.
        if ((linkedPulseDevice != null) && !(this.getActivity() instanceof NotificationsListActivity)) {
            final Device finalLinkedPulseDevice = linkedPulseDevice;
            final CommandService finalCommandService = commandService;
            confOpen = new UIClickableButtonCommandConf(R.drawable.builtin_command_notif_dp_open,
                getResources().getString(R.string.builtin_action_open), new Runnable() {
                @Override
                public void run() {
                    // Pressing Open sends a single pulse command to the linked device; it neither
                    // dismisses the dialog nor validates the notification.
                    CommandPulseButton.pulse(finalCommandService, BaseIdentifier.parse(finalLinkedPulseDevice));
                }
            });
            openButton.setImageResource(confOpen.getImageResource());
            CompatibilityHelper.setBackground(openButton, getResources().getDrawable(R.drawable.transparent_drawable));
            // All three buttons get the same popup button width and height, set directly on their
            // layout params.
            openButton.getLayoutParams().width = getResources().getDimensionPixelSize(
                R.dimen.builtin_notification_popup_button_width);
            openButton.getLayoutParams().height = getResources().getDimensionPixelSize(
                R.dimen.builtin_notification_popup_button_height);

            openButton.setVisibility(View.VISIBLE);
            confOpen.bindCommand(openButton);
        }
        else {
            openButton.setVisibility(View.GONE);
        }
        UIButtonCommandConf confSee = new UIClickableButtonCommandConf(R.drawable.builtin_command_notif_dp_see_camera,
            getResources().getString(R.string.builtin_popup_see_cam), new Runnable() {
            @Override
            public void run() {
                // Dismissal is posted rather than called directly, so it runs after the click
                // handler returns; isVisible skips it if the fragment is already gone, for example
                // after the timer closed it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            /* The fragment should close itself. */
                            dismiss();
                        }
                    }
                });

                Intent intent = new Intent();
                intent.setClass(ctx, CameraActivity.class);
                // The camera goes to CameraActivity under the "Camera" extra.
                intent.putExtra("Camera", camera);
                ctx.startActivity(intent);
                /* We need to set the notification as validated. */
                notificationService.setValidated(notification);
            }
        });
        seeButton.setImageResource(confSee.getImageResource());
        CompatibilityHelper.setBackground(seeButton, getResources().getDrawable(R.drawable.transparent_drawable));
        seeButton.getLayoutParams().width = getResources().
            getDimensionPixelSize(R.dimen.builtin_notification_popup_button_width);
        seeButton.getLayoutParams().height = getResources().
            getDimensionPixelSize(R.dimen.builtin_notification_popup_button_height);
        confSee.bindCommand(seeButton);

        UIButtonCommandConf confIgnore = new UIClickableButtonCommandConf(R.drawable.builtin_command_notif_dp_ignore,
            getResources().getString(R.string.builtin_ignore), new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) {
                            /* The fragment should close itself. */
                            dismiss();
                        }
                    }
                });

                /* We need to set the notification as validated. */
                notificationService.setValidated(notification);
            }
        });
        ignoreButton.setImageResource(confIgnore.getImageResource());
        CompatibilityHelper.setBackground(ignoreButton, getResources().getDrawable(R.drawable.transparent_drawable));
        ignoreButton.getLayoutParams().width = getResources().
            getDimensionPixelSize(R.dimen.builtin_notification_popup_button_width);
        ignoreButton.getLayoutParams().height = getResources().
            getDimensionPixelSize(R.dimen.builtin_notification_popup_button_height);
        confIgnore.bindCommand(ignoreButton);

        // The auto-close timer only runs for a live view with a resolved camera; a snapshot dialog
        // stays open until the user closes it.
        if (live && (camera != null)) {
            // Close after specified delay
            long jumpDelay = camera.getJumpDelayInMS();

            AbstractPropertyObject originalDevice = manager.getBusinessService(StatusService.class)
                .getSyncDeviceStatus(BaseIdentifier.parse(camera));
            if ((originalDevice != null) && (originalDevice instanceof StatusCamera)) {
                StatusCamera statusCamera = (StatusCamera) originalDevice;

                String delay = statusCamera.jumpDelay;
                if ((delay != null) && (delay.length() > 0)) {
                    try {
                        // Ticks are 100 ns units
                        jumpDelay = ISO8601Parser.parseTimeSpan(delay).getTicks() / 10000L;
                    }
                    catch (ISOParseException ex) {
                        // On a parse failure the configured delay from the camera is kept.
                        Log.w("Camera status", "Bad format for jump delay : " + delay);
                    }
                }
            }

            startTimer(jumpDelay);
        }
    }

    @Override
    public void onResume() {
        // Playback resumes before super.onResume; the auto-close timer is not restarted here, so
        // once paused, a live dialog stays open until it is closed.
        cameraView.resumePlayback();
        super.onResume();
    }


    @Override
    public void onPause(){
        super.onPause();
        // Cancelling the pending close here prevents dismiss being called while the fragment is
        // paused.
        stopTimer();
        cameraView.pausePlayback();
    }

    @Override
    public void onDestroy() {
        // The view and the init task are released first; the archive task exists only in snapshot
        // mode with a camera, hence the null check.
        cameraView.destroy();
        cameraViewInitAsyncTask.clean();

        if (loadArchiveAsyncTask != null) {
            loadArchiveAsyncTask.clean();
        }
        super.onDestroy();
    }

    private void startTimer(long jumpDelay){
        // jumpDelay is in milliseconds; a second call would post a second close, because nothing
        // removes the first one.
        handler.postDelayed(closeNotificationTask, jumpDelay);
    }

    private void stopTimer(){
        handler.removeCallbacks(closeNotificationTask);
    }

    /**
     * AsyncTask used to get the camera archive image linked to the notification.
     */
    private class LoadArchiveImageAsyncTask extends BasicAsyncTask<Void, Void, Archive> {

        @Override
        protected Archive doInBackgroundManaged(Void... voids) throws Throwable {
            final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
            return resourceService.getArchiveByNotification(BaseIdentifier.parse(camera), notification.notificationId);
        }

        @Override
        protected void doPostExecuteWithResult(Archive archive){
            super.doPostExecuteWithResult(archive);
            // With an archive, the image loads at the screenshot dimensions into cameraImageView,
            // and the callback hides the spinner once loading finishes; without one, the spinner
            // is replaced by the no-snapshot icon.
            if (archive != null) {
                /* We try to load image. */
                archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(archive, getResources().
                    getDimensionPixelSize(R.dimen.builtin_camera_notification_screenshoot_width), getResources().
                    getDimensionPixelSize(R.dimen.builtin_camera_notification_screenshoot_height)), cameraImageView,
                    new Runnable() {
                        @Override
                        public void run() {
                            cameraImageView.setVisibility(View.VISIBLE);
                            cameraStateImageView.setVisibility(View.GONE);
                        }
                    });
            } else {
                /* We can't display anything for a camera. */
                cameraStateImageView.setImageResource(R.drawable.builtin_state_notif_nosnapshot);
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable throwable) {
            // Errors end the same way as a missing archive: the no-snapshot icon replaces the
            // spinner.
            super.doPostExecuteWithError(throwable);
            /* We can't display anything for a camera. */
            cameraStateImageView.setImageResource(R.drawable.builtin_state_notif_nosnapshot);
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            // Returning true allows cleaning the task to interrupt its background thread while the
            // archive lookup is running.
            return true;
        }
    }
}
