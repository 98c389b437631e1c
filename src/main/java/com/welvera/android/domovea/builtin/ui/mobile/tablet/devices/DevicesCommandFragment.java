/*
 * Shows a popup of light and shutter commands for one group, with status icons for the group's
 * power state and shutter state. newInstance stores the group and two force-hide flags.
 * onActivityCreated reads them, hides each section the group lacks or the caller hid, wires the
 * close action and looks up the views. onManagerReady uses that group and those views: it
 * registers a status listener for the group, binds a StatusHandlerPattern that repaints the icons,
 * and attaches the five command buttons to CommandService. hasLight and hasShutter are set once
 * and decide which icons the status handler updates.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;

import java.util.List;

public class DevicesCommandFragment extends DomoveaTabletActionBarPopupFragment<DevicesCommandController, DevicesActivity> {

    /**
     * Read from the arguments in onActivityCreated; when it is null, both command sections are
     * hidden.
     */
    private Group group;
    /**
     * Shutter children of the group, queried again on each shutter status update and read by
     * hasShutterStateMode.
     */
    private List<DataObject> shutters;
    /**
     * True only when the group has lights and the caller did not force-hide them; it controls both
     * the section's visibility and the light icon updates.
     */
    private boolean hasLight;
    private boolean hasShutter;
    private ImageButton lightsOff;
    private ImageButton lightsOn;
    private ImageButton shutterDown;
    private ImageButton shutterStop;
    private ImageButton shutterUp;
    private StatusPartViewHolder statusPartViewHolder;

    public static DevicesCommandFragment newInstance(Group group) {
        // Neither command section is force-hidden by this overload.
        return newInstance(group, false, false);
    }

    public static DevicesCommandFragment newInstance(Group group, boolean forceHideLightCommand, boolean forceHideShutterCommand) {
        DevicesCommandFragment fragment = new DevicesCommandFragment();

        Bundle args = new Bundle();
        args.putParcelable("Group", group);
        args.putBoolean("ForceHideLightCommand", forceHideLightCommand);
        args.putBoolean("ForceHideShutterCommand", forceHideShutterCommand);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One listener serves both the background area and the cancel button: it removes this
        // fragment and then re-enables the action bar. The cast requires the host to be a
        // DomoveaSmartphoneActionBarActivity, or a ClassCastException is thrown.
        View.OnClickListener closePopup = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(DevicesCommandFragment.this);
                transaction.commit();

                ((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
            }
        };

        // remaining_part and cancel_button are optional; the null checks let a layout leave either
        // one out.
        View remainingPart = getView().findViewById(R.id.remaining_part);
        if(remainingPart != null)
            remainingPart.setOnClickListener(closePopup);

        Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
        if(cancelButton != null)
            cancelButton.setOnClickListener(closePopup);

        group = getArguments().getParcelable("Group");
        boolean forceHideLightCommand = getArguments().getBoolean("ForceHideLightCommand");
        boolean forceHideShutterCommand = getArguments().getBoolean("ForceHideShutterCommand");

        // For example, a group with lights and forceHideLightCommand set gives hasLight false, so
        // light_part is hidden.
        hasLight = group != null && group.hasLight() && !forceHideLightCommand;
        hasShutter = group != null && group.hasShutter() && !forceHideShutterCommand;

        if(!hasLight)
            getView().findViewById(R.id.light_part).setVisibility(View.GONE);

        if(!hasShutter)
            getView().findViewById(R.id.shutter_part).setVisibility(View.GONE);

        // The spacer is shown only when both sections are visible, and sits between them.
        View centralSpacer = getView().findViewById(R.id.central_spacer);
        if(centralSpacer != null)
            centralSpacer.setVisibility(hasLight && hasShutter ? View.VISIBLE : View.GONE);

        statusPartViewHolder = new StatusPartViewHolder();
        statusPartViewHolder.statusLight = (ImageView)getView().findViewById(R.id.light_status);
        statusPartViewHolder.statusShutter = (ImageView) getView().findViewById(R.id.shutter_status);
        statusPartViewHolder.statusShutterWithoutState = (ImageView) getView().findViewById(R.id.shutter_status_without_state);
        // Button ids map as follows: button_1 turns lights off, button_2 on, button_4 closes
        // shutters, button_5 stops them and button_6 opens them.
        lightsOff = (ImageButton)getView().findViewById(R.id.button_1);
        lightsOn = (ImageButton)getView().findViewById(R.id.button_2);
        shutterDown = (ImageButton)getView().findViewById(R.id.button_4);
        shutterStop = (ImageButton)getView().findViewById(R.id.button_5);
        shutterUp = (ImageButton)getView().findViewById(R.id.button_6);
    }

    @Override
    protected void onManagerReady() {
        //Init status
        StatusService statusService = manager.getBusinessService(StatusService.class);
        // The listener is scoped to this group's identifier and is registered before the handler
        // binds to it.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(group), statusService);
        registerStatusListener(statusListener, statusService);

        StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGroup, StatusPartViewHolder, BaseIdentifier>(){

            @Override
            protected void handleHolderRecycling(StatusPartViewHolder holder) {

            }

            @Override
            protected void handleStatus(StatusPartViewHolder holder, StatusGroup status) {
                // A null powerState leaves the light icon as it was.
                if(hasLight) {
                    if(status.powerState != null) {
                        if (status.powerState.booleanValue())
                            holder.statusLight.setImageResource(R.drawable.stateindication_s_on);
                        else
                            holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
                    }
                }

                if(hasShutter) {
                    // handle shutter
                    if(status.currentState != null) {

                        // The shutter list covers seven shutter item types and is fetched again on
                        // every status that carries a currentState.
                        shutters = manager.getBusinessService(ItemsService.class).getAllChildrenByType(group, ItemTypeEnum.SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER, ItemTypeEnum.EXTENDED_SHUTTER_BLIND, ItemTypeEnum.SHUTTER_BLIND, ItemTypeEnum.MIXED_SHUTTER, ItemTypeEnum.MIXED_SHUTTER_BLIND, ItemTypeEnum.OTHER_SHUTTER);

                        // If any shutter has a state mode, the stateful icon is shown and set from
                        // currentState; otherwise the stateless icon takes its place.
                        if(hasShutterStateMode()) {
                            holder.statusShutter.setVisibility(View.VISIBLE);
                            holder.statusShutterWithoutState.setVisibility(View.GONE);
                            switch (status.currentState) {
                                case OPENED:
                                    holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutteropen);
                                    break;
                                case INTERMEDIATE:
                                    holder.statusShutter.setImageResource(R.drawable.stateindication_s_shuttermiddle);
                                    break;
                                case CLOSED:
                                // UNKNOWN is drawn the same as CLOSED, which matches the default
                                // closed icon.
                                case UNKNOWN:
                                    holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
                                    break;
                                default:
                                    // Any currentState value without a case here throws, rather
                                    // than leaving an icon that no longer matches.
                                    throw new IllegalStateException("unhandled currentState : " + status.currentState);
                            }
                        }
                        else {
                            holder.statusShutter.setVisibility(View.GONE);
                            holder.statusShutterWithoutState.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Returns true at the first shutter whose SHUTTER_STATE_MODE is missing, unrecognised
            // (getByName gives null) or not none. It returns false only when every shutter's mode
            // is none, which includes an empty list. For example, modes [none, unreadable] give
            // true at the second shutter. Each item is cast to Device.
            private boolean hasShutterStateMode() {
                for (DataObject shutterChecked : shutters) {
                    ShutterStateModeEnum shutterStateMode = ShutterStateModeEnum.getByName( ( (Device) shutterChecked).metadata.get(MetadataEnum.SHUTTER_STATE_MODE.id));
                    if(shutterStateMode == null || !shutterStateMode.isNone())
                        return true;
                }
                return false;
            }

            @Override
            protected void handleDefaultStatus(StatusPartViewHolder holder) {
                holder.statusLight.setImageResource(R.drawable.stateindication_s_off);
                holder.statusShutter.setImageResource(R.drawable.stateindication_s_shutterclosed);
                holder.statusShutter.setVisibility(View.VISIBLE);
                holder.statusShutterWithoutState.setVisibility(View.GONE);
            }
        };

        // Uses the same group identifier as the listener, so the handler reacts only to this
        // group's status.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(group), statusPartViewHolder.statusLight, statusPartViewHolder);

        //Init Commands
        final CommandService commandService = manager.getBusinessService(CommandService.class);
        // Parsed once and captured by all five command runnables.
        final BaseIdentifier identifier = BaseIdentifier.parse(group);
        // Each button wraps its group command in a BackgroundOnClickListener; the buttons are
        // wired even when their section is hidden.
        lightsOn.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandGroup.turnOnLights(commandService, identifier);
            }
        }));

        lightsOff.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandGroup.turnOffLights(commandService, identifier);
            }
        }));

        shutterDown.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandGroup.closeShutters(commandService, identifier);
            }
        }));

        shutterStop.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandGroup.stopShutter(commandService, identifier);
            }
        }));

        shutterUp.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandGroup.openShutter(commandService, identifier);
            }
        }));
    }

    @Override
    public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.mobile_common_devices_command_fragment);
        return viewStub.inflate();
    }

    @Override
    public void initController(DevicesActivity activity) {
        controller = activity.getCommandController();
    }

    /**
     * Holds the three status views; onActivityCreated fills them and the status handler receives
     * the holder.
     */
    static class StatusPartViewHolder {
        public ImageView statusLight;
        public ImageView statusShutter;
        public ImageView statusShutterWithoutState;
    }

}
