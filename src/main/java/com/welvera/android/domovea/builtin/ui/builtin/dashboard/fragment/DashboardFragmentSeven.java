/*
 * Lays out the dashboard for the seven-inch built-in screen. The base fragment drives the build
 * through the prepare…ItemView callbacks, and each one fills a component through the given
 * ComponentViewBuilder and places it in one of five LinearLayouts looked up in onViewCreated. A
 * running count of small tiles, reset by cleanOldItemViews, sets margins and decides whether a
 * tile goes into the first or second right-hand row. The clock view also hosts the notification
 * badge and is refreshed by TimeService ticks from manager readiness until onPause. Later
 * notification counts and sequence models go into views and builders kept in fields.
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
 * The fragment is its own NotificationsListener, returned by getNotificationsListener, and its own
 * TimeListener, registered with TimeService.
 */
public class DashboardFragmentSeven extends AbstractBuiltinDashboardFragment implements NotificationsListener, TimeListener {

	/**
	 * Badge area inside the clock view. It is taken from clockView in prepareClockItemView, so it
	 * is null until that runs, and getNotificationsView returns it.
	 */
	private View notificationView;

	/**
	 * Count label inside the clock view, written by refreshNotificationCount.
	 */
	private TextView notificationCountTextView;

	/**
	 * Number of small tiles (lights, shutters, thermostat, security) added since the last
	 * cleanOldItemViews. It sets margins and rows: the third tile goes to the second row.
	 */
	private int nbSmallElements = 0;

	/**
	 * Containers from the layout resource. The left column holds the clock, the three right rows
	 * hold small tiles and the camera/energy tile, and the automatism column holds the sequences
	 * and automatism tiles.
	 */
	private LinearLayout leftDashboardColumn;
	private LinearLayout firstRightLinearLayout;
	private LinearLayout secondRightLinearLayout;
	private LinearLayout thirdRightLinearLayout;
	private LinearLayout automatismLinearLayout;

	/**
	 * Pixel height of the sequences tile, read when that tile is prepared.
	 */
	private int automatismHeight;
	/**
	 * Kept so updateSequencesModel can push a new model into the existing tile. It stays null
	 * until prepareSequencesItemView has run.
	 */
	private SequencesComponentViewBuilder sequencesViewBuilder;

	/**
	 * Pixel width of each small tile and the gap to its right neighbour, both read in
	 * onViewCreated.
	 */
	private int componentGroupWidth;
	private int rightMarginSmallComponent;
	
	/**
	 * The group goes into the arguments Bundle under the key "Group". The framework keeps
	 * arguments when it recreates a fragment.
	 */
	public static DashboardFragmentSeven newInstance(Group group) {
		DashboardFragmentSeven dashboardFragment = new DashboardFragmentSeven();
		Bundle arguments = new Bundle();
		arguments.putParcelable("Group", group);
		dashboardFragment.setArguments(arguments);
		return dashboardFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Only looks up containers and sizes. The prepare callbacks use these fields, so they must
		// not run before this.
		leftDashboardColumn = (LinearLayout) view.findViewById(R.id.left_dashboard_column);
		firstRightLinearLayout = (LinearLayout) view.findViewById(R.id.firstline_right_dashboard_column);
		secondRightLinearLayout = (LinearLayout) view.findViewById(R.id.secondline_right_dashboard_column);
		thirdRightLinearLayout = (LinearLayout) view.findViewById(R.id.thirdline_right_dashboard_column);
		automatismLinearLayout = (LinearLayout) view.findViewById(R.id.automatism_dashboard_column);

		componentGroupWidth = getResources().getDimensionPixelSize(R.dimen.builtin_dashboard7_component_size_width);
		rightMarginSmallComponent = getResources().getDimensionPixelSize(R.dimen.builtin_dashboard7_small_space_between_items);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		// Listening starts only once the manager is ready, because the TimeService is obtained
		// through it.
		registerTimeListener();
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();

		// Registers again after a restart, pairing with the unregistration in onPause.
		registerTimeListener();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops clock ticks while the fragment is paused.
		unregisterTimeListener();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_dashboard_fragment_dashboardseven;
	}

