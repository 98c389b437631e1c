/*
 * Shows one camera full screen, passed as the "camera" parcel extra, in a SIP view that also gets
 * status updates for the home's lights. Each time the manager becomes ready or the activity
 * restarts after it, refresh fetches the business services. It then replaces the status, resource
 * and favorite subscriptions with new ones and links them all into the view. It also binds camera
 * status changes to the view. onStart, onStop and onDestroy drive the view's resume, pause and
 * destroy, and onDestroy also drops every subscription.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.camera.StatusCamera;
import com.welvera.android.domovea.builtin.services.status.doorphone.StatusDoorphoneService;
import com.welvera.android.domovea.builtin.services.time.TimeService;
import com.welvera.android.domovea.builtin.services.time.TimeServiceImpl;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.AbstractCameraDetailView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraSIPFullscreenView;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.activity.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraFullScreenActivity extends NotificationActivity {

    /**
     * Set once in onCreate from the intent and used by every refresh to build the camera's
     * identifier.
     */
    private Camera camera;

    private FavoriteService favoriteService;
    private ItemsService itemsService;
    private CommandService commandService;
    private ResourceService resourceService;
    private StatusService statusService;
    private ConnectionService connectionService;
    private SettingsService settingsService;
    private StatusDoorphoneService statusDoorphoneService;

    private StatusSubsetListenerImpl statusListener;
    private ResourceSubsetListenerImpl resourceListener;
    private FavoriteSubsetListener favoriteListener;

    /**
     * Looked up in onCreate; onStart, onStop, onDestroy and refresh all use it without a null
     * check, so it must be found in the layout.
     */
    private CameraSIPFullscreenView cameraDetailView;

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        refresh();
    }

    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        refresh();
    }

    /**
     * Can run several times in one activity life. Each unregister helper runs before the matching
     * listener is recreated, so repeated calls replace subscriptions rather than stacking them.
     */
    private void refresh() {

        // get services
        statusService = manager.getBusinessService(StatusService.class);
        itemsService = manager.getBusinessService(ItemsService.class);
        commandService = manager.getBusinessService(CommandService.class);
        resourceService = manager.getBusinessService(ResourceService.class);
        connectionService = manager.getBusinessService(ConnectionService.class);
        favoriteService = manager.getBusinessService(FavoriteService.class);
        settingsService = manager.getBusinessService(SettingsService.class);
        statusDoorphoneService = manager.getBusinessService(StatusDoorphoneService.class);

        // The subset listeners are built from this list, so it holds the camera first and then the
        // chosen lights.
        List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();

        // add camera to listener
        identifierList.add(BaseIdentifier.parse(camera));

        // Lights are every DEVICE-ordered item of the binary, dimmable and relative dimmable light
        // types; an empty result leaves only the camera in the list.
        List<DataObject> lights = itemsService.getListByType(DeviceOrderType.DEVICE,
                ItemTypeEnum.BINARY_LIGHT, ItemTypeEnum.DIMMABLE_LIGHT,
                ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT);
        for (DataObject light : lights) {
            identifierList.add(BaseIdentifier.parse(light));
        }

        // STATUS

        // unregister status listener
        unregisterStatusListener();

        // register a new listener for elements (for now)
        statusListener = new StatusSubsetListenerImpl(identifierList, statusService);

        // subscribe
        statusService.subcribeToDeviceStatus(statusListener);

        // RESOURCE

        // unregister resource listener
        unregisterResourceListener();

        // resource listener built on statusService
        resourceListener = new ResourceSubsetListenerImpl(identifierList, statusService);

        // resource listener subscribe
        resourceService.subcribeToDeviceStatus(resourceListener);

        // get doorphone status service from manager
        StatusDoorphoneService statusDoorphoneService = manager
                .getBusinessService(StatusDoorphoneService.class);
        
        // set status doorphone service to the detail view
        cameraDetailView.setStatusDoorphoneService(statusDoorphoneService);

        // FAVORITE

        // unregister favorite listener
        unregisterFavoriteListener();

        // create a new favorite listener
        favoriteListener = new FavoriteSubsetListener();

        // favorite listener subscribe
        favoriteService.subcribeToDeviceStatus(favoriteListener);

        // The listeners passed here are the fresh ones just subscribed. The final argument is
        // passed as true.
        cameraDetailView.linkCamera(camera, resourceService, resourceListener, itemsService,
                connectionService, commandService, statusService, statusListener, favoriteService,
                favoriteListener, settingsService, statusDoorphoneService, true);
        
        // The cast throws ClassCastException if the time service is not a TimeServiceImpl.
        cameraDetailView.setTimeService((TimeServiceImpl) manager.getBusinessService(TimeService.class));

        // The status pattern works through a holder, so the single detail view is wrapped in one.
        BigStatusHolder holder = new BigStatusHolder();
        holder.detailView = cameraDetailView;

        // Binds the camera's identifier on statusListener to the holder, so each StatusCamera for
        // that camera is passed to manageStatus. Default and recycling handlers are empty because
        // the holder always holds the same view and no fallback status is shown.
        new StatusHandlerPattern<StatusCamera, BigStatusHolder, BaseIdentifier>() {
            @Override
            protected void handleStatus(BigStatusHolder holder, StatusCamera status) {
                holder.detailView.manageStatus(status);
            }

            @Override
            protected void handleDefaultStatus(BigStatusHolder holder) {
                // no default value
            }

            @Override
            protected void handleHolderRecycling(BigStatusHolder holder) {
                // nothing to do
            }
        }.bind(statusService, statusListener, BaseIdentifier.parse(camera),
                holder.detailView, holder);
    }

    /**
     * Inner holder typed on the abstract detail view, so handleStatus relies only on manageStatus.
     */
    public class BigStatusHolder {
        public AbstractCameraDetailView detailView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get camera
        Camera intentCamera = (Camera) getIntent().getParcelableExtra("camera");
        camera = intentCamera;
        // The extra must be present: this statement dereferences camera.objectType, so a missing
        // camera fails here.
        @SuppressWarnings("unused")
        int vendorId = ItemTypeEnum.getById(camera.objectType).ordinal();

        setContentView(R.layout.builtin_camera_sip_fullscreen_activity);
        // Found before onStart so that resumeAll, and any later refresh, have a view to work on.
        cameraDetailView = (CameraSIPFullscreenView) findViewById(R.id.camera_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with pauseAll in onStop, so the view's work runs only while the activity is
        // visible.
        cameraDetailView.resumeAll();
    }

    @Override
    public void onStop() {
        cameraDetailView.pauseAll();
        super.onStop();
    }

    @Override
    protected Runnable notificationCLickAction() {
        // do nothing
        return null;
    }

    @Override
    public void onDestroy() {
        // The view is torn down before the subscriptions that feed it are removed, and both happen
        // before super.onDestroy.
        cameraDetailView.destroyAll();
        // remove listener
        unregisterStatusListener();
        unregisterResourceListener();
        unregisterFavoriteListener();

        super.onDestroy();
    }

    /**
     * Each helper null-checks its listener and then nulls it, so it does nothing if refresh never
     * ran or if it is called twice.
     */
    private void unregisterStatusListener() {
        if (statusListener != null) {
            statusService.unsubscribeToDeviceStatus(statusListener);
            statusListener = null;
        }
    }

    private void unregisterResourceListener() {
        if (resourceListener != null) {
            resourceService.unsubscribeToDeviceStatus(resourceListener);
            resourceListener = null;
        }
    }

    private void unregisterFavoriteListener() {
        if (favoriteListener != null) {
            favoriteService.unsubscribeToDeviceStatus(favoriteListener);
            favoriteListener = null;
        }
    }

}
