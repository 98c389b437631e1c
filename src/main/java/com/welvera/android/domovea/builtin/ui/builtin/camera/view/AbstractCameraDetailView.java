/*
 * Builds a camera detail panel: it inflates a layout, finds its child controls and, once a camera
 * and its services are linked, drives playback, pan/tilt/zoom, snapshots, archives, presets,
 * favorites, a linked light and pulse unlock, or the SIP doorphone audio controls. The required
 * order is constructor (initView, then the subclass postInit hook), then linkCamera, which stores
 * the camera and services and wires most click handlers, then manageStatus with a StatusCamera.
 * manageStatus starts the camera view's init task and picks between the SIP branch and the light,
 * preset and orientation branch. After that, ScrollListener callbacks map scroll-in, scroll-out
 * and parent destruction onto resumeAll, pauseAll and destroyAll, which share the cameraRun,
 * isCameraSip and isFavorite flags with the setup code.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.bo.Preset;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandPTZCamera;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.FavoriteButtonModeEnum;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.services.status.common.FavoriteStatus;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraArchivesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchiveHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.camera.VolumeMeter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.ManageArchiveButtonTask;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraView;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonVisibleFromStatus;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.PresetWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.PresetWorkerImpl;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base camera view. Handle archives, presets, sip doorphone, favorites and other elements common to all cameras.
 */
public abstract class AbstractCameraDetailView extends FrameLayout implements ScrollListener {

    /**
     * Container for the pan/tilt/zoom buttons; made visible only for PTZ cameras in
     * prepareOrientationPart and hidden again in the SIP branch.
     */
    protected View rightActionZone;
    /**
     * Container for the SIP volume controls; hidden in initView and shown only when the camera
     * status reports a SIP doorphone.
     */
    protected View sipRightActionZone;
    protected TextView cameraName;
    protected TextView cameraDescription;
    /**
     * Video surface; pauseAll, resumeAll and destroyAll call straight into it, so it must have
     * been found in the inflated layout.
     */
    protected CameraView mCameraView;

    /**
     * Panel holding up to five preset thumbnails; starts GONE and is toggled by presetButton.
     */
    private View presetZone;

    /**
     * Camera favorite control.
     */
    protected DomoImageButton favoriteButton;

    /**
     * Archive management button. Display if there are archives.
     */
    protected DomoImageButton archivesButton;


    /**
     * Camera snapshot command
     */
    protected DomoImageButton snapshotButton;

    /**
     * Camera preset panel control
     */
    private DomoImageButton presetButton;

    /**
     * Camera full screen opening control
     */
    protected DomoImageButton fullscreenButton;

    /**
     * Camera linked light control. If no light linked, will be hidden.
     */
    protected DomoImageButton lightButton;

    /**
     * Camera unlock control. If no linked camera unlock device, will be hidden
     */
    protected DomoImageButton unlockButton;

    /**
     * Null until linkCamera runs; resumeAll checks for null before touching favorites, and every
     * command handler reads it at click time.
     */
    protected Camera mCamera;
    protected Context mContext;
    /**
     * Thumbnail loader built in linkCamera on top of presetExecutor; both are replaced each time
     * linkCamera runs.
     */
    private PresetWorker presetWorker;
    private ExecutorService presetExecutor;

    /**
     * Pan, tilt and zoom buttons; their visibility follows the camera's pan, tilt and zoom flags.
     */
    private DomoImageButton moveUpButton;
    private DomoImageButton moveDownButton;
    private DomoImageButton moveLeftButton;
    private DomoImageButton moveRightButton;
    private DomoImageButton zoomInButton;
    private DomoImageButton zoomOutButton;

    /**
     * Created in initView, given the camera and services in prepareSipDoorphonePart and cleaned in
     * destroyAll.
     */
    private SIPGroupButton sipGroupButtons;
    private VolumeMeter sipVolumeMeter;
    /**
     * Shown when the voice-call stream volume is 0 and hidden otherwise; see
     * refreshMuteIndication.
     */
    private ImageView muteIndication;
    protected DomoImageButton volumePlusButton;
    protected DomoImageButton volumeMinusButton;

    /**
     * The service fields are all null until linkCamera assigns them, so no handler that uses them
     * may run before linking.
     */
    protected CommandService commandService;
    protected ItemsService itemsService;
    protected FavoriteService favoritesService;
    private SettingsService settingsService;
    protected StatusService statusService;
    protected StatusSubsetListenerImpl statusListener;
    protected FavoriteSubsetListener favoriteListener;
    private StatusDoorphoneService statusDoorphoneService;

