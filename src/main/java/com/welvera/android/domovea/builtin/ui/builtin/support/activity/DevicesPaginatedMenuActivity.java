/*
 * Base for device list activities that show the devices below the last group in a navigation
 * history as pages in mosaic, list or ribbon layout. With no category filter it lists the group's
 * direct children and can rearrange them by the group's custom order. With a filter it gathers
 * every descendant of the matching item types, and when opened from the dashboard it drops devices
 * excluded from groups and sorts lights or shutters by live status. onCreate reads the history,
 * filter, dashboard flag and exclusions from the intent extras, and onSaveInstanceState keeps all
 * of these except the history.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.AbstractDeviceFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceFragmentFactory;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence.SequenceEditCommandFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.CategoryPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * Abstract activity used to make common operations for devices list activities.
 * <p>
 * Such activities have following common points :
 * <ul>
 * <li>Devices are viewed by pages (mosaic, list or ribbon).</li>
 * <li>Devices list can be filtered by category.</li>
 * </ul>
 * </p>
 */
public abstract class DevicesPaginatedMenuActivity extends PaginatedMenuActivity implements ViewModePopupFragment.Listener, CategoryPopupFragment.Listener, SequenceEditCommandFragment.Listener {

    /**
     * Devices parent group.
     */
    protected List<Group> groupHistory = null;

    /**
     * Selected category list.
     */
    protected List<CategoryEnum> categoryList = null;

    /**
     * Is accessed from dashboard.
     */
    protected boolean fromDashboard = false;

    /**
     * Exclusion type list.
     */
    protected ArrayList<Integer> excludeTypeList = null;

    /**
     * @see PaginatedMenuActivity#getEmptyListMessage().
     */
    @Override
    protected String getEmptyListMessage() {
        return null;
    }

