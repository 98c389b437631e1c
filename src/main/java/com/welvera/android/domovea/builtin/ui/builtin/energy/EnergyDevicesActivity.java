/*
 * Shows energy-management devices through DevicesPaginatedMenuActivity and supplies its hooks: the
 * category, title, empty-list message, view mode and device order type. Each new data set is
 * sorted in place so electric items come first, then water meters, gas meters and everything else,
 * ordered by name within each weight. A header button goes back to EnergyActivity. It is disarmed
 * after one tap and re-armed in onResume, and the header is hidden when the intent carries
 * "NoSynthesis" set to true. The sub-menu offers a view-mode popup and a group-hierarchy dialog.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.DevicesPaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EnergyDevicesActivity extends DevicesPaginatedMenuActivity {
    private final static String TAG = EnergyDevicesActivity.class.getSimpleName();

    /**
     * The comparator is static, so one instance and one Collator serve every instance of the
     * activity.
     */
    private static Comparator<DataObject> energyDeviceComparator = new Comparator<DataObject>() {

        // The Collator is created once, using the default locale at the moment the class is
        // initialized.
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(DataObject lhs, DataObject rhs) {
            // Devices of the same objectType are ordered by name with the default locale's
            // collator. Otherwise the higher weight comes first, because the comparison is
            // negated. For example, a water meter (2) comes before a gas meter (1). Different
            // types with equal weight, such as ELECTRIC_METER and SUB_ELECTRIC_METER
            // (both 3), are ordered together by name.
            int weightOrder = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
            return weightOrder != 0 ? weightOrder : collator.compare(lhs.objectName,
                    rhs.objectName);
        }

        // All seven electric item types map to 3, so they are mixed together and ordered only by
        // name.
        private Integer getTypeWeight(DataObject dataObject) {
            switch (ItemTypeEnum.getById(dataObject.objectType)) {
                case ELECTRIC_METER:
                case MIXED_ELECTRIC_METER:
                case PRODUCTION_ELECTRIC_METER:
                case SUB_ELECTRIC_METER:
                case PULSE_ELECTRIC_METER:
                case ELECTRICAL_POWER:
                case ELECTRICAL_ENERGY:
                    return 3;
                case WATER_METER:
                    return 2;
                case GAS_METER:
                    return 1;
                // Any type not listed here gets 0 and sorts after gas meters.
                default:
                    return 0;
            }
        }
    };

    /**
     * Starts as RIBBON. setViewMode replaces it, and getViewMode and the display popup read it.
     */
    private ViewModeEnum viewMode = ViewModeEnum.RIBBON;

    private ImageButton linkButton;

    /**
     * Kept in a field so that onResume can re-attach the same listener after the tap guard has
     * removed it.
     */
    private View.OnClickListener linkListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new single-entry list replaces the inherited categoryList after the superclass's
        // onCreate has run.
        categoryList = new ArrayList<CategoryEnum>();
        categoryList.add(CategoryEnum.ENERGY_MANAGEMENT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The header is built in onPostCreate, which runs after onCreate has finished for this
        // class and its superclass.
        LinearLayout layout = getCustomView();
        getLayoutInflater().inflate(R.layout.builtin_energy_devices_custom_part, layout);
        linkButton = (ImageButton) layout.findViewById(R.id.button);
        linkListener = new View.OnClickListener() {

            public void onClick(View v) {
                // After the first tap the button stays inert until the activity resumes.
                v.setOnClickListener(null);     // Protection against double click
                Intent intent = new Intent(getApplicationContext(), EnergyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        };
        linkButton.setOnClickListener(linkListener);
        boolean noSynthesis = getIntent().getBooleanExtra("NoSynthesis", false);

        if (noSynthesis) {
            // INVISIBLE keeps the header's space in the layout, so the rest of the screen does not
            // shift.
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The list is built on the first call and cached in subMenuModel; later calls return the same
     * list.
     */
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        if (subMenuModel == null) {
            SubMenuFragment.Model displayModel =
                    new SubMenuFragment.Model(R.drawable.builtin_display_icon_style,
                            R.string.builtin_display, new Runnable() {
                        public void run() {
                            // viewMode is read when the entry is tapped, so the popup opens on the
                            // current mode rather than the mode at menu creation.
                            ViewModePopupFragment viewModePopupFragment =
                                    new ViewModePopupFragment(EnergyDevicesActivity.this,
                                            viewMode);

                            viewModePopupFragment.show(getSupportFragmentManager(),
                                    "DisplayChoice");
                        }
                    });

            SubMenuFragment.Model groupModel =
                    new SubMenuFragment.Model(R.drawable.builtin_navigate_group_icon_style,
                            R.string.builtin_navigate_in_groups, new Runnable() {
                        public void run() {
                            GroupHierarchyFragment hierarchyFragment = new GroupHierarchyFragment();
                            hierarchyFragment.show(getSupportFragmentManager(),
                                    "GroupHierarchy");
                        }
                    });

            subMenuModel = new ArrayList<SubMenuFragment.Model>(2);
            subMenuModel.add(displayModel);
            subMenuModel.add(groupModel);
        }

        return subMenuModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (linkButton != null) {
            // Re-arms the header button that the first tap disarmed, using the same stored
            // listener.
            linkButton.setOnClickListener(linkListener);
        }
    }

    @Override
    public void onModeSelected(ViewModeEnum mode) {
        super.onModeSelected(mode);
    }

    protected void setViewMode(ViewModeEnum viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_group);
    }

    @Override
    protected boolean showGroup() {
        return false;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_energy_synthesis;
    }

    @Override
    protected void dataSourceHasChanged(List<DataObject> data) {
        // Sorts the given list in place, so the caller's own list is reordered. Collections.sort
        // is stable, so items equal in both weight and name keep their incoming order.
        Collections.sort(data, energyDeviceComparator);
    }

    @Override
    protected ViewModeEnum getViewMode() {
        return viewMode;
    }

    @Override
    protected void selectMenuItem() {
        setEnergySelected();
    }

    @Override
    protected boolean menuClickSelectedAuthorized() {
        return false;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected DeviceOrderType getDeviceOrderType() {
        return DeviceOrderType.DEVICE;
    }

}
