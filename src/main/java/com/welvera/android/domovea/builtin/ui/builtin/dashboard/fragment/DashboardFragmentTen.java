/*
 * Lays out a two-column dashboard page. Each prepare*ItemView override builds one tile from the
 * given ComponentViewBuilder, sizes it with the fragment's item heights and spacing, and appends
 * it to a column. The left column holds the clock and the camera/energy tile; the right column
 * holds lights, shutters, thermostat, sequences, automatism and security. Notifications get no
 * tile of their own: they appear as a badge inside the clock view, so the notification methods
 * need prepareClockItemView to have run first. The fragment also listens to TimeService between
 * manager readiness and onPause so the clock keeps ticking while shown.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.time.TimeListener;
import com.welvera.android.domovea.builtin.services.time.TimeService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationActivityDispatcher;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.AbstractBuiltinDashboardFragment;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.component.ClockView;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.view.DashboardComponent;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.view.DashboardGradientComponent;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.CameraAndEnergyComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.AutomatismComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.SequencesComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyActivity;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.NotificationsListActivity;
import com.welvera.android.domovea.builtin.ui.builtin.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardNotificationsModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSecurityModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardThermostatModel;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

/**
 * Dashboard n°10.
 */
public class DashboardFragmentTen extends AbstractBuiltinDashboardFragment implements NotificationsListener, TimeListener {

	// column views
	private LinearLayout leftDashboardColumn;
	/**
	 * Right column for every tile except the clock and camera/energy tile; assigned in
	 * onViewCreated, so all prepare and clean methods depend on the view having been created.
	 */
	private LinearLayout righDashboardColumn;

	// clock view
	private View notificationView;
	/**
	 * Badge text view borrowed from the clock view in prepareClockItemView; it stays null until
	 * then, so refreshNotificationCount relies on that hook having run.
	 */
	private TextView notificationCountTextView;

	/**
	 * Kept so updateSequencesModel can push a new model into the existing tile instead of
	 * rebuilding it; null until prepareSequencesItemView runs.
	 */
	private SequencesComponentViewBuilder sequencesComponentViewBuilder;

	/**
	 * Factory.
	 * 
	 * @return instance
	 */
	public static DashboardFragmentTen newInstance(final Group gr) {
		final DashboardFragmentTen fragment = new DashboardFragmentTen();
		Bundle bundle = new Bundle();
		// The group travels as a Parcelable under the key "Group"; code reading the arguments must
		// use the same key.
		bundle.putParcelable("Group", gr);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		// columns views
		leftDashboardColumn = (LinearLayout) view.findViewById(R.id.left_dashboard_column);
		// findViewById returns null if the layout lacks the id, which would only fail later when a
		// column is cleared or filled.
		righDashboardColumn = (LinearLayout) view.findViewById(R.id.right_dashboard_column);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Registration waits for the manager because TimeService is looked up through it.
		registerTimeListener();
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		// Re-registers on restart because onPause removed the listener, otherwise the clock would
		// stop updating after returning to the page.
		registerTimeListener();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registrations above so no time callbacks reach a paused fragment.
		unregisterTimeListener();
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_dashboard_fragment_dashboardten;
	}

	@Override
	protected int getDimenIdForSpaceBetweenItems() {
		return R.dimen.builtin_dashboard_space_between_items;
	}

	@Override
	protected int getDimenIdForMediumItemHeight() {
		return R.dimen.builtin_dashboard_medium_item_height;
	}

	@Override
	protected int getDimenIdForSmallItemHeight() {
		return R.dimen.builtin_dashboard_small_item_height;
	}

	@Override
	protected int getDimenIdForCamerasItemHeight() {
		return R.dimen.builtin_dashboard_camera_item_height2;
	}

	@Override
	protected void refreshEphemeridInfo(final EphemerideInfoData ephemerideInfoData) {
		// Ephemeris data is shown inside the clock view, so this needs clockView to exist.
		clockView.updateEphemerideInfo(ephemerideInfoData);
	}

	@Override
	protected void cleanOldItemViews() {
		// Both columns are emptied before tiles are re-added, so a repeated refresh does not stack
		// duplicate tiles.
		leftDashboardColumn.removeAllViews();
		righDashboardColumn.removeAllViews();
	}

