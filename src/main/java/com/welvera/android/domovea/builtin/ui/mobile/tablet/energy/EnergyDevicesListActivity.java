/*
 * Shows a device list inside the menu screen. onCreate reads a parcelable list under
 * "DataObjectList" and a Group under "CommandGroup" from the intent extras, then adds a
 * DeviceListFragment for them to the main layout. The action bar shows the energy title, supplies
 * no sub-menu models and has a left button that finishes the activity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;

import java.util.List;

public class EnergyDevicesListActivity extends MenuActivity {
    /**
     * Read from the intent extras on each onCreate; stays null when the activity is started
     * without extras.
     */
    private List<DataObject> dataObjects;
    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.mobile_tablet_energy_energydeviceslistactivity;
    }

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.energy_key);
    }


    @Override
    public ButtonData getActionBarLeftButton() {
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        return new ButtonData(onClickListener, getString(R.string.energy_synthesis), false);
    }

    @Override
    protected void selectMenuItem() {
        setEnergySelected();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            dataObjects = b.getParcelableArrayList("DataObjectList");
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // tagged "deviceList", so adding another here would stack a second list.
            if (savedInstanceState == null) {
                DeviceListFragment fragment = DeviceListFragment.newInstance(dataObjects, false, (Group) b.getParcelable("CommandGroup"));
                getSupportFragmentManager().beginTransaction().add(R.id.main_layout, fragment, "deviceList").show(fragment).commit();
            }

        }

    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

    }
}