    /**
     * Executed in startCameraFromStatus and cleaned in destroyAll so that a pending init does not
     * outlive the view.
     */
    protected CameraViewInitAsyncTask.Retryable cameraViewInitAsyncTask = new CameraViewInitAsyncTask.Retryable();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * hideVolumeMeterTask runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * 3 * 1000 = 3000 ms: the meter hides 3 s after the last volume click.
     */
    private static final int HIDE_VOLUMEMETER_DELAY_MS = 3 * 1000; // 3s

    /**
     * Set to true only in the SIP branch of startCameraFromStatus; resumeAll reads it to decide
     * whether to refresh the mute icon.
     */
    private boolean isCameraSip = false;
    /**
     * Cached favorite state: prepareFavoritesButton and the favorite status binder write it, and
     * the click handler reads it to choose between add and remove.
     */
    private boolean isFavorite;

    private ManageArchiveButtonTask.InitArgs manageButtonArgs;
    private ManageArchiveButtonTask.Retryable manageArchiveButton = new ManageArchiveButtonTask.Retryable();

    /**
     * Each constructor passes to the matching FrameLayout constructor and then runs the same
     * initView; the single-argument form passes null attributes.
     */
    public AbstractCameraDetailView(Context context) {
        super(context);
        initView(context, null);
    }

    public AbstractCameraDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AbstractCameraDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Called from the constructor, so overrides of getLayoutResourceId and postInit in a subclass
     * run before that subclass's own field initializers. The chosen layout must define every id
     * looked up here; a missing id yields null and the setVisibility calls below throw.
     */
    protected void initView(Context context, AttributeSet attrs) {

        mContext = context;

        // inflate with a non-null root attaches the inflated views directly under this
        // FrameLayout.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        inflater.inflate(getLayoutResourceId(), this);

        cameraName = (TextView) findViewById(R.id.camera_name);
        cameraDescription = (TextView) findViewById(R.id.camera_description);
        mCameraView = (CameraView)findViewById(R.id.camera_view);

        presetZone = findViewById(R.id.preset_actionzone);
        rightActionZone = findViewById(R.id.right_actionzone);
        sipRightActionZone = findViewById(R.id.sip_right_actionzone);

        favoriteButton = (DomoImageButton) findViewById(R.id.favorite_button);
        snapshotButton = (DomoImageButton) findViewById(R.id.snapshot_button);
        archivesButton = (DomoImageButton) findViewById(R.id.gotoarchives_button);
        // Stays hidden until the archive status binder in linkCamera reports a non-empty archive
        // list.
        archivesButton.setVisibility(GONE);
        lightButton = (DomoImageButton) findViewById(R.id.light_button);
        unlockButton = (DomoImageButton) findViewById(R.id.unlock_button);
        volumePlusButton = (DomoImageButton) findViewById(R.id.sip_volume_plus_button);
        volumeMinusButton = (DomoImageButton) findViewById(R.id.sip_volume_minus_button);
        sipVolumeMeter=(VolumeMeter)findViewById(R.id.sip_volume_meter);
        // The volume buttons appear only if the status later reports a SIP doorphone.
        volumePlusButton.setVisibility(GONE);
        volumeMinusButton.setVisibility(GONE);
        muteIndication = (ImageView) findViewById(R.id.mute_indication_imageview);

        presetButton = (DomoImageButton)findViewById(R.id.gotopresets_button);

        fullscreenButton = (DomoImageButton)findViewById(R.id.gotofullscreen_button);

        moveUpButton = (DomoImageButton) findViewById(R.id.moveup_button);
        moveDownButton = (DomoImageButton) findViewById(R.id.movedown_button);
        moveLeftButton = (DomoImageButton) findViewById(R.id.moveleft_button);
        moveRightButton = (DomoImageButton) findViewById(R.id.moveright_button);
        zoomInButton = (DomoImageButton) findViewById(R.id.zoomin_button);
        zoomOutButton = (DomoImageButton) findViewById(R.id.zoomout_button);

        // The group is created and given this view here; it receives the camera, command and
        // doorphone services later in prepareSipDoorphonePart.
        sipGroupButtons=new SIPGroupButton();
        sipGroupButtons.initButtons(this);


        // Both zones start hidden; only startCameraFromStatus or a preset click reveals them.
        sipRightActionZone.setVisibility(GONE);
        presetZone.setVisibility(GONE);

        // Runs last, so a subclass hook sees every view field assigned above.
        postInit();
    }

