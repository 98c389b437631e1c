/*
 * Builds the tablet dashboard as columns of tiles. Its overrides clear all columns, then rebuild
 * the tiles, using item lists and flags held by the base dashboard fragment. Whether a global
 * alarm control exists picks the layout: a three-column panel (C, D, E) or a two-column panel (A,
 * B). chooseColumnStructure sets the firstColumn, secondcolumn and thirdColumn aliases, which
 * every later prepare method depends on, so it must run first. Each tile pairs a gradient or plain
 * item view with a model, and a builder fills the view and wires a tap action that opens a screen
 * or popup. The fragment also releases the previous camera builder on each rebuild and tracks
 * whether the notifications popup is open.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.dashboard.helper.AbstractDashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.AbstractTabletDashboardFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardClockView;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardGradientItemView;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardItemViewImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewBuilder.ComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.notifications.NotificationsWrapperFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.status.HouseStatusFragment;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.List;

/**
 * UI Creation for Tablet Dashboard
 */
public class DashboardFragment extends AbstractTabletDashboardFragment {

    private static final String TAG = DashboardFragment.class.getSimpleName();

    // Uis

    private LinearLayout twoColumnPanel;
    /**
     * The two panels are alternatives: chooseColumnStructure shows exactly one and sets the other
     * to GONE, so their columns never both display.
     */
    private LinearLayout threeColumnPanel;

    /**
     * A and B serve as the columns of the two-column panel; C, D and E serve the three-column
     * panel. All five are looked up once, even though only one set is used per rebuild.
     */
    private LinearLayout columnA;
    private LinearLayout columnB;
    private LinearLayout columnC;
    private LinearLayout columnD;
    private LinearLayout columnE;

    /**
     * The clock view is created once per view creation and added again on every rebuild. This
     * works because cleanOldItemViews detaches it from its column first. A view that still had a
     * parent would make addView throw.
     */
    private DashboardClockView dashboardClockView;

    // Other
    protected boolean hasThreeColumns = true;
    /**
     * These aliases point at whichever physical columns the current layout uses. secondcolumn is
     * null in two-column mode, so it may only be used when hasThreeColumns is true.
     */
    private LinearLayout firstColumn;
    private LinearLayout secondcolumn;
    private LinearLayout thirdColumn;
    /**
     * Replaced by a fresh instance on every tap of the notifications tile; only the most recent
     * popup is referenced.
     */
    private NotificationsWrapperFragment notificationsWrapperFragment;
    /**
     * Set true and false by the popup controller callbacks, and exposed through
     * isNotificationPopupAlive.
     */
    private boolean notificationPopupAlive;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.mobile_tablet_dashboard_dashboardfragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first, so inherited fields such as ctx are usable in the rest of
        // this method.
        super.onViewCreated(view, savedInstanceState);

        // Initialisation of panel and column
        twoColumnPanel = (LinearLayout) view.findViewById(R.id.two_column_panel);
        threeColumnPanel = (LinearLayout) view.findViewById(R.id.three_column_panel);

        // getView() already returns the view passed in at this point, so these lookups search the
        // same hierarchy as the panel lookups above.
        columnA = (LinearLayout) getView().findViewById(R.id.dashboard_column_a);
        columnB = (LinearLayout) getView().findViewById(R.id.dashboard_column_b);
        columnC = (LinearLayout) getView().findViewById(R.id.dashboard_column_c);
        columnD = (LinearLayout) getView().findViewById(R.id.dashboard_column_d);
        columnE = (LinearLayout) getView().findViewById(R.id.dashboard_column_e);

