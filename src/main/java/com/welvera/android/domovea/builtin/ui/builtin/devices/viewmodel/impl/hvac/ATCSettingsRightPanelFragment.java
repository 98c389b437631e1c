/*
 * Shows and edits the default setpoints of one thermostat device in a dismissible right panel.
 * newInstance packs the device and a unit string into the fragment arguments, and onCreate reads
 * them back. onViewCreated finds the text views and wires eight step buttons and a close button.
 * onManagerReady fetches the status and command services and binds a status handler that writes
 * each incoming status into the text views. The view holder built in onViewCreated is shared with
 * the status handler, and every button reads the command service from onManagerReady when clicked,
 * so both callbacks must have run before status updates or clicks arrive.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.hvac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandATC;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusATC;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class ATCSettingsRightPanelFragment extends AbstractRightPanelContextFragment {

    private ATCSettingsRightPanel settingsPanel;

    private StatusService statusService;
    private CommandService commandService;
    /**
     * Keyed by the identifier parsed from the device; it is registered with the status service and
     * also handed to the status handler binding.
     */
    private StatusSubsetListenerImpl statusListener;

    /**
     * Built in onViewCreated and read by the status handler bound in onManagerReady, so the view
     * must exist before the manager becomes ready.
     */
    private ATCSettingsPartViewHolder holder;

    private DataObject dataObject;
    /**
     * Passed to each status getter when formatting a setpoint, and appended to the placeholder
     * text shown when no status is known.
     */
    private String unit;


    /**
     * The keys "DataObject" and "Unit" must match the ones onCreate reads, and onCreate needs
     * these arguments to be present.
     */
    public static ATCSettingsRightPanelFragment newInstance(DataObject dataObject, String unit) {
        Bundle args = new Bundle();
        args.putParcelable("DataObject", dataObject);
        args.putString("Unit", unit);
        ATCSettingsRightPanelFragment fragment = new ATCSettingsRightPanelFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; for a fragment created without setArguments,
        // getArguments returns null.
        Bundle args = getArguments();
        dataObject = (DataObject)args.get("DataObject");
        unit = (String)args.get("Unit");
    }

    @Override
    protected void onManagerReady() {

        super.onManagerReady();

        statusService = manager.getBusinessService(StatusService.class);

        statusListener = new StatusSubsetListenerImpl(BaseIdentifier.parse(dataObject), statusService);

        // Register the listener.
        registerStatusListener(statusListener, statusService);

        // Get the CommandService.
        commandService = manager.getBusinessService(CommandService.class);

        // The handler fills the shared holder: handleStatus writes real values,
        // handleDefaultStatus writes placeholders, and handleHolderRecycling is left empty.
        StatusHandlerPattern<StatusATC, ATCSettingsPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusATC, ATCSettingsPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleStatus(ATCSettingsPartViewHolder holder, StatusATC status) {
                holder.statusComfort.setText(status.getDefaultComfortSetpoint(unit));
                holder.statusEco.setText(status.getDefaultEcoSetPoint(unit));
                holder.statusStandby.setText(status.getDefaultStandbySetpoint(unit));
                holder.statusBuildingProtection.setText(status.getDefaultBuildingProtectionSetpoint(unit));
                // The mode is null-checked before equals. Only COOLING selects the cooling
                // wording; a null mode or any other mode shows the heating wording.
                if (status.heatingCoolingMode != null && status.heatingCoolingMode.equals(HeatingCoolingModeParamEnum.COOLING)) {

                    holder.protectionLabel.setText(R.string.builtin_action_thermostat_cooling_mode_building_protection);
                } else {
                    holder.protectionLabel.setText(R.string.builtin_action_thermostat_heating_mode_building_protection);
                }
            }

            @Override
            protected void handleDefaultStatus(ATCSettingsPartViewHolder holder) {

                // Placeholders keep the unit, so with unit "°C" each field reads "--- °C". The
                // protection label is not touched here and keeps its previous text.
                holder.statusComfort.setText("--- " + unit);
                holder.statusEco.setText("--- " + unit);
                holder.statusStandby.setText("--- " + unit);
                holder.statusBuildingProtection.setText("--- " + unit);
            }

            @Override
            protected void handleHolderRecycling(ATCSettingsPartViewHolder holderStatusHolder) {
            }
        };

        // holder must already be set at this point, so this step assumes onViewCreated ran before
        // the manager became ready. The eco text view is passed as the view argument next to the
        // holder.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.statusEco, holder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsPanel = (ATCSettingsRightPanel)view.findViewById(R.id.panel_view);

        // Wire the click event on the more and less comfort button.
        view.findViewById(R.id.bt_less_comfort).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultComfortStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        view.findViewById(R.id.bt_more_comfort).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultComfortStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        // Wire the events on the economy and standby buttons.
        view.findViewById(R.id.bt_less_economy).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // The economy and standby pairs follow the comfort pattern, and each click sends
                // one step down or up for its own default setpoint.
                CommandATC.defaultEcoStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        view.findViewById(R.id.bt_more_economy).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultEcoStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        view.findViewById(R.id.bt_less_standby).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultStandbyStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        view.findViewById(R.id.bt_more_standby).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultStandbyStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        // Wire the events on the building protection setting.
        view.findViewById(R.id.bt_less_protection).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                // Like the other pairs, the protection buttons send a step command without
                // changing the display, which changes only when a new status reaches the handler.
                CommandATC.defaultBuildingProtectionStepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        view.findViewById(R.id.bt_more_protection).setOnClickListener(new BackgroundOnClickListener(new Runnable() {
            @Override
            public void run() {
                CommandATC.defaultBuildingProtectionStepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        }));

        // The holder is filled after the buttons are wired. All five ids must exist in the layout,
        // because findViewById returns null for a missing id and the handler calls setText on each
        // field.
        holder = new ATCSettingsPartViewHolder();
        holder.statusEco = (TextView) view.findViewById(R.id.status_economy);
        holder.statusStandby = (TextView) view.findViewById(R.id.status_standby);
        holder.statusComfort = (TextView) view.findViewById(R.id.status_comfort);
        holder.statusBuildingProtection = (TextView) view.findViewById(R.id.status_protection);
        holder.protectionLabel = (TextView) view.findViewById(R.id.protection_label);

        // The close button does nothing except call dismiss.
        final ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        // Unlike the panel layout supplied by ATCSettingsRightPanel, this fragment layout must
        // hold panel_view of that panel type, every button id and every text view id looked up in
        // onViewCreated.
        return R.layout.builtin_devices_viewmodel_impl_hvac_atc_settings_fragment;
    }

    /**
     * View holder filled by onViewCreated and written by the status handler. protectionLabel only
     * switches between the heating and cooling wording for building protection.
     */
    public static class ATCSettingsPartViewHolder {

        public TextView statusComfort;
        public TextView statusEco;
        public TextView statusStandby;
        public TextView statusBuildingProtection;

        public TextView protectionLabel;
    }
}
