/*
 * Shows an incoming doorphone call, as a dialog or as a frameless screen, with the door camera's
 * video, a looping ringtone and buttons to answer, hang up, ignore, open the door or turn on the
 * light. newInstance packs the arguments and onCreate reads them back. onViewCreated binds the
 * views, and onManagerReady fetches services from manager, starts the camera, attaches the click
 * handlers and starts a 500 ms poll that closes the fragment once this peer's call is off.
 * onResume sizes the window and starts the ringtone, and onPause stops the poll, pauses the video
 * and releases the player. The manualDismiss flag, shared by the handlers and the poll, decides
 * whether dismiss() takes effect.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPConnectionState;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandSIPCamera;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraFullScreenActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.SIPGroupButton;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.SIPGroupButtonsHelper;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.RingtoneManager;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SipDoorphoneNotificationDialogFragment extends DialogDomoveaFragment {
    /**
     * Created in onResume only while the notification rings and ringing was not stopped, and
     * released in onPause.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by stopRinging so that a later onResume does not start the ringtone again.
     */
    private boolean ringingStopped = false;
    /**
     * Polls the doorphone state every 500 ms. It is created in onManagerReady and cancelled in
     * onPause through stopTimer.
     */
    private Timer timer;
    /**
     * Created in onCreate, so posted work runs on the thread whose looper was current there, the
     * one that touches the views.
     */
    private Handler handler;
    /**
     * Starts the camera stream in onManagerReady, and is cleaned in onDestroy.
     */
    private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();

    private final int mThreshold = 5000; // Minimum time in ms between two door/light commands
    /**
     * Elapsed-realtime stamp of the last open or light command. Both buttons share it, so one
     * command blocks the other as well as itself.
     */
    private long mLastClickTime;
    private final int mDelay = 500; // The delay time after pressing the button

    //Widgets
    private TextView titleTextView;
    private ImageButton closeButton;

    private CameraView cameraView;
    private DomoImageButton answerButton;
    private DomoImageButton hangupButton;
    private DomoImageButton openButton;
    private DomoImageButton ignoreButton;
    private DomoImageButton lightButton;

    private SIPGroupButtonsHelper sipGroupButtonsHelper;

    /**
     * The call being shown, read from the arguments in onCreate. Its cameraUrn and peerNumber
     * drive every command.
     */
    private Notification notification;
    /**
     * False gives the frameless AppTheme style, and true keeps a dialog with no title and a
     * transparent background.
     */
    private boolean dialogStyle;
    /**
     * Looked up by URN in onManagerReady and may be null when no camera matches. The camera view
     * is only started when it is found.
     */
    private Camera camera;
    /**
     * While true, dismiss() does nothing. Each close path in this class sets it to false just
     * before calling dismiss(), so the true value set by the answer and hangup handlers only
     * blocks other dismiss calls until the poll sees the call off.
     */
    private boolean manualDismiss = false;

    private Runnable closeNotificationTask = new Runnable() {
        @Override
        public void run() {
            manualDismiss = false;
            dismiss();
        }
    };

    /**
     * Builds the fragment with its argument bundle. The "Notification" and "DialogStyle" keys must
     * match the ones onCreate reads back.
     */
    public static SipDoorphoneNotificationDialogFragment newInstance(Notification notification, boolean dialogStyle) {
        SipDoorphoneNotificationDialogFragment fragment = new SipDoorphoneNotificationDialogFragment();
        Bundle args = new Bundle();

        args.putParcelable("Notification", notification);
        args.putBoolean("DialogStyle", dialogStyle);//false = notification style true = dialog style

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Lets back or an outside touch cancel the fragment. onResume also enables cancel on an
     * outside touch.
     */
    public SipDoorphoneNotificationDialogFragment() {
        setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        Bundle b = getArguments();

        // Missing arguments, or arguments with no notification, fail fast, since every later step
        // reads the notification.
        if (b == null) {
            throw new IllegalStateException("DoorphoneNotificationDialogFragment no arguments found");
        }

        if (!b.containsKey("Notification")) {
            throw new IllegalStateException("DoorphoneNotificationDialogFragment need an Intent with a Notification");
        }

        notification = b.getParcelable("Notification");
        dialogStyle = b.getBoolean("DialogStyle");

        // 2 = no frame style
        if (!dialogStyle)
            setStyle(2, R.style.AppTheme);
    }

    @Override
    public void dismiss() {
        if (!manualDismiss) {
            super.dismiss();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the window size is later taken from the view's own
        // measurement in onResume.
        return inflater.inflate(R.layout.builtin_notification_sip_doorphone_dialog, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Only a real dialog needs its title removed and its default background cleared, so the
        // layout's own look shows through.
        if (dialogStyle) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        titleTextView = (TextView) view.findViewById(R.id.title);
        closeButton = (ImageButton) view.findViewById(R.id.close_button);
        cameraView = (CameraView) view.findViewById(R.id.camera_view);
        answerButton = (DomoImageButton) view.findViewById(R.id.answer_button);
        hangupButton = (DomoImageButton) view.findViewById(R.id.hangup_button);
        openButton = (DomoImageButton) view.findViewById(R.id.open_button);
        ignoreButton = (DomoImageButton) view.findViewById(R.id.ignore_button);
        lightButton = (DomoImageButton) view.findViewById(R.id.light_button);

        // Each button gets its icon and a transparent background, so only the icon is drawn.
        answerButton.setImageResource(R.drawable.builtin_command_notif_dp_hangon);
        CompatibilityHelper.setBackground(answerButton, getResources().getDrawable(R.drawable.transparent_drawable));
        hangupButton.setImageResource(R.drawable.builtin_command_notif_dp_hangoff);
        CompatibilityHelper.setBackground(hangupButton, getResources().getDrawable(R.drawable.transparent_drawable));
        openButton.setImageResource(R.drawable.builtin_command_notif_dp_open);
        CompatibilityHelper.setBackground(openButton, getResources().getDrawable(R.drawable.transparent_drawable));
        ignoreButton.setImageResource(R.drawable.builtin_command_notif_dp_ignore);
        CompatibilityHelper.setBackground(ignoreButton, getResources().getDrawable(R.drawable.transparent_drawable));
        lightButton.setImageResource(R.drawable.builtin_command_notif_dp_light);
        CompatibilityHelper.setBackground(lightButton, getResources().getDrawable(R.drawable.transparent_drawable));
    }

    @Override
    protected void onManagerReady() {
        // Wires the fragment to the services from manager. Every listener below reads
        // sipGroupButtonsHelper at click time, so assigning it near the end of this method is in
        // time for the open and light handlers.
        titleTextView.setText(R.string.builtin_door_phone_title_notification);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualDismiss = false;
                dismiss();
            }
        });

        final NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        // The camera is null when no item has this URN, and then no video is started.
        camera = itemsService.getCameraByUrn(notification.cameraUrn);

        final String sipPeerNumber = notification.peerNumber;

        final StatusService statusService = manager.getBusinessService(StatusService.class);

        List<BaseIdentifier> listenedIds = new ArrayList<BaseIdentifier>();

        final StatusDoorphoneService statusDoorphoneService = manager.getBusinessService(StatusDoorphoneService.class);

        // The status listener is built with an empty id list and registered here, and it is also
        // passed to the camera init task.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(listenedIds, statusService);
        registerStatusListener(statusListener, statusService);

        final CommandService commandService = manager.getBusinessService(CommandService.class);
        final DoorphoneSIPClientService doorphoneService = manager.getBusinessService(DoorphoneSIPClientService.class);

        if (camera != null) {
            cameraViewInitAsyncTask.execute(
                new CameraViewInitAsyncTask.CameraInitArgs(camera, cameraView, doorphoneService, statusService, statusListener)
            );
        }

        // The answer handler stops the ringtone first. If the doorphone client is already busy
        // with a different peer, it looks up that call's camera from its SIP number, hangs that
        // call up, waits 500 ms and only then accepts this one.
        answerButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                stopRinging();

                // Only this check guards statusDoorphoneService against null. The peer comparison
                // keeps a call already active with this same peer from being hung up.
                if ((statusDoorphoneService != null) && (statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.BUSY) && (!sipPeerNumber.equals(statusDoorphoneService.getPeerNumberOfDoorphoneInCall()))) {
                    Camera cam = itemsService.getCameraByUrn(
                            doorphoneService.getCameraUrnFromSipNumber(statusDoorphoneService.getPeerNumberOfDoorphoneInCall())
                    );
                    CommandSIPCamera.hangupCall(commandService, BaseIdentifier.parse(cam), statusDoorphoneService.getPeerNumberOfDoorphoneInCall());

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                }
                if (camera == null) manualDismiss = true;
                CommandSIPCamera.acceptIncomingCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                // The buttons are disabled through handler, so the view change runs on the
                // handler's thread and not in the click handler's runnable. Once disabled, the
                // answer button also tells the hangup handler that the call was accepted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerButton.setEnabled(false);
                        ignoreButton.setEnabled(false);
                    }
                });
            }
        }));

        hangupButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // While the answer button is still enabled, the call has not been accepted, so it
                // is accepted and then hung up 500 ms later. Otherwise only the hangup is sent.
                manualDismiss = true;
                if (answerButton.isEnabled()) {
                    CommandSIPCamera.acceptIncomingCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                }
                CommandSIPCamera.hangupCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
            }
        }));

        openButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // Commands closer together than mThreshold are dropped. For example, an open
                // stamped at 20500 ms makes a light click at 23000 ms return early, since 2500 is
                // under 5000, while a click at 26000 ms runs.
                if (SystemClock.elapsedRealtime() - mLastClickTime < mThreshold) {
                    return; //avoid double-click
                }
                // Busy means a call is already up, so the door is opened inside it. Otherwise the
                // call is accepted just for this command and hung up 500 ms after it.
                boolean isBusy = (statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.BUSY);

                if (!isBusy) {
                    CommandSIPCamera.acceptIncomingCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                }

                // The stamp is taken after the accept and its 500 ms wait, so the 5000 ms window
                // counts from when the door command is sent.
                mLastClickTime = SystemClock.elapsedRealtime();
                // The door buttons stay disabled only while openTheDoor runs, and are enabled
                // again right after it returns.
                sipGroupButtonsHelper.setEnabledDoorButtons(false);
                CommandSIPCamera.openTheDoor(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                sipGroupButtonsHelper.setEnabledDoorButtons(true);

                //If the call was initiated here, the doorphone is hung up
                if (!isBusy) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                    CommandSIPCamera.hangupCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                }
            }
        }));

        // Runs directly in onClick, not in a BackgroundOnClickListener. It sends the ignore
        // command, stops the ringtone and reports this notification id as done.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandSIPCamera.ignoreIncomingCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                stopRinging();
                notificationService.fireNotificationDone(notification.notificationId);
            }
        });

        lightButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // Same guard as the open button, on the same shared stamp, so an open followed by
                // a light within 5000 ms drops the light.
                if (SystemClock.elapsedRealtime() - mLastClickTime < mThreshold) {
                    return; //avoid double-click
                }
                // Same flow as the open button: accept if not busy, wait 500 ms, send the light
                // command with the door buttons disabled, then hang up 500 ms later only if this
                // handler accepted the call.
                boolean isBusy = (statusDoorphoneService.getClientDoorphoneState() == SIPConnectionState.BUSY);

                if (!isBusy) {
                    CommandSIPCamera.acceptIncomingCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                sipGroupButtonsHelper.setEnabledDoorButtons(false);
                CommandSIPCamera.turnOnTheLight(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                sipGroupButtonsHelper.setEnabledDoorButtons(true);

                //If the call was initiated here, the doorphone is hung up
                if (!isBusy) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        //nothing to do
                    }
                    CommandSIPCamera.hangupCall(commandService, BaseIdentifier.parse(camera), sipPeerNumber);
                }
            }
        }));

        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-screen camera screen with the camera looked up again by the
                // notification's URN, then closes this fragment.
                IntentHelper intentHelper = new IntentHelper(getActivity(), "");
                intentHelper.goToActivity(CameraFullScreenActivity.class,
                        new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(Intent intent) {
                                intent.putExtra("camera", itemsService.getCameraByUrn(notification.cameraUrn));
                            }
                        }
                );
                manualDismiss = false;
                dismiss();
            }
        });

        // Maps each SIP action to its button so the helper can enable or disable them by role. The
        // helper starts from the CALL_RINGING state for this peer.
        Map<SIPGroupButton.SIPActionEnum, View> sipButtons = new HashMap<>(SIPGroupButton.SIPActionEnum.size());
        sipButtons.put(SIPGroupButton.SIPActionEnum.CALL, answerButton);
        sipButtons.put(SIPGroupButton.SIPActionEnum.HANGUP, hangupButton);
        sipButtons.put(SIPGroupButton.SIPActionEnum.IGNORE, ignoreButton);
        sipButtons.put(SIPGroupButton.SIPActionEnum.LIGHT, lightButton);
        sipButtons.put(SIPGroupButton.SIPActionEnum.OPEN_THE_DOOR, openButton);
        sipGroupButtonsHelper = new SIPGroupButtonsHelper(camera, manager.getBusinessService(CommandService.class), manager.getBusinessService(StatusDoorphoneService.class), sipButtons, SIPContext.DoorphoneStateEnum.CALL_RINGING, sipPeerNumber);
        sipGroupButtonsHelper.enableCallButtons();//enable the call buttons
        sipGroupButtonsHelper.enableDoorButtons();//enable the door buttons

        timer = new Timer();
        // First run at once, then every 500 ms. Each check is posted to handler, and when this
        // peer's state is CALL_OFF the flag is reset and the fragment is dismissed if it is still
        // visible.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (statusDoorphoneService.getStateDoorphoneService(sipPeerNumber) == SIPContext.DoorphoneStateEnum.CALL_OFF) {
                            //Dismiss the dialog when the call is hung-up
                            manualDismiss = false;
                            if (isVisible()) {
                                dismiss();
                            }
                        }
                    }
                });
            }
        }, 0, 500);
    }

    @Override
    public void onResume() {
        cameraView.resumePlayback();
        super.onResume();
        // Measuring with 0, 0 passes unspecified specs, so the view reports its natural size and
        // the dialog window is then set to that width and height.
        getView().measure(0, 0);
        int width = getView().getMeasuredWidth();
        int height = getView().getMeasuredHeight();
        Window window = getDialog().getWindow();
        window.setLayout(width, height);

        // Plays only for a ringing notification that was not stopped by answering or ignoring, so
        // coming back from pause after answering stays silent.
        if (notification.isRinging && !ringingStopped) {
            mediaPlayer = MediaPlayer.create(ctx, RingtoneManager.getSelectedRingtone(ctx).resourceId);
            mediaPlayer.setLooping(true);
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Stream 0 is the voice-call stream; its current volume, as a fraction of its
            // maximum, is used for both channels.
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
        }

        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the state poll and removes closeNotificationTask from handler, then pauses the
        // video and frees the ringtone player.
        stopTimer();
        cameraView.pausePlayback();

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onStop() {
        if (manager != null && notification != null) {
            // Only without a camera, and only while this peer's call is still on, a hangup is sent
            // as the fragment stops.
            if (camera == null && manager.getBusinessService(StatusDoorphoneService.class).getStateDoorphoneService(notification.peerNumber) == SIPContext.DoorphoneStateEnum.CALL_ON) {
                CommandService commandService = manager.getBusinessService(CommandService.class);
                CommandSIPCamera.hangupCall(commandService, BaseIdentifier.parse(camera), notification.peerNumber);
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the camera view and the init task's resources once the fragment goes away for
        // good.
        cameraView.destroy();
        cameraViewInitAsyncTask.clean();
        super.onDestroy();
    }

    private void stopTimer() {
        // The timer is null until onManagerReady has run, so it is only cancelled when it exists.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacks(closeNotificationTask);
    }

    /**
     * Stops playback and keeps it from restarting on resume; the player is released in onPause.
     */
    private void stopRinging() {
        ringingStopped = true;
        // Stops without releasing the player, so onPause can still release it through the same
        // field.
        if (mediaPlayer != null) mediaPlayer.stop();
    }
}
