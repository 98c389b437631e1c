/*
 * Shows, in a tablet popup, the device categories found among all descendants of one group, and
 * lets the user choose which of them to keep. onCreate reads the group back from the arguments
 * that newInstance stored. Once the manager is ready, fillView collects the distinct categories
 * and sorts them. It then hands them, with the controller's current selection, to a
 * DevicesCategoriesAdapter. Selection changes made in the adapter go back to the controller, and
 * the left and right header buttons clear or select every row through that same adapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.NonScrollingListHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DevicesCategoriesAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.fragment.DomoveaTabletActionBarPopupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevicesCategoriesFragment extends DomoveaTabletActionBarPopupFragment<DevicesCategoriesFragmentController, DevicesActivity> {


    /**
     * Group whose descendants supply the categories; onCreate reads it from the arguments.
     */
    private Group group;
    private ListView categoriesListView;
    private DevicesCategoriesAdapter adapter;

    public static DevicesCategoriesFragment newInstance(Group group) {
        DevicesCategoriesFragment fragment = new DevicesCategoriesFragment();

        // Argument
        Bundle args = new Bundle();
        // The key "Group" must match the one onCreate reads back, and onCreate throws if it is
        // missing.
        args.putParcelable("Group", group);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast when the fragment is built without newInstance, because fillView cannot list
        // categories without a group.
        Bundle b = getArguments();
        if(b == null)
            throw new IllegalStateException("No arguments found");

        if(!b.containsKey("Group"))
            throw new IllegalStateException("No Group set in arguments");

        group = b.getParcelable("Group");
    }

    @Override
    public View prepareContent(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.mobile_tablet_devices_categoriesfragment);
        return viewStub.inflate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.unselectAll();
            }
        });

        view.findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.selectAll();
            }
        });
    }

    @Override
    protected void onManagerReady() {
        fillView();
    }

    @Override
    protected void onRestartAndManagerReady() {
        // Unlike onManagerReady, this does not call fillView, so the list and adapter already
        // built are kept as they are.
        super.onRestartAndManagerReady();
    }


    private void fillView() {

        // The controller's selection is passed to the adapter as enum ordinals; it stays null when
        // getCategories returns null.
        ArrayList<Integer> selectedCatId = null;
        List<CategoryEnum> selectedCat = controller.getCategories();
        if(selectedCat != null) {
            selectedCatId = new ArrayList<>(selectedCat.size());
            for (CategoryEnum cat : selectedCat) {
                selectedCatId.add(cat.ordinal());
            }
        }

        // Gathers each category once, in order of first appearance; a category whose getOrder() is
        // null is skipped, so the comparator below never compares a null order.
        List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        List<DataObject> allChildren = itemsService.getAllChildren(group);

        for (DataObject dataObject : allChildren) {
            ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
            CategoryEnum cat = type.category;
            if(cat.getOrder() != null && !categories.contains(cat))
                categories.add(type.category);
        }

        Collections.sort(categories, new Comparator<CategoryEnum>() {
            @Override
            public int compare(CategoryEnum lhs, CategoryEnum rhs) {
                // ALL sorts first, and the rest sort by ascending getOrder(); for example,
                // categories found as [A (order 2), B (order 1)] end up as [B, A].
                return lhs == CategoryEnum.ALL ? -1 : rhs == CategoryEnum.ALL ? 1 : lhs.getOrder().compareTo(rhs.getOrder());
            }
        });


        //setup adapter
        categoriesListView = (ListView) getView().findViewById(R.id.categoriesListView);
        adapter = new DevicesCategoriesAdapter(ctx, categories, selectedCatId, categoriesListView);
        categoriesListView.setAdapter(adapter);
        // The adapter also acts as the row click listener, so tapping a row toggles that row
        // through the adapter.
        categoriesListView.setOnItemClickListener(adapter);

        adapter.setListener(new DevicesCategoriesAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<CategoryEnum> categories) {
                // An empty or null selection is sent to the controller as null, so it gets a
                // single value for "nothing selected".
                controller.onSelectedCategoriesChanged(categories == null || categories.isEmpty() ? null : categories);
            }
        });

        // Runs only after setAdapter, because the height it sets is based on the list's children.
        NonScrollingListHelper.setListViewHeightBasedOnChildren(categoriesListView);
    }

    @Override
    public void initController(DevicesActivity activity) {
        // The controller comes from the hosting activity and is not created by this fragment.
        controller = activity.getCategorieController();
    }
}
