/*
 * Shows one camera full screen with overlay control zones: a bottom bar that hides itself after a
 * delay, and three zones (PTZ at the top, presets, and a middle doorphone zone for a linked light
 * and pulse device) that are opened one at a time. The camera comes from the fragment arguments in
 * onCreate, and onActivityCreated wires every view that needs only the camera. Setup that needs
 * business services waits for onManagerReady, which registers archive and status listeners, starts
 * the clock line, launches the camera view init task and fills the preset and middle zones. A
 * single Handler runs both the 5 s hide timer and the 30 s clock refresh, and onDestroy removes
 * both. The command buttons use commandService, which is assigned only in onManagerReady.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.cameras;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandPTZCamera;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.GotoArchivesAction;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.ManageArchiveButtonTask;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ArchiveListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.PresetWorkerImpl;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The base class supplies manager, ctx, presetWorker, isManagerReady, the onManagerReady callback
 * and the listener registration helpers used below.
 */
public class CameraDetailFragment extends ArchiveListenerDomoveaFragment {

    private static final String TAG = CameraDetailFragment.class.getSimpleName();

    /**
     * Delay before hideBarTask hides every zone; each call to restartBarTimer starts the full 5000
     * ms again from zero.
     */
    private static final int HIDE_BAR_DELAY_MS = 5000;

    /**
     * Refresh period of the clock line, so the displayed minute can lag real time by up to 30 s.
     */
    private static final long REFRESH_TIME_DELAY_MS = 30000;

    /**
     * Shows "<objectName> - <date> - <time>", rewritten by updateTimeDiplay.
     */
    private TextView textLine;

    private CameraView cameraView;
    private View topActionZone;
    private View bottomActionZone;
    private View middleActionZone;
    private Button openButton;
    private Button turnOffButton;
    private Button turnOnButton;
    private Button gotoArchiveButton;

    private View presetActionZone;

    /**
     * Kept as a field so that onDestroy can call clean() on the same instance that onManagerReady
     * executed.
     */
    private CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask =
        new CameraViewInitAsyncTask.Retryable();

    /**
     * Executed with manageButtonArgs in onManagerReady, on each resume once the manager is ready,
     * and on every archive add or delete event.
     */
    private ManageArchiveButtonTask.Retryable manageArchiveButton =
        new ManageArchiveButtonTask.Retryable();

    /**
     * Null until onManagerReady runs.
     */
    private CommandService commandService;

    private GotoArchivesAction gotoArchivesAction;
    private StatusSubsetListenerImpl statusListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; hideBarTask and timeUpdater both run on that looper.
     */
    private Handler handler = new Handler();

    private ScaleGestureDetector gestureDetector;
    /**
     * May be set before or after the view exists; setGotoCameraAction and onActivityCreated each
     * wire the exit button for one of these orders.
     */
    private Runnable gotoCameraAction;
    private Button exitButton;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private StatusService statusService;
    private ImageView lightStatus;

    private Button camRefreshButton;
    private Button doorPhoneButton;
    /**
     * Built in onManagerReady and reused for every later execute of manageArchiveButton.
     */
    private ManageArchiveButtonTask.InitArgs manageButtonArgs;

