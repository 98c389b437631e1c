/*
 * Runs a right-side dialog where the user picks a subset of a device's tariffs. onCreateDialog
 * reads the device and the optional preselected IDs from the arguments. onManagerReady loads the
 * tariff list through HistoryService and fills a MultiSelectAdapter, and refreshDisplay keeps the
 * select-all and apply buttons in step with the selection. Apply runs onSaveAction, from which a
 * caller can read getSelectedTariffs, before the dialog closes; a null ID list stands for all
 * tariffs both going in and coming out.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence.MultiSelectAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergyTariffsFragment extends DialogDomoveaFragment {

    private Device device;
    private ArrayList<Integer> selectedIds;
    private ListView listView;
    private DomoImageButton closeButton;
    private DomoButton applyButton;
    private DomoButton selectAllButton;
    protected MultiSelectAdapter<Tariff> adapter;
    private Runnable onSaveAction;
    /**
     * Stays null until onManagerReady loads it; refreshDisplay and getSelectedTariffs read it, so
     * that call must have run first.
     */
    List<Tariff> tariffs = null;

    /**
     * Passing null selectedIds preselects every tariff once the list is loaded.
     */
    public static EnergyTariffsFragment newInstance(Device d, ArrayList<Integer> selectedIds) {
        EnergyTariffsFragment f = new EnergyTariffsFragment();
        Bundle args = new Bundle();
        args.putParcelable("Device", d);
        args.putIntegerArrayList("SelectedTariffs", selectedIds);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        //get the data from bundle
        final Bundle args = getArguments();
        // Without arguments the device is unknown, so creation fails at once.
        if (args == null) {
            throw new IllegalStateException("EnergyTariffsFragment no arguments found");
        }

        device = (Device) args.getParcelable("Device");
        if (args.containsKey("SelectedTariffs")) {
            selectedIds = args.getIntegerArrayList("SelectedTariffs");
        }

        //define position and animation
        Window window = dialog.getWindow();
        // A new LayoutParams replaces the window's defaults and pins the dialog to the top right
        // corner.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(wlp);
        dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_devices_viewmodel_impl_energy_energytariffs_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = (ListView) view.findViewById(R.id.list_view);
        closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
        applyButton = (DomoButton) view.findViewById(R.id.apply_button);
        selectAllButton = (DomoButton) view.findViewById(R.id.select_all_button);
        // Tapping left_part closes the dialog without running onSaveAction.
        view.findViewById(R.id.left_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Even a null listener marks right_part clickable, so taps on the panel are consumed there
        // and do not fall through to views behind it.
        view.findViewById(R.id.right_part).setOnClickListener(null);
    }

    @Override
    protected void onManagerReady() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save action runs while the adapter still holds the selection, before
                // dismiss.
                sendResult();
                dismiss();
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the full tariff list as the new selection, then redraws the rows and
                // refreshes the buttons, which disables select-all because the counts now match.
                adapter.setSelectedItems(new ArrayList<Tariff>(tariffs));
                adapter.notifyDataSetChanged();
                refreshDisplay();
            }
        });

        try {
            tariffs = manager.getBusinessService(HistoryService.class).getTariffList(device);
        } catch (NotConnectedException e) {
            // When not connected, the list is empty, and refreshDisplay then leaves both
            // select-all and apply disabled.
            tariffs = new ArrayList<Tariff>();
        }
        adapter = new MultiSelectAdapter<Tariff>(ctx, tariffs) {

            @Override
            protected String format(Tariff t) {
                return t.name;
            }

            @Override
            protected void onSelectedItem(Tariff item, boolean isNowSelected) {
                refreshDisplay();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };

        // With IDs, only loaded tariffs whose tariffId is in the list are preselected and unknown
        // IDs are ignored; with null, all are. For example, tariffs 1, 2, 3 and IDs [2, 5] select
        // tariff 2 only.
        List<Tariff> t = new ArrayList<Tariff>();
        if (selectedIds != null) {
            for (Tariff ti : tariffs) {
                if (selectedIds.contains(ti.tariffId)) {
                    t.add(ti);
                }
            }
        } else {
            t.addAll(tariffs);
        }
        adapter.setSelectedItems(t);
        listView.setAdapter(adapter);

        refreshDisplay();
    }

    private void refreshDisplay() {

        // Change enabled status for buttons
        selectAllButton.setEnabled(adapter.getSelectedItems().size() < tariffs.size());
        applyButton.setEnabled(adapter.getSelectedItems().size() > 0);
    }

    private void sendResult() {
        if (onSaveAction != null) {
            onSaveAction.run();
        }
    }

    public void setOnSaveAction(Runnable onSaveAction) {
        this.onSaveAction = onSaveAction;
    }

    public ArrayList<Integer> getSelectedTariffs() {
        ArrayList<Integer> ids;
        // Selecting every tariff yields null, matching a null input: 3 of 3 gives null, while 2 of
        // 3 gives those two IDs. An empty tariff list also gives null, since 0 equals 0.
        if (adapter.getSelectedItems().size() == tariffs.size()) {
            // All selected, No tariff
            ids = null;
        } else {
            ids = new ArrayList<Integer>();
            for (Tariff t : adapter.getSelectedItems()) {
                ids.add(t.tariffId);
            }
        }
        return ids;
    }
}
