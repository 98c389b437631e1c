/*
 * Supplies the device-list screen's hooks to its paginated menu superclass. The main hook is a
 * three-entry submenu: display mode, group navigation and category filter. It is built on first
 * request and cached in the inherited subMenuModel. The filter entry starts disabled, and
 * dataSourceHasChanged turns it on or off as the data source becomes non-empty or empty. The other
 * overrides supply the empty-group message, the DEVICE ordering and the rule for whether a menu
 * click counts as a selection.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.activity;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.CategoryPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.DevicesPaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.SelectedViewMode;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends DevicesPaginatedMenuActivity {

    private static final String TAG = DevicesActivity.class.getSimpleName();

    /**
     * Held apart from the list so dataSourceHasChanged can toggle the same instance the submenu
     * shows.
     */
    private SubMenuFragment.Model filterModel;

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // Built once; later calls return the same list and the same Model instances, so
        // enabled-state changes stay visible in the menu.
        if ( subMenuModel == null ) {
            SubMenuFragment.Model displayModel = new SubMenuFragment.Model(R.drawable.builtin_display_icon_style, R.string.builtin_display,
                new Runnable() {
                    public void run() {
                        ViewModePopupFragment fragment = new ViewModePopupFragment(DevicesActivity.this, SelectedViewMode.getViewMode());
                        fragment.show(getSupportFragmentManager(), "DisplayChoice");
                    }
                });
            SubMenuFragment.Model groupModel = new SubMenuFragment.Model(R.drawable.builtin_navigate_group_icon_style,
                    R.string.builtin_navigate_in_groups, new Runnable() {
                public void run() {
                    GroupHierarchyFragment fragment = new GroupHierarchyFragment();
                    fragment.show(getSupportFragmentManager(), "GroupHierarchy");
                }
            });
            filterModel = new SubMenuFragment.Model(R.drawable.builtin_filter_cat, R.string.builtin_filter,
                    new Runnable() {
                public void run() {
                    ItemsService itemsService = manager.getBusinessService(ItemsService.class);
                    // The current group is the last entry of the inherited groupHistory, so the
                    // history must hold at least one group when the filter is tapped.
                    List<CategoryEnum> availableCategories = itemsService.getChildrenCategories(groupHistory.get(groupHistory.size() - 1));
                    // When the inherited excludeTypeList has entries, the popup gets a fresh empty
                    // list instead of categoryList.
                    List categoryListTmp = (excludeTypeList != null && excludeTypeList.size() > 0) ? new ArrayList() : categoryList;
                    CategoryPopupFragment fragment = new CategoryPopupFragment(DevicesActivity.this, categoryListTmp, availableCategories);
                    fragment.show(getSupportFragmentManager(), "CategoryFilter");
                }
            });
            // Stays disabled until dataSourceHasChanged reports at least one object.
            filterModel.setEnabled(false);
            subMenuModel = new ArrayList<SubMenuFragment.Model>(3);
            subMenuModel.add(displayModel);
            subMenuModel.add(groupModel);
            subMenuModel.add(filterModel);
        }
        return subMenuModel;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_group);
    }

    @Override
    protected void dataSourceHasChanged(List<DataObject> currentDataSource) {
        // A null source leaves the filter as it was; an empty list disables it, and one or more
        // objects enable it.
        if ( currentDataSource != null ) {
            filterModel.setEnabled(currentDataSource.size() > 0);
        }
    }

    @Override
    protected void selectMenuItem() {
        setDeviceSelected();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected DeviceOrderType getDeviceOrderType() {
        return DeviceOrderType.DEVICE;
    }

    @Override
    protected boolean menuClickSelectedAuthorized() {
        // Allowed when the user is below the root group (history longer than one), past the first
        // pager page, or arrived from the dashboard. For example, history size 1, page 0 and
        // fromDashboard false gives false.
        boolean authorized = (groupHistory.size() > 1 || viewPager.getCurrentItem() > 0 || fromDashboard);
        // The dashboard flag is consumed by the first check. A second call with the same history
        // and page returns false.
        fromDashboard = false;
        return authorized;
    }
}