    /**
     * @see PaginatedMenuActivity#getSubMenuModelList().
     */
    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }


    /**
     * Getter of log tag.
     *
     * @return Log tag.
     */
    protected abstract String getTag();

    @Override
    protected List<DataObject> refreshData() {

        // Saved categories are restored only when none are set yet, so a filter chosen in this
        // session wins over the bundle.
        if (this.categoryList == null && savedInstanceState != null && savedInstanceState.containsKey("CategoryList")) {
            final List<Integer> categoryOrdinalList = savedInstanceState.getIntegerArrayList("CategoryList");
            this.categoryList = CategoryEnum.fromOrdinalList(categoryOrdinalList);
        }

        final ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);
        final StatusService statusService = this.manager.getBusinessService(StatusService.class);
        // The last entry of groupHistory is the group being browsed, so the history must already
        // hold at least one group.
        final Group currentGroup = this.groupHistory.get(this.groupHistory.size() - 1);

        List<DataObject> result;

        // A null category list means no filter: show the group's direct children of these five
        // kinds.
        if (this.categoryList == null) {

            final List<Integer> typeList = new ArrayList<>();
            typeList.add(DataObjectTypeEnum.GROUP);
            typeList.add(DataObjectTypeEnum.DEVICE);
            typeList.add(DataObjectTypeEnum.CAMERA);
            typeList.add(DataObjectTypeEnum.SEQUENCE);
            typeList.add(DataObjectTypeEnum.SHORTCUT);
            List<DataObject> tempObjectList = itemsService.getDirectChildren(currentGroup, typeList, this.getDeviceOrderType());

            // customOrder
            if (currentGroup.customOrder != null && currentGroup.customOrder.length() > 0) {
                // Maps child ids to children so that each id in the custom order string is
                // resolved without scanning the list.
                final SparseArray<DataObject> dataObjectSparse = new SparseArray<>(tempObjectList.size());
                for (DataObject dataObject : tempObjectList) {
                    dataObjectSparse.put(dataObject.id, dataObject);
                }

                int position = 0;
                String idStr;
                int id;
                DataObject dataObject;
                // customOrder is a semicolon-separated id list. Example: "12;x;5" with children 5,
                // 7 and 12 gives 12, 5, then the leftover 7; "x" fails to parse, is logged, and is
                // skipped.
                final String[] idsArray = currentGroup.customOrder.split(";");
                final List<DataObject> dataObjectsOrderedList = new ArrayList<>(tempObjectList.size());
                for (String anIdsArray : idsArray) {
                    id = -1;
                    idStr = anIdsArray;
                    try {
                        id = Integer.parseInt(idStr);
                    } catch (Exception e) {
                        Log.w(getTag(), "Inconsistent id received : " + idStr, e);
                    }
                    // Ids that are zero, negative, unparsable, or not among the current children
                    // are ignored.
                    if (id > 0) {
                        dataObject = dataObjectSparse.get(id);
                        if (dataObject != null) {
                            // Moving each matched child out of tempObjectList leaves only the
                            // unlisted children, which then keep their service order at the end.
                            tempObjectList.remove(dataObject);
                            dataObjectsOrderedList.add(position, dataObject);
                            position++;
                        }
                    }
                }
                if (!tempObjectList.isEmpty()) {
                    dataObjectsOrderedList.addAll(tempObjectList);
                }
                tempObjectList = dataObjectsOrderedList;
            }

            result = tempObjectList;

            if (this.showGroup()) {
                this.setGroup(this.groupHistory, this.imageWorker, this.categoryList);
            }

        } else {

            final List<ItemTypeEnum> itemList = new ArrayList<>();

            // A list kept in the saved bundle replaces the current exclusions on each filtered
            // refresh.
            if (savedInstanceState != null&& savedInstanceState.containsKey("ExcludeTypeList")) {
                this.excludeTypeList = savedInstanceState.getIntegerArrayList("ExcludeTypeList");
            }

            if (this.excludeTypeList == null) {
                this.excludeTypeList = new ArrayList<>();
            }

            // Keeps every item type whose category is selected and whose ordinal is not excluded.
            for (ItemTypeEnum type : ItemTypeEnum.values()) {
                if (this.categoryList.contains(type.category) && !this.excludeTypeList.contains(type.ordinal())) {
                    itemList.add(type);
                }
            }

            // Unlike the unfiltered branch, this searches all descendants of the group, not only
            // its direct children.
            result = itemsService.getAllChildrenByTypeOrdered(currentGroup, itemList.toArray(new ItemTypeEnum[itemList.size()]));

            // Order list
            if (this.fromDashboard) {
                final ArrayList<DataObject> filteredList = new ArrayList<>();

                for (DataObject object : result) {
                    // Every entry is cast to Device, so the requested types must produce only
                    // Device instances.
                    final Device device = (Device) object;
                    if (!(device.excludedFromGroup)) {
                        filteredList.add(device);
                    }
                }

                // show activated lights first
                if (this.categoryList.contains(CategoryEnum.LIGHTNINGS)) {
                    // Statuses are fetched once before sorting so the comparator does not query
                    // the status service for each comparison.
                    final Map<DataObject, StatusLight> statuses = new HashMap<>();
                    for (DataObject obj : filteredList) {
                        statuses.put(obj, (StatusLight) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                    }
                    Collections.sort(filteredList, new Comparator<DataObject>() {
                        @Override
                        public int compare(DataObject lhs, DataObject rhs) {
                            final Boolean ls = statuses.containsKey(lhs) && statuses.get(lhs) != null && statuses.get(lhs).powerState;
                            final Boolean rs = statuses.containsKey(rhs) && statuses.get(rhs) != null && statuses.get(rhs).powerState;
                            // Comparing right to left puts powered-on lights first; a missing or
                            // null status counts as off, and ties fall back to the standard object
                            // order.
                            int answer = rs.compareTo(ls);
                            if (answer == 0) {
                                answer = DataObject.standardComparator.compare(lhs, rhs);
                            }
                            return answer;
                        }
                    });
                } else if (this.categoryList.contains(CategoryEnum.SHUTTER)) {   // order shutters by state
                    final Map<DataObject, StatusShutter> statuses = new HashMap<>();
                    for (DataObject obj : filteredList) {
                        statuses.put(obj, (StatusShutter) statusService.getSyncDeviceStatus(BaseIdentifier.parse(obj)));
                    }
                    Collections.sort(filteredList, new Comparator<DataObject>() {
                        @Override
                        public int compare(DataObject lhs, DataObject rhs) {
                            final ShutterStateEnum ls = statuses.containsKey(lhs) && statuses.get(lhs) != null ? statuses.get(lhs).currentState : ShutterStateEnum.UNKNOWN;
                            final ShutterStateEnum sse = statuses.containsKey(rhs) && statuses.get(rhs) != null ? statuses.get(rhs).currentState : ShutterStateEnum.UNKNOWN;
                            // Shutters sort by ascending state id, with a missing status treated
                            // as UNKNOWN and ties broken by the standard order.
                            int answer = Integer.valueOf(ls.id).compareTo(sse.id);
                            if (answer == 0) {
                                answer = DataObject.standardComparator.compare(lhs, rhs);
                            }
                            return answer;
                        }
                    });
                } else {
                    // With no status-based rule for the selected categories, the list gets the
                    // shared default ordering.
                    DataObject.orderDataObjectList(filteredList);
                }
                result = filteredList;
            }
            if (this.showGroup()) {
                this.setGroup(this.groupHistory, this.imageWorker, this.categoryList);
            }
        }
        // Subclasses see the final filtered and sorted list before it is returned for pagination.
        this.dataSourceHasChanged(result);
        return result;
    }

    /**
     * Is the current group has to be shown to user.
     *
     * @return <code>true</code> if displays group.
     */
    protected boolean showGroup() {
        return true;
    }

    @Override
    protected int getPaginationSize() {
        // LIST and MOSAIC each have their own page size resource; any other mode uses the ribbon
        // size.
        return this.getViewMode() == ViewModeEnum.LIST ?
                this.getResources().getInteger(R.integer.listPageSize) :
                this.getViewMode() == ViewModeEnum.MOSAIC ?
                        this.getResources().getInteger(R.integer.mosaicPageSize) :
                        this.getResources().getInteger(R.integer.ribbonPageSize);
    }

    protected ViewModeEnum getViewMode() {
        return SelectedViewMode.getViewMode();
    }

    protected void setViewMode(ViewModeEnum viewMode) {
        SelectedViewMode.setViewMode(viewMode);
    }

    /**
     * Getter of device order type.
     *
     * @return Device order type.
     */
    protected abstract DeviceOrderType getDeviceOrderType();

    @Override
    protected Fragment getPageFragment(ArrayList<DataObject> objectList) {
        final AbstractDeviceFragment fragment = DeviceFragmentFactory.build(
                this.getApplicationContext(), objectList, this.getViewMode());
        // Only the fragment whose page list sits at the pager's current index starts active.
        fragment.setActive(this.viewPager.getCurrentItem() == this.objectPaginationList.indexOf(objectList));
        return fragment;
    }

    /**
     * Hook on datasource change.
     *
     * @param dataObjects New data source.
     */
    protected abstract void dataSourceHasChanged(List<DataObject> dataObjects);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the launching intent to carry extras, since they are read without a null check.
        final Bundle extras = this.getIntent().getExtras();
        if (extras.containsKey("GroupHistory")) {
            this.groupHistory = extras.getParcelableArrayList("GroupHistory");
        }

        if (extras.containsKey("CategoryList")) {
            final List<Integer> categoryOrdinalList = extras.getIntegerArrayList("CategoryList");
            this.categoryList = CategoryEnum.fromOrdinalList(categoryOrdinalList);
        }

        if (extras.containsKey("FromDashboard")) {
            this.fromDashboard = extras.getBoolean("FromDashboard");
        }

        if (extras.containsKey("ExcludeTypeList")) {
            this.excludeTypeList = extras.getIntegerArrayList("ExcludeTypeList");
        }
    }

    @Override
    protected void onConfigurationReloaded() {
        final Intent intent = this.getIntent();
        final ArrayList<Group> newHistory = new ArrayList<>();
        // Relaunches this activity with the history cut back to its first group and asks for a
        // reload popup; CLEAR_TOP reuses the existing task entry instead of stacking a new copy.
        newHistory.add(this.groupHistory.get(0));
        intent.putParcelableArrayListExtra("GroupHistory", newHistory);
        intent.putExtra("ShowReloadPopup", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    @Override
    protected void selectMenuItem() {
        // no item to select
    }

    @Override
    protected Group getCurrentGroup() {
        return this.groupHistory.get(this.groupHistory.size() - 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The history is not saved here, and the cast requires toOrdinalList to return an
        // ArrayList.
        outState.putIntegerArrayList("CategoryList", (ArrayList<Integer>) CategoryEnum.toOrdinalList(this.categoryList));
        outState.putBoolean("FromDashboard", this.fromDashboard);
        outState.putIntegerArrayList("ExcludeTypeList", this.excludeTypeList);
        super.onSaveInstanceState(outState);
    }

    /**
     * The page size depends on the view mode, so the object list is paginated again and the same
     * adapter is set again so the pager rebuilds its pages, then everything returns to page 0.
     */
    private void changeViewMode(ViewModeEnum viewMode) {
        this.setViewMode(viewMode);
        final PagerAdapter adapter = viewPager.getAdapter();
        this.generatePaginatedList(this.objectList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPagerIndicator.notifyDataSetChanged();
        viewPagerIndicator.setCurrentItem(0);
        this.handleNavigationButtons(0);
    }

    @Override
    public void onModeSelected(ViewModeEnum mode) {
        changeViewMode(mode);
    }

    @Override
    public void onCategoriesSelected(List<CategoryEnum> selectedCategories) {
        // An empty selection becomes null, which switches refreshData back to unfiltered direct
        // children.
        if (selectedCategories.size() > 0) {
            this.categoryList = selectedCategories;
        } else {
            this.categoryList = null;
        }
        // Choosing categories clears the exclusions and the dashboard flag, so dashboard filtering
        // and status sorting stop applying.
        this.excludeTypeList = new ArrayList<>();
        this.fromDashboard = false;
        refresh();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onNewOccurenceState(SequenceOccurence newOccurenceState) {
        // Passes the new occurrence state on only when the fragment tagged "sequenceEdit" is
        // currently attached.
        SequenceEditCommandFragment fragment = (SequenceEditCommandFragment) getSupportFragmentManager().findFragmentByTag("sequenceEdit");
        if (fragment != null) {
            fragment.refreshOccurenceState(newOccurenceState);
        }
    }
}
