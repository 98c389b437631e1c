/*
 * Base tablet dashboard screen that turns the connected house's data into tiles. Once the manager
 * is ready it loads the default group, temperature sensor, global alarm control, notifications,
 * cameras and house statuses from the services, and sorts the group's children into lights,
 * shutters and thermostats. resetModel then gathers the identifiers to watch, builds a shared
 * status listener and a ComponentViewBuilder, and hands that builder to the subclass. Subclasses
 * supply the layout, the action helper, extra identifiers and the tile views. The fragment also
 * listens for next sequence occurrences; registration runs on a background thread and stops in
 * onStop, and view updates are posted through handler.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.NextSequenceOccurenceListener;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.SecurityNotificationsWorker;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardGradientItemView;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewBuilder.ComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.sequence.SequenceDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclass hooks run inside resetModel in a fixed order: cleanOldItemViews first, then
 * completeListenedIdentifierList, then prepareItemViews. Any view or field those hooks touch must
 * exist before onManagerReady or onRestartAndManagerReady triggers a refresh.
 */
public abstract class AbstractTabletDashboardFragment extends SecurityNotificationListenerDomoveaFragment implements NextSequenceOccurenceListener
{
    /**
     * TAG.
     */
    protected static final String TAG = AbstractTabletDashboardFragment.class.getSimpleName();
    /**
     * Medium height element size (px).
     */
    protected int                                          mediumItemviewHeight;
    /**
     * Small height element size (px).
     */
    protected int                                          smallItemviewHeight;
    /**
     * Camera element size (px).
     */
    protected int                                          camerasItemviewHeight;
    /**
     * Notifications element size (px).
     */
    protected int                                          notificationsItemviewHeight;
    /**
     * Space between items (px).
     */
    protected int                                          spaceBetweenItemsPx;
    /**
     * GUI handler.
     */
    protected final Handler                                handler           = new Handler();
    /**
     * Automatism component view builder.
     */
    protected AutomatismDashBoardComponentViewBuilder      automatismComponent;
    /**
     * Notifications dashboard component view builders.
     */
    protected NotificationDashboardComponentViewBuilder    notificationViewBuilder;

    /**
     * Cameras dashboard component view builders.
     */
    protected CameraDashboardComponentViewBuilder          cameraDashboardComponentViewBuilder;
    /**
     * Sequences dashboard component view builders.
     */
    protected SequenceDashboardComponentViewBuilder        sequenceDashboardComponentViewBuilder;
    /**
     * Notifications view.
     */
    protected DashboardGradientItemView                    notificationsItemView;
    /**
     * Home action helper.
     */
    protected AbstractDashboardActionHelper                dashboardActionHelper;
    /**
     * The house name text view.
     */
    protected TextView                                     houseName;
    /**
     * The temperature sensor status view.
     */
    protected TextView                                     temperatureStatus;
    /**
     * The temperature sensor tile icon.
     */
    protected ImageView                                    temperatureStatusIcon;
    /**
     * The temperature device.
     */
    protected Device                                       temperatureSensor = null;

    /**
     * Global alarm control.
     */
    protected Device                                       globalAlarmControl= null;
    /**
     * Temperature unit.
     */
    protected String                                       unit;

    /**
     * Global default group.
     */
    protected Group                                        group             = null;
    /**
     * The flag indicating lights exist.
     */
    protected boolean                                      hasLights         = false;
    /**
     * The flag indicating shutters exist.
     */
    protected boolean                                      hasShutters       = false;
    /**
     * The notifications to display.
     */
    protected final List<Notification>                     notifications     = new ArrayList<>();
    /**
     * The house status.
     */
    protected final List<DataObject>                       houseStatuses     = new ArrayList<>();
    /**
     * The thermostats.
     */
    protected final List<DataObject>                       thermostats       = new ArrayList<>();
    /**
     * The camera list.
     */
    protected final List<DataObject>                       cameras           = new ArrayList<>();
    /**
     * The lights.
     */
    protected final List<DataObject>                       lights            = new ArrayList<>();
    /**
     * The shutters.
     */
    protected final List<DataObject>                       shutters          = new ArrayList<>();
    /**
     * Set when the fragment stops, so a pending background registration removes its listener.
     */
    private volatile boolean                               sequenceListenerStopped = false;