	/**
	 * Resource ids the base fragment uses for spacing and item heights on this screen size.
	 */
	@Override
	protected int getDimenIdForSpaceBetweenItems() {
		return R.dimen.builtin_dashboard7_component_margin_bottom;
	}

	@Override
	protected int getDimenIdForMediumItemHeight() {
		return R.dimen.builtin_dashboard7_medium_item_height;
	}

	@Override
	protected int getDimenIdForSmallItemHeight() {
		return R.dimen.builtin_dashboard7_small_item_height;
	}

	@Override
	protected int getDimenIdForCamerasItemHeight() {
		return R.dimen.builtin_dashboard7_camera_item_height;
	}

	@Override
	protected void refreshEphemeridInfo(EphemerideInfoData ephemerideInfoData) {
		// Uses the clockView created in prepareClockItemView.
		clockView.updateEphemerideInfo(ephemerideInfoData);
	}

	@Override
	protected void cleanOldItemViews() {
		// The counter must be reset on every rebuild. Otherwise counting would continue from the
		// previous build, pushing tiles into the second row and dropping right margins.
		nbSmallElements = 0;
		leftDashboardColumn.removeAllViews();
		firstRightLinearLayout.removeAllViews();
		secondRightLinearLayout.removeAllViews();
		thirdRightLinearLayout.removeAllViews();
		automatismLinearLayout.removeAllViews();
	}