	@Override
	protected void prepareClockItemView() {
		final LinearLayout.LayoutParams layoutParamsClockView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not dp: 5 px above the clock and 10 px below it.
		layoutParamsClockView.setMargins(0, 5, 0, 10);

		// clock view
		clockView = new ClockView(ctx);
		clockView.setOnTouchListener(new DomoTouchListener(0.95f));
		clockView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping the clock opens the automation screen through the dispatcher, the same
				// target the automatism tile uses.
				AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
			}
		});

		// The clock goes into the left column; its position relative to the camera/energy tile
		// depends on which hook is called first.
		leftDashboardColumn.addView(clockView, layoutParamsClockView);

		// Both notification views come from the clock so later count refreshes and clicks act on
		// the badge inside it.
		notificationCountTextView = clockView.getNotificationTextView();
		notificationView = clockView.getNotificationView();

		// set the click listener
		notificationView.setOnTouchListener(new DomoTouchListener(0.94f));
		notificationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				intentHelper.goToActivity(NotificationsListActivity.class);
			}
		});

		// Draws the current time at once instead of leaving the clock blank until the first
		// onTimeChanged.
		clockView.updateTime();
	}

	@Override
	protected void prepareLightsItemView(final DashboardGroupModel lightsGroup, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent lightsItem = new DashboardGradientComponent(ctx);
		componentViewBuilder.createLightsComponentViewBuilder(lightsGroup, dashboardActionHelper.goToLightsAction(group))
				.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), lightsItem);
		// Small-height tile with a bottom margin of spaceBetweenItemsPx; lights, shutters,
		// thermostat and security all share this sizing.
		final LinearLayout.LayoutParams lightsItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
		lightsItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		lightsItem.setLayoutParams(lightsItemParams);

		righDashboardColumn.addView(lightsItem);
	}

	@Override
	protected void prepareShuttersItemView(final DashboardGroupModel shuttersGroup, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent shuttersItem = new DashboardGradientComponent(ctx);
		// Unlike the lights tile, this builder also receives the inherited shutters value along
		// with the group model.
		componentViewBuilder.createShuttersComponentViewBuilder(shutters, shuttersGroup, dashboardActionHelper.goToShuttersAction(group))
				.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), shuttersItem);
		final LinearLayout.LayoutParams shuttersItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
		shuttersItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		shuttersItem.setLayoutParams(shuttersItemParams);

		righDashboardColumn.addView(shuttersItem);
	}

	@Override
	protected void prepareThermostatItemView(final DashboardThermostatModel thermostatsModel, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent thermostatItem = new DashboardGradientComponent(ctx);
		final LinearLayout.LayoutParams thermostatItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
		thermostatItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		thermostatItem.setLayoutParams(thermostatItemParams);

		componentViewBuilder.createThermostatsComponentViewBuilder(thermostatsModel, dashboardActionHelper.goToThermostatsAction(group))
				.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), thermostatItem);

		righDashboardColumn.addView(thermostatItem);
	}

	@Override
	protected void prepareCameraEnergyItemView(final DashboardCameraEnergyModel dashboardCameraModel, final ComponentViewBuilder componentViewBuilder) {
		
		final DashboardComponent cameraComponent = new DashboardComponent(ctx);
		// The builder is stored in a field because the click Runnable asks it at tap time which
		// page is displayed and which camera is current. The cast throws ClassCastException if the
		// factory returns another builder type.
		cameraAndEnergyComponentViewBuilder = (CameraAndEnergyComponentViewBuilder) componentViewBuilder.createCameraTenComponentViewBuilder(dashboardCameraModel, new Runnable() {

			@Override
			public void run() {
				// If the tile currently shows the energy page, the tap opens EnergyActivity with
				// electricity preselected; otherwise it opens CameraActivity for the camera being
				// shown.
				if (cameraAndEnergyComponentViewBuilder.displayedIndexIsEnergy()) {
					// go to energy view
					intentHelper.goToActivity(EnergyActivity.class, new IntentHelper.IntentPutExtra() {

						@Override
						public void putExtra(final Intent intent) {
							// The cast picks the putExtra(String, Parcelable) overload so the enum
							// value is passed as a Parcelable extra.
							intent.putExtra("selectedEnergyType", (Parcelable) MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
						}
					});
				} else {
					// go to camera view
					intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {

						@Override
						public void putExtra(final Intent intent) {
							intent.putExtra("Camera", cameraAndEnergyComponentViewBuilder.getCurrentCamera());

						}
					});
				}
			}
		});

		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cameraAndEnergyComponentViewBuilder.prepareDashboardComponentView(inflater, cameraComponent);
		// This tile uses the camera item height rather than the small or medium tile height.
		final LinearLayout.LayoutParams cameraComponentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
		cameraComponentParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		cameraComponent.setLayoutParams(cameraComponentParams);

		// The camera/energy tile joins the left column below whatever is already there.
		leftDashboardColumn.addView(cameraComponent);
	}

	@Override
	protected void prepareNotificationsItemView(final DashboardNotificationsModel notificationsModel, final ComponentViewBuilder componentViewBuilder) {
		// notification is included in clock item view
		updateNotificationsItemView();
	}

	@Override
	protected void prepareSequencesItemView(final DashboardSequenceModel sequencesModel, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent sequencesItem = new DashboardGradientComponent(ctx);
		// Stored in a field so updateSequencesModel can update this tile later; the cast assumes
		// the factory returns this builder type.
		sequencesComponentViewBuilder = (SequencesComponentViewBuilder) componentViewBuilder.createSequencesComponentViewBuilder(sequencesModel, new Runnable() {

			@Override
			public void run() {
				// Services are looked up when the tile is tapped, not when it is built, so the
				// current time-program state decides the target.
				final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
				final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

				// With time programs present, the tap goes to the automation screen; without them,
				// it opens SequencesActivity in the default device view mode taken from settings.
				if (timeProgramService.hasTimePrograms()) {
					AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
				} else {
					intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {

						@Override
						public void putExtra(final Intent intent) {
							intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);

						}
					});
				}
			}
		});
		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sequencesComponentViewBuilder.prepareDashboardComponentView(inflater, sequencesItem);
		// Sequences and automatism tiles use the medium height, while the other right-column tiles
		// use the small height.
		final LinearLayout.LayoutParams sequencesItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
		sequencesItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		sequencesItem.setLayoutParams(sequencesItemParams);

		righDashboardColumn.addView(sequencesItem);
	}

	@Override
	protected void prepareAutomatismItemView(final DashboardAutomatismModel automatismModel, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent automatismItem = new DashboardGradientComponent(ctx);
		// Assigned to an inherited field, so the builder stays reachable after this method
		// returns.
		automatismComponentViewBuilder = (AutomatismComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(automatismModel, new Runnable() {

			@Override
			public void run() {
				AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
			}
		});

		final LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		automatismComponentViewBuilder.prepareDashboardComponentView(inflater, automatismItem);
		final LinearLayout.LayoutParams automatismItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mediumItemviewHeight);
		automatismItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		automatismItem.setLayoutParams(automatismItemParams);

		righDashboardColumn.addView(automatismItem);
	}

	@Override
	protected void prepareSecurityItemView(final DashboardSecurityModel securityModel, final ComponentViewBuilder componentViewBuilder) {
		final DashboardGradientComponent securityItem = new DashboardGradientComponent(ctx);
		// The builder is used once and not kept, so later security changes need this method to run
		// again.
		componentViewBuilder.createSecurityComponentViewBuilder(securityModel, new Runnable() {

			@Override
			public void run() {
				intentHelper.goToActivity(SecurityActivity.class);
			}
		}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), securityItem);

		final LinearLayout.LayoutParams securityItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallItemviewHeight);
		securityItemParams.setMargins(0, 0, 0, spaceBetweenItemsPx);
		securityItem.setLayoutParams(securityItemParams);

		righDashboardColumn.addView(securityItem);
	}

	@Override
	protected View getNotificationsView() {
		// Notifications are reached through the clock, which must already be prepared.
		return clockView.getNotificationView();
	}

	@Override
	protected NotificationsListener getNotificationsListener() {
		// The fragment itself receives notification count changes and updates the clock badge in
		// refreshNotificationCount.
		return this;
	}

	@Override
	protected void updateSequencesModel(final DashboardSequenceModel sequencesModel) {
		// Before the sequences tile exists, there is no builder to update, so the automatism part
		// is refreshed instead.
		if (sequencesComponentViewBuilder != null) {
			sequencesComponentViewBuilder.updateModel(sequencesModel);
		} else {
			refreshAutomatism();
		}
	}

	@Override
	public void refreshNotificationCount(final DashboardNotificationsModel dashboardNotificationsModel) {
		// set displayed notification
		clockView.displayRedNotificationView();

		// For example, three notifications make the badge visible with text "3"; an empty list
		// hides it with INVISIBLE, which keeps its layout space, unlike GONE.
		if (dashboardNotificationsModel.notifications.size() > 0) {
			notificationCountTextView.setVisibility(View.VISIBLE);

			notificationCountTextView.setText(Integer.toString(dashboardNotificationsModel.notifications.size()));
		} else {
			// update view
			notificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	// =========================
	// TimeListener
	// =========================

	private void registerTimeListener() {
		// get service
		final TimeService timeService = manager.getBusinessService(TimeService.class);
		// Both ready callbacks call this, and onPause undoes it through unregisterTimeListener.
		timeService.registerTimeListener(this);
	}

	private void unregisterTimeListener() {
		// get service
		final TimeService timeService = manager.getBusinessService(TimeService.class);
		timeService.unregisterTimeListener(this);
	}

	@Override
	public void onTimeChanged() {
		// Time events can arrive before prepareClockItemView has created the clock, so they are
		// ignored until it exists.
		if (clockView != null) {
			clockView.updateTime();
		}
	}
}
