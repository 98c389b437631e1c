/*
 * Shows a popup for one group of devices, with light on/off buttons, shutter down/stop/up buttons
 * and icons for the group's current light and shutter status. newInstance stores the group and two
 * hide flags as arguments. onActivityCreated reads them, decides which parts to show and looks up
 * the views. onManagerReady then subscribes to the group's status and wires each button to a group
 * command, using the fields onActivityCreated set. Tapping the cancel button or the area outside
 * the popup closes it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.group.CommandGroup;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGroup;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.ShutterStateModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

public class DevicesCommandFragment extends StatusListenerDomoveaFragment {

	/**
	 * Short form with neither command part forced hidden.
	 */
	public static DevicesCommandFragment newInstance(final Group group) {
		return newInstance(group, false, false);
	}

	/**
	 * The argument keys written here must match the keys read back in onActivityCreated.
	 */
	public static DevicesCommandFragment newInstance(final Group group, final boolean forceHideLightCommand,
			final boolean forceHideShutterCommand) {
		DevicesCommandFragment fragment = new DevicesCommandFragment();

		// Supply params input
		Bundle args = new Bundle();
		args.putParcelable("Group", group);
		args.putBoolean("ForceHideLightCommand", forceHideLightCommand);
		args.putBoolean("ForceHideShutterCommand", forceHideShutterCommand);
		fragment.setArguments(args);

		return fragment;
	}


	/**
	 * Bundles the three status icons that the status handler updates.
	 */
	static class StatusPartViewHolder {

		public ImageView statusLight;
		public ImageView statusShutter;
		public ImageView statusShutterWithoutState;

	}


	// command buttons
	private ImageButton lightsOff;
	private ImageButton lightsOn;
	private ImageButton shutterDown;
	private ImageButton shutterStop;
	private ImageButton shutterUp;

	// fragment components
	private StatusPartViewHolder statusPartViewHolder;
	private Group group;
	private boolean hasShutter;
	private boolean hasLight;
	/**
	 * The group's shutter-type children; they are fetched again on each status update and read by
	 * hasShutterStateMode.
	 */
	private List<DataObject> shutters;


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// creating layout from xml
		return inflater.inflate(R.layout.mobile_common_devices_command_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Close popup listener
		View.OnClickListener closePopup = new View.OnClickListener() {
			// Removes this fragment through the activity's fragment manager and turns the action
			// bar back on. The cast only succeeds when the host activity is a
			// DomoveaSmartphoneActionBarActivity.
			@Override
			public void onClick(View v) {
				// removing the Fragment
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.remove(DevicesCommandFragment.this);
				transaction.commit();

				((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
			}
		};

		// The popup should close when user click out
		View remainingPart = getView().findViewById(R.id.remaining_part);
		// Both views are optional in the layout, so each listener is set only when its view
		// exists.
		if (remainingPart != null) {
			remainingPart.setOnClickListener(closePopup);
		}
		Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(closePopup);
		}

		// Get parameters from Bundle
		group = getArguments().getParcelable("Group");
		boolean forceHideLightCommand = getArguments().getBoolean("ForceHideLightCommand");
		boolean forceHideShutterCommand = getArguments().getBoolean("ForceHideShutterCommand");
		// A part shows only if the group exists, has that kind of device and the caller did not
		// force the part hidden. For example, a group with lights and shutters opened with
		// forceHideShutterCommand true gives hasLight true and hasShutter false.
		hasLight = group != null && group.hasLight() && !forceHideLightCommand;
		hasShutter = group != null && group.hasShutter() && !forceHideShutterCommand;

		// Shows lights part
		if (hasLight) {
			getView().findViewById(R.id.light_part).setVisibility(View.VISIBLE);
		}
		// Shows shutters part
		if (hasShutter) {
			getView().findViewById(R.id.shutter_part).setVisibility(View.VISIBLE);
		}
		// Shows the central spacer if both lights and shutters are visible
		View centralSpacer = getView().findViewById(R.id.central_spacer);
		if (centralSpacer != null) {
			// The spacer is gone whenever only one part shows, or neither.
			centralSpacer.setVisibility(hasLight && hasShutter ? View.VISIBLE : View.GONE);
		}

		statusPartViewHolder = new StatusPartViewHolder();
		statusPartViewHolder.statusLight = (ImageView) getView().findViewById(R.id.light_status);
		statusPartViewHolder.statusShutter = (ImageView) getView().findViewById(R.id.shutter_status);
		statusPartViewHolder.statusShutterWithoutState = (ImageView) getView().findViewById(
				R.id.shutter_status_without_state);

		// Button ids are positional in the layout; these assignments fix which id drives which
		// command.
		lightsOff = (ImageButton) getView().findViewById(R.id.button_1);
		lightsOn = (ImageButton) getView().findViewById(R.id.button_2);
		shutterDown = (ImageButton) getView().findViewById(R.id.button_4);
		shutterStop = (ImageButton) getView().findViewById(R.id.button_5);
		shutterUp = (ImageButton) getView().findViewById(R.id.button_6);
	}

	@Override
	protected void onManagerReady() {
		// Reads group, statusPartViewHolder and the button fields assigned in onActivityCreated,
		// so that method must have run first.
		StatusService statusService = manager.getBusinessService(StatusService.class);

		// status listener
		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(group),
				statusService);
		// The listener covers only the status subset for this group's identifier.
		registerStatusListener(statusListener, statusService);

		// status handler
		StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {
			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusGroup status) {
				// powerState may be null, and then the light icon keeps its current image.
				if (hasLight && status.powerState != null) {
					if (status.powerState) {
						holder.statusLight.setImageResource(R.drawable.stateindication_s_on);
					} else {
						holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
					}
				}
				if (hasShutter && status.currentState != null) {
					// Fetches the shutter-type children on every status update, so the state-mode
					// check below sees the group's current devices.
					shutters = manager.getBusinessService(ItemsService.class).getAllChildrenByType(group,
							ItemTypeEnum.SHUTTER,
							ItemTypeEnum.EXTENDED_SHUTTER,
							ItemTypeEnum.EXTENDED_SHUTTER_BLIND,
							ItemTypeEnum.SHUTTER_BLIND,
							ItemTypeEnum.MIXED_SHUTTER,
							ItemTypeEnum.MIXED_SHUTTER_BLIND,
							ItemTypeEnum.OTHER_SHUTTER);

					if (hasShutterStateMode()) {
						holder.statusShutter.setVisibility(View.VISIBLE);
						holder.statusShutterWithoutState.setVisibility(View.GONE);
						// UNKNOWN is drawn like CLOSED; any other value throws.
						switch (status.currentState) {
						case OPENED:
							holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutteropen);
							break;
						case INTERMEDIATE:
							holder.statusShutter.setImageResource(R.drawable.stateindication_s_shuttermiddle);
							break;
						case CLOSED:
						case UNKNOWN:
							holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
							break;
						default:
							throw new IllegalStateException("unhandled currentState : " + status.currentState);
						}
					} else {
						// No state of shutter
						holder.statusShutter.setVisibility(View.GONE);
						// The stateless shutter icon replaces the state icon when no shutter in
						// the group has a state mode.
						holder.statusShutterWithoutState.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
				// Fallback before any status arrives: light off, shutter closed, and the
				// state-bearing shutter icon visible.
				holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
				holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
				holder.statusShutter.setVisibility(View.VISIBLE);
				holder.statusShutterWithoutState.setVisibility(View.GONE);
			}

			// Returns true as soon as one shutter's mode from getByName is null or is not none.
			// For example, two shutters whose modes are both none give false, so the stateless
			// icon shows. Each child is cast to Device to read its metadata.
			private boolean hasShutterStateMode() {
				boolean hasMode = false;
				for (DataObject shutterChecked : shutters) {
					ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum
							.getByName(((Device) shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
					if (shutterStateMode == null || !shutterStateMode.isNone()) {
						hasMode = true;
						break;
					}
				}

				return hasMode;
			}
		};

		// binding handler to statusService to display initial status and refresh status
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(group), statusPartViewHolder.statusLight,
				statusPartViewHolder);

		final CommandService commandService = manager.getBusinessService(CommandService.class);
		// The identifier is computed once and captured by every button runnable, so each command
		// targets the whole group.
		final BaseIdentifier identifier = BaseIdentifier.parse(group);

		// Listeners
		lightsOn.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// turn lights On
				CommandGroup.turnOnLights(commandService, identifier);
			}
		}));
		lightsOff.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// turn lights off
				CommandGroup.turnOffLights(commandService, identifier);
			}
		}));
		shutterDown.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// lower shutters
				CommandGroup.closeShutters(commandService, identifier);
			}
		}));
		shutterStop.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// stop shutters
				CommandGroup.stopShutter(commandService, identifier);
			}
		}));
		shutterUp.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
			@Override
			public void run() {
				// rise shutters
				CommandGroup.openShutter(commandService, identifier);
			}
		}));
	}
}