    /**
     * Build this camera view from a view builder args
     * @param camera the camera device
     * @param viewBuilderArgs the args to use for building this view
     * @param cameraRun whether playback should start once the camera is created
     */
    public void linkCamera(final Camera camera, final ViewBuilderArgs viewBuilderArgs, final boolean cameraRun) {
        // Unpacks each field of the builder args into the long overload; cameraRun is passed
        // through unchanged.
        linkCamera(camera, viewBuilderArgs.resourceService, viewBuilderArgs.resourceListener, viewBuilderArgs.itemsService, viewBuilderArgs.connectionService, viewBuilderArgs.commandService,
                viewBuilderArgs.statusService, viewBuilderArgs.statusListener, viewBuilderArgs.favoriteService, viewBuilderArgs.favoriteListener, viewBuilderArgs.settingsService,
                viewBuilderArgs.statusDoorphoneService, cameraRun);
    }

    /**
     * Stores the services, fills in name and description, attaches the button handlers and
     * rebuilds the preset loader. It does not start playback: manageStatus does that later, using
     * the cameraRun value stored here.
     */
    public void linkCamera(final Camera camera, final ResourceService resourceService, final ResourceSubsetListenerImpl resourceListener, final ItemsService itemsService, final ConnectionService connectionService,
                           final CommandService commandService, final StatusService statusService, StatusSubsetListenerImpl statusListener, FavoriteService favoritesService,
                           final FavoriteSubsetListener favoriteListener, final SettingsService settingsService, StatusDoorphoneService statusDoorphoneService, final boolean cameraRun) {
        // Remembered for manageStatus; pauseAll and resumeAll overwrite it afterwards.
        this.cameraRun = cameraRun;
        this.mCamera = camera;
        this.statusListener = statusListener;
        this.commandService = commandService;
        this.itemsService = itemsService;
        this.favoritesService = favoritesService;
        this.settingsService = settingsService;
        this.statusService = statusService;
        this.statusDoorphoneService = statusDoorphoneService;

        cameraName.setText(camera.objectName);

        // The description row shows only for a non-null, non-empty text; for example, "" or null
        // hides it with GONE.
        if (camera.objectDescription != null && camera.objectDescription.length()>0) {
            cameraDescription.setText(camera.objectDescription);
            cameraDescription.setVisibility(VISIBLE);
        } else {
            cameraDescription.setVisibility(GONE);
        }

        // fullscreenAction() is called on each click, so the subclass supplies the action at click
        // time rather than at link time.
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                fullscreenAction().run();

            }
        });
        // The identifier is parsed from mCamera when clicked, so relinking to another camera
        // redirects the snapshot without rebinding.
        snapshotButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandIPCamera.takeSnapshot(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));

        // ok, try to add the archive button
        CameraArchiveHelper.binStatusHandler(resourceService, camera, resourceListener, new ButtonVisibleFromStatus<ArchiveListStatus>() {
            // Null and empty lists both hide the button; for example, a list with one archive
            // makes it visible.
            @Override public boolean isVisible(ArchiveListStatus status) {
                return status.archiveList != null && status.archiveList.size() > 0;
            }
        }, archivesButton);


        // archivesAction() is fetched per click, the same way as fullscreenAction.
        archivesButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                archivesAction().run();
            }
        });

        // Every PTZ handler below parses mCamera at click time and wraps the command in a
        // BackgroundOnClickListener.
        moveUpButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.moveUp(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));
        // Early visibility from the tilt flag; prepareOrientationPart sets it again once the
        // status arrives.
        moveUpButton.setVisibility(camera.tilt ? VISIBLE : GONE);

        moveDownButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.moveDown(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));
        moveDownButton.setVisibility(camera.tilt ? VISIBLE : GONE);

        moveLeftButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.moveLeft(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));
        // Left and right follow the pan flag, as do the two buttons in prepareOrientationPart.
        moveLeftButton.setVisibility(camera.pan ? VISIBLE : GONE);

        moveRightButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.moveRight(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));

        // Zoom visibility is set only in prepareOrientationPart, from the camera's zoom flag.
        zoomInButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.zoomIn(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));

        zoomOutButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override public void run() {
                CommandPTZCamera.zoomOut(commandService, BaseIdentifier.parse(AbstractCameraDetailView.this.mCamera));
            }
        }));

        // With no current server the loader gets an empty URN instead of failing here.
        final Server currentServer = connectionService.getCurrentServer();
        String serverUrn = currentServer != null ? currentServer.serverUrn : "";
        // ExecutorService.shutdown stops the previous pool from accepting new thumbnail loads and
        // lets already queued ones finish, so relinking does not leave an idle pool behind.
        if (presetExecutor != null) presetExecutor.shutdown();
        // Up to four thumbnails load at the same time.
        presetExecutor = Executors.newFixedThreadPool(4);
        presetWorker = new PresetWorkerImpl(this.getContext(), presetExecutor, resourceService, serverUrn);

        // Stored last; used by startCameraFromStatus and by every resumeAll through
        // prepareFavoritesButton.
        this.favoriteListener = favoriteListener;
    }

    /**
     * Starts the camera view init task and then configures either the SIP controls or the light,
     * unlock, preset and PTZ controls; the favorite button is prepared in both cases.
     */
    private void startCameraFromStatus(StatusCamera cameraStatus, boolean cameraRun) {

        // Arguments carry the linked camera, view, status service and listener, plus whether
        // playback should run once initialized.
        CameraViewInitAsyncTask.CameraInitArgs args=new CameraViewInitAsyncTask.CameraInitArgs(mCamera, mCameraView, null, statusService, statusListener, cameraRun);
        this.cameraViewInitAsyncTask.execute(args);

        // The SIP branch hides the PTZ zone, light and unlock buttons, and never prepares presets.
        if (cameraStatus.isSipDoophone) {
            isCameraSip = true;
            prepareSipDoorphonePart();
        }
        else {
            // Either linked device may be null; prepareDoorphoneZone hides the matching button in
            // that case.
            CameraTools cameraTools = new CameraTools(itemsService);
            Device linkedLightDevice = cameraTools.getLinkedLightDevice(mCamera);
            Device linkedPulseDevice = cameraTools.getLinkedPulseDevice(mCamera);
            prepareDoorphoneZone(linkedLightDevice, linkedPulseDevice);
            preparePresetZone();

            prepareOrientationPart();

        }

        // Prepared for both branches; resumeAll calls it again on every scroll-in.
        prepareFavoritesButton(favoriteListener);

    }

    private void prepareOrientationPart(){


        // The PTZ check maps the camera's objectType id to ItemTypeEnum; for a non-PTZ camera the
        // zone keeps whatever visibility the layout gave it.
        boolean isCameraPtz = ItemTypeEnum.PTZ_CAMERA.equals(ItemTypeEnum.getById(mCamera.objectType));
        if (isCameraPtz) {
            rightActionZone.setVisibility(VISIBLE);
            moveUpButton.setVisibility(mCamera.tilt ? VISIBLE : GONE);
            moveDownButton.setVisibility(mCamera.tilt ? VISIBLE : GONE);
            moveLeftButton.setVisibility(mCamera.pan ? VISIBLE : GONE);
            moveRightButton.setVisibility(mCamera.pan ? VISIBLE : GONE);
            // Zoom in and out share the single zoom flag, so both show or both hide.
            zoomInButton.setVisibility(mCamera.zoom ? VISIBLE : GONE);
            zoomOutButton.setVisibility(mCamera.zoom ? VISIBLE : GONE);
        }
    }

    private void prepareDoorphonePart(){

    }

    /**
     * Configures the SIP controls: it seeds the volume meter from the system voice-call stream,
     * swaps the PTZ zone for the SIP zone and links the SIP button group to the peer number read
     * from the current status.
     */
    private void prepareSipDoorphonePart(){

        // INVISIBLE keeps the meter's space in the layout; a volume click shows it and the timer
        // hides it again.
        sipVolumeMeter.setVisibility(INVISIBLE);

        final AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the meter from the system stream; for example, max 5 and current 3 start the meter
        // at 3 of 5.
        final int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        final int currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        sipVolumeMeter.setMaxVolume(maxVolume);
        sipVolumeMeter.setVolume(currentVolume);

        sipRightActionZone.setVisibility(VISIBLE);

        volumePlusButton.setVisibility(VISIBLE);
        volumeMinusButton.setVisibility(VISIBLE);

        unlockButton.setVisibility(GONE);
        lightButton.setVisibility(GONE);

        rightActionZone.setVisibility(GONE);

        // Sets the mute icon for the starting volume before any click happens.
        refreshMuteIndication();

        volumePlusButton.setOnTouchListener(new DomoTouchListener(0.95f));
        volumePlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {

                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // Raises the system voice-call stream by one step, then shows the meter and
                // restarts the 3 s hide timer. The meter is stepped with increaseVolume instead of
                // being re-read from AudioManager.
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                sipVolumeMeter.show();
                startSipVolumeMeterTimer();
                sipVolumeMeter.increaseVolume();
                // Re-read after the change, so leaving volume 0 hides the mute icon at once.
                refreshMuteIndication();
            }
        });

        volumeMinusButton.setOnTouchListener(new DomoTouchListener(0.95f));
        volumeMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {

                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // Mirror of the plus handler: it lowers the stream by one step and steps the meter
                // down with decreaseVolume.
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                sipVolumeMeter.show();
                startSipVolumeMeterTimer();
                sipVolumeMeter.decreaseVolume();
                // Reaching volume 0 here makes the mute icon appear.
                refreshMuteIndication();
            }
        });

        // Stays null when the synchronous status is missing or is not a StatusCamera; the group is
        // linked either way.
        String sipPeerNumber=null;

        // Synchronous lookup of the cached device status for this camera's identifier.
        AbstractPropertyObject abstractStatus = statusService.getSyncDeviceStatus( BaseIdentifier.parse(mCamera));
        if (abstractStatus != null && abstractStatus instanceof StatusCamera)
            sipPeerNumber = ((StatusCamera) abstractStatus).sipPeerNumber;


        sipGroupButtons.linkCamera( commandService,  statusDoorphoneService,  mCamera,  sipPeerNumber);
    }

    /**
     * Volume above 0 hides the icon; volume 0 shows it. For example, after lowering from 1 to 0
     * the icon becomes visible.
     */
    private void refreshMuteIndication()
    {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (currentVolume > 0)
        {
            muteIndication.setVisibility(INVISIBLE);
        }
        else
        {
            muteIndication.setVisibility(VISIBLE);
        }
    }

    private void hideSipVolumeMeter()
    {
        // Null-guarded in case the inflated layout has no meter.
        if (this.sipVolumeMeter != null) this.sipVolumeMeter.hide();
    }

    protected void startSipVolumeMeterTimer()
    {
        // Removes any pending hide before posting a new one, so rapid clicks keep pushing the hide
        // back to 3 s after the last click.
        stopBarTimer();
        handler.postDelayed(hideVolumeMeterTask, HIDE_VOLUMEMETER_DELAY_MS);
    }

    private void stopBarTimer()
    {
        // Removes only this runnable's pending posts on this handler.
        if (handler != null) handler.removeCallbacks(hideVolumeMeterTask);
    }

    /**
     * Hides the meter only if it is still visible when the delay expires.
     */
    private Runnable hideVolumeMeterTask = new Runnable()
    {
        public void run()
        {
            if (sipVolumeMeter.getVisibility() == View.VISIBLE)
            {
                hideSipVolumeMeter();
            }
        }
    };

    /**
     * Initialize the favorite button of this camera. Create a status listener binder on the favoriteListener to update
     * the status of the button
     * @param favoriteListener the status binder for favorites on which we will register to update button
     */
    protected void prepareFavoritesButton(FavoriteSubsetListener favoriteListener) {
        // establish the favoriteness status of this camera - controls glyph and visibility
        try {
            // query for favorites
            this.isFavorite=favoritesService.isFavorite(mCamera);
            // update UI to reflect the favoriteness state
            if (this.isFavorite) {
                // If isFavorite throws NotConnectedException, control jumps to the empty catch,
                // and the icon, visibility, click handler and binder all stay as they were before
                // the call.
                favoriteButton.setImageResource(R.drawable.builtin_favorites_camera_del);
            } else {
                favoriteButton.setImageResource(R.drawable.builtin_favorites_camera_add);
            }
            // show the favorite button only when all favorite buttons are to be shown
            if (settingsService.getFavoriteButtonMode() == FavoriteButtonModeEnum.SHOW_ALL) {
                // Only the SHOW_ALL mode shows the button; any other mode hides it, though the
                // handlers below are still attached.
                favoriteButton.setVisibility(View.VISIBLE);
            } else {
                favoriteButton.setVisibility(View.GONE);
            }

            // set the add - remove command callback
            favoriteButton.setOnTouchListener(new DomoTouchListener(0.95f));

            // Whether to add or remove is read from isFavorite at click time, and the service call
            // runs on a new thread so the click returns immediately.
            favoriteButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The button stays disabled while a change is in flight. The status binder
                    // below enables it again when a FavoriteStatus arrives, or the call enables it
                    // when not connected.
                    favoriteButton.setEnabled(false);
                    if (isFavorite) {
                        // current state is favorite - removal orders
                            new Thread(new Runnable() {
                            public void run() {
                                // A not-connected failure has no status update to follow, so the
                                // button is re-enabled through the UI-thread post in
                                // reenableFavoriteButton.
                                try { favoritesService.removeFavorite(mCamera);} catch (NotConnectedException ignore) { reenableFavoriteButton(); }
                            }
                        }).start();
                    } else {
                        new Thread(new Runnable(){
                            public void run() {
                                // The add path mirrors the removal path, including the re-enable
                                // when not connected.
                                try { favoritesService.addFavorite(mCamera); } catch (NotConnectedException ignore) { reenableFavoriteButton(); }
                            }
                        }).start();

                        }
                }
            });

            // set the favoriteness status changed binder
            StatusChangedBinder<Void, FavoriteStatus> statusChangedBinder = new StatusChangedBinder<Void, FavoriteStatus>(favoriteButton, null) {
                // Runs for every FavoriteStatus received through the favorite listener, whether or
                // not the change came from this button.
                protected void statusChangedHandler(FavoriteStatus favoriteStatus) {
                    // Membership is tested with an identifier built from the camera's data object
                    // type and object id, so the test depends on FavoriteIdentifier's equality.
                    FavoriteIdentifier favId = new FavoriteIdentifier(mCamera.dataObjectType, mCamera.objectId);
                    // if this camera is now among favorites
                    if (favoriteStatus.favoriteIdentifiers.contains(favId)) {
                        // update UI with remove button
                        favoriteButton.setImageResource(R.drawable.builtin_favorites_camera_del);
                        // enable button
                        favoriteButton.setEnabled(true);
                        // Keeping isFavorite in step means the next click sends the opposite
                        // command.
                        isFavorite = true;
                    } else {
                        // update UI with add button
                        favoriteButton.setImageResource(R.drawable.builtin_favorites_camera_add);
                        // enable button
                        favoriteButton.setEnabled(true);
                        isFavorite = false;
                    }
                }
            };
            // register our binder onto subset of favorites
            favoriteListener.addStatusChangedBinder(statusChangedBinder, false);
        } catch (NotConnectedException ignore) {
            // user not connected, do not continue
        }
    }

    /**
     * Called from a worker thread; posting to the button moves setEnabled onto the UI thread,
     * where view changes must happen.
     */
    private void reenableFavoriteButton() {
        favoriteButton.post(new Runnable() {
            public void run() {
                favoriteButton.setEnabled(true);
            }
        });
    }

    /**
     * Handle linked light, pulse, unlock state
     * @param linkedLightDevice the linked light if any
     * @param linkedPulseDevice the linked pulse device if any
     */
    private void prepareDoorphoneZone(final Device linkedLightDevice, final Device linkedPulseDevice) {

        // make sure there is a valid light to link
        if (linkedLightDevice == null) {
            // No linked light: the button is hidden and no status binding is made.
            lightButton.setVisibility(GONE);
        } else {
            lightButton.setVisibility(VISIBLE);
            // Parsed once; both the click handler and the status binding use this identifier.
            final BaseIdentifier lightId = BaseIdentifier.parse(linkedLightDevice);
            // update light image; set on-click handler to invert light status
            lightButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    // if light currently activated
                    if (lightButton.isActivated()) {
                        // The button's activated flag, set only by handleStatus from powerState,
                        // is the only record of the light state here; before the first status it
                        // is false, so a click sends switchOn.
                        CommandBinaryLight.switchOff(commandService, lightId);
                    } else {
                        CommandBinaryLight.switchOn(commandService, lightId);
                    }
                    // do nothing more, when either client or server propagates the new status, we'll get it
                }
            }));

            // The holder wraps the button for the handler pattern, but handleStatus updates
            // lightButton directly.
            LightStatusHolder holder = new LightStatusHolder();
            holder.lightStatus = lightButton;

            // set binding for light status
            StatusHandlerPattern<StatusLight, LightStatusHolder, BaseIdentifier> lightHandler = new
            StatusHandlerPattern<StatusLight, LightStatusHolder, BaseIdentifier>() {
                // There is a single fixed button rather than recycled rows, so recycling needs no
                // work.
                @Override
                protected void handleHolderRecycling(LightStatusHolder holder) {
                }

                @Override protected void handleStatus(LightStatusHolder holder, StatusLight tStatusLight) {

                    // The light on or off state drives both the icon and the activated flag that
                    // the click handler reads.
                    if (tStatusLight.powerState) {
                        lightButton.setImageResource(R.drawable.builtin_command_notif_dp_light);
                        lightButton.setActivated(true);
                    } else {
                        lightButton.setImageResource(R.drawable.builtin_command_notif_dp_light_off);
                        lightButton.setActivated(false);
                    }
                }
                // With no status yet, the button keeps its layout icon and a false activated flag.
                @Override protected void handleDefaultStatus(LightStatusHolder holder) {
                }
            };
            // Registers the handler on the status listener for the light's identifier, so later
            // light statuses update the button.
            lightHandler.bind(statusService, statusListener, lightId);
        }

        // pulse
        if (linkedPulseDevice == null) {
            // No linked pulse device: the unlock button is hidden.
            unlockButton.setVisibility(GONE);
        } else {
            final BaseIdentifier pulseId = BaseIdentifier.parse(linkedPulseDevice);
            // A click sends a single pulse command to the linked device.
            unlockButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    CommandPulseButton.pulse(commandService, pulseId);
                }
            }));
        }
    }

    /**
     * Shows the preset button only when presets are enabled and at least one exists, then fills up
     * to five numbered slots with each preset's name, thumbnail and go-to command.
     */
    private void preparePresetZone() {

        // go to fav presets - displays the panel or hide it
        if (mCamera.presetEnabled) {
            // query the presets, and figure out how to display / handle this
            if (itemsService.getCameraPresets(mCamera.id).size() > 0) {
                // For example, presetEnabled with zero presets still hides the button.
                presetButton.setVisibility(VISIBLE);
            } else {
                presetButton.setVisibility(GONE);
            }
        } else {
            presetButton.setVisibility(GONE);
        }
        presetButton.setOnTouchListener(new DomoTouchListener(0.95f));

        presetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // presetZone starts GONE, so the first click shows it; later clicks switch between
                // VISIBLE and INVISIBLE, never back to GONE.
                if (presetZone.getVisibility() == VISIBLE) {
                    presetZone.setVisibility(View.INVISIBLE);
                }
                else {presetZone.setVisibility(VISIBLE);}
            }
        });
        // add the data from configured preset

        //On affiche 5 preset
        int i = 1;
        // The list is fetched again, and its order decides which presets fill slots 1 to 5.
        List<Preset> presets = itemsService.getCameraPresets(mCamera.id);
        for (final Preset preset : presets) {

            // i counts slots from 1; for example, with 7 presets the loop fills slots 1 to 5 and
            // breaks on the sixth.
            if(i>5)
                break;

            //Ouverture de la fenetre flottante layout_preset_x
            LinearLayout linearPre = findViewById(getResources().getIdentifier("preset_"+i, "id", mContext.getPackageName()));
            // Only filled slots are made visible; slots beyond the preset count keep their layout
            // visibility.
            linearPre.setVisibility(VISIBLE);

            //Alimentation du texte de chaque preset
            TextView presetNom = findViewById(getResources().getIdentifier("preset_text_"+i, "id", mContext.getPackageName()));
            presetNom.setText(preset.presetName);

            // load the preset image
            final ImageView image =(ImageView) findViewById(getResources().getIdentifier("preset_image_"+i, "id", mContext.getPackageName()));
            // Hands the preset, the target pixel size from the preset dimensions and the slot's
            // ImageView to presetWorker, which runs on the executor created in linkCamera.
            presetWorker.loadPreset(new PresetWorkerImpl.PresetAndTarget(
                    preset,
                    getResources().getDimensionPixelSize(R.dimen.camera_builtin_preset_width),
                    getResources().getDimensionPixelSize(R.dimen.camera_builtin_preset_height)
            ), image);

            image.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
                @Override
                public void run() {
                    // Moves the camera to the preset id captured by this loop iteration.
                    CommandPTZCamera.withPresetId(commandService, BaseIdentifier.parse(mCamera), preset.presetId);
                }
            }));

            // Moves on to the next numbered slot.
            i++;
        }
    }


    /**
     * Entry point once the camera status is known; linkCamera must have run first, because this
     * reads mCamera, the services and the preset worker.
     */
    public void manageStatus(final StatusCamera cameraStatus) {
        // all required elements are here; display the camera
        startCameraFromStatus(cameraStatus, cameraRun);
    }

    /**
     * Default false until linkCamera sets it; read only when manageStatus starts the camera.
     */
    private boolean cameraRun=false;

    public void pauseAll() {
        // Cleared so a status arriving while paused starts the camera without playing.
        cameraRun=false;
        mCameraView.pausePlayback();
    }

    public void resumeAll() {
        // Set so a later manageStatus starts playback.
        cameraRun=true;
        mCameraView.resumePlayback();
        // Re-reads the system volume into the meter, since the stream may have changed while the
        // view was paused.
        if(sipVolumeMeter !=null)
        {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            sipVolumeMeter.setMaxVolume(maxVolume);
            sipVolumeMeter.setVolume(currentVolume);
        }
        // Only SIP cameras use the mute icon, so only they refresh it.
        if(isCameraSip)
        {
            refreshMuteIndication();
        }
        // Before linkCamera, mCamera is null and favorites are skipped; once linked, each resume
        // re-queries the favorite state and registers a binder again.
        if(mCamera!=null)
        {
            // control the favoriteness status of this camera to display or hide the favorite button
            prepareFavoritesButton(favoriteListener);
        }
    }

    public void destroyAll() {
        // Tears down the camera view first, then the init task, the SIP group and the preset
        // executor.
        mCameraView.destroy();

        // now cancel all initialization tasks that may be pending
        // WARNING - this only handles single-linking screen, if we want to support multi-linking screen, this has to be changed.
        this.cameraViewInitAsyncTask.clean();
        // The SIP group is created in initView, so this guard matters only if destroyAll runs
        // before the constructor finishes.
        if(sipGroupButtons!=null)sipGroupButtons.clean();
        // Stops the preset thumbnail pool so no further loads are accepted.
        if (presetExecutor != null) presetExecutor.shutdown();
    }

    @Override
    public void onScrollIn() {
        // Scrolling into view resumes playback and refreshes volume and favorites.
        resumeAll();
    }

    @Override
    public void onScrollOut() {
        // Scrolling out pauses playback and clears cameraRun.
        pauseAll();
    }

    @Override
    public void onParentDestroyed() {
        // Parent destruction releases the camera view, pending init tasks, SIP group and preset
        // executor.
        destroyAll();
    }

    /**
     * Exposes the video surface, for example for a subclass's full-screen action.
     */
    public CameraView getCameraView() {
        return mCameraView;
    }

    /**
     * Holder type required by StatusHandlerPattern for the linked light binding.
     */
    public class LightStatusHolder {
        public DomoImageButton lightStatus;
    }

    /**
     * Subclass hook run at the end of initView, during construction and before the subclass's
     * field initializers.
     */
    public abstract void postInit();

    /**
     * Gets the layout R.Resource id for this view. Allow customization of the view
     * @return the layout R.Resource id for this view.
     */
    protected int getLayoutResourceId() {
        // Default layout; an override must still define every id that initView and
        // preparePresetZone look up.
        return R.layout.builtin_camera_view;
    }

    /**
     * Gets the runnable to use when the full screen button is clicked.
     * @return the runnable to use when the full screen button is clicked
     */
    protected abstract Runnable fullscreenAction();

    /**
     * Gets the runnable to use when the archives button is clicked if there is archives for this camera.
     * @return the runnable to use when the archive button is clicked if the button is displayed
     */
    public Runnable archivesAction() {
        // Returns a new runnable on each call; it opens CameraArchivesActivity with the linked
        // camera stored under the extra key "Camera", where the receiving activity reads it back.
        return new Runnable() {
            @Override public void run() {
                IntentHelper intentHelper = new IntentHelper(getContext(), "");
                intentHelper.goToActivity(CameraArchivesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override public void putExtra(Intent intent) {
                        intent.putExtra("Camera", mCamera);
                    }
                });
            }
        };
    }
}