        // The clock is built from the inherited context and is first added to a column during
        // prepareItemViews.
        dashboardClockView = new DashboardClockView(ctx);
    }

    @Override
    protected void completeListenedIdentifierList(List<BaseIdentifier> identifierList) {
        // Appends one parsed identifier per light, shutter and thermostat to the caller's list;
        // cameras, house statuses and notifications are not added, and duplicates are not
        // filtered.
        for (DataObject obj : lights) {
            identifierList.add(BaseIdentifier.parse(obj));
        }
        for (DataObject obj : shutters) {
            identifierList.add(BaseIdentifier.parse(obj));
        }
        for (DataObject obj : thermostats) {
            identifierList.add(BaseIdentifier.parse(obj));
        }
    }

    @Override
    protected void cleanOldItemViews() {
        // All five columns are cleared, not just the visible set. The layout can switch between
        // two and three columns from one rebuild to the next, and tiles left in the hidden panel
        // would otherwise linger.
        columnA.removeAllViews();
        columnB.removeAllViews();
        columnC.removeAllViews();
        columnD.removeAllViews();
        columnE.removeAllViews();
    }

    @Override
    protected void prepareItemViews(ComponentViewBuilder componentViewBuilder) {
        // Call order sets tile order inside each column. With an alarm control: column C gets
        // clock, alarm, notifications; D gets house status, sequences; E gets lights, shutters,
        // thermostats, cameras. Without one: A gets clock, house status, sequences, notifications;
        // B gets lights, shutters, thermostats, cameras.
        chooseColumnStructure();
        prepareClockItemView();
        prepareGlobalAlarmControlItemView(componentViewBuilder);
        prepareLightsItemView(componentViewBuilder);
        prepareShuttersItemView(componentViewBuilder);
        prepareThermostatsItemView(componentViewBuilder);
        prepareHouseStatusesItemView(componentViewBuilder);
        prepareSequencesItemView(componentViewBuilder);
        prepareCamerasItemView(componentViewBuilder);
        prepareNotificationsItemView(componentViewBuilder);
    }

    /**
     * The only place that decides the layout; the alarm tile below uses the same null test, so it
     * appears only in three-column mode.
     */
    private void chooseColumnStructure() {
        // Configure 3 columns panel
        if (this.globalAlarmControl != null) {
            this.hasThreeColumns = true;
            threeColumnPanel.setVisibility(View.VISIBLE);
            twoColumnPanel.setVisibility(View.GONE);
            firstColumn = columnC;
            secondcolumn = columnD;
            thirdColumn = columnE;
        } else {
            // Configure 2 columns panel
            this.hasThreeColumns = false;
            threeColumnPanel.setVisibility(View.GONE);
            twoColumnPanel.setVisibility(View.VISIBLE);
            firstColumn = columnA;
            // Two-column mode has no middle column; tiles meant for it are redirected to
            // firstColumn by the hasThreeColumns checks further down.
            secondcolumn = null;
            thirdColumn = columnB;
        }
    }

    private void prepareClockItemView() {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every tile gets only a bottom margin of spaceBetweenItemsPx, which spaces tiles
        // vertically within a column.
        params1.setMargins(0, 0, 0, spaceBetweenItemsPx);
        firstColumn.addView(dashboardClockView, params1);
        // Refreshes the displayed time immediately on each rebuild rather than waiting for the
        // clock's own update.
        dashboardClockView.updateTime();
    }

    private void prepareGlobalAlarmControlItemView(ComponentViewBuilder componentViewBuilder) {
        // Same condition as chooseColumnStructure, so when this tile is built firstColumn is
        // column C.
        if (this.globalAlarmControl != null) {

            DashboardGradientItemView globalAlarmItem = new DashboardGradientItemView(ctx);
            // Prepare model
            DashboardSecurityModel securityModel = new DashboardSecurityModel();
            securityModel.objectName = getString(R.string.cat_security_key);
            securityModel.dataObject = this.globalAlarmControl;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            globalAlarmItem.setLayoutParams(params);

            // Tapping the alarm tile opens SecurityActivity through the inherited intent helper.
            DashboardComponentViewBuilder builder = componentViewBuilder.createSecurityComponentViewBuilder(securityModel, new Runnable() {
                @Override
                public void run() {
                    intentHelper.goToActivity(SecurityActivity.class);
                }
            });
            // The builder inflates its content into the given item view using the system layout
            // inflater obtained from ctx.
            builder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), globalAlarmItem);
            firstColumn.addView(globalAlarmItem);
        }
    }

    private void prepareLightsItemView(ComponentViewBuilder componentViewBuilder) {
        // hasLights is an inherited flag, not a list size check. The lights list itself is still
        // passed to the tap action below.
        if (this.hasLights) {

            DashboardGradientItemView lightsItem = new DashboardGradientItemView(ctx);
            // Prepare model
            DashboardGroupModel lightGroupModel = new DashboardGroupModel();
            lightGroupModel.objectName = getString(R.string.group_lights_title_key);
            // Light, shutter and thermostat tiles all use the same inherited group object as their
            // data object.
            lightGroupModel.dataObject = this.group;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            lightsItem.setLayoutParams(params);

            // The tap action comes from the action helper, which for this fragment is a
            // DashboardActionHelper (see getDashboardActionHelperInstance).
            DashboardComponentViewBuilder builder = componentViewBuilder.createLightComponentViewBuilder(lightGroupModel, dashboardActionHelper.goToLightsAction(lights, this.group));
            builder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), lightsItem);
            thirdColumn.addView(lightsItem);
        }
    }

    private void prepareShuttersItemView(ComponentViewBuilder componentViewBuilder) {
        if (this.hasShutters) {
            DashboardGradientItemView shuttersItem = new DashboardGradientItemView(ctx);

            // Prepare model
            DashboardGroupModel shutterGroupModel = new DashboardGroupModel();
            shutterGroupModel.objectName = getString(R.string.group_shutters_title_key);
            shutterGroupModel.dataObject = this.group;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            shuttersItem.setLayoutParams(params);

            // Unlike the lights builder, the shutter builder also receives the raw shutters list,
            // not just the group model.
            DashboardComponentViewBuilder builder = componentViewBuilder.createShutterComponentViewBuilder(shutters, shutterGroupModel, dashboardActionHelper.goToShuttersAction(shutters, this.group));
            builder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), shuttersItem);
            thirdColumn.addView(shuttersItem);
        }
    }

    private void prepareThermostatsItemView(ComponentViewBuilder componentViewBuilder) {
        // The tile appears only when at least one thermostat is loaded; an empty list adds nothing
        // to thirdColumn.
        if (thermostats.size() > 0) {
            DashboardGradientItemView thermostatsItem = new DashboardGradientItemView(ctx);

            // Prepare model
            DashboardThermostatModel thermostatModel = new DashboardThermostatModel();
            thermostatModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
            thermostatModel.dataObject = this.group;
            // The thermostats list is passed through the model as well as to the tap action.
            thermostatModel.thermostats = thermostats;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            thermostatsItem.setLayoutParams(params);

            DashboardComponentViewBuilder builder = componentViewBuilder.createThermostatGroupComponentViewBuilder(thermostatModel, dashboardActionHelper.goToThermostatsAction(thermostats));
            builder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), thermostatsItem);
            thirdColumn.addView(thermostatsItem);
        }
    }

    private void prepareHouseStatusesItemView(ComponentViewBuilder componentViewBuilder) {
        if (houseStatuses.size() > 0) {

            // The connection service supplies the current server identifier, which the house
            // status model carries next to the statuses.
            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

            DashboardGradientItemView houseStatusItem = new DashboardGradientItemView(ctx);

            // Prepare model
            DashboardHomeStatusModel dashboardHomeStatusModel = new DashboardHomeStatusModel();
            dashboardHomeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);
            dashboardHomeStatusModel.houseStatuses = houseStatuses;
            dashboardHomeStatusModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();

            DashboardComponentViewBuilder builder = componentViewBuilder.createHomeStatusComponentViewBuilder(dashboardHomeStatusModel, new Runnable() {
                @Override
                public void run() {
                    // Tapping shows the house status dialog through the activity's support
                    // fragment manager, tagged "houseStatus".
                    HouseStatusFragment.newInstance().show(getActivity().getSupportFragmentManager(), "houseStatus");
                }
            });
            // Here layout params are set after the builder fills the view, unlike the other tiles;
            // either way they are in place before addView.
            builder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), houseStatusItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            houseStatusItem.setLayoutParams(params);
            // Middle column in three-column mode, otherwise the first column below the clock.
            if (this.hasThreeColumns) {
                secondcolumn.addView(houseStatusItem);
            } else {
                firstColumn.addView(houseStatusItem);
            }
        }
    }

    private void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder) {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        boolean hasSequences = false;
        try{
            // If the items service reports NotConnectedException, the exception is swallowed and
            // hasSequences stays false, so the tile then depends only on time programs.
            hasSequences = itemsService.hasSequences();
        }catch (NotConnectedException e){
        }

        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        boolean hasTimePrograms = timeProgramService.hasTimePrograms();

        // No tile is added when there are neither sequences nor time programs.
        if (hasSequences || hasTimePrograms) {
            DashboardGradientItemView sequencesItem = new DashboardGradientItemView(ctx);

            // Time programs take precedence. When both exist, the tile shows the next programs and
            // opens AutomationActivity, and sequences are not shown here.
            if (hasTimePrograms) {
                // Prepare model
                DashboardAutomatismModel model = new DashboardAutomatismModel();
                model.objectName = getString(R.string.sequences_title_key);
                model.automatismModel = timeProgramService.getNextPrograms();
                // The builder is kept in the inherited automatismComponent field, so the cast
                // assumes the factory returns an AutomatismDashBoardComponentViewBuilder.
                this.automatismComponent = (AutomatismDashBoardComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(model, false, new Runnable() {
                    @Override
                    public void run() {
                        intentHelper.goToActivity(AutomationActivity.class);
                    }
                });
                this.automatismComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), sequencesItem);
            } else {
                // Delegates to the two-argument overload, which fills the same sequencesItem with
                // sequence content.
                prepareSequencesItemView(componentViewBuilder, sequencesItem);
            }

            // Sequence and alarm tiles use the medium height; lights, shutters, thermostats and
            // house status use the small one.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            sequencesItem.setLayoutParams(params);
            
            if (this.hasThreeColumns) {
                secondcolumn.addView(sequencesItem);
            } else {
                firstColumn.addView(sequencesItem);
            }
        }
    }


    private void prepareCamerasItemView(ComponentViewBuilder componentViewBuilder) {
        // Any camera builder from the previous rebuild is destroyed and cleared first. If there
        // are now no cameras, the field then stays null instead of pointing at a released builder.
        if (cameraDashboardComponentViewBuilder != null) {
            cameraDashboardComponentViewBuilder.destroyCamera();
            cameraDashboardComponentViewBuilder = null;
        }
        // Cameras use a plain DashboardItemViewImpl and their own height, not the gradient tile
        // used by the others.
        if (cameras.size() > 0) {
            DashboardItemViewImpl camerasItem = new DashboardItemViewImpl(ctx);

            // Prepare model
            DashboardCameraModel dashboardCameraModel = new DashboardCameraModel();
            dashboardCameraModel.objectName = getString(R.string.cameras_key);
            dashboardCameraModel.cameras = cameras;

            cameraDashboardComponentViewBuilder = (CameraDashboardComponentViewBuilder) componentViewBuilder.createCameraComponentViewBuilder(dashboardCameraModel, new Runnable() {
                @Override
                public void run() {
                    intentHelper.goToActivity(CameraDetailActivity.class, new IntentHelper.IntentPutExtra() {
                        @Override
                        public void putExtra(Intent intent) {
                            // The camera is read from the builder at tap time, so the detail
                            // screen opens on whichever camera the tile is currently showing. The
                            // full list goes along as a parcelable ArrayList.
                            intent.putExtra("Camera", (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
                            intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(cameras));
                        }
                    });
                }
            });
            cameraDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), camerasItem);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
            params.setMargins(0, 0, 0, spaceBetweenItemsPx);
            camerasItem.setLayoutParams(params);

            // Cameras are always the last tile of thirdColumn, since this runs after lights,
            // shutters and thermostats.
            thirdColumn.addView(camerasItem);
        }
    }


    private void prepareNotificationsItemView(ComponentViewBuilder componentViewBuilder) {
        // The inherited notificationsItemView field is replaced on every rebuild and always placed
        // at the bottom of firstColumn.
        notificationsItemView = new DashboardGradientItemView(ctx);

        // Prepare model
        DashboardNotificationsModel notificationModel = new DashboardNotificationsModel();
        notificationModel.notifications = notifications;
        notificationModel.objectName = getString(R.string.notifications_title_key);

        // Unlike the other tiles, this one is always built, even with no notifications. Its
        // builder is kept in an inherited field for later updates.
        this.notificationViewBuilder = (NotificationDashboardComponentViewBuilder) componentViewBuilder.createNotificationComponentViewBuilder(notificationModel, new Runnable() {
            @Override
            public void run() {
                // Each tap builds a new wrapper fragment. Its controller callbacks set or clear
                // notificationPopupAlive when the popup opens or closes.
                notificationsWrapperFragment = NotificationsWrapperFragment.newInstance(false);
                notificationsWrapperFragment.setController(new DomoveaTabletActionBarModalPopupFragmentController() {
                    @Override
                    public void onPopupShown() {
                        notificationPopupAlive = true;
                    }

                    @Override
                    public void onPopupClosed() {
                        notificationPopupAlive = false;
                    }
                });
                // Shown with getFragmentManager(), tagged "notificationsPopup", whereas the house
                // status dialog uses the activity's support manager.
                notificationsWrapperFragment.show(getFragmentManager(), "notificationsPopup");
            }
        });
        this.notificationViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), notificationsItemView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, notificationsItemviewHeight);
        params.setMargins(0, 0, 0, spaceBetweenItemsPx);
        notificationsItemView.setLayoutParams(params);
        firstColumn.addView(notificationsItemView);
        // Called only after the view is added, so the update applies to the tile now in the
        // column.
        updateNotificationsItemView();
    }

    @Override
    protected AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity, Manager manager) {
        // Supplies the tablet-specific action helper that the lights, shutters and thermostats
        // tiles use for their tap actions.
        return new DashboardActionHelper(activity, manager);
    }

    @Override
    protected Class getSequencesActivityClass() {
        // Tells the base class which activity to use as the sequences screen on tablets.
        return SequencesActivity.class;
    }

    /**
     * True from the popup's shown callback until its closed callback; false before any popup has
     * been opened.
     */
    public boolean isNotificationPopupAlive() {
        return notificationPopupAlive;
    }
}
