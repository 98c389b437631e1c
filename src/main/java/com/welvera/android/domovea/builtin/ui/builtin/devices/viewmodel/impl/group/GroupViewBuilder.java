/*
 * Builds the list and detail views for a device group that may hold lights, shutters or both. The
 * state part binds a status handler to the status service under the group's identifier. The
 * handler maps each StatusGroup update to icons, and in the big variant to labels, in up to two
 * slots: light on the left and shutter on the right when both exist, otherwise the single kind on
 * the right. The ribbon and the detail view add light and shutter buttons that send group commands
 * through CommandGroup with the parsed group identifier. State display checks
 * hasShutterWithStatus, while shutter commands need only hasShutter.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.group;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

/*
 * State is Global for all member of the group.
 * 
 */
public class GroupViewBuilder extends BasicDataObjectViewBuilder<Group> {

	private static final String TAG = GroupViewBuilder.class.getSimpleName();

	/**
	 * Caches the state part's views once per inflation. A layout may lack the text views, so every
	 * write to them checks for null first.
	 */
	public static class StatusPartViewHolder {
		ImageView statusRight;
		ImageView statusLeft;
		TextView statusTextLeft;
		TextView statusTextRight;
	}

	public GroupViewBuilder(Group group, ViewBuilderArgs args) {
		super(group, args);
	}

	@Override
	protected int getCategoryResourceId() {
		return R.drawable.l0_a_a_0001;
	}