    /**
     * Inflates with a null parent, so the layout params on the layout's root element are not
     * resolved against container. The view is not attached here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(getLayoutResourceId(), null);
    }

    /**
     * Caches the header views and the tile sizes read once from resources; getDimensionPixelSize
     * converts to whole pixels. houseName, temperatureStatus and temperatureStatusIcon are
     * dereferenced later without null checks, so every subclass layout must contain these three
     * ids.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        houseName = (TextView) view.findViewById(R.id.dashboard_house_name);

        temperatureStatus = (TextView) view.findViewById(R.id.dashboard_temperature_text);
        temperatureStatusIcon = (ImageView) view.findViewById(R.id.dashboard_temperature_icon);

        this.mediumItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_medium_item_height);
        this.smallItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_small_item_height);
        this.camerasItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_camera_item_height2);
        this.notificationsItemviewHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_notification_item_height);
        this.spaceBetweenItemsPx = getResources().getDimensionPixelSize(R.dimen.dasboard_space_between_items);
    }

    /**
     * Returns subclass layout ressource id.
     *
     * @return The id.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Sets dashboardActionHelper before refreshData, so it is already assigned when the subclass
     * hooks run inside resetModel. currentServer is dereferenced directly, so a current server
     * must exist when the manager reports ready.
     */
    @Override
    protected void onManagerReady()
    {
        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        final Server currentServer = connectionService.getCurrentServer();
        houseName.setText(currentServer.friendlyName);
        dashboardActionHelper = getDashboardActionHelperInstance(getActivity(), manager);
        refreshData();
        registerSequenceListener();

    }

    /**
     * Adding the listener runs off the UI thread, so onStop can run before the add happens. In
     * that case onStop's remove has nothing to remove. The flag is checked after the add, and the
     * task removes the listener itself, so a stopped fragment does not stay registered.
     */
    private void registerSequenceListener()
    {
        // Cleared before launching, so a restart after a stop can register again. The field is
        // volatile so the background task sees the value onStop wrote.
        sequenceListenerStopped = false;
        AsyncThreadHelper.launch(new Runnable()
        {
            @Override
            public void run()
            {
                StatusService statusService = manager.getBusinessService(StatusService.class);
                statusService.addNextSequenceOccurenceListener(AbstractTabletDashboardFragment.this);
                if (sequenceListenerStopped)
                {
                    statusService.removeNextSequenceOccurenceListener(AbstractTabletDashboardFragment.this);
                }
            }
        });
    }

