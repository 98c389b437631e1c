/*
 * Builds the smartphone dashboard by filling three vertical columns (main, cameras, little
 * components) with one tile for each feature that is present. cleanOldItemViews empties all three
 * columns, and prepareItemViews refills them in a fixed order. It reads inherited state such as
 * the lights, shutters, thermostats, house statuses, cameras, notifications, group, tile heights
 * and ctx. Each tile combines a model, a component view builder obtained from the given factory,
 * and a Runnable that opens the matching screen or runs an action helper action. The automatism,
 * camera and notification builders are kept in inherited fields rather than discarded after use.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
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
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.AbstractTabletDashboardFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardGradientItemView;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.view.DashboardItemViewImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewBuilder.ComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.automatism.AutomatismDashBoardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.notification.NotificationDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.helper.DashboardActionHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.status.StatusActivity;
import com.welvera.android.domovea.builtin.utils.list.ListHelper;

import java.util.List;

/**
 * Smartphone variant of the tablet dashboard base. It supplies the layout, the column each tile
 * goes into, the smartphone action helper and the sequences activity class.
 */
public class DashboardFragment extends AbstractTabletDashboardFragment {

	private static final String TAG = DashboardFragment.class.getSimpleName();

	// items view column
	private LinearLayout mainColumn;
	/**
	 * Cameras get a column of their own. The little components column receives the house status,
	 * security and notifications tiles.
	 */
	private LinearLayout cameraColumn;
	private LinearLayout littleComponentColumn;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.mobile_smartphone_dashboard_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The columns must be looked up before any clean or prepare call, because those methods
		// use the three fields without checking them.
		mainColumn = (LinearLayout) view.findViewById(R.id.component_column);
		cameraColumn = (LinearLayout) view.findViewById(R.id.camera_component_column);
		littleComponentColumn = (LinearLayout) view.findViewById(R.id.little_component_column);
	}

	/**
	 * No identifiers are added beyond those the base class lists.
	 */
	@Override
	protected void completeListenedIdentifierList(final List<BaseIdentifier> identifierList) {
		// nothing to do
	}

	@Override
	protected void cleanOldItemViews() {
		// Every column is emptied before a rebuild, so calling prepareItemViews again replaces
		// tiles instead of stacking duplicates.
		mainColumn.removeAllViews();
		cameraColumn.removeAllViews();
		littleComponentColumn.removeAllViews();
	}

	@Override
	protected void prepareItemViews(ComponentViewBuilder componentViewBuilder) {
		// Call order fixes the top-to-bottom order within each column. The main column gets
		// lights, shutters, thermostats, then sequences. The little column gets house status,
		// security, then notifications. Cameras fill their own column.
		prepareLightsItemView(componentViewBuilder);
		prepareShuttersItemView(componentViewBuilder);
		prepareThermostatsItemView(componentViewBuilder);
		prepareSequencesItemView(componentViewBuilder);
		prepareHouseStatusesItemView(componentViewBuilder);
		prepareGlobalAlarmControlItemView(componentViewBuilder);
		prepareNotificationsItemView(componentViewBuilder);
		prepareCamerasItemView(componentViewBuilder);
	}

	private void prepareGlobalAlarmControlItemView(ComponentViewBuilder componentViewBuilder) {
		// This tile appears only when a global alarm control exists. It uses the medium height,
		// while the group tiles use the small height.
		if (globalAlarmControl != null) {
			DashboardGradientItemView globalAlarmItem = new DashboardGradientItemView(ctx);
			DashboardSecurityModel securityModel = new DashboardSecurityModel();
			securityModel.objectName = getString(R.string.cat_security_key);
			securityModel.dataObject = globalAlarmControl;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			globalAlarmItem.setLayoutParams(params);
			componentViewBuilder.createSecurityComponentViewBuilder(securityModel, new Runnable() {
				@Override
				public void run() {
					intentHelper.goToActivity(SecurityActivity.class);
				}
			}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), globalAlarmItem);
			// add to little components column
			littleComponentColumn.addView(globalAlarmItem);
		}
	}

	private void prepareLightsItemView(ComponentViewBuilder componentViewBuilder) {
		// The lights and shutters tiles both point their model's dataObject at the shared group.
		if (hasLights) {
			DashboardGradientItemView lightsItem = new DashboardGradientItemView(ctx);
			DashboardGroupModel lightGroupModel = new DashboardGroupModel();
			lightGroupModel.objectName = getString(R.string.group_lights_title_key);
			lightGroupModel.dataObject = group;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			lightsItem.setLayoutParams(params);
			componentViewBuilder.createLightComponentViewBuilder(lightGroupModel, new Runnable() {
				@Override
				public void run() {
					// The action is fetched from the helper when the tile is tapped, so it uses
					// the lights and group fields as they are at that moment, not as they were
					// when the tile was built.
					dashboardActionHelper.goToLightsAction(lights, group).run();
				}
			}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), lightsItem);
			// add to column
			mainColumn.addView(lightsItem);
		}
	}

	private void prepareShuttersItemView(ComponentViewBuilder componentViewBuilder) {
		if (hasShutters) {
			DashboardGradientItemView shuttersItem = new DashboardGradientItemView(ctx);
			DashboardGroupModel shutterGroupModel = new DashboardGroupModel();
			shutterGroupModel.objectName = getString(R.string.group_shutters_title_key);
			shutterGroupModel.dataObject = group;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			shuttersItem.setLayoutParams(params);
			// Unlike the lights builder, the shutter builder also receives the shutter list
			// itself.
			componentViewBuilder.createShutterComponentViewBuilder(shutters, shutterGroupModel, new Runnable() {

				@Override
				public void run() {
					dashboardActionHelper.goToShuttersAction(shutters, group).run();
				}
			}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), shuttersItem);
			// add to column
			mainColumn.addView(shuttersItem);
		}
	}

	private void prepareThermostatsItemView(ComponentViewBuilder componentViewBuilder) {
		// The tile is added only when at least one thermostat is known. Its model carries both the
		// group and the full thermostat list.
		if (thermostats.size() > 0) {
			DashboardGradientItemView thermostatsItem = new DashboardGradientItemView(ctx);
			DashboardThermostatModel thermostatModel = new DashboardThermostatModel();
			thermostatModel.objectName = getString(R.string.dashboard_uppercase_temperature_key);
			thermostatModel.dataObject = group;
			thermostatModel.thermostats = thermostats;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			thermostatsItem.setLayoutParams(params);
			componentViewBuilder.createThermostatGroupComponentViewBuilder(thermostatModel, new Runnable() {

				@Override
				public void run() {
					dashboardActionHelper.goToThermostatsAction(thermostats).run();
				}
			}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), thermostatsItem);
			// add to column
			mainColumn.addView(thermostatsItem);
		}
	}

	private void prepareHouseStatusesItemView(ComponentViewBuilder componentViewBuilder) {
		if (houseStatuses.size() > 0) {
			// The model pairs the house statuses with the server identifier currently reported by
			// the connection service.
			ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			// prepare house status view
			DashboardGradientItemView houseStatusItem = new DashboardGradientItemView(ctx);
			DashboardHomeStatusModel dashboardHomeStatusModel = new DashboardHomeStatusModel();
			dashboardHomeStatusModel.objectName = getString(R.string.dashboard_uppercase_homestatus_key);
			dashboardHomeStatusModel.houseStatuses = houseStatuses;
			dashboardHomeStatusModel.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
			componentViewBuilder.createHomeStatusComponentViewBuilder(dashboardHomeStatusModel, new Runnable() {

				@Override
				public void run() {
					intentHelper.goToActivity(StatusActivity.class);
				}
			}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), houseStatusItem);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, smallItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			houseStatusItem.setLayoutParams(params);
			// add to little components
			littleComponentColumn.addView(houseStatusItem);
		}
	}

	private void prepareSequencesItemView(ComponentViewBuilder componentViewBuilder) {
		// sequences
		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		boolean hasSequences = false;
		// A NotConnectedException leaves hasSequences false, so without a connection this tile
		// depends on time programs alone.
		try {
			hasSequences = itemsService.hasSequences();
		} catch (NotConnectedException e) {
		}
		// time programs
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		boolean hasTimePrograms = timeProgramService.hasTimePrograms();

		if (hasSequences || hasTimePrograms) {
			DashboardGradientItemView sequencesItem = new DashboardGradientItemView(ctx);
			// init
			if (hasTimePrograms) {
				DashboardAutomatismModel model = new DashboardAutomatismModel();
				model.objectName = getString(R.string.sequences_title_key);
				model.automatismModel = timeProgramService.getNextPrograms();
				// The builder is kept in the inherited automatismComponent field, and the returned
				// builder is cast to the automatism type.
				automatismComponent = (AutomatismDashBoardComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(model, true, new Runnable() {

					@Override
					public void run() {
						intentHelper.goToActivity(AutomationActivity.class);
					}
				});
				automatismComponent.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), sequencesItem);
			} else if (hasSequences) {
				prepareSequencesItemView(componentViewBuilder, sequencesItem);
			}
			// This tile is 1.6 times the small height, truncated to an int. For example, a small
			// height of 100 gives 160, and 101 gives 161.6, which becomes 161.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (smallItemviewHeight * 1.6));
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			sequencesItem.setLayoutParams(params);
			mainColumn.addView(sequencesItem);

		}
	}

	private void prepareCamerasItemView(ComponentViewBuilder componentViewBuilder) {
		// destroy if existing
		if (cameraDashboardComponentViewBuilder != null) {
			cameraDashboardComponentViewBuilder.destroyCamera();
			cameraDashboardComponentViewBuilder = null;
		}

		if (cameras.size() > 0) {
			DashboardItemViewImpl camerasItem = new DashboardItemViewImpl(ctx);
			DashboardCameraModel dashboardCameraModel = new DashboardCameraModel();
			dashboardCameraModel.objectName = getString(R.string.cameras_key);
			dashboardCameraModel.cameras = cameras;
			cameraDashboardComponentViewBuilder = (CameraDashboardComponentViewBuilder) componentViewBuilder.createCameraComponentViewBuilder(dashboardCameraModel, new Runnable() {
				@Override
				public void run() {
					intentHelper.goToActivity(CameraDetailActivity.class, new IntentHelper.IntentPutExtra() {

						@Override
						public void putExtra(Intent intent) {
							// Both values are read at tap time. The camera currently shown by the
							// stored builder is sent, along with the whole camera list copied into
							// an ArrayList for the parcelable extra.
							intent.putExtra("Camera", (Camera) cameraDashboardComponentViewBuilder.getCurrentCamera());
							intent.putParcelableArrayListExtra("CameraList", ListHelper.toArrayList(cameras));
						}
					});
				}
			});
			cameraDashboardComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), camerasItem);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
			camerasItem.setLayoutParams(params);
			// add to cameras components
			cameraColumn.addView(camerasItem);
		}
	}

	private void prepareNotificationsItemView(ComponentViewBuilder componentViewBuilder) {
		// prepare the main notifications view
		notificationsItemView = new DashboardGradientItemView(ctx);
		// create notification model
		DashboardNotificationsModel notificationModel = new DashboardNotificationsModel();
		// Unlike the other tiles, this one has no presence check, so it is built on every rebuild
		// with whatever notifications list is current.
		notificationModel.notifications = notifications;
		notificationModel.objectName = getString(R.string.notifications_title_key);
		notificationViewBuilder = (NotificationDashboardComponentViewBuilder) componentViewBuilder.createNotificationComponentViewBuilder(notificationModel, new Runnable() {
			@Override
			public void run() {
				intentHelper.goToActivity(NotificationListActivity.class);
			}
		});
		// The view and builder are stored in inherited fields, and updateNotificationsItemView
		// runs only after the tile has been added to its column.
		notificationViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), notificationsItemView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, notificationsItemviewHeight);
		params.setMargins(0, 0, 0, spaceBetweenItemsPx);
		notificationsItemView.setLayoutParams(params);
		// add to little components column
		littleComponentColumn.addView(notificationsItemView);
		// update notification view
		updateNotificationsItemView();
	}

	@Override
	protected AbstractDashboardActionHelper getDashboardActionHelperInstance(Activity activity, Manager manager) {
		// Returns the smartphone action helper, built from the hosting activity and the manager.
		return new DashboardActionHelper(activity, manager);
	}

	@Override
	protected Class getSequencesActivityClass() {
		// The smartphone screen class that the base class uses for sequences.
		return SequencesActivity.class;
	}

}