	@Override
	protected int getDetailViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_group_detail;
	}

	@Override
	protected void prepareSmallStatePart(View viewModelRoot, ViewStub statePartViewStub, boolean showProgressBar) {
		// Small variant: icons only, with every text id passed as 0.
		prepareStatePart(statePartViewStub, R.layout.builtin_devices_viewmodel_impl_group_statepart,
				R.drawable.builtin_stateindication_s_off, R.drawable.builtin_stateindication_s_on,
				R.drawable.builtin_stateindication_s_shutterclosed, R.drawable.builtin_stateindication_s_shuttermiddle,
				R.drawable.builtin_stateindication_s_shutteropen, 0, 0, 0, 0, 0);
	}

	@Override
	protected void prepareBigStatePart(View viewModelRoot, ViewStub statePartViewStub) {
		// Big variant adds labels. INTERMEDIATE and OPENED both show the shutters-up string,
		// because the last two text ids are the same.
		prepareStatePart(statePartViewStub, R.layout.builtin_devices_viewmodel_impl_group_big_statepart,
				R.drawable.builtin_stateindication_s_off_big, R.drawable.builtin_stateindication_s_on_big,
				R.drawable.builtin_stateindication_s_shutterclosed_big,
				R.drawable.builtin_stateindication_s_shuttermiddle_big,
				R.drawable.builtin_stateindication_s_shutteropen_big, R.string.builtin_global_command_lights_off,
				R.string.builtin_global_command_lights_on, R.string.builtin_global_command_shutters_down,
				R.string.builtin_global_command_shutters_up, R.string.builtin_global_command_shutters_up);
	}

	/**
	 * Shared by both sizes. The ten drawable and string ids are captured by the anonymous handler
	 * below, so each size keeps its own resources for its own views.
	 */
	private void prepareStatePart(ViewStub statePartViewStub, int resourceId, int offId, int onId, int closedId,
			int middleDescentId, int openedId, int lightOffTextId, int lightOnTextId, int shutterClosedTextId,
			int shutterMiddleDescentId, int shutterOpenedTextId) {
		// A group with neither lights nor status-reporting shutters leaves the stub uninflated and
		// binds no handler.
		if (dataObject.hasLight() || dataObject.hasShutterWithStatus()) {
			statePartViewStub.setLayoutResource(resourceId);
			final View statePartView = statePartViewStub.inflate();
			StatusPartViewHolder stateIndicationViewHolder = new StatusPartViewHolder();
			stateIndicationViewHolder.statusRight = (ImageView) statePartView.findViewById(R.id.status_right);
			stateIndicationViewHolder.statusLeft = (ImageView) statePartView.findViewById(R.id.status_left);
			stateIndicationViewHolder.statusTextRight = (TextView) statePartView.findViewById(R.id.status_text_right);
			stateIndicationViewHolder.statusTextLeft = (TextView) statePartView.findViewById(R.id.status_text_left);
			// All three callbacks branch on the same hasLight and hasShutterWithStatus checks. So
			// a kind lands in the same slot for visibility, live status and defaults.
			StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>() {

				// Sets slot visibility to match the group's mix. With both kinds, both slots show.
				// With one kind, only the right slot shows, which is the slot handleStatus writes
				// for a single kind.
				@Override
				protected void handleHolderRecycling(StatusPartViewHolder holder) {
					if (dataObject.hasLight() && dataObject.hasShutterWithStatus()) {
						holder.statusLeft.setVisibility(View.VISIBLE);
						holder.statusRight.setVisibility(View.VISIBLE);
						if (holder.statusTextLeft != null)
							holder.statusTextLeft.setVisibility(View.VISIBLE);
						if (holder.statusTextRight != null)
							holder.statusTextRight.setVisibility(View.VISIBLE);
					} else if (!dataObject.hasLight() && !dataObject.hasShutterWithStatus()) {
						holder.statusLeft.setVisibility(View.GONE);
						holder.statusRight.setVisibility(View.GONE);
						if (holder.statusTextLeft != null)
							holder.statusTextLeft.setVisibility(View.GONE);
						if (holder.statusTextRight != null)
							holder.statusTextRight.setVisibility(View.GONE);
					} else {
						holder.statusLeft.setVisibility(View.GONE);
						holder.statusRight.setVisibility(View.VISIBLE);
						if (holder.statusTextLeft != null)
							holder.statusTextLeft.setVisibility(View.GONE);
						if (holder.statusTextRight != null)
							holder.statusTextRight.setVisibility(View.VISIBLE);
					}
				};

				// Writes the light state from powerState and the shutter state from currentState
				// into the slots chosen as above.
				@Override
				protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
					if (dataObject.hasLight() && dataObject.hasShutterWithStatus()) {
						handleLight(holder.statusLeft, holder.statusTextLeft, status.powerState);
						handleShutter(holder.statusRight, holder.statusTextRight, status.currentState);
					} else if (dataObject.hasLight()) {
						handleLight(holder.statusRight, holder.statusTextRight, status.powerState);
					} else if (dataObject.hasShutterWithStatus()) {
						handleShutter(holder.statusRight, holder.statusTextRight, status.currentState);
					} else {
						// With neither kind there is no slot to write, so the update is only
						// logged.
						Log.w(TAG, "Status silently ignored");
					}
				}

				// Before any status arrives, lights show as off and shutters show as UNKNOWN,
				// which handleShutter draws like CLOSED.
				@Override
				protected void handleDefaultStatus(StatusPartViewHolder holder) {
					if (dataObject.hasLight() && dataObject.hasShutterWithStatus()) {
						handleLight(holder.statusLeft, holder.statusTextLeft, false);
						handleShutter(holder.statusRight, holder.statusTextRight, ShutterStateEnum.UNKNOWN);
					} else if (dataObject.hasLight()) {
						handleLight(holder.statusRight, holder.statusTextRight, false);
					} else if (dataObject.hasShutterWithStatus()) {
						handleShutter(holder.statusRight, holder.statusTextRight, ShutterStateEnum.UNKNOWN);
					}
				}

				// True picks onId and the on label, false picks offId and the off label. A null
				// light state leaves the image and text unchanged and only logs a warning.
				private void handleLight(ImageView residentImage, TextView residentText,
						Boolean light) {
					if (light != null) {
						// The Boolean is unboxed only after the null check above, so a null cannot
						// throw here.
						if (light) {
							smoothLoadImage(imageWorker, onId, residentImage);
							if (residentText != null) {
								residentText.setText(lightOnTextId);
							}
						} else {
							smoothLoadImage(imageWorker, offId, residentImage);
							if (residentText != null) {
								residentText.setText(lightOffTextId);
							}
						}
					} else {
						Log.w(TAG, "Light status silently ignored");
					}
				}

				// Maps the shutter state to one of three icons, with UNKNOWN drawn like CLOSED. A
				// null state is only logged. A value outside the four listed cases throws
				// IllegalStateException.
				private void handleShutter(ImageView residentImage, TextView residentText,
						ShutterStateEnum state) {
					if (state != null) {
						switch (state) {
							case OPENED:
								smoothLoadImage(imageWorker, openedId, residentImage);
								if (residentText != null) {
									residentText.setText(shutterOpenedTextId);
								}
								break;
							case INTERMEDIATE:
								smoothLoadImage(imageWorker, middleDescentId, residentImage);
								if (residentText != null) {
									residentText.setText(shutterMiddleDescentId);
								}
								break;
							case CLOSED:
							case UNKNOWN:
								smoothLoadImage(imageWorker, closedId, residentImage);
								if (residentText != null) {
									residentText.setText(shutterClosedTextId);
								}
								break;
							default:
								throw new IllegalStateException("unhandled currentState : " + state);
						}
					} else {
						Log.w(TAG, "Shutter status silently ignored");
					}
				}
			};
			// Registers the handler with the status service under the group's identifier. The
			// right image is the one slot that is visible in every case that reaches this line.
			statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), stateIndicationViewHolder.statusRight,
					stateIndicationViewHolder);
		}
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(final View viewModelRoot, ViewStub commandFirstLinePartViewStub,
			View commandPart, boolean showProgressBar) {
		// Light ribbon: the off button comes before the on button. A group without lights hides
		// the whole command part.
		if (dataObject.hasLight()) {
			RibbonCommandLineViewBuilder lightCommand = new RibbonCommandLineViewBuilder(dataObject, resources,
					context.getPackageName());
			// Turn off
			lightCommand.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_off_style, resources
					.getString(R.string.builtin_action_light_off), new Runnable() {

				@Override
				public void run() {
					// Each press parses the identifier from the group again, so the command
					// targets the group's current identifier.
					CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			// Turn on
			lightCommand.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_turn_on_style, resources
					.getString(R.string.builtin_action_light_on), new Runnable() {

				@Override
				public void run() {
					CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			lightCommand.render(commandFirstLinePartViewStub, commandPart, true);
		} else {
			commandPart.setVisibility(View.GONE);
		}
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View viewModelRoot, ViewStub commandSecondLinePartViewStub,
			View commandPart, boolean showProgressBar) {
		// Shutter ribbon: close, stop and open, in that order. It checks only hasShutter, so
		// shutters that report no status still get commands. Without shutters, the command part's
		// visibility is not changed.
		if (dataObject.hasShutter()) {
			RibbonCommandLineViewBuilder shutterCommand = new RibbonCommandLineViewBuilder(dataObject, resources,
					context.getPackageName());
			// Close
			shutterCommand.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_command_down, resources
					.getString(R.string.builtin_action_shutter_close), new Runnable() {

				@Override
				public void run() {
					CommandGroup.closeShutters(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			// Stop
			shutterCommand.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_command_stop, resources
					.getString(R.string.builtin_action_shutter_stop), new Runnable() {

				@Override
				public void run() {
					CommandGroup.stopShutter(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			// Open
			shutterCommand.addButtonCommand(new UIClickableButtonCommandConf(R.drawable.builtin_command_up, resources
					.getString(R.string.builtin_action_shutter_open), new Runnable() {

				@Override
				public void run() {
					CommandGroup.openShutter(commandService, BaseIdentifier.parse(dataObject));
				}
			}));
			shutterCommand.render(commandSecondLinePartViewStub, commandPart, true);
		}
	}

	// -------------------------------------------
	// Detail view only
	// -------------------------------------------

	@Override
	public View prepareDetailView(LayoutInflater inflater, ViewStub container, boolean showProgressBar) {
		View detailView = super.prepareDetailView(inflater, container, showProgressBar);
		detailView.setOnTouchListener(new DomoTouchListener(0.99f)); // don't use 1f
		detailView.setOnClickListener(clickListener); // forward all clicks to the parent
		return detailView;
	}

	@Override
	protected void prepareCommandForDetail(View viewModelRoot, ViewStub commandPartViewStub) {
		// Lights go into the first stub and shutters into the second. A stub whose kind is absent
		// stays uninflated.
		commandPartViewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_group_detail_commandpart);
		View inflatedCommandView = commandPartViewStub.inflate();
		ViewStub firstPartViewStub = (ViewStub) inflatedCommandView.findViewById(R.id.first_part);
		ViewStub secondPartViewStub = (ViewStub) inflatedCommandView.findViewById(R.id.second_part);
		// In the detail view, on sits above off, the reverse of the ribbon order.
		if (dataObject.hasLight()) {
			DetailCommandViewBuilder commandViewBuilder = new DetailCommandViewBuilder(context, dataObject);
			commandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_turn_on_style, resources.getString(R.string.builtin_action_light_on),
					new Runnable() {

						@Override
						public void run() {
							CommandGroup.turnOnLights(commandService, BaseIdentifier.parse(dataObject));
						}
					}));

			commandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_turn_off_style, resources.getString(R.string.builtin_action_light_off),
					new Runnable() {

						@Override
						public void run() {
							CommandGroup.turnOffLights(commandService, BaseIdentifier.parse(dataObject));
						}
					}));
			commandViewBuilder.render(firstPartViewStub, true, R.layout.builtin_devices_viewmodel_impl_tools_groupcommand_view);
		}
		// Open, stop and close from top to bottom, the reverse of the ribbon's close, stop, open.
		if (dataObject.hasShutter()) {
			DetailCommandViewBuilder commandViewBuilder = new DetailCommandViewBuilder(context, dataObject);
			commandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_command_up, resources.getString(R.string.builtin_action_shutter_open),
					new Runnable() {

						@Override
						public void run() {
							CommandGroup.openShutter(commandService,
									BaseIdentifier.parse(dataObject));
						}
					}));

			commandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_command_stop, resources.getString(R.string.builtin_action_shutter_stop),
					new Runnable() {

						@Override
						public void run() {
							CommandGroup.stopShutter(commandService,
									BaseIdentifier.parse(dataObject));
						}
					}));

			commandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_MEDIUM_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_command_down, resources.getString(R.string.builtin_action_shutter_close),
					new Runnable() {

						@Override
						public void run() {
							CommandGroup.closeShutters(commandService,
									BaseIdentifier.parse(dataObject));
						}
					}));
			commandViewBuilder.render(secondPartViewStub, true, R.layout.builtin_devices_viewmodel_impl_tools_groupcommand_view);
		}
	}

	@Override
	protected void prepareCommandBisForDetail(ViewStub commandBisPartViewStub) {
	}

}
