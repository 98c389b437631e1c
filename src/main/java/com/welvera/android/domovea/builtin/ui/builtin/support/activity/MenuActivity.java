/*
 * An abstract base activity that gives each screen a shared frame: main menu buttons, a clock, a
 * connection indicator, a title, an optional group status area and an optional temperature
 * readout. onCreate inflates the subclass layout and wires the submenu button, and onPostCreate
 * looks up the bar views, lets the subclass mark its menu entry and attaches the navigation
 * handlers. When the manager becomes ready, and again after a restart, it re-subscribes the status
 * listeners, starts clock updates, rebuilds the resource image worker and applies the shortcut
 * settings. Subclasses call setGroup to bind the group summary. The navigation runnables start
 * target screens with the clear-top flag.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.services.status.alarm.GlobalAlarmControlStateEnum;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.services.time.TimeListener;
import com.welvera.android.domovea.builtin.services.time.TimeService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationActivityDispatcher;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.GroupCommandPopup;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyActivity;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyDevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.favorite.FavoritesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.CleanScreenActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ParametersActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.RightListMenuParametersContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.settings.RightMenuParametersListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.settings.SettingsEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.connection.DisconnectFromServerAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.EmptyData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ImageCache;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorkerImpl;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Support utility class for activities containing menu items
 */
public abstract class MenuActivity extends DomoveaBuiltinActionBarActivity implements SubMenuFragment.Listener, TimeListener {

    @SuppressWarnings("unused")
    private static final String TAG = MenuActivity.class.getSimpleName();

    private static final String IN_MEMORY_CACHE_NAME = "IN_MEMORY_BITMAP";
    /**
     * Name of the image cache that refreshService builds for the resource worker. Memory and disk
     * caching are both switched off in its params.
     */
    protected static final String DOMOVEA_RESOURCE_CACHE_NAME = "RESOURCE_BITMAP";

    /**
     * Constant true, so every navigation intent built here gets FLAG_ACTIVITY_CLEAR_TOP. With that
     * flag, an existing instance of the target activity in the task is brought forward and the
     * activities above it are finished, instead of a new copy being stacked.
     */
    private static final boolean CLEAR_TOP_ACTIVATED = true;

    /**
     * Container looked up in onPostCreate. The menu buttons are searched inside it, so they stay
     * null until onPostCreate has run.
     */
    private View menuLayout;

    // main
    protected View mainView;

    // substitute button
    protected View contextView;
    /**
     * Rotated half a turn clockwise when the submenu opens and half a turn back when it closes, so
     * the two animations cancel each other out.
     */
    private ImageView contextIcon;

    // menubuttons
    private DomoImageButton dashboardButton;
    private DomoImageButton devicesButton;
    private DomoImageButton automationButton;
    private DomoImageButton cameraButton;
    private DomoImageButton securityButton;
    private DomoImageButton favoritesButton;
    private DomoImageButton energyButton;

    /**
     * Made visible by handleKnxStatus while the connection is down and hidden while it is up.
     */
    private ImageView knxImage;
    /**
     * Holds the "date - time" text that refreshTime writes.
     */
    private TextView hourText;
    /**
     * Written from three places: the resource id from getTitleResourceId on each resume,
     * setTitleText, and the group breadcrumb built by setGroup. Whichever runs last wins.
     */
    private TextView title;

    // image helper
    protected InAppBitmapWorker imageWorker;
    /**
     * Passed to IconUtils in changeBackground so background names can be mapped to resource ids.
     */
    protected ResourceIdByNameResolver resourceIdByNameResolver;
    /**
     * Replaced by refreshService each time the manager becomes ready, so it always uses the
     * current server's URN.
     */
    protected DomoveaResourceWorker resourceWorker;
    /**
     * Created lazily on the first refreshService call and reused afterwards, so every resource
     * worker built later shares this one background thread.
     */
    private ExecutorService resourceExecutor;
    protected ImageCache inMemoryCache;
    /**
     * Views of the group summary that setGroup fills. It stays unbound until setGroup is called.
     */
    private GroupViewHolder groupView;
    private TemperatureViewHolder temperatureHolder;
    /**
     * Returned by getCustomView. It is null until onPostCreate has looked it up.
     */
    private LinearLayout customView;
    /**
     * Listener for the alarm control and the current group. A non-null value means a subscription
     * is active: registerStatusListener then ignores new listeners, and setGroup uses it to decide
     * whether to re-register.
     */
    protected StatusSubsetListenerImpl statusListener;
    /**
     * Holds the open submenu, and is set back to null when onSubMenuClose runs.
     */
    private SubMenuFragment subMenuFragment;
    /**
     * Badge over the security button. The alarm handler in prepareSecurityButton shows it while
     * the alarm is active.
     */
    private ImageView securityOnImage;

    /**
     * statusRight is the primary slot: it is used whenever only one indicator is shown. statusLeft
     * is used only when lights and shutters are both shown, and statusEnergy only when neither is.
     */
    private class GroupViewHolder {
        private View layout;
        private ImageView statusLeft;
        private ImageView statusRight;
        private ImageView statusEnergy;
    }

    /**
     * Holds the temperature area. The layout is made visible only once a default sensor is found.
     */
    private class TemperatureViewHolder {
        private View layout;
        private TextView temperatureText;
    }

    /**
     * Settings popup last shown by the right action bar button. It is kept so that the item
     * callback can dismiss it.
     */
    private RightListMenuParametersContextFragment menuFragment;