	@Override
	protected void prepareClockItemView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Top margin of 5 raw pixels, since LayoutParams margins are in pixels.
		params.setMargins(0, 5, 0, 0);
		clockView = new ClockView(ctx, true);
		// The badge views belong to the clock view, so they are replaced whenever a new clock is
		// built.
		notificationCountTextView = clockView.getNotificationTextView();
		notificationView = clockView.getNotificationView();
		notificationView.setOnTouchListener(new DomoTouchListener(0.94f));
		// The badge has its own click listener, which opens the notification list. A tap elsewhere
		// on the clock opens the automation screen instead.
		notificationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentHelper.goToActivity(NotificationsListActivity.class);
			}
		});
		leftDashboardColumn.addView(clockView, params);

		clockView.setOnTouchListener(new DomoTouchListener(0.95f));
		clockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
			}
		});
		
		// Shows the current time at once instead of waiting for the first TimeService tick.
		clockView.updateTime();
	}

	@Override
	protected void prepareLightsItemView(DashboardGroupModel lightsGroup, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		// The count goes up before placement, so if lights is the first small tile the count is 1.
		nbSmallElements++;
		DashboardGradientComponent lightsItem = new DashboardGradientComponent(ctx);
		componentViewBuilder.createLittleLightsComponentViewBuilder(lightsGroup, dashboardActionHelper.goToLightsAction(group))
		.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), lightsItem);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(componentGroupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// Right gap to the next tile in the row and bottom gap to the next row.
		params.setMargins(0, 0, rightMarginSmallComponent, spaceBetweenItemsPx);
		lightsItem.setLayoutParams(params);
		// The row is made visible each time a tile is added, so it shows as soon as it holds one.
		firstRightLinearLayout.setVisibility(View.VISIBLE);
		firstRightLinearLayout.addView(lightsItem);
	}

	@Override
	protected void prepareShuttersItemView(DashboardGroupModel shuttersGroup, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		nbSmallElements++;
		DashboardGradientComponent shuttersItem = new DashboardGradientComponent(ctx);
		componentViewBuilder.createLittleShuttersComponentViewBuilder(shutters, shuttersGroup, dashboardActionHelper.goToShuttersAction(group))
		.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), shuttersItem);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(componentGroupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// Shutters gets no right margin unless it is the first small tile. After lights the count
		// is 2, so only a bottom margin is set.
		if (nbSmallElements > 1) {
			params.setMargins(0, 0, 0, spaceBetweenItemsPx);
		} else {
			params.setMargins(0, 0, rightMarginSmallComponent, spaceBetweenItemsPx);
		}

		shuttersItem.setLayoutParams(params);
		firstRightLinearLayout.setVisibility(View.VISIBLE);
		firstRightLinearLayout.addView(shuttersItem);
	}

	@Override
	protected void prepareThermostatItemView(DashboardThermostatModel thermostatsModel, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		nbSmallElements++;
		DashboardGradientComponent thermostatItem = new DashboardGradientComponent(ctx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(componentGroupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, rightMarginSmallComponent, spaceBetweenItemsPx);

		thermostatItem.setLayoutParams(params);
		componentViewBuilder.createLittleThermostatComponentViewBuilder(thermostatsModel, dashboardActionHelper.goToThermostatsAction(group))
		.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), thermostatItem);

		// Rows hold two small tiles: counts 1 and 2 go to the first row, 3 and above to the
		// second. After lights and shutters the thermostat sees count 3 and opens the second row.
		if (nbSmallElements < 3) {
			firstRightLinearLayout.setVisibility(View.VISIBLE);
			firstRightLinearLayout.addView(thermostatItem);
		} else {
			secondRightLinearLayout.setVisibility(View.VISIBLE);
			secondRightLinearLayout.addView(thermostatItem);
		}
	}

	@Override
	protected void prepareSecurityItemView(DashboardSecurityModel securityModel, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		nbSmallElements++;
		DashboardGradientComponent securityItem = new DashboardGradientComponent(ctx);
		componentViewBuilder.createLittleSecurityComponentViewBuilder(securityModel, new Runnable() {
			@Override
			public void run() {
				intentHelper.goToActivity(SecurityActivity.class);
			}
		}).prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), securityItem);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(componentGroupWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, rightMarginSmallComponent, spaceBetweenItemsPx);
		securityItem.setLayoutParams(params);
		// Uses the same row rule as the thermostat. With four small tiles, security is fourth and
		// joins the thermostat in the second row.
		if (nbSmallElements < 3) {
			firstRightLinearLayout.setVisibility(View.VISIBLE);
			firstRightLinearLayout.addView(securityItem);
		} else {
			secondRightLinearLayout.setVisibility(View.VISIBLE);
			secondRightLinearLayout.addView(securityItem);
		}
	}

	@Override
	protected void prepareCameraEnergyItemView(DashboardCameraEnergyModel dashboardCameraModel,
			com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		DashboardComponent cameraComponent = new DashboardComponent(ctx);
		// The builder is stored in an inherited field because the click Runnable reads it later to
		// see which page is showing.
		cameraAndEnergyComponentViewBuilder = (CameraAndEnergyComponentViewBuilder) componentViewBuilder.createCameraSevenComponentViewBuilder(dashboardCameraModel, new Runnable() {
			@Override
			public void run() {
				// The choice is made at tap time. An energy page opens the energy screen with the
				// electric type; otherwise the camera screen opens for whichever camera the
				// builder currently shows.
				if (cameraAndEnergyComponentViewBuilder.displayedIndexIsEnergy()) {
					intentHelper.goToActivity(EnergyActivity.class, new IntentHelper.IntentPutExtra() {
						@Override
						public void putExtra(Intent intent) {
							intent.putExtra("selectedEnergyType", (Parcelable) MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC);
						}
					});					
				} else {
					intentHelper.goToActivity(CameraActivity.class, new IntentHelper.IntentPutExtra() {
						@Override
						public void putExtra(Intent intent) {
							intent.putExtra("Camera", cameraAndEnergyComponentViewBuilder.getCurrentCamera());
						}
					});
				}
			}
		});
		cameraAndEnergyComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), cameraComponent);
		// The height is read straight from the camera dimension and also written to the inherited
		// camerasItemviewHeight field.
		camerasItemviewHeight = getResources().getDimensionPixelSize(R.dimen.builtin_dashboard7_camera_item_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, camerasItemviewHeight);
		params.setMargins(0, 0, 0, 0);
		cameraComponent.setLayoutParams(params);
		// The camera/energy tile goes into the third right row, fills its width and has no
		// margins.
		thirdRightLinearLayout.addView(cameraComponent);
	}

	@Override
	protected void prepareNotificationsItemView(DashboardNotificationsModel notificationsModel, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		// The model and builder are not used here. The count appears in the clock badge, and this
		// only calls the base class's updateNotificationsItemView.
		updateNotificationsItemView();
	}

	@Override
	protected void prepareSequencesItemView(DashboardSequenceModel sequencesModel, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		DashboardGradientComponent sequencesItem = new DashboardGradientComponent(ctx);
		automatismHeight = getResources().getDimensionPixelSize(R.dimen.builtin_dashboard7_automatism_item_height);

		// Read once while building. The click handler uses this captured value, so a settings
		// change only takes effect at the next rebuild; when it is false, taps on the tile do
		// nothing.
		final boolean showSequences = manager.getBusinessService(SettingsService.class).showAutomationsShortcut();
		sequencesViewBuilder = (SequencesComponentViewBuilder) componentViewBuilder.createSequencesComponentViewBuilder(sequencesModel, new Runnable() {
			@Override
			public void run() {
				if (showSequences) {
					TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

					// If time programs exist, the tap goes to the automation screen. Otherwise it
					// opens the sequences list, passing the default devices view-mode id as
					// "ViewMode".
					if (timeProgramService.hasTimePrograms()) {
						AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
					} else {
						intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {
							@Override
							public void putExtra(Intent intent) {
								intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);
							}
						});
					}
				}
			}
		});
		sequencesViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), sequencesItem);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, automatismHeight);
		// Bottom gap of spaceBetweenItemsPx below the sequences tile inside the automatism column.
		params.setMargins(0, 0, 0, spaceBetweenItemsPx);
		sequencesItem.setLayoutParams(params);
		automatismLinearLayout.setVisibility(View.VISIBLE);
		automatismLinearLayout.addView(sequencesItem);
	}

	@Override
	protected void prepareAutomatismItemView(DashboardAutomatismModel automatismModel, com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.ComponentViewBuilder componentViewBuilder) {
		DashboardGradientComponent automatismItem = new DashboardGradientComponent(ctx);
		automatismComponentViewBuilder = (AutomatismComponentViewBuilder) componentViewBuilder.createAutomatismComponentViewBuilder(automatismModel, new Runnable() {
			@Override
			public void run() {
				AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, ctx, false);
			}
		});
		automatismComponentViewBuilder.prepareDashboardComponentView((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE), automatismItem);
		// Both dimensions are MATCH_PARENT, with zero margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		automatismItem.setLayoutParams(params);
		automatismLinearLayout.setVisibility(View.VISIBLE);
		automatismLinearLayout.addView(automatismItem);
	}

	@Override
	protected View getNotificationsView() {
		return notificationView;
	}

	@Override
	protected NotificationsListener getNotificationsListener() {
		// The fragment itself receives notification count updates through
		// refreshNotificationCount.
		return this;
	}

	@Override
	protected void updateSequencesModel(DashboardSequenceModel sequencesModel) {
		// The sequences builder exists only after prepareSequencesItemView. If it exists, the
		// model is updated in place; otherwise the base class's refreshAutomatism is called.
		if (sequencesViewBuilder != null) {
			sequencesViewBuilder.updateModel(sequencesModel);
		} else {
			refreshAutomatism();
		}
	}

	@Override
	public void refreshNotificationCount(DashboardNotificationsModel dashboardNotificationsModel) {
		// The red badge is shown on every refresh, even with zero notifications; only the number
		// is hidden then. INVISIBLE keeps the label's layout space, so the badge does not shift.
		clockView.displayRedNotificationView();
		if (dashboardNotificationsModel.notifications.size() > 0) {
			notificationCountTextView.setVisibility(View.VISIBLE);
			// With three notifications the label reads "3".
			notificationCountTextView.setText(Integer.toString(dashboardNotificationsModel.notifications.size()));
		} else {
			notificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void registerTimeListener() {
		// Both helpers reach TimeService through manager, so they depend on the manager being set.
		manager.getBusinessService(TimeService.class).registerTimeListener(this);
	}

	private void unregisterTimeListener() {
		manager.getBusinessService(TimeService.class).unregisterTimeListener(this);
	}

	@Override
	public void onTimeChanged() {
		// Skips ticks that arrive while no clock view has been built yet.
		if (clockView != null) {
			clockView.updateTime();
		}
	}
}