    /**
     * The camera goes into the arguments Bundle under "Camera", the key onCreate requires, so it
     * is available again when the framework recreates the fragment.
     */
    public static CameraDetailFragment newInstance(Camera camera) {
        CameraDetailFragment fragment = new CameraDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("Camera", camera);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The archive button's click handler calls setCamera on this action before running it.
     */
    public void setGotoArchiveAction(GotoArchivesAction action) {
        gotoArchivesAction = action;
    }

    /**
     * When the view already exists, the exit button is shown and wired at once; otherwise
     * onActivityCreated wires it later from the field. The listener runs the action passed in
     * here, not whatever the field holds later.
     */
    public void setGotoCameraAction(final Runnable action) {
        gotoCameraAction = action;
        if (exitButton != null && gotoCameraAction != null) {
            exitButton.setVisibility(View.VISIBLE);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; its views are looked up later in
        // onActivityCreated through getView().
        return inflater.inflate(R.layout.mobile_common_camera_cameradetailfragment, null);
    }

    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = getArguments();

        if (b == null) {
            throw new IllegalStateException("CameraDetailFragment no arguments found");
        }

        if (b.containsKey("Camera") == false) {
            throw new IllegalStateException("Camera is missing");
        }

        camera = b.getParcelable("Camera");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        textLine = (TextView) getView().findViewById(R.id.text_line);

        topActionZone = getView().findViewById(R.id.top_actionzone);
        bottomActionZone = getView().findViewById(R.id.bottom_actionzone);
        presetActionZone = getView().findViewById(R.id.preset_actionzone);
        gotoArchiveButton = (Button) getView().findViewById(R.id.gotoarchives_button);

        cameraView = (CameraView) getView().findViewById(R.id.camera_view);

        // A tap on the video shows or hides the bottom bar.
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionZonesVisibility();
            }
        });

        // top action zone
        Button ptzButton = (Button) getView().findViewById(R.id.gotoptz_button);
        ptzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopActionZone();
            }
        });

        // The PTZ button stays visible only for a PTZ camera with at least one of pan, zoom or
        // tilt and the command right. For example, a PTZ camera with only tilt but no command
        // right gets GONE.
        boolean isCameraPtz = ItemTypeEnum.PTZ_CAMERA.equals(ItemTypeEnum.getById(camera.objectType));

        if (isCameraPtz && (camera.pan || camera.zoom || camera.tilt)) {
            ptzButton.setVisibility(View.VISIBLE);

            if (!RightsUtils.hasCommandRight(camera)) {
                ptzButton.setVisibility(View.GONE);
            }
        } else {
            ptzButton.setVisibility(View.GONE);
        }

        // preset action zone
        Button presetsButton = (Button) getView().findViewById(R.id.gotopresets_button);
        presetsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePresetZone();
            }
        });

        if (camera.presetEnabled) {
            presetsButton.setVisibility(View.VISIBLE);
        } else {
            presetsButton.setVisibility(View.GONE);
        }

        // take snapshot
        Button snapshotButton = (Button) getView().findViewById(R.id.snapshot_button);
        // Each command needs commandService, which onManagerReady assigns; every successful press
        // also pushes back the hide timer.
        snapshotButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandIPCamera.takeSnapshot(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        // Without the snapshot right, both the snapshot button and the archive button are hidden.
        if (!RightsUtils.hasSnapshotRight(camera)) {
            snapshotButton.setVisibility(View.GONE);
            gotoArchiveButton.setVisibility(View.GONE);
        }

        exitButton = (Button) getView().findViewById(R.id.exit_button);
        // Covers the case where setGotoCameraAction ran before the view existed.
        if (gotoCameraAction == null) {
            exitButton.setVisibility(View.GONE);
        } else {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoCameraAction.run();
                }
            });
        }

        // Each direction button is enabled from one capability flag: zoom for zoom in and out,
        // tilt for up and down, pan for left and right.
        Button zoominButton = (Button) getView().findViewById(R.id.zoomin_button);
        zoominButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.zoomIn(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        zoominButton.setEnabled(camera.zoom == true);

        Button zoomoutButton = (Button) getView().findViewById(R.id.zoomout_button);
        zoomoutButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.zoomOut(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        zoomoutButton.setEnabled(camera.zoom == true);

        Button moveUpButton = (Button) getView().findViewById(R.id.camup_button);
        moveUpButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.moveUp(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        moveUpButton.setEnabled(camera.tilt);

        Button moveDownButton = (Button) getView().findViewById(R.id.camdown_button);
        moveDownButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.moveDown(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        moveDownButton.setEnabled(camera.tilt);

        Button moveLeftButton = (Button) getView().findViewById(R.id.camleft_button);
        moveLeftButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.moveLeft(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        moveLeftButton.setEnabled(camera.pan);

        Button moveRightButton = (Button) getView().findViewById(R.id.camright_button);
        moveRightButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandPTZCamera.moveRight(commandService, BaseIdentifier.parse(camera));
                restartBarTimer();
            }
        }));
        moveRightButton.setEnabled(camera.pan);

        camRefreshButton = (Button) getView().findViewById(R.id.camrefresh_button);

        doorPhoneButton = (Button) getView().findViewById(R.id.doorphone_button);
        doorPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMiddleZone();
            }
        });

        // handle camera refresh button
        if (camera.mjpegStream == null && camera.stillImageStream == null) {
            camRefreshButton.setVisibility(View.VISIBLE);
        } else {
            camRefreshButton.setVisibility(View.GONE);
        }

        middleActionZone = getView().findViewById(R.id.middle_actionzone);
        openButton = (Button) getView().findViewById(R.id.open_button);
        turnOffButton = (Button) getView().findViewById(R.id.turn_off_button);
        turnOnButton = (Button) getView().findViewById(R.id.turn_on_button);
        lightStatus = (ImageView) getView().findViewById(R.id.status);

        // Pinching inward (scale factor below 1) acts like pressing the exit button, once per
        // gesture.
        gestureDetector = new ScaleGestureDetector(getActivity(),
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // Reset in onScaleBegin, so at most one exit click fires for each pinch gesture.
                private boolean exitRequested;

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    exitRequested = false;
                    return super.onScaleBegin(detector);
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // getScaleFactor is relative to the previous event, so a single small inward
                    // step such as 0.98 is enough to trigger the exit.
                    if (!exitRequested && detector.getScaleFactor() < 1) {
                        exitRequested = true;
                        exitButton.performClick();
                    }
                    return super.onScale(detector);
                }
            });

        // Every event goes to the scale detector first. Returning cameraView's own onTouchEvent
        // keeps normal click handling, so a tap still reaches the click listener that toggles the
        // zones.
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return cameraView.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startBarTimer();
    }

    /**
     * The top, preset and middle zones are mutually exclusive: opening one hides the other two if
     * visible. Every toggle restarts the hide timer.
     */
    protected void toggleTopActionZone() {
        if (topActionZone.getVisibility() == View.GONE) {
            if (presetActionZone.getVisibility() == View.VISIBLE) {
                hidePresetActionZone();
            }

            if (middleActionZone.getVisibility() == View.VISIBLE) {
                hideMiddleActionZone();
            }

            showTopActionZone();
        } else if (topActionZone.getVisibility() == View.VISIBLE) {
            hideTopActionZone();
        }

        restartBarTimer();
    }

    /**
     * Only GONE and VISIBLE are handled; an INVISIBLE bar is left as it is. Hiding cancels the
     * pending timer and then posts hideBarTask at once, which closes every zone. The top zone is
     * closed in both branches.
     */
    protected void toggleActionZonesVisibility() {
        if (bottomActionZone.getVisibility() == View.GONE) {
            showBottomActionZone();
            startBarTimer();
        } else if (bottomActionZone.getVisibility() == View.VISIBLE) {
            stopBarTimer();

            handler.post(hideBarTask);
        }

        if (topActionZone.getVisibility() == View.VISIBLE) {
            hideTopActionZone();
        }
    }

    protected void togglePresetZone() {
        if (presetActionZone.getVisibility() == View.GONE) {
            if (topActionZone.getVisibility() == View.VISIBLE) {
                hideTopActionZone();
            }

            if (middleActionZone.getVisibility() == View.VISIBLE) {
                hideMiddleActionZone();
            }

            showPresetActionZone();
        } else if (presetActionZone.getVisibility() == View.VISIBLE) {
            hidePresetActionZone();
        }

        restartBarTimer();
    }

    protected void toggleMiddleZone() {
        if (middleActionZone.getVisibility() == View.GONE) {
            if (topActionZone.getVisibility() == View.VISIBLE) {
                hideTopActionZone();
            }

            if (presetActionZone.getVisibility() == View.VISIBLE) {
                hidePresetActionZone();
            }

            showMiddleActionZone();
        } else if (middleActionZone.getVisibility() == View.VISIBLE) {
            hideMiddleActionZone();
        }

        restartBarTimer();
    }

    /**
     * Same as startBarTimer, because startBarTimer cancels any pending run first.
     */
    private void restartBarTimer() {
        startBarTimer();
    }

    /**
     * Removing before posting keeps at most one pending hideBarTask, so the delay is counted from
     * the latest interaction.
     */
    private void startBarTimer() {
        stopBarTimer();

        handler.postDelayed(hideBarTask, HIDE_BAR_DELAY_MS);
    }

    private void stopBarTimer() {
        if (handler != null) {
            handler.removeCallbacks(hideBarTask);
        }
    }

    /**
     * Checks each zone's visibility first, so hide animations only play for zones that are
     * actually shown.
     */
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            if (bottomActionZone.getVisibility() == View.VISIBLE) {
                hideBottomActionZone();
            }

            if (topActionZone.getVisibility() == View.VISIBLE) {
                hideTopActionZone();
            }

            if (presetActionZone.getVisibility() == View.VISIBLE) {
                hidePresetActionZone();
            }

            if (middleActionZone.getVisibility() == View.VISIBLE) {
                hideMiddleActionZone();
            }
        }
    };

    /**
     * Each hide method starts the animation and then sets GONE. The getActivity() check makes the
     * call do nothing once the fragment is detached, since loading an animation needs a context;
     * the zone then keeps its current visibility.
     */
    protected void hideBottomActionZone() {
        if (getActivity() != null) {
            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_hide_main_bar);
            bottomActionZone.startAnimation(animation);
            bottomActionZone.setVisibility(View.GONE);
        }
    }

    /**
     * Show methods set VISIBLE before starting the animation, so the zone is laid out and drawn
     * while it animates in.
     */
    protected void showBottomActionZone() {
        if (getActivity() != null) {
            bottomActionZone.setVisibility(View.VISIBLE);

            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_show_main_bar);
            bottomActionZone.startAnimation(animation);
        }
    }

    protected void hideTopActionZone() {
        if (getActivity() != null) {
            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_hide_ptz_bar);
            topActionZone.startAnimation(animation);
            topActionZone.setVisibility(View.GONE);
        }
    }

    protected void showTopActionZone() {
        if (getActivity() != null) {
            topActionZone.setVisibility(View.VISIBLE);

            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_show_ptz_bar);
            topActionZone.startAnimation(animation);
        }
    }

    protected void hidePresetActionZone() {
        if (getActivity() != null) {
            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_hide_presets);
            presetActionZone.startAnimation(animation);
            presetActionZone.setVisibility(View.GONE);
        }
    }

    protected void hideMiddleActionZone() {
        if (getActivity() != null) {
            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_hide_doorphone_bar);
            middleActionZone.startAnimation(animation);
            middleActionZone.setVisibility(View.GONE);
        }
    }

    /**
     * Also skips the call when the zone is already visible, so the show animation is not replayed.
     */
    protected void showPresetActionZone() {
        if (getActivity() != null && presetActionZone.getVisibility() != View.VISIBLE) {
            presetActionZone.setVisibility(View.VISIBLE);

            Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_show_presets);
            presetActionZone.startAnimation(animation);
        }
    }

    protected void showMiddleActionZone() {
        if (getActivity() != null && middleActionZone.getVisibility() != View.VISIBLE) {
            middleActionZone.setVisibility(View.VISIBLE);

            final Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.camera_show_doorphone_bar);
            middleActionZone.startAnimation(animation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isManagerReady()) {
            manageArchiveButton.execute(manageButtonArgs);
        }
    }

    /**
     * Reports only this camera's objectId as the URN list, or an empty list when there is no
     * camera. On any archive add or delete event it reruns the archive-button task with the shared
     * args.
     */
    private class ArchiveListenerImpl implements UIArchiveListener {
        @Override
        public List<String> getCameraURNList() {
            return camera != null ?
                Collections.singletonList(camera.objectId) : Collections.<String>emptyList();
        }

        @Override
        public void fireArchiveAdded(Archive archive) {
            if (manageArchiveButton != null) {
                manageArchiveButton.execute(manageButtonArgs);
            }
        }

        @Override
        public void fireArchiveDeleted(Archive archive) {
            if (manageArchiveButton != null) {
                manageArchiveButton.execute(manageButtonArgs);
            }
        }
    }

    @Override
    protected void onManagerReady() {
        Log.d(TAG, "Camera fragment : onManagerReady : " +
            camera.id + " object " + System.identityHashCode(this));

        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);

        CameraTools cameraTools = new CameraTools(itemsService);

        Device linkedLightDevice = cameraTools.getLinkedLightDevice(camera);
        Device linkedPulseDevice = cameraTools.getLinkedPulseDevice(camera);

        // When a light or pulse device is linked, the doorphone button takes the place of the
        // refresh button.
        if (linkedLightDevice != null || linkedPulseDevice != null) {
            camRefreshButton.setVisibility(View.GONE);
            doorPhoneButton.setVisibility(View.VISIBLE);
        }

        // Sets the camera on the shared action before running it, so the action always opens this
        // fragment's camera.
        gotoArchiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartBarTimer();
                gotoArchivesAction.setCamera(camera);
                gotoArchivesAction.run();
            }
        });

        registerArchiveListener(resourceService, new ArchiveListenerImpl());

        startTimeUpdater();

        commandService = manager.getBusinessService(CommandService.class);

        statusService = manager.getBusinessService(StatusService.class);
        DoorphoneSIPClientService doorphoneSIPClientService =
            manager.getBusinessService(DoorphoneSIPClientService.class);

        // The status subset watched holds the camera and, if present, the linked light; the pulse
        // device is left out because no status is shown for it.
        final List<BaseIdentifier> identifierList = new ArrayList<>();
        identifierList.add(BaseIdentifier.parse(camera));

        if (linkedLightDevice != null) {
            identifierList.add(BaseIdentifier.parse(linkedLightDevice));
        }

        statusListener = new StatusSubsetListenerImpl(identifierList, statusService);

        registerStatusListener(statusListener, statusService);

        cameraViewInitAsyncTask.execute(new CameraViewInitAsyncTask.CameraInitArgs(
            camera, cameraView, doorphoneSIPClientService, statusService, statusListener));

        if (camera.presetEnabled) {
            preparePresetZone();
        }

        // Must follow the creation of statusListener, because prepareMiddleZone registers the
        // light's status binder on it.
        if (linkedLightDevice != null || linkedPulseDevice != null) {
            prepareMiddleZone(linkedLightDevice, linkedPulseDevice);
        }

        camRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forced status refresh runs on a new thread instead of the UI thread.
                // restartBarTimer is called from there and posts through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        statusService.forceRefreshDeviceStatus(BaseIdentifier.parse(camera));
                        restartBarTimer();
                    }
                }).start();
            }
        });

        // One args object holds the archive button, the camera and the manager, and every later
        // execute uses it.
        manageButtonArgs = new ManageArchiveButtonTask.InitArgs();
        manageButtonArgs.archiveButton = gotoArchiveButton;
        manageButtonArgs.camera = camera;
        manageButtonArgs.manager = manager;

        manageArchiveButton.execute(manageButtonArgs);
    }

    private void preparePresetZone() {
        // Counter that maps presets to the fixed layout slots numbered from 1. For example, 7
        // presets fill slots 1 to 5, and the loop breaks when the counter reaches 6. Slots that
        // are not filled keep their layout visibility.
        int presetResourceId = 1;

        ItemsService itemsService = manager.getBusinessService(ItemsService .class);

        List<Preset> presets = itemsService.getCameraPresets(camera.id);

        for (final Preset preset : presets) {
            if (presetResourceId > 5) {
                // only 5 buttons so far
                // TODO see for dynamic display
                break;
            }

            // preset_X
            final int id = getResources()
                .getIdentifier("preset_" + presetResourceId, "id", getActivity().getPackageName());

            // The view ids are looked up by name at runtime. Counter 3, for example, gives
            // preset_3, preset_text_3 and preset_image_3.
            getView().findViewById(id).setVisibility(View.VISIBLE);

            // preset_text_X
            final int textid = getResources().getIdentifier(
                "preset_text_" + presetResourceId, "id", getActivity().getPackageName());

            TextView presetTextView = (TextView) getView().findViewById(textid);
            presetTextView.setText(preset.presetName);

            // preset_image_X
            final int imageid = getResources().getIdentifier(
                "preset_image_" + presetResourceId, "id", getActivity().getPackageName());

            ImageView presetImageView = (ImageView) getView().findViewById(imageid);
            // The thumbnail is requested at the camera_preset width and height in pixels, and
            // loading is handed to the inherited presetWorker.
            presetWorker.loadPreset(new PresetWorkerImpl.PresetAndTarget(
                    preset,
                    getResources().getDimensionPixelSize(R.dimen.camera_preset_width),
                    getResources().getDimensionPixelSize(R.dimen.camera_preset_height)),
                presetImageView);

            // Sends the goto-preset command, then closes the preset zone through the zone view's
            // post, which runs on the UI thread whatever thread runs this runnable. Unlike the
            // other buttons, it does not restart the hide timer.
            presetImageView.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandPTZCamera.withPresetId(
                        commandService, BaseIdentifier.parse(camera), preset.presetId);

                    presetActionZone.post(new Runnable() {
                        @Override
                        public void run() {
                            hidePresetActionZone();
                        }
                    });
                }
            }));

            presetResourceId++;
        }
    }

    /**
     * Either linked device may be missing, and each one's controls are hidden when it is. For
     * example, a pulse device alone leaves only the open button, and a light alone leaves only the
     * on and off buttons and the status icon. A local commandService is fetched here instead of
     * using the field.
     */
    private void prepareMiddleZone(Device linkedLightDevice, Device linkedPulseDevice) {
        final CommandService commandService = manager.getBusinessService(CommandService.class);
        ItemsService businessService = manager.getBusinessService(ItemsService.class);

        // if there's only a PulseButton, then we display only open button
        if (linkedLightDevice != null) {
            final BaseIdentifier lightId = BaseIdentifier.parse(linkedLightDevice);

            turnOffButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    restartBarTimer();
                    CommandBinaryLight.switchOff(commandService, lightId);
                }
            }));

            turnOnButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    restartBarTimer();
                    CommandBinaryLight.switchOn(commandService, lightId);
                }
            }));

            // The icon follows StatusLight.powerState: true shows the light-on drawable, false
            // shows the light-off drawable.
            StatusChangedBinder<BaseIdentifier, StatusLight> statusChangedBinder =
                new StatusChangedBinder<BaseIdentifier, StatusLight>(lightStatus, lightId) {

                    @Override
                    protected void statusChangedHandler(StatusLight status) {
                        if (status.powerState) {
                            lightStatus.setImageResource(R.drawable.buttons_doorphone_state_dp_lighton);
                        } else {
                            lightStatus.setImageResource(R.drawable.buttons_doorphone_state_dp_lightoff);
                        }
                    }
                };

            statusListener.addStatusChangedBinder(statusChangedBinder, true);

        } else {
            turnOffButton.setVisibility(View.GONE);
            turnOnButton.setVisibility(View.GONE);
            lightStatus.setVisibility(View.GONE);
        }

        // if there's only a LightButton on the doorphone, then we display only button on off
        if (linkedPulseDevice != null) {
            // Each press on the open button sends one pulse command to the linked pulse device.
            final BaseIdentifier pulseId = BaseIdentifier.parse(linkedPulseDevice);

            openButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    restartBarTimer();
                    CommandPulseButton.pulse(commandService, pulseId);
                }
            }));

        } else {
            openButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the first update immediately; timeUpdater then reschedules itself every 30 s on the
     * handler until stopTimeUpdater removes it.
     */
    private void startTimeUpdater() {
        timeUpdater.run();
    }

    private void stopTimeUpdater() {
        if (handler != null) {
            handler.removeCallbacks(timeUpdater);
        }
    }

    /**
     * Each run updates the text and posts itself again, so there is exactly one chain for as long
     * as nothing removes it.
     */
    Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            updateTimeDiplay();

            handler.postDelayed(timeUpdater, REFRESH_TIME_DELAY_MS);
        }
    };

    /**
     * The formats are created once from the inherited ctx using the device's date and time format
     * settings, and then reused. The same Date is used for both parts, so date and time always
     * agree.
     */
    private void updateTimeDiplay() {
        if (dateFormat == null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
        }

        if (timeFormat == null) {
            timeFormat = android.text.format.DateFormat.getTimeFormat(ctx);
        }

        Date date = new Date();
        textLine.setText(camera.objectName + " - " + dateFormat.format(date)
            + " - " + timeFormat.format(date));
    }

    /**
     * Calls made before the manager is ready are ignored, since the camera view has not been
     * initialised until onManagerReady starts the init task.
     */
    public void resumeCamera() {
        if (isManagerReady()) {
            cameraView.resumePlayback();
        }
    }

    public void pauseCamera() {
        if (isManagerReady()) {
            cameraView.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        stopBarTimer();
        stopTimeUpdater();

        cameraView.destroy();

        cameraViewInitAsyncTask.clean();

        super.onDestroy();
    }
}