    /**
     * Returns {@link AbstractDashboardActionHelper} concrete subclass's instance.
     *
     * @param activity The parent activity.
     * @param manager  The manager.
     * @return The helper.
     */
    protected abstract AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity,
            Manager manager);

    /**
     * onStop removed the sequence listener, so a restart must reload the data and register again,
     * not just redraw.
     */
    @Override
    public void onRestartAndManagerReady()
    {
        refreshData();
        registerSequenceListener();
    }

    @Override
    public void onStop()
    {
        // Set first so that a registration still pending on the background thread undoes itself,
        // even when the manager is not ready and the remove below is skipped.
        sequenceListenerStopped = true;

        if (isManagerReady())
        {
            if (cameraDashboardComponentViewBuilder != null)
            {
                // The builder is nulled after destroying the camera. onPauseComponent and
                // onResumeComponent then do nothing until some code assigns a new builder.
                cameraDashboardComponentViewBuilder.destroyCamera();
                cameraDashboardComponentViewBuilder = null;
            }
            manager.getBusinessService(StatusService.class).removeNextSequenceOccurenceListener(this);
        }
        super.onStop();

    }

    /**
     * Reloads the notification list and redraws the tile only while connected. Events that arrive
     * while disconnected are dropped, and the next refreshData reloads the list.
     */
    public void onNotificationEvent()
    {
        if (isConnected())
        {
            refreshNotificationsData();
            updateNotificationsItemView();
        }
    }

    /**
     * Null-guarded because the camera builder is absent before any camera tile is set up and after
     * onStop.
     */
    public void onPauseComponent()
    {
        if (this.cameraDashboardComponentViewBuilder != null)
        {
            this.cameraDashboardComponentViewBuilder.pauseCamera();
        }

    }

    public void onResumeComponent()
    {
        if (this.cameraDashboardComponentViewBuilder != null)
        {
            this.cameraDashboardComponentViewBuilder.resumeCamera();
        }
    }

    /**
     * Shows or hides the notifications tile from the current list size. Zero notifications gives
     * GONE, which frees the tile's layout space. With one or more, both notificationsItemView and
     * notificationViewBuilder must be non-null. The model holds the shared notifications list
     * itself, not a copy.
     */
    protected void updateNotificationsItemView()
    {

        if (notifications.size() > 0)
        {
            notificationsItemView.setVisibility(View.VISIBLE);
            DashboardNotificationsModel dashboardNotificationsModel = new DashboardNotificationsModel();
            dashboardNotificationsModel.notifications = notifications;
            dashboardNotificationsModel.objectName = getString(R.string.notifications_title_key);
            notificationViewBuilder.refreshNotificationCount(dashboardNotificationsModel);
        }
        else
        {
            notificationsItemView.setVisibility(View.GONE);
        }

    }

    /**
     * Clears and refills the same final list instead of replacing it, so any model that already
     * holds the list sees the new contents.
     */
    private void refreshNotificationsData()
    {

        this.notifications.clear();
        List<Notification> nots = manager.getBusinessService(NotificationService.class).getNotications();
        this.notifications.addAll(nots);
    }

    /**
     * Reloads everything the dashboard shows and then rebuilds the tiles. If NotConnectedException
     * is thrown partway, the lists keep whatever was already updated and resetModel is not called,
     * so the old tiles stay on screen.
     */
    private void refreshData()
    {
        Log.d(TAG, "Refresh data");
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);

        try
        {
            // Reset before the lookups, so a failed group lookup leaves both flags false instead
            // of carrying values from the previous refresh.
            this.hasLights = false;
            this.hasShutters = false;
            // The object stored under the default group id is cast to Group and used without a
            // null check. A missing default group therefore fails here rather than giving an empty
            // dashboard.
            this.group = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());

            this.hasLights = this.group.hasLight();
            this.hasShutters = this.group.hasShutter();
            temperatureSensor = (Device) itemsService.getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultTemperatureSensorId());
            globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
            refreshNotificationsData();

            this.lights.clear();
            this.shutters.clear();
            this.thermostats.clear();
            this.cameras.clear();

            // Requests every light, shutter and thermostat type under the default group in a
            // single query. The switch below then splits the results by category.
            List<DataObject> dataObjectList = itemsService.getAllChildrenByType(group, ItemTypeEnum.BINARY_LIGHT,
                    ItemTypeEnum.DIMMABLE_LIGHT, ItemTypeEnum.RELATIVE_DIMMABLE_LIGHT, ItemTypeEnum.RGB_LIGHT,

                    ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER_BLIND,
                    ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND,
                    ItemTypeEnum.OTHER_SHUTTER,

                    ItemTypeEnum.THERMOSTAT, ItemTypeEnum.HEATING_COOLING_THERMOSTAT,
                    ItemTypeEnum.MIXED_COMMAND_THERMOSTAT, ItemTypeEnum.GENERIC_THERMOSTAT_DEVICE,
                    ItemTypeEnum.ATC_THERMOSTAT);

            // The setting has three cases. Null means no selection was made, so every camera is
            // shown. An empty list shows none. Otherwise only listed cameras are kept, in the
            // order getCameraList returns them. Example: setting [c, a] with cameras a, b, c gives
            // a, c.
            List<String> authorizedCameraURNList = settingsService.getDashboardCameraList();
            if (authorizedCameraURNList == null)
            {
                this.cameras.addAll(itemsService.getCameraList());
            }
            else
            {
                if (authorizedCameraURNList.size() > 0)
                {
                    for (DataObject dataObject : itemsService.getCameraList())
                    {
                        if (authorizedCameraURNList.contains(dataObject.objectId))
                        {
                            this.cameras.add(dataObject);
                        }
                    }
                }
            }

            // Filters the fetched list before it is sorted into categories, so excluded objects
            // reach none of the three lists.
            DataObject.filterGroupAggregationExclusion(dataObjectList);
            for (final DataObject dataObject : dataObjectList)
            {

                // Every type requested above must map to LIGHTNINGS, SHUTTER or HVAC. A type added
                // to the query without a matching case reaches the default branch and aborts the
                // refresh with IllegalStateException, which the NotConnectedException catch does
                // not handle.
                switch (ItemTypeEnum.getById(dataObject.objectType).category)
                {

                    case LIGHTNINGS:
                        this.lights.add(dataObject);
                        break;
                    case SHUTTER:
                        this.shutters.add(dataObject);
                        break;
                    case HVAC:
                        this.thermostats.add(dataObject);
                        break;
                    default:
                        throw new IllegalStateException("Unhandled category : " + ItemTypeEnum.getById(dataObject.objectType).category);
                }
            }

            // House statuses are fetched with DeviceOrderType.NONE and are not limited to the
            // default group, unlike the lists above.
            houseStatuses.clear();
            houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

            // Called only after every list is filled, because the subclass hooks build their tiles
            // from these fields.
            resetModel();
        }
        catch (NotConnectedException e)
        {
            // Only disconnection is swallowed here. A runtime failure such as a bad cast or a null
            // group still propagates to the caller.
            Log.w(TAG, "NotConnected exception ignored", e);
        }

    }

    /**
     * Reset model and system.
     */
    private void resetModel()
    {
        // Old tiles are removed first, so prepareItemViews always starts from an empty container.
        cleanOldItemViews();

        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        StatusService statusService = manager.getBusinessService(StatusService.class);
        NotificationService notificationService = manager.getBusinessService(NotificationService.class);
        CommandService commandService = manager.getBusinessService(CommandService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        ResourceService resourceService = manager.getBusinessService(ResourceService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        HistoryService historyService = manager.getBusinessService(HistoryService.class);
        DoorphoneSIPClientService doorphoneSIPClientService = manager.getBusinessService(DoorphoneSIPClientService.class);
        // Compute all identifiers listened
        List<BaseIdentifier> identifiers = new ArrayList<>();
        // The watched identifiers are the group, the current server, the temperature sensor and
        // the alarm control, each added only if present. The subclass then appends its own
        // identifiers before the listener is built. The listener receives the list at
        // construction, so identifiers added later are not part of it.
        if (this.group != null)
        {
            identifiers.add(BaseIdentifier.parse(this.group));
        }
        if (connectionService.getCurrentServerIdentifier() != null)
        {
            identifiers.add(connectionService.getCurrentServerIdentifier());
        }
        if (this.temperatureSensor != null)
        {
            identifiers.add(BaseIdentifier.parse(this.temperatureSensor));
        }
        if (this.globalAlarmControl != null)
        {
            identifiers.add(BaseIdentifier.parse(this.globalAlarmControl));
        }
        completeListenedIdentifierList(identifiers);

        // Setup all listeners
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifiers, statusService);

        // Unregisters the listener from the previous refresh before registering the new one, so
        // repeated refreshes do not leave several status listeners registered.
        unregisterStatusListener();
        registerStatusListener(statusListener, statusService);

        // Same pattern for the security notification worker. The new worker is passed to the
        // component builder below.
        unregisterSecurityNotificationWorker();
        SecurityNotificationsWorker notifWorker = registerSecurityNotificationWorker(notificationService);

        // Bound to the same statusListener as the tiles, so the temperature text is updated by the
        // shared subscription rather than a separate one.
        prepareTemperatureSensorPart(statusListener);

        // Create builder
        ComponentViewBuilder componentViewBuilder = new ComponentViewBuilder(ctx.getApplicationContext().getResources(), commandService,
                statusService, resourceService, statusListener, null, this.imageWorker, resourceWorker, cameraWorker, resourceIdByNameResolver,
                getActivity().getSupportFragmentManager(), itemsService, notifWorker, intentHelper, connectionService, settingsService,
                historyService, doorphoneSIPClientService);

        // Create components at display level
        prepareItemViews(componentViewBuilder);
    }

    /**
     * Remove all previous item views.
     */
    protected abstract void cleanOldItemViews();

    /**
     * Creates all displayed components.
     *
     * @param componentViewBuilder The builder.
     */
    protected abstract void prepareItemViews(ComponentViewBuilder componentViewBuilder);

    /**
     * Complete all identifiers to listen from subclass.
     *
     * @param identifiers Identifier base list.
     */
    protected abstract void completeListenedIdentifierList(List<BaseIdentifier> identifiers);

    /**
     * Prepare temperature sensor display part if found.
     */
    protected void prepareTemperatureSensorPart(StatusSubsetListenerImpl statusListener)
    {
        // Shows the temperature text and icon only when a default sensor exists. Without a sensor
        // they become INVISIBLE, which keeps their space, so the header layout does not shift.
        if (temperatureSensor != null)
        {
            final StatusService statusService = manager.getBusinessService(StatusService.class);
            this.temperatureStatus.setVisibility(View.VISIBLE);
            this.temperatureStatusIcon.setVisibility(View.VISIBLE);
            // Reset on each call so a unit from a previously configured sensor is not reused.
            unit = null;

            // The unit from sensor metadata takes priority. handleStatus falls back to the unit
            // carried in the status, then to an empty suffix.
            if (temperatureSensor.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id))
            {
                unit = UnitEnum.getByKey(temperatureSensor.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
            }

            //handle device status
            StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>()
            {
                @Override
                protected void handleHolderRecycling(Void holder)
                {
                    //no recycling
                }

                @Override
                protected void handleStatus(Void holder, StatusTemperatureSensor status)
                {
                    // A status without a temperature shows the undefined placeholder, the same
                    // text used when no status has arrived at all.
                    if (status.temperature == null)
                    {
                        temperatureStatus.setText(MeasureUtils.getUndefinedMeasure(unit));
                    }
                    else
                    {
                        // If the sensor metadata do not provide the unit use the status value
                        final String unitPostfix = unit == null ? (status.temperatureUnit == null ? "" : status.temperatureUnit.unit) : unit;
                        // Rounds to one decimal using the default locale. For example, 21.47 with
                        // unit °C shows 21.5°C, and a locale that uses a comma shows 21,5°C.
                        temperatureStatus.setText(String.format("%.1f%s", status.temperature, unitPostfix));
                    }
                }

                @Override
                protected void handleDefaultStatus(Void holder)
                {
                    temperatureStatus.setText(MeasureUtils.getUndefinedMeasure(unit));
                }
            };
            // Binding uses the same identifier added to the watched list in resetModel, so the
            // shared listener delivers this sensor's statuses to the handler.
            statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(temperatureSensor));
        }
        else
        {
            this.temperatureStatus.setVisibility(View.INVISIBLE);
            this.temperatureStatusIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the automatism model and reloads it in view.
     */
    public void refreshAutomatism()
    {
        // Reads the next programs on the calling thread and posts only the view update to handler.
        // The update is skipped if no automatism component exists yet or no time programs are
        // defined, and both are checked when the post runs, not when the data is read.
        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        final DashboardAutomatismModel model = new DashboardAutomatismModel();
        model.objectName = getString(R.string.sequences_title_key);
        model.automatismModel = timeProgramService.getNextPrograms();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (automatismComponent != null)
                {
                    if (timeProgramService.hasTimePrograms())
                    {
                        automatismComponent.updateNextPrograms(model);
                    }

                }
            }
        });
    }

    /**
     * Prepare sequences Item view.
     *
     * @param componentViewBuilder The builder.
     * @param sequencesItem        The view.
     */
    protected void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder, DashboardGradientItemView sequencesItem)
    {
        // Starts with empty sequences and occurrences. The tile is filled only when
        // nextSequenceOccurenceChanged delivers data.
        DashboardSequenceModel dashboardSequenceModel = new DashboardSequenceModel();
        dashboardSequenceModel.objectName = getString(R.string.sequences_title_key);
        dashboardSequenceModel.sequenceOccurences = Collections.emptyList();
        dashboardSequenceModel.sequences = Collections.emptyList();
        // The returned builder is cast to SequenceDashboardComponentViewBuilder and kept in a
        // field. While that field is non-null, nextSequenceOccurenceChanged pushes updates into
        // the builder.
        this.sequenceDashboardComponentViewBuilder = (SequenceDashboardComponentViewBuilder) componentViewBuilder
                .createSequenceComponentViewBuilder(dashboardSequenceModel, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Tapping the tile opens the activity class chosen by the subclass.
                        intentHelper.goToActivity(getSequencesActivityClass());
                    }
                });
        this.sequenceDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), sequencesItem);
    }

    /**
     * Get Sequence activity class.
     *
     * @return The class.
     */
    protected abstract Class getSequencesActivityClass();

    /**
     * Ignored until prepareSequencesItemView has created the sequence builder. The model,
     * including resolving occurrences to sequences, is built on the calling thread, and only
     * updateModel runs through handler.
     */
    @Override
    public void nextSequenceOccurenceChanged(List<SequenceOccurence> sequenceOccurences)
    {
        if (this.sequenceDashboardComponentViewBuilder != null)
        {
            try
            {
                final DashboardSequenceModel model = new DashboardSequenceModel();
                model.objectName = getString(R.string.sequences_title_key);
                model.sequenceOccurences = sequenceOccurences;
                // Resolving occurrences to sequences needs the connection. If it is lost, the
                // catch logs the error and the tile keeps its previous model.
                model.sequences = manager.getBusinessService(ItemsService.class).getSequencesForOccurences(model.sequenceOccurences);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reads the builder field again when the post runs, not the value checked
                        // before posting.
                        sequenceDashboardComponentViewBuilder.updateModel(model);
                    }
                });
            }
            catch (NotConnectedException e)
            {
                Log.e(TAG, "Error updating sequence occurences on dashboard", e);
            }
        }
    }
}
