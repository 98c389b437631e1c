/*
 * Shows a page of data objects, each rendered into its own numbered ViewStub cell of a subclass
 * layout. The object list travels in the fragment arguments so it outlives re-creation. When the
 * manager is ready, the status, resource, favorite and history listeners are registered, and so is
 * the security notification worker. A ModelViewBuilder is made for each object, and the subclass
 * buildCell inflates it into the stub named "cell_N". Cells that implement ScrollListener then get
 * scroll-in, scroll-out, pause and destroy events. The active flag records page visibility and is
 * saved across re-creation.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderFactory;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderFactoryImpl;
import com.welvera.android.domovea.builtin.ui.builtin.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.CameraTools;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.FavoriteSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.HistorySubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ResourceSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListener;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Abstract Fragment used by all panel for devices. Handle Data object initialization.
 */
public abstract class AbstractDeviceFragment extends SecurityNotificationListenerDomoveaFragment {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = AbstractDeviceFragment.class.getSimpleName();

    protected static final String BUNDLE_OBJECT_LIST = "ObjectList";

    /**
     * Read from the arguments in onCreate; onManagerReady iterates it, so the arguments must carry
     * BUNDLE_OBJECT_LIST.
     */
    private List<DataObject> objectList;

    /**
     * A set, so the same cell view is notified at most once per event.
     */
    private HashSet<ScrollListener> scrollListeners = new HashSet<ScrollListener>();

    /**
     * Whether this page is on screen; passed to buildCell as currentlyVisible and kept in the
     * saved state under "active".
     */
    private boolean active = false;

    public AbstractDeviceFragment() {
        super();
    }

    /**
     * Stores the list in the arguments bundle rather than a field, because Android restores
     * arguments when it re-creates the fragment with the no-argument constructor.
     */
    public AbstractDeviceFragment(ArrayList<DataObject> dataObjectList) {
        super();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_OBJECT_LIST, dataObjectList);
        this.setArguments(args);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if ( arguments.containsKey(BUNDLE_OBJECT_LIST) ) {
            objectList = arguments.<DataObject>getParcelableArrayList(BUNDLE_OBJECT_LIST);
        }

