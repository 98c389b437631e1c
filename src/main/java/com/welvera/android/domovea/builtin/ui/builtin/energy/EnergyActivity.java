/*
 * Hosts the energy synthesis screen. onCreate adds an EnergyTabFragment and passes it the energy
 * type from the optional "selectedEnergyType" extra, or null when the extra is absent. Once the
 * manager is ready, the activity looks up the default group, inflates a header part into the
 * custom view and wires its button to open EnergyDevicesActivity with a group history holding that
 * group. If a NotConnectedException is raised, the steps after it are skipped and the custom view
 * is not made visible.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.EnergyTabFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergyActivity extends MenuActivity {

    private List<DataObject> energyDevices = null;

    protected void selectMenuItem() {
        setEnergySelected();
    }

    protected int getFragmentLayoutResource() {
        return R.layout.builtin_energy_activity;
    }

    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This stays null when the extra is absent, and null is passed on to the fragment as is.
        MultiEnergySynthesis.EnergyTypeEnum selectedEnergyType = null;
        if (getIntent().getParcelableExtra("selectedEnergyType") != null) {
            selectedEnergyType = getIntent().getParcelableExtra("selectedEnergyType");
        }

        EnergyTabFragment energyTabFragment = EnergyTabFragment.newInstance(selectedEnergyType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.energy_main_framelayout, energyTabFragment).show(energyTabFragment).commit();

    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);

        try {
            // The list is built once here and captured by the click listener, so every tap sends
            // the same one-element list.
            final ArrayList<DataObject> groupHistory = new ArrayList<DataObject>();
            groupHistory.add(itemsService.getDataObjectById(settingsService.getDefaultGroupId()));
            LinearLayout layout = getCustomView();
            getLayoutInflater().inflate(R.layout.builtin_energy_synth_custom_part, layout);
            ImageButton button = (ImageButton) layout.findViewById(R.id.button);

            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), EnergyDevicesActivity.class);
                    // With CLEAR_TOP, if an EnergyDevicesActivity is already in the task, the
                    // activities above it are closed first.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Bundle bundle = new Bundle();
                    // The list travels as a parcelable array list under the key "GroupHistory",
                    // which the target activity reads.
                    bundle.putParcelableArrayList("GroupHistory", groupHistory);

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
            // This line is reached only when every step above it succeeded.
            layout.setVisibility(View.VISIBLE);
        } catch (NotConnectedException e) {
        }
    }
}
