/*
 * Builds the selectable category list for a group named in the hosting activity's intent. ALL
 * comes first, then each distinct category found among the group's children whose order is set,
 * sorted by that order. Categories previously chosen, passed as ordinals under "categoriesFilter",
 * go to the adapter, which also handles item clicks and tracks the selection. getSelectedItems
 * reads that selection back, and setManager lets a caller inject the manager and build the list at
 * once.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.NonScrollingListHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DevicesCategoriesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DevicesCategoriesFragment extends BindedDomoveaFragment {

	private Group group;

	private ListView categoriesListView;
	private DevicesCategoriesAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.mobile_smartphone_devices_categoriesfragment, null);
	}

	@Override
	protected void onManagerReady() {
		Bundle bundle = getActivity().getIntent().getExtras();

		// Reads from the activity's intent extras, not fragment arguments, so the launching intent
		// must carry "Group".
		this.group = (Group) bundle.get("Group");

		ArrayList<Integer> selectedCat = null;
		// Without the key, null is passed to the adapter as the prior selection.
		if (bundle.containsKey("categoriesFilter"))
			selectedCat = bundle.getIntegerArrayList("categoriesFilter");

		List<CategoryEnum> categories = new ArrayList<CategoryEnum>();
		// ALL is always the first entry, whatever the group contains.
		categories.add(CategoryEnum.ALL);

		ItemsService itemsService = manager.getBusinessService(ItemsService.class);
		List<DataObject> allChildren = itemsService.getAllChildren(group);
		
		for (DataObject dataObject : allChildren) {
			ItemTypeEnum type = ItemTypeEnum.getById(dataObject.objectType);
			CategoryEnum cat = type.category;
			// Categories without an order are skipped and the contains check removes duplicates,
			// e.g. three children of one category add it once; every entry but ALL then has a
			// non-null order for the sort.
			if(cat.getOrder() != null && !categories.contains(cat))
				categories.add(type.category);
		}

		Collections.sort(categories, new Comparator<CategoryEnum>() {

			@Override
			public int compare(CategoryEnum lhs, CategoryEnum rhs) {
				// ALL sorts before everything; other pairs compare by order, e.g. orders 3 and 1
				// put the order-1 category first.
				return lhs == CategoryEnum.ALL ? -1 : rhs == CategoryEnum.ALL ? 1 : lhs.getOrder().compareTo(rhs.getOrder());
			}
		});

		categoriesListView = (ListView) getView().findViewById(
				R.id.categoriesListView);
		adapter = new DevicesCategoriesAdapter(ctx, categories, selectedCat, categoriesListView);
		categoriesListView.setAdapter(adapter);
		categoriesListView.setOnItemClickListener(adapter);
		
		// Runs after the adapter is attached, so the height is worked out from the rows just
		// bound.
		NonScrollingListHelper.setListViewHeightBasedOnChildren(categoriesListView);
	}

	/**
	 * Delegates to the adapter created in onManagerReady; DevicesCategoriesActivity calls it when
	 * OK is pressed.
	 */
	public List<CategoryEnum> getSelectedItems() {
		return adapter.getSelectedItems();
	}

	/**
	 * Sets the inherited manager and builds the list right away; onManagerReady calls getView(),
	 * so the view must already exist.
	 */
	public void setManager(Manager manager) {
		this.manager = manager;

		onManagerReady();
	}

}