        // After re-creation of fragment if view are already displayed
        if ( savedInstanceState != null ) {
            // Without a saved state, active keeps its field value, which is false unless setActive
            // ran first.
            active = savedInstanceState.getBoolean("active", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the subclass and must hold ViewStubs with ids cell_1, cell_2 and
        // so on, one per object.
        return inflater.inflate(getLayoutResourceId(), null);
    }

    protected void onManagerReady() {
        final StatusService statusService = manager.getBusinessService(StatusService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        final NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        final HistoryService historyService = manager.getBusinessService(HistoryService.class);
        final DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);

        CameraTools cameraTools = new CameraTools(itemsService);

        // Each listener kind is unregistered right before its new instance is registered.
        unregisterStatusListener();
        // Subscribes to status only for the identifiers chosen by filterForStatusListener.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(filterForStatusListener(objectList, cameraTools), statusService);
        registerStatusListener(statusListener, statusService);

        unregisterResourceStatusListener();
        //cameras have resources
        ResourceSubsetListenerImpl resourceStatusListener = new ResourceSubsetListenerImpl(filterForResourceStatusListener(objectList), null);
        registerResourceStatusListener(resourceStatusListener, resourceService);

        unregisterFavoriteStatusListener();
        FavoriteSubsetListener favoriteListener = new FavoriteSubsetListener();
        registerFavoriteStatusListener(favoriteListener, favoriteService);

        unregisterHistoryStatusListener();
        HistorySubsetListener historyListener = new HistorySubsetListener();
        registerHistoryStatusListener(historyListener, historyService);

        unregisterSecurityNotificationWorker();
        SecurityNotificationsWorker notificationsWorker = registerSecurityNotificationWorker(notificationService);

        // Parent groups for all objects in one call; each object's list is looked up below when
        // its builder is made.
        Map<DataObject, List<Group>> groupsDataObjectMap = itemsService.getDirectParents(objectList, true);
        
        ViewBuilderFactory viewBuilderFactory = new ViewBuilderFactoryImpl(ctx.getApplicationContext().getResources(),
                manager, statusListener, resourceStatusListener, favoriteListener, imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver,
                getActivity().getSupportFragmentManager(), notificationsWorker, intentHelper, getActivity(), historyService, historyListener, asyncTaskCleaner, doorphoneSIPClientService);

        // One builder per object, in list order, so builder i goes to stub cell_(i+1).
        List<ModelViewBuilder> dataObjectViewModelList = new ArrayList<ModelViewBuilder>(objectList.size());
        DataObjectAction dataObjectAction = new DataObjectAction(getActivity()); 
        for(DataObject dataObject : objectList) {
            dataObjectViewModelList.add(viewBuilderFactory.createModelViewBuilder(dataObject, groupsDataObjectMap.get(dataObject), dataObjectAction.getRunnable(dataObject), null));
        }

        for ( int i = 0; i < dataObjectViewModelList.size(); i++ ) {
            // Ids are resolved by name at runtime; with three objects the stubs looked up are
            // cell_1, cell_2 and cell_3. A missing id gives 0, so findViewById returns null and
            // buildCell gets a null stub.
            int cell_id = getResources().getIdentifier("cell_" + (i + 1), "id", getActivity().getPackageName());
            ViewStub stub = (ViewStub) getView().findViewById(cell_id);
            View view = buildCell(getLayoutInflater(savedInstanceState), stub, dataObjectViewModelList.get(i), active);
            // Only views that implement ScrollListener join the scroll, pause and destroy
            // notifications.
            if ( view instanceof ScrollListener ) {
                ScrollListener listener = (ScrollListener) view;
                scrollListeners.add(listener);
            }
        }
    }

    /**
     * SIP cameras are skipped entirely. Any other Camera adds the identifiers from
     * cameraTools.getLightsBaseIdentifier() before its own identifier. For example, [lamp, camera]
     * yields [lamp, the lights' identifiers, camera].
     */
    private List<BaseIdentifier> filterForStatusListener(List<DataObject> dataObjectList, CameraTools cameraTools){
        List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
        for(DataObject dataObject : dataObjectList) {
            //VoIP door phones have no status
            if(dataObject.objectType != ItemTypeEnum.SIP_CAMERA.id){
                if(dataObject instanceof Camera) {
                    filtredDataObjectList.addAll(cameraTools.getLightsBaseIdentifier());
                }
                filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
            }
        }

        return filtredDataObjectList;
    }

    private List<BaseIdentifier> filterForResourceStatusListener(List<DataObject> dataObjectList){
        List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
        for(DataObject dataObject : dataObjectList) {
            // Keeps only IP and PTZ cameras, in list order.
            if((dataObject.objectType == ItemTypeEnum.IP_CAMERA.id) || (dataObject.objectType == ItemTypeEnum.PTZ_CAMERA.id)){
                filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
            }
        }

        return filtredDataObjectList;
    }

    /**
     * One identifier per object, with no filtering.
     */
    private List<BaseIdentifier> filterForFavoriteStatusListener(List<DataObject> dataObjectList){
        List<BaseIdentifier> filtredDataObjectList = new ArrayList<BaseIdentifier>(dataObjectList.size());
        for(DataObject dataObject : dataObjectList) {
            filtredDataObjectList.add(BaseIdentifier.parse(dataObject));
        }

        return filtredDataObjectList;
    }

    public abstract int getLayoutResourceId();

    /**
     * Must inflate the model into the given stub and return the resulting view, or null;
     * currentlyVisible is the page's active flag.
     */
    public abstract View buildCell(LayoutInflater inflater, ViewStub viewStub, ModelViewBuilder model,
            boolean currentlyVisible);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore visibility after re-creation.
        outState.putBoolean("active", active);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when this page scrolls into view; marks it active and forwards the event to every
     * registered cell.
     */
    public void onScrollIn() {
        active = true;
        for ( ScrollListener listener : scrollListeners ) {
            listener.onScrollIn();
        }
    }

    /**
     * Clears active and tells every cell it left the screen.
     */
    public void onScrollOut() {
        active = false;
        for ( ScrollListener listener : scrollListeners ) {
            listener.onScrollOut();
        }
    }

    @Override
    public void onPause() {
        // When fragment if hide keep his last state
        for ( ScrollListener listener : scrollListeners ) {
            // active is left unchanged here, unlike onScrollOut, so the saved state still reflects
            // whether the page was on screen.
            listener.onScrollOut();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cells are told first, then the status, resource, favorite and history listeners are
        // unregistered.
        for ( ScrollListener listener : scrollListeners ) {
            listener.onParentDestroyed();
        }
        unregisterStatusListener();
        unregisterResourceStatusListener();
        unregisterFavoriteStatusListener();
        unregisterHistoryStatusListener();
        super.onDestroy();
    }
}