    /**
     * Set by registerStatusListener. The temperature listener, onDestroy, unregisterStatusListener
     * and setGroup's bind all read it, so they need a registration to have happened first.
     */
    private StatusService statusService;

    /**
     * Created by the first registerTemperatureListener call that finds a sensor. Later calls reuse
     * it and only bind a fresh handler.
     */
    private StatusSubsetListener temperatureStatusListener;

    /**
     * Last entry of the history passed to setGroup. registerStatus adds it to the subscribed
     * identifiers whenever it is non-null.
     */
    private Group currentGroup;

    /**
     * Handler built by the last setGroup call. registerStatus rebinds it to each new listener, so
     * the group icons keep updating after a re-registration.
     */
    private StatusHandlerPattern<StatusGroup, GroupViewHolder, BaseIdentifier> groupStatusHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.builtin_menu_menuactivity);

        // The stub is replaced by the subclass layout before any lookup, so ids defined in that
        // layout can be found below. inflate may run only once per stub.
        final ViewStub viewStub = (ViewStub) findViewById(R.id.menu_activity_viewstub);
        viewStub.setLayoutResource(getFragmentLayoutResource());
        viewStub.inflate();

        mainView = findViewById(R.id.main_layout);

        contextView = findViewById(R.id.context_button_view);
        contextIcon = (ImageView) findViewById(R.id.context_button_image);

        // hide element if no submenu is defined
        if (getSubMenuModelList() != null) {
            // getSubMenuModelList is called here during onCreate and again in openSubMenu, so a
            // subclass must be able to return its list this early.
            contextView.setVisibility(View.VISIBLE);
        }

        contextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubMenu();
            }
        });

        resourceIdByNameResolver = new ResourceIdByNameResolver(this);
        // This bitmap worker gets its own single-thread executor, separate from the one
        // refreshService creates for the resource worker.
        imageWorker = new InAppBitmapWorkerImpl(this, Executors.newSingleThreadExecutor());
    }

    /**
     * The action bar views are looked up here rather than in onCreate. Everything that touches the
     * menu buttons or the title therefore needs this method to have run.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        menuLayout = findViewById(R.id.actionbar_compat);

        dashboardButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_dashboard_button);
        devicesButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_device_button);
        automationButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_automation_button);
        cameraButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_camera_button);
        favoritesButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_favorite_button);
        securityButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_security_button);
        securityOnImage = (ImageView) menuLayout.findViewById(R.id.menu_security_on_image);
        energyButton = (DomoImageButton) menuLayout.findViewById(R.id.menu_energy_button);

        hourText = (TextView) findViewById(R.id.hour_text);

        knxImage = (ImageView) findViewById(R.id.knx_connection);
        title = (TextView) findViewById(R.id.title);

        groupView = new GroupViewHolder();
        groupView.layout = findViewById(R.id.group_part);
        groupView.statusLeft = (ImageView) findViewById(R.id.status_left);
        groupView.statusRight = (ImageView) findViewById(R.id.status_right);
        groupView.statusEnergy = (ImageView) findViewById(R.id.status_energy);

        temperatureHolder = new TemperatureViewHolder();
        temperatureHolder.layout = findViewById(R.id.temperature_layout);
        temperatureHolder.temperatureText = (TextView) findViewById(R.id.temperature_text);

        customView = (LinearLayout) findViewById(R.id.custom_part);

        // Runs after the buttons are looked up, so a subclass can call one of the setXxxSelected
        // methods. That selected state then decides in each click handler whether a tap navigates.
        selectMenuItem();

        // When showMenu returns false, the menu layout keeps the visibility set in XML and no
        // button gets a click handler. The clock is still filled below.
        if (showMenu()) {
            menuLayout.findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);

            dashboardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the button of the current screen does nothing unless
                    // menuClickSelectedAuthorized returns true. onPageChangeRequested always runs
                    // before the navigation action.
                    if (!dashboardButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToDashboardAction.run();
                    }
                }
            });

            favoritesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!favoritesButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToFavoriteAction.run();
                    }
                }
            });

            devicesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Devices differs from the other buttons. Coming from another screen resets
                    // SelectedViewMode to the default from settings, while an authorized tap on
                    // the already selected button navigates and keeps the current mode.
                    if (!devicesButton.isSelected()) {
                        onPageChangeRequested();
                        SelectedViewMode.setViewMode(manager.getBusinessService(SettingsService.class)
                                .getDevicesDefaultViewMode());
                        goToDevicesAction.run();
                    } else if (menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToDevicesAction.run();
                    }
                }
            });

            automationButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!automationButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToSequenceAction.run();
                    }
                }
            });

            cameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!cameraButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToCameraAction.run();
                    }
                }
            });

            securityButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!securityButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToSecurityAction.run();
                    }
                }
            });

            energyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!energyButton.isSelected() || menuClickSelectedAuthorized()) {
                        onPageChangeRequested();
                        goToEnergyAction.run();
                    }
                }
            });
        }
        // Fills the clock at once. Updates from TimeService only start once the manager is ready
        // and the time listener is registered.
        refreshTime();
    }

    /**
     * Hook run just before any menu navigation. It is empty by default.
     */
    protected void onPageChangeRequested() {
    }

    /**
     * When an override returns true, tapping the already selected button navigates again. The
     * default false makes such taps do nothing.
     */
    protected boolean menuClickSelectedAuthorized() {
        return false;
    }

    /**
     * Layout resource that onCreate inflates into the view stub.
     */
    protected abstract int getFragmentLayoutResource();

    /**
     * The submenu model list for current activity. If null the button to open the
     * submenu is hidden.
     * 
     * @return the submenu model list.
     */
    protected abstract List<SubMenuFragment.Model> getSubMenuModelList();

    /**
     * Select the corresponding menu of the devices menu activity.
     */
    protected abstract void selectMenuItem();

    /**
     * The customView is available once onPostCreate has run.
     *
     * @return the LinearLayout used for the custom view of an Activity.
     */
    public LinearLayout getCustomView() {
        return customView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. A breadcrumb set by setGroup is overwritten only when the subclass
        // returns a real resource id.
        refreshTitle();
    }

    @Override
    protected void onManagerReady() {
        // Order matters here. registerStatus creates the status listener, binds the alarm icon to
        // it and stores the StatusService that registerTemperatureListener relies on, so it must
        // run first.
        super.onManagerReady();

        registerStatus();

        refreshNotificationsNumber();

        // Registered here and removed in onStop. onRestartAndManagerReady registers it again, so
        // the clock keeps updating across stop and restart.
        registerTimeListener();

        refreshService();

        applyMenuSettings();

        registerTemperatureListener();
    }

    /**
     * Repeats the manager-ready setup after a restart. registerStatus replaces the status
     * listener, while the temperature listener is kept because its field is already set.
     */
    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();

        registerStatus();

        refreshNotificationsNumber();

        // The clock is refreshed on restart because time changes were not received while stopped.
        refreshTime();

        registerTimeListener();

        refreshService();

        applyMenuSettings();

        registerTemperatureListener();
    }

    /**
     * Shows the default temperature sensor's reading. A NotConnectedException is logged and leaves
     * the id null, so nothing is subscribed and the area keeps the visibility set in its layout.
     */
    protected void registerTemperatureListener() {
        final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        Integer temperatureSensorId = null;
        try {
            temperatureSensorId = settingsService.getDefaultTemperatureSensorId();
        } catch (final NotConnectedException e) {
            Log.e(TAG, "Not connected", e);
        }

        if (temperatureSensorId != null) {

            // The cast assumes the configured id refers to a Device.
            final Device temperatureSensor = (Device) itemsService.getDataObjectById(temperatureSensorId);

            // A unit is looked up only when the sensor metadata has the temperature unit key.
            // Otherwise null is passed to formatUnit, in both the status and the default case.
            final UnitEnum ue = temperatureSensor.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id) ? UnitEnum
                    .getByKey(temperatureSensor.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)) : null;

            // The listener is built with the statusService field, which registerStatus sets first.
            // Guarded by the null check, the subscription is made once per activity instance.
            if (temperatureStatusListener == null) {
                final List<BaseIdentifier> idList = new ArrayList<BaseIdentifier>();
                idList.add(BaseIdentifier.parse(temperatureSensor));
                temperatureStatusListener = new StatusSubsetListenerImpl(idList, statusService);
                statusService.subcribeToDeviceStatus(temperatureStatusListener);
            }

            temperatureHolder.layout.setVisibility(View.VISIBLE);

            final UnitEnum unit = ue;

            // A new handler is built on every call. handleStatus writes the formatted temperature,
            // and handleDefaultStatus formats a null value with the same unit.
            final StatusHandlerPattern<StatusTemperatureSensor, TemperatureViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusTemperatureSensor, TemperatureViewHolder, BaseIdentifier>() {
                @Override
                protected void handleHolderRecycling(final TemperatureViewHolder holder) {

                }

                @Override
                protected void handleStatus(final TemperatureViewHolder holder, final StatusTemperatureSensor status) {
                    holder.temperatureText.setText(UnitUtils.formatUnit(status.temperature, unit));
                }

                @Override
                protected void handleDefaultStatus(final TemperatureViewHolder holder) {
                    holder.temperatureText.setText(UnitUtils.formatUnit((Double) null, unit));
                }

            };

            // Binds the handler to the sensor identifier on the existing listener, giving it the
            // text view and the holder.
            statusHandler.bind(statusService, temperatureStatusListener, BaseIdentifier.parse(temperatureSensor),
                    temperatureHolder.temperatureText, temperatureHolder);
        }
    }

    /**
     * Apply settings for the menu.
     */
    protected void applyMenuSettings() {
        // The services are fetched on the calling thread, but every shortcut flag is read inside
        // the runnable once it runs on the UI thread.
        final SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        final EnergyService energyService = manager.getBusinessService(EnergyService.class);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dashboardButton.setVisibility(settingsService.showDashboardShortcut() ? View.VISIBLE
                        : View.GONE);
                devicesButton.setVisibility(settingsService.showDevicesShortcut() ? View.VISIBLE
                        : View.GONE);
                favoritesButton.setVisibility(settingsService.showFavoritesShortcut() ? View.VISIBLE
                        : View.GONE);
                automationButton.setVisibility(settingsService.showAutomationsShortcut() ? View.VISIBLE
                        : View.GONE);
                cameraButton.setVisibility(settingsService.showCamerasShortcut() ? View.VISIBLE
                        : View.GONE);
                securityButton.setVisibility(settingsService.showSecurityShortcut() ? View.VISIBLE
                        : View.GONE);
                // Unlike the other buttons, energy depends on the server supporting energy
                // synthesis, not on a user shortcut setting.
                energyButton.setVisibility(!energyService.isServerEnergySynthesisCompatible() ?
                        View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Builds a new resource worker for the current server and attaches its image cache. An empty
     * string stands in for the server URN when there is no current server.
     */
    private void refreshService() {
        final ResourceService resourceService = manager
                .getBusinessService(ResourceService.class);
        final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

        final Server currentServer = connectionService.getCurrentServer();
        final String s = currentServer != null ? currentServer.serverUrn : "";

        // Lazy creation means repeated calls keep a single executor, and each new worker reuses
        // it.
        if (resourceExecutor == null) {
            resourceExecutor = Executors.newSingleThreadExecutor();
        }
        resourceWorker = new DomoveaResourceWorkerImpl(this,
                resourceExecutor, resourceService,
                s);
        // Prepare the domovea resource cache
        final ImageCache.ImageCacheParams resourceCacheParams = new ImageCache.ImageCacheParams(
                DOMOVEA_RESOURCE_CACHE_NAME);
        resourceCacheParams.memoryCacheEnabled = false;
        resourceCacheParams.diskCacheEnabled = false;
        resourceCacheParams.clearDiskCacheOnStart = false;
        resourceCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        resourceWorker.setImageCache(ImageCache.findOrCreateCache(this, resourceCacheParams));
    }

    @Override
    protected void afterNotificationEvent() {
        super.afterNotificationEvent();
        refreshNotificationsNumber();
    }

    private void refreshNotificationsNumber() {
        final NotificationService notificationService = manager.getBusinessService(NotificationService.class);

        notificationService.getNotications().size();
    }

    protected void registerStatusListener(final StatusSubsetListenerImpl statusListener,
                                          final StatusService statusService) {
        // The first registration wins. Later calls are ignored until unregisterStatusListener
        // clears the field. Each new listener gets the alarm icon's handler, which follows the
        // default global alarm control that every registerStatus subscribes to.
        if (this.statusListener == null) {
            this.statusListener = statusListener;
            this.statusService = statusService;
            statusService.subcribeToDeviceStatus(statusListener);
            // Runs only when a listener is actually accepted, after the field is set, because the
            // alarm handler binds to this.statusListener.
            prepareSecurityButton();
        }
    }

    /**
     * The null guard makes repeated calls harmless. Clearing the field lets the next
     * registerStatusListener call take effect.
     */
    protected void unregisterStatusListener() {
        if (statusListener != null) {
            statusService.unsubscribeToDeviceStatus(statusListener);
            statusListener = null;
        }
    }

    /**
     * Only the time listener is removed on stop. The status subscriptions stay active until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterTimeListener();
    }

    /**
     * Both subscriptions go through the statusService field that registerStatusListener stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusListener();
        if (temperatureStatusListener != null) {
            statusService.unsubscribeToDeviceStatus(temperatureStatusListener);
        }
    }

    /**
     * Watches the default global alarm control and the current group. Either may be absent, so the
     * identifier list can hold zero, one or two entries.
     */
    protected void registerStatus() {

        final StatusService statusService = manager.getBusinessService(StatusService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        final List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();
        final Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();

        if (globalAlarmControl != null) {
            identifierList.add(BaseIdentifier.parse(globalAlarmControl));
        }

        if (currentGroup != null) {
            identifierList.add(BaseIdentifier.parse(currentGroup));
        }

        // This must come first, because registerStatusListener ignores a new listener while the
        // field is set. Without it, the old subscription would stay and a changed group would
        // never be watched.
        unregisterStatusListener();
        final StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
        registerStatusListener(statusListener, statusService);
        // Rebinds the handler from the last setGroup call to the new listener. It is null until
        // setGroup has finished, and setGroup clears it before re-registering.
        if (groupStatusHandler != null) {
            groupStatusHandler.bind(statusService, statusListener, BaseIdentifier.parse(currentGroup),
                    groupView.statusRight, groupView);
        }
    }

    /**
     * With security devices and a default alarm control, the badge follows the alarm state. With
     * no security devices it is hidden at once. With devices but no default control, its
     * visibility is left unchanged.
     */
    private void prepareSecurityButton() {

        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final StatusService statusService = manager.getBusinessService(StatusService.class);
        final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

        if (!itemsService.getSecurityDeviceList().isEmpty()) {

            final Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();

            if (globalAlarmControl != null) {
                final StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGlobalAlarmControl, Void, BaseIdentifier>() {
                    @Override
                    protected void handleHolderRecycling(final Void holder) {
                    }

                    @Override
                    protected void handleStatus(final Void holder, final StatusGlobalAlarmControl status) {
                        // Example: a DISABLED state hides the badge. Any other state shows it, but
                        // only while the security shortcut is enabled in settings.
                        if (status.state != GlobalAlarmControlStateEnum.DISABLED && settingsService.showSecurityShortcut()) {
                            securityOnImage.setVisibility(View.VISIBLE);
                        } else {
                            securityOnImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(final Void holder) {
                        securityOnImage.setVisibility(View.GONE);
                    }
                };

                // Binds to the listener field just set by registerStatusListener. Through
                // registerStatus, that listener's identifier list includes this alarm control.
                statusHandler.bind(statusService, statusListener,
                        BaseIdentifier.parse(globalAlarmControl));
            }
        } else {
            securityOnImage.setVisibility(View.GONE);
        }
    }

    /**
     * When an override returns true, setGroup leaves the energy option out of the group popup and
     * the energy indicator.
     */
    protected boolean hideEnergyPopup() {
        return false;
    }

    /**
     * Opens the dashboard with the default group as the "Group" extra. If getDefaultGroupId throws
     * NotConnectedException, the warning is logged and no activity starts.
     */
    private final Runnable goToDashboardAction = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent();

            intent.setClass(MenuActivity.this, DashboardActivity.class);

            final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

            try {
                // The cast assumes the default group id refers to a Group.
                final Group rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
                intent.putExtra("Group", rootGroup);
                if (CLEAR_TOP_ACTIVATED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
            } catch (final NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    /**
     * Starts the devices screen with a one-entry GroupHistory holding the default root group,
     * which becomes the start of the navigation history.
     */
    private final Runnable goToDevicesAction = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent();

            intent.setClass(MenuActivity.this, DevicesActivity.class);

            final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

            try {
                final Group rootGroup = (Group) itemsService.getDataObjectById(settingsService.getDefaultGroupId());
                final ArrayList<Group> groupHistory = new ArrayList<Group>(1);
                groupHistory.add(rootGroup);
                intent.putParcelableArrayListExtra("GroupHistory", groupHistory);
                if (CLEAR_TOP_ACTIVATED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(intent);
            } catch (final NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    /**
     * Passes the favorites root as the single history entry, together with the id of the default
     * view mode. A NotConnectedException skips the start.
     */
    private final Runnable goToFavoriteAction = new Runnable() {
        @Override
        public void run() {

            final Intent intent = new Intent();
            intent.setClass(MenuActivity.this, FavoritesActivity.class);

            final FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
            final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

            try {
                final Group favoriteGroup = favoriteService.getFavoriteRoot();

                final ArrayList<Group> groupHistory = new ArrayList<Group>(1);
                groupHistory.add(favoriteGroup);

                intent.putParcelableArrayListExtra("GroupHistory", groupHistory);

                intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);
                if (CLEAR_TOP_ACTIVATED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                MenuActivity.this.startActivity(intent);
            } catch (final NotConnectedException e) {
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    };

    /**
     * If any time program exists, AutomationActivityDispatcher picks the screen. Otherwise the
     * sequences screen opens directly with the default view mode id.
     */
    private final Runnable goToSequenceAction = new Runnable() {
        @Override
        public void run() {

            final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
            final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

            if (timeProgramService.hasTimePrograms()) {
                AutomationActivityDispatcher.gotoAutomationActivity(intentHelper,
                        MenuActivity.this, true);
            } else {
                final Intent intent = new Intent();

                intent.setClass(MenuActivity.this, SequencesActivity.class);
                intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);

                if (CLEAR_TOP_ACTIVATED) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);
            }
        }
    };

    /**
     * Goes through intentHelper, and the only thing added to the intent is the clear-top flag.
     */
    private final Runnable goToCameraAction = new Runnable() {
        @Override
        public void run() {
            intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {

                @Override
                public void putExtra(final Intent intent) {
                    if (CLEAR_TOP_ACTIVATED) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                }
            });
        }
    };

    /**
     * Same pattern as the camera action: intentHelper starts the security screen with only the
     * clear-top flag added.
     */
    private final Runnable goToSecurityAction = new Runnable() {
        @Override
        public void run() {

            intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {

                @Override
                public void putExtra(final Intent intent) {
                    if (CLEAR_TOP_ACTIVATED) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            });
        }
    };

    /**
     * Chooses between the synthesis screen and the device list. The flag starts true, so a null
     * manager or a NotConnectedException leads to the synthesis screen. Example: a default group
     * with a measured electric device and energy, on a compatible server, gives true. A group with
     * no measured devices gives false and opens the list.
     */
    private final Runnable goToEnergyAction = new Runnable() {
        @Override
        public void run() {
            boolean showEnergySynthesis = true;
            Group defaultGroup = null;
            try {
                if (manager != null) {
                    defaultGroup = (Group) manager.getBusinessService(ItemsService.class).getDataObjectById(
                            manager.getBusinessService(SettingsService.class).getDefaultGroupId());
                    final boolean hasDevicesWithMeasure = defaultGroup != null && (defaultGroup.hasElectricDevicesWithMeasure()
                            || defaultGroup.hasWaterDevicesWithMeasure() || defaultGroup.hasGasDevicesWithMeasure());
                    final boolean hasEnergyConsumption = hasDevicesWithMeasure && defaultGroup.hasEnergy();
                    showEnergySynthesis = hasEnergyConsumption
                            && manager.getBusinessService(EnergyService.class).isServerEnergySynthesisCompatible();
                }
            } catch (NotConnectedException exception) {
                Log.w(TAG, "Not connected");
            }
            if (showEnergySynthesis) {
                intentHelper.goToActivity(EnergyActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(final Intent intent) {
                        if (CLEAR_TOP_ACTIVATED) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                });
            } else {
                // defaultGroup is null here only if the lookup itself returned null, because a
                // null manager keeps the flag true and skips this branch.
                final ArrayList<DataObject> groupHistory = new ArrayList<DataObject>();
                groupHistory.add(defaultGroup);
                intentHelper.goToActivity(EnergyDevicesActivity.class,
                        new IntentHelper.IntentPutExtra() {
                            @Override
                            public void putExtra(final Intent intent) {
                                intent.putExtra("NoSynthesis", true);
                                // Unlike the devices and favorites actions, this list goes through
                                // putExtra. For an ArrayList, that call resolves to the
                                // Serializable overload.
                                intent.putExtra("GroupHistory", groupHistory);
                                if (CLEAR_TOP_ACTIVATED) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            }
                        });
            }
        }
    };

    /**
     * Starts the disconnect task, then returns to the connection screen right away without waiting
     * for the task to finish.
     */
    private final Runnable disconnectAction = new Runnable() {
        @Override
        public void run() {
            final DisconnectFromServerAsyncTask disconnectTask = new DisconnectFromServerAsyncTask(
                    MenuActivity.this, manager);
            disconnectTask.execute();

            goBackToConnectionActivity(false);
        }
    };

    /**
     * Opens the first enabled shortcut in a fixed order: dashboard, devices, automations, cameras,
     * favorites, security, energy. Energy is chosen through showEnergyMenu, not the server check
     * used in applyMenuSettings. With nothing enabled, nothing happens.
     */
    protected Runnable gotoFirstMenuItem = new Runnable() {
        @Override
        public void run() {
            final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

            if (settingsService.showDashboardShortcut()) {
                goToDashboardAction.run();
            } else if (settingsService.showDevicesShortcut()) {
                goToDevicesAction.run();
            } else if (settingsService.showAutomationsShortcut()) {
                goToSequenceAction.run();
            } else if (settingsService.showCamerasShortcut()) {
                goToCameraAction.run();
            } else if (settingsService.showFavoritesShortcut()) {
                goToFavoriteAction.run();
            } else if (settingsService.showSecurityShortcut()) {
                goToSecurityAction.run();
            } else if (settingsService.showEnergyMenu()) {
                goToEnergyAction.run();
            }
        }
    };

    /**
     * Meant to be called from a subclass's selectMenuItem. A selected button then ignores taps
     * unless menuClickSelectedAuthorized allows them.
     */
    protected void setDashboardSelected() {
        dashboardButton.setSelected(true);
    }

    protected void setDeviceSelected() {
        devicesButton.setSelected(true);
    }

    protected void setAutomationSelected() {
        automationButton.setSelected(true);
    }

    protected void setCameraSelected() {
        cameraButton.setSelected(true);
    }

    protected void setFavoriteSelected() {
        favoritesButton.setSelected(true);
    }

    protected void setSecuritySelected() {
        securityButton.setSelected(true);
    }

    protected void setEnergySelected() {
        energyButton.setSelected(true);
    }

    /**
     * The left slot of the action bar stays empty on every menu screen.
     */
    @Override
    public AbstractButtonData getActionBarLeftButton() {
        return new EmptyData(null, null);
    }

    /**
     * Builds the settings button. Each tap creates a fresh adapter and popup over
     * SettingsEnum.SETTINGS_LIST.
     */
    @Override
    public ImageButtonData getActionBarRightButton() {

        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                final List<SettingsEnum> settingsList = SettingsEnum.SETTINGS_LIST;

                final RightMenuParametersListViewAdapter adapter = new RightMenuParametersListViewAdapter(
                        getApplicationContext(), settingsList) {

                    @Override
                    protected String format(final SettingsEnum item) {
                        return null;
                    }

                    @Override
                    protected Integer getImageRessource(SettingsEnum item) {
                        return null;
                    }

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                            final long id) {
                        // not used
                    }

                    // The popup is dismissed before acting. EXIT disconnects, SETTING opens the
                    // parameters screen and CLEAN_SCREEN opens the clean screen; any other item
                    // only closes the popup.
                    @Override
                    protected void onSelectedItem(final SettingsEnum item) {

                        menuFragment.dismiss();

                        if (item == SettingsEnum.EXIT) {
                            disconnectAction.run();
                        }
                        if (item == SettingsEnum.SETTING) {
                            intentHelper.goToActivity(ParametersActivity.class, new IntentHelper.IntentPutExtra() {

                                @Override
                                public void putExtra(final Intent intent) {
                                    if (CLEAR_TOP_ACTIVATED) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                }
                            });
                        }
                        if (item == SettingsEnum.CLEAN_SCREEN) {
                            intentHelper.goToActivity(CleanScreenActivity.class, new IntentHelper.IntentPutExtra() {

                                @Override
                                public void putExtra(final Intent intent) {
                                    if (CLEAR_TOP_ACTIVATED) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                }
                            });
                        }
                    }
                };

                // Stored in the field so that onSelectedItem can dismiss it. Each tap replaces the
                // previous reference.
                menuFragment = RightListMenuParametersContextFragment
                        .newInstance(adapter);
                menuFragment.show(getSupportFragmentManager(), "RightParameterMenu");
            }
        };

        return new ImageButtonData(R.drawable.builtin_main_settings_icon_style, clickListener,
                getString(R.string.settings_key));
    }

    /**
     * A new fragment is built from the current submenu list on each open, with this activity as
     * its listener so onSubMenuClose gets called.
     */
    private void openSubMenu() {
        final Animation rotateClockwiseAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.rotate_half_clockwise);
        contextIcon.startAnimation(rotateClockwiseAnimation);
        subMenuFragment = new SubMenuFragment(getSubMenuModelList(), this);
        subMenuFragment.show(getSupportFragmentManager(), "SubMenu");
    }

    /**
     * Drops the fragment reference and plays the counter-clockwise half turn that undoes the
     * rotation from openSubMenu.
     */
    @Override
    public void onSubMenuClose() {
        if (subMenuFragment != null) {
            subMenuFragment = null;
        }
        final Animation rotateCounterClockwiseAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate_half_counter_clockwise);
        contextIcon.startAnimation(rotateCounterClockwiseAnimation);
    }

    /**
     * The date pattern comes from a string resource, and the time pattern follows the device's
     * 24-hour setting. Example at 14:05: "HH:mm" gives "14:05", and "hh:mm a" gives "02:05"
     * followed by the locale's PM marker. The text is shown as "<date> - <time>".
     */
    private void refreshTime() {
        final DateFormat dateFormat = new SimpleDateFormat(
                getResources().getString(R.string.menuDateFormat));

        final DateFormat timeFormat;
        if (android.text.format.DateFormat.is24HourFormat(this)) {
            timeFormat = new SimpleDateFormat("HH:mm");
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a");
        }

        hourText.setText(dateFormat.format(new Date()) + " - " + timeFormat.format(new Date()));
    }

    /**
     * Paired with unregisterTimeListener in onStop, and re-registered by both manager-ready
     * callbacks.
     */
    private void registerTimeListener() {
        manager.getBusinessService(TimeService.class).registerTimeListener(this);
    }

    private void unregisterTimeListener() {
        manager.getBusinessService(TimeService.class).unregisterTimeListener(this);
    }

    /**
     * Callback from TimeService. It redraws the clock from the current time.
     */
    @Override
    public void onTimeChanged() {
        refreshTime();
    }

    /**
     * Expects a non-empty history, since both the last-entry lookup and the breadcrumb trim need
     * at least one group. The handler is cleared before registerStatus, so that re-registration
     * does not rebind the previous group's handler. The new handler is stored and bound at the
     * end.
     */
    protected void setGroup(final List<Group> groupHistory, final InAppBitmapWorker imageWorker,
                            final List<CategoryEnum> categoryList) {

        currentGroup = groupHistory.get(groupHistory.size() - 1);
        groupStatusHandler = null;

        // When no listener exists yet, registration is left to onManagerReady, which then rebinds
        // the handler stored at the end of this method.
        if (statusListener != null) {
            registerStatus();
        }

        final StringBuilder sb = new StringBuilder();

        for (Group group : groupHistory) {
            sb.append(group.objectName);
            sb.append(" > ");
        }

        // Removes the trailing " > ". Example: ["Home", "Kitchen"] builds "Home > Kitchen > ", and
        // deleting the last 3 characters leaves "Home > Kitchen".
        sb.delete(sb.length() - 3, sb.length());

        title.setText(sb.toString());

        // Each indicator needs the category filter to be null or to contain its category, and the
        // group to have that kind of device. Energy also needs hideEnergyPopup to return false.
        final boolean lightsVisible = (categoryList == null || categoryList
                .contains(CategoryEnum.LIGHTNINGS)) && currentGroup.hasLight();

        final boolean shuttersVisible = (categoryList == null || categoryList
                .contains(CategoryEnum.SHUTTER)) && currentGroup.hasShutter();
        final boolean showEnergy = (categoryList == null || categoryList
                .contains(CategoryEnum.ENERGY_MANAGEMENT)) && currentGroup.hasEnergy() && !hideEnergyPopup();
        // When false, the shutter icon always shows the status-less image, whatever state is
        // reported.
        final boolean shutterHasStatus = currentGroup.hasShutterWithStatus();

        // Reset to visible on each call, because handleHolderRecycling may have hidden it for an
        // earlier group that had no indicators.
        groupView.layout.setVisibility(View.VISIBLE);
        groupView.layout.setOnTouchListener(new DomoTouchListener(0.95f));
        groupView.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the currentGroup field at click time, while the three visibility flags
                // were captured when this setGroup call ran.
                final GroupCommandPopup popup = GroupCommandPopup.newInstance(
                        MenuActivity.this.currentGroup, lightsVisible,
                        shuttersVisible, showEnergy);
                popup.show(getSupportFragmentManager(), "GroupCommand");
            }
        });

        final StatusHandlerPattern<StatusGroup, GroupViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, GroupViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final GroupViewHolder holder) {
                // Both kinds shown: left and right icons. One kind: the right icon only. None:
                // both hidden. Example: lights only with energy shows the right icon and hides the
                // energy icon, since energy appears only when neither lights nor shutters are
                // shown.
                if (lightsVisible && shuttersVisible) {
                    holder.statusLeft.setVisibility(View.VISIBLE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                } else if (lightsVisible || shuttersVisible) {
                    holder.statusLeft.setVisibility(View.GONE);
                    holder.statusRight.setVisibility(View.VISIBLE);
                } else {
                    holder.statusLeft.setVisibility(View.GONE);
                    holder.statusRight.setVisibility(View.GONE);
                }
                // With nothing to show at all, the whole summary is hidden and the popup can no
                // longer be opened from it.
                if (!showEnergy && !lightsVisible && !shuttersVisible) {
                    holder.layout.setVisibility(View.GONE);
                }
                holder.statusEnergy.setVisibility(showEnergy && !lightsVisible && !shuttersVisible
                        ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void handleStatus(final GroupViewHolder holder, final StatusGroup status) {
                // With both kinds shown, the light goes to the left icon and the shutter to the
                // right. With one kind, it goes to the right icon. Any other case is logged and
                // ignored.
                if (lightsVisible && shuttersVisible) {
                    handleLight(holder.statusLeft, status.powerState);
                    handleShutter(holder.statusRight,
                            shutterHasStatus ? status.currentState : ShutterStateEnum.STATUS_LESS);
                } else if (lightsVisible) {
                    handleLight(holder.statusRight, status.powerState);
                } else if (currentGroup.hasShutter()) {
                    handleShutter(holder.statusRight,
                            shutterHasStatus ? status.currentState : ShutterStateEnum.STATUS_LESS);
                } else {
                    Log.w(TAG, "Status silently ignored");

                }
            }

            @Override
            protected void handleDefaultStatus(final GroupViewHolder holder) {
                // Before any status arrives, the light shows off. The shutter shows UNKNOWN, which
                // is drawn as closed, or the status-less image when the group's shutters report no
                // state.
                if (lightsVisible && shuttersVisible) {
                    handleLight(holder.statusLeft, false);
                    handleShutter(holder.statusRight,
                            shutterHasStatus ? ShutterStateEnum.UNKNOWN : ShutterStateEnum.STATUS_LESS);
                } else if (lightsVisible) {
                    handleLight(holder.statusRight, false);
                } else if (shuttersVisible) {
                    handleShutter(holder.statusRight,
                            shutterHasStatus ? ShutterStateEnum.UNKNOWN : ShutterStateEnum.STATUS_LESS);
                }
            }

            // A null power state leaves the current image unchanged and only logs a warning.
            private void handleLight(final ImageView imageView, final Boolean powerState) {
                if (powerState != null) {
                    if (powerState) {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_s_on,
                                imageView);
                    } else {
                        smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_s_off,
                                imageView);
                    }
                } else {
                    Log.w(TAG, "Light status silently ignored");
                }
            }

            private void handleShutter(final ImageView imageView,
                                       final ShutterStateEnum currentState) {
                if (currentState != null) {
                    // UNKNOWN shares the closed image, and STATUS_LESS has its own. Any other enum
                    // constant throws IllegalStateException, so a new constant needs a case here.
                    switch (currentState) {
                        case OPENED:
                            smoothLoadImage(imageWorker,
                                    R.drawable.builtin_stateindication_s_shutteropen, imageView);
                            break;
                        case INTERMEDIATE:
                            smoothLoadImage(imageWorker,
                                    R.drawable.builtin_stateindication_s_shuttermiddle, imageView);
                            break;
                        case UNKNOWN:
                        case CLOSED:
                            smoothLoadImage(imageWorker,
                                    R.drawable.builtin_stateindication_s_shutterclosed, imageView);
                            break;
                        case STATUS_LESS:
                            smoothLoadImage(imageWorker,
                                    R.drawable.s_shutternostate, imageView);
                            break;
                        default:
                            throw new IllegalStateException("unhandled currentState : "
                                    + currentState);
                    }
                } else {
                    Log.w(TAG, "Shutter status silently ignored");
                }
            }

        };

        // Stored before bind so that a later registerStatus can move this handler onto its new
        // listener.
        groupStatusHandler = statusHandler;
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(currentGroup),
                groupView.statusRight, groupView);
    }

    /**
     * Override this method to hide the menu
     * @return
     */
    protected boolean showMenu() {
        // When an override returns false, onPostCreate leaves the menu layout as defined in XML
        // and attaches no button handlers.
        return true;
    }

    /**
     * The string resource id of the title text, or -1 for none.
     *
     * @return
     */
    protected int getTitleResourceId() {
        // Returning -1 means no resource title, and refreshTitle then leaves the current text
        // alone.
        return -1;
    }

    protected void refreshTitle() {
        if (getTitleResourceId() != -1) {
            title.setText(getTitleResourceId());
        }
    }

    /**
     * The text stays until the next resume, when refreshTitle replaces it if the subclass supplies
     * a resource id.
     */
    public void setTitleText(CharSequence sequence) {
        title.setText(sequence);
    }

    /**
     * Halves the screen size for the target image. Example: a 1080x1920 display asks for 540x960.
     * Nothing loads unless getCurrentGroup returns a group, and the base method returns null. It
     * relies on the resourceWorker built by refreshService.
     */
    protected void changeBackground(final SettingsService settingsService) {
        // Get the screen dimensions
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Limit the size in order to get best fitting image
        final int width = size.x / 2;
        final int height = size.y / 2;
        final Group currentGroup = getCurrentGroup();
        if (currentGroup != null) {
            final IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker,
                    resourceIdByNameResolver);
            // Depending on the selected background we'll load the image
            // from resources.
            iconUtils.asyncloadGroupBackground(settingsService.getBackgroundResource(currentGroup),
                    mainView, getRootView(), width, height);
        }
    }

    /**
     * Default null, which turns changeBackground into a no-op until a subclass overrides it.
     */
    protected Group getCurrentGroup() {
        return null;
    }

    /**
     * Default null. It is passed to asyncloadGroupBackground together with mainView.
     */
    protected View getRootView() {
        return null;
    }

    @Override
    protected void handleKnxStatus(final boolean connected) {
        // The change is posted with runOnUiThread, so this may be called from any thread. The
        // indicator is shown while disconnected and hidden while connected.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                knxImage.setVisibility(connected ? View.GONE : View.VISIBLE);
            }
        });
    }
}
