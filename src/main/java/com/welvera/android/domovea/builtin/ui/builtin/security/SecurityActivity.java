/*
 * Shows the security devices as pages of mosaic tiles, sorted so that global alarm controls, alarm
 * zones, alarm controls and alarm sensors lead in that order and every other type follows, each
 * group by name. refreshData fetches the list from ItemsService and sorts it with the shared
 * comparator. getPaginationSize and getPageFragment give the page length and the fragment built
 * for each page's items. One sub-menu entry opens the group hierarchy popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.security;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceFragmentFactory;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.PaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ViewActivity listing security items
 */
public class SecurityActivity extends PaginatedMenuActivity {

    /**
     * Orders security items by type weight, highest first, and by name within a single weight,
     * also across two different types that both weigh 0.
     */
    private static Comparator<DataObject> securityDeviceComparator = new Comparator<DataObject>() {
        // Compares names by the rules of the default locale rather than by raw character codes, so
        // letter case and accents sort the way a reader expects.
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(DataObject lhs, DataObject rhs) {
            // Negating reverses the ascending Integer order, e.g. GLOBAL_ALARM_CONTROL (4) against
            // ALARM_SENSOR (1): 4.compareTo(1) is 1 and the negation is -1, so the global control
            // sorts first.
            int weightOrder = -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
            return weightOrder != 0 ? weightOrder : collator.compare(lhs.objectName, rhs.objectName);
        }

        private Integer getTypeWeight(DataObject dataObject) {
            switch (ItemTypeEnum.getById(dataObject.objectType)) {
                case GLOBAL_ALARM_CONTROL:
                    return 4;

                case ALARM_ZONE:
                    return 3;

                case ALARM_CONTROL:
                    return 2;

                case ALARM_SENSOR:
                    return 1;

                // Any type not listed, including ones added to ItemTypeEnum later, weighs 0 and
                // lands after all alarm items.
                default:
                    return 0;
            }
        }
    };

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // The list is built on the first call and the same instance is returned on every later
        // call.
        if (null == subMenuModel) {
            SubMenuFragment.Model groupModel = new SubMenuFragment.Model(R.drawable.builtin_navigate_group_icon_style, R.string.builtin_navigate_in_groups, new java.lang.Runnable() {
                @Override
                public void run() {
                    new GroupHierarchyFragment().show(getSupportFragmentManager(), "TestPopup");
                }
            });
            subMenuModel = new ArrayList<SubMenuFragment.Model>(1);
            subMenuModel.add(groupModel);
        }
        return subMenuModel;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_security);
    }

    @Override
    protected List<DataObject> refreshData() {
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        List<DataObject> items = itemsService.getSecurityDeviceList();
        // Sorts in place, so the list returned by the service must be modifiable and is reordered
        // for every holder of that reference.
        Collections.sort(items, securityDeviceComparator);
        return items;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getPaginationSize() {
        // Read from resources, so the page size can differ by screen configuration.
        return getResources().getInteger(R.integer.mosaicPageSize);
    }

    @Override
    protected Fragment getPageFragment(ArrayList<DataObject> objectList) {
        return DeviceFragmentFactory.build(getApplicationContext(), objectList, ViewModeEnum.MOSAIC);
    }

    @Override
    protected void selectMenuItem() {
        setSecuritySelected();
    }

}
