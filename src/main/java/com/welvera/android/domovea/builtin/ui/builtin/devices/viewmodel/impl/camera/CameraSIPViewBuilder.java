/*
 * Builds the views for a camera device: a ribbon cell and a list cell showing a screenshot over a
 * loading animation, a detail view, and a grid cell bound to a still image. The first ribbon
 * command line offers snapshot and full-screen buttons. The second offers an archives button,
 * whose visibility depends on archive status, and an unlock button when CameraTools finds a linked
 * pulse device. The detail and grid views each put their camera view in a holder and bind it
 * through a StatusHandlerPattern, whose handleStatus passes each StatusCamera to that view's
 * manageStatus.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.camera;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.camera.CommandIPCamera;
import com.welvera.android.domovea.builtin.services.command.proxy.command.CommandPulseButton;
import com.welvera.android.domovea.builtin.services.status.camera.ArchiveListStatus;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraArchivesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraFullScreenActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.AbstractCameraDetailView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraCellView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraDetailView;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonVisibleFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableArchiveButtonConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;

public class CameraSIPViewBuilder extends BasicDataObjectViewBuilder<Camera> {

    /**
     * Kept here so the click runnables can read args.commandService and args.context when a button
     * is pressed.
     */
    protected ViewBuilderArgs args;

    public CameraSIPViewBuilder(Camera dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.args = args;
    }

    /**
     * The camera row shows no small state part, so the stub is left uninflated.
     */
    @Override
    protected void prepareSmallStatePart(View rowLayout, ViewStub statePart, boolean currentlyVisible) {
        // Nothing
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        // Nothing
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandLine, View viewContainer, boolean refresh) {
        // Each button's runnable runs only on click, so BaseIdentifier.parse(dataObject) and the
        // intent extras are built at that moment, not while the ribbon is built.
        RibbonCommandLineViewBuilder commandContextLine = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        commandContextLine.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_snapshot_icon_style, resources.getString(R.string.builtin_camera_action_snapshot), new Runnable() {
            @Override
            public void run() {
                CommandIPCamera.takeSnapshot(args.commandService, BaseIdentifier.parse(dataObject));
            }
        }));
        commandContextLine.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_toggle_full_screen_style, resources.getString(R.string.builtin_camera_action_fullscreen), new Runnable() {
            @Override
            public void run() {
                // The intent gets the camera under the key "camera"; the Parcelable cast throws
                // ClassCastException at click time if this Camera instance does not implement
                // Parcelable.
                IntentHelper intentHelper = new IntentHelper(args.context, "");
                intentHelper.goToActivity(CameraFullScreenActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("camera", (Parcelable) dataObject);
                    }
                });
            }
        }));
        commandContextLine.render(commandLine, viewContainer, true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandLineBis, View viewContainer, boolean refresh) {
        // The archives button is always added first; the unlock button follows it only when a
        // linked device exists.
        RibbonCommandLineViewBuilder commandContextLineBis = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        commandContextLineBis.addButtonCommand(getArchivesCommand());
        // CameraTools resolves the linked device through itemsService; a null result means no
        // unlock button is added to this line.
        final CameraTools cameraTools = new CameraTools(itemsService);
        final Device linkedPulseDevice = cameraTools.getLinkedPulseDevice(dataObject);
        if (linkedPulseDevice != null) {
            commandContextLineBis.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_unlock_icon_path_style, resources.getString(R.string.open_key), new Runnable() {
                @Override
                public void run() {
                    // This uses the inherited commandService, not args.commandService, and targets
                    // the linked device's identifier rather than the camera's.
                    CommandPulseButton.pulse(commandService, BaseIdentifier.parse(linkedPulseDevice));
                }
            }));
        }
        commandContextLineBis.render(commandLineBis, viewContainer, true);
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, boolean refresh) {
        // The layout resource must be set before inflate(), and the inflated placeholder must
        // contain a CameraDetailView with id camera_detail, or the cast fails.
        viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_camera_sip_placeholder);
        CameraDetailView cameraView = (CameraDetailView) viewStub.inflate().findViewById(R.id.camera_detail);
        // The refresh flag from the caller is passed straight through to the detail view.
        cameraView.linkCamera(dataObject, args, refresh);

        // The holder is the object the status pattern hands back to its callbacks, so handleStatus
        // can reach the detail view without capturing cameraView.
        BigStatusHolder bigStatusHolder = new BigStatusHolder();
        bigStatusHolder.detailView = cameraView;


        StatusHandlerPattern<StatusCamera, BigStatusHolder, BaseIdentifier> statusPattern = new StatusHandlerPattern<StatusCamera, BigStatusHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(BigStatusHolder holder) {
                // Nothing
            }

            @Override
            protected void handleStatus(BigStatusHolder holder, StatusCamera status) {
                // Each camera status received for this binding is passed to the detail view, which
                // decides how to display it.
                holder.detailView.manageStatus(status);
            }

            @Override
            protected void handleDefaultStatus(BigStatusHolder holder) {
                // Nothing
            }
        };
        // The camera's identifier is the key for the status binding, and cameraView is the view it
        // is bound to.
        statusPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), cameraView, bigStatusHolder);

        return cameraView;
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub detailCommandParts) {
        //Nothing
    }
    @Override
    protected void prepareCommandBisForDetail(ViewStub detailCommandPartsBis) {
        //Nothing
    }

    @Override
    public View prepareCellRibbonView(LayoutInflater inflater, ViewStub viewStub, boolean refresh) {
        // The superclass inflates the ribbon layout; this override only adds the screenshot and
        // loading indicator to the device_image and load_state_image views it contains.
        View view = super.prepareCellRibbonView(inflater, viewStub, refresh);
        // Icon container
        final ImageView deviceImage = (ImageView) view.findViewById(R.id.device_image);
        final ImageView loadStateImage = (ImageView) view.findViewById(R.id.load_state_image);
        // The loading animation starts first so that something shows while the screenshot is
        // fetched; loadDataObjectIcon hides it through its runnable.
        loadLoadingImageState(loadStateImage);
        loadDataObjectIcon(deviceImage, loadStateImage);
        return view;
    }

    @Override
    public View prepareCellListView(LayoutInflater inflater, ViewStub viewStub) {
        View view = super.prepareCellListView(inflater, viewStub);
        // Icon container
        final ImageView deviceImage = (ImageView) view.findViewById(R.id.device_image);
        final ImageView loadStateImage = (ImageView) view.findViewById(R.id.load_state_image);
        loadLoadingImageState(loadStateImage);
        loadDataObjectIcon(deviceImage, loadStateImage);
        return view;
    }

    public CameraCellView prepareCameraGridView(LayoutInflater inflater, ViewStub viewStub, boolean refresh) {
        viewStub.setLayoutResource(R.layout.builtin_cameras_viewmodel_impl_camera_placeholder);
        CameraCellView cameraView = (CameraCellView) viewStub.inflate().findViewById(R.id.camera_cell);

        // The period is passed unchanged to linkCameraStillImage, together with the refresh flag.
        int period = 5000;
        cameraView.linkCameraStillImage(dataObject, args, refresh, period);
        SmallStatusHolder smallStatusHolder = new SmallStatusHolder();
        smallStatusHolder.cellView = cameraView;


        StatusHandlerPattern<StatusCamera, SmallStatusHolder, BaseIdentifier> statusPattern = new StatusHandlerPattern<StatusCamera, SmallStatusHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(SmallStatusHolder holder) {
                // Nothing
            }

            @Override
            protected void handleStatus(SmallStatusHolder holder, StatusCamera status) {
                holder.cellView.manageStatus(status);
            }

            @Override
            protected void handleDefaultStatus(SmallStatusHolder holder) {
                // Nothing
            }
        };
        statusPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), cameraView, smallStatusHolder);

        return cameraView;
    }



    /**
     * The view is typed as AbstractCameraDetailView, so any detail view subclass with manageStatus
     * can sit in this holder.
     */
    public class BigStatusHolder {
        public AbstractCameraDetailView detailView;
    }
    public class SmallStatusHolder {
        public CameraCellView cellView;
    }
    public static class StatusPartViewHolder {
        public TextView statusText;
    }



    /**
     * The drawable set here must be an AnimationDrawable or the cast fails. The start is posted to
     * a Handler on the current thread's Looper, so it runs after the ongoing view setup returns
     * instead of inside it.
     */
    private void loadLoadingImageState(ImageView loadState) {
        loadState.setImageResource(R.drawable.animation_camera);
        final AnimationDrawable animation = (AnimationDrawable) loadState.getDrawable();

        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    /**
     * The screenshot is requested at the list width and height from dimension resources. The
     * runnable only hides the loading-state image and leaves imageView to the worker.
     */
    protected void loadDataObjectIcon(final ImageView imageView, final ImageView stateImageView) {
        cameraWorker.loadScreenshot(new CameraWorkerImpl.CameraAndTarget(dataObject, resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_width), resources.getDimensionPixelSize(R.dimen.camera_screenshoot_list_height)), imageView, new Runnable() {
            @Override
            public void run() {
                stateImageView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The four resource ids below select the category icon and the ribbon, list and detail layouts
     * that the superclass inflates for cameras.
     */
    @Override
    protected int getCategoryResourceId() {
        return R.drawable.builtin_camera_category_style;
    }

    @Override
    protected int getRibbonViewResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_cameras_ribbon;
    }

    @Override
    protected int getListViewResourceId() {
        return R.layout.builtin_devices_viewmodel_impl_cameras_list;
    }

    @Override
    protected int getDetailViewResourceId() {
        return R.layout.builtin_camera_detail;
    }


    /**
     * The archives screen receives the camera under the key "Camera", built from dataObject when
     * the button is clicked.
     */
    private UIClickableArchiveButtonConf getArchivesCommand() {
        Runnable gotoArchivesRunnable = new Runnable() {
            @Override
            public void run() {
                IntentHelper intentHelper = new IntentHelper(args.context, "");
                intentHelper.goToActivity(CameraArchivesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("Camera", (Parcelable) dataObject);
                    }
                });

            }
        };

        // The button is visible only when archiveList is non-null and has at least one entry. For
        // example, an empty list yields false, which hides it. resourceService and
        // resourceListener are passed to the button configuration.
        return new UIClickableArchiveButtonConf(R.drawable.builtin_archives_icon_style, resources.getString(R.string.archive_title_key), gotoArchivesRunnable, new ButtonVisibleFromStatus<ArchiveListStatus>() {
            @Override
            public boolean isVisible(ArchiveListStatus status) {
                return status.archiveList != null && status.archiveList.size() > 0;
            }
        }, resourceService, resourceListener);
    }

}
