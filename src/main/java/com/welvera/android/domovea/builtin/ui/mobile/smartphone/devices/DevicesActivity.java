/*
 * Shows devices in one of three modes chosen by the intent extras. A group object gets a
 * DeviceListFragment of its members, any other object gets a DeviceDetailFragment that closes by
 * going back, and a list of objects gets a DeviceListFragment over that list. Fragments are added
 * only on first creation; after recreation the fragment manager restores them. A category filter
 * returned for FILTER_CATEGORIES_REQUEST is saved in onActivityResult. It is applied once in
 * onResume by replacing the group list with a filtered one.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class DevicesActivity extends DomoveaSmartphoneActionBarActivity {

	/**
	 * Set in onActivityResult and consumed then cleared in onResume, so a filter result is applied
	 * exactly once.
	 */
	private boolean resultToHandle = false;
	private Intent result;

	/**
	 * Request code checked in onActivityResult to recognise the result of the category picker.
	 */
	public static final int FILTER_CATEGORIES_REQUEST = 0;

	private DataObject dataObject;
	private List<DataObject> dataObjectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();

		// At least one of the two keys is required; if both are present the single object wins,
		// because it is checked first below.
		if (b == null
				|| (!b.containsKey("DataObject") && !b
						.containsKey("DataObjectList")))
			throw new IllegalStateException(
					"DevicesActivity need an Intent with a DataObject or an DataObjectList");

		this.dataObject = b.getParcelable("DataObject");
		this.dataObjectList = b.getParcelableArrayList("DataObjectList");

		if (dataObject != null) {
			setTitle(dataObject.objectName);

			if (dataObject.dataObjectType == DataObjectTypeEnum.GROUP) {

				setContentView(R.layout.mobile_smartphone_devices_devicelistactivity);

				// On recreation the fragment manager already restores the "deviceList" fragment,
				// so adding it again would stack a second copy.
				if (savedInstanceState == null) {
					DeviceListFragment fragment = DeviceListFragment
							.newInstance((Group) dataObject, null, true,
									DeviceOrderType.DEVICE);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.frameLayout, fragment, "deviceList")
							.show(fragment).commit();
				}
			} else {
				setContentView(R.layout.mobile_smartphone_devices_devicedetailactivity);

				DeviceDetailFragment fragment;
				if (savedInstanceState == null) {
					fragment = DeviceDetailFragment.newInstance(dataObject);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.frameLayout, fragment, "deviceDetail")
							.show(fragment).commit();
					
				} else {
					// Restored by the same "deviceDetail" tag used when it was first added.
					fragment = (DeviceDetailFragment) getSupportFragmentManager()
							.findFragmentByTag("deviceDetail");
				}
				// The runnable is not kept across recreation, so it is set on every create,
				// before the fragment builds its view.
				fragment.setCloseDetailRunnable(new Runnable() {
					
					@Override
					public void run() {
						onBackPressed();
					}
				});
			}

		} else if (dataObjectList != null) {
			setTitle(b.getString("title"));

			setContentView(R.layout.mobile_smartphone_devices_devicelistactivity);

			if (savedInstanceState == null) {
				// "CommandGroup" is optional; Bundle.getParcelable returns null when the key is
				// absent, and casting null to Group is allowed.
				DeviceListFragment fragment = DeviceListFragment.newInstance(
						dataObjectList, true,
						(Group) b.getParcelable("CommandGroup"));
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayout, fragment, "deviceList")
						.show(fragment).commit();
			}
		} else {
			// Reached when a key is present but both values read as null.
			throw new IllegalStateException("Case not implemented");
		}
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		// Any list mode gets the go-to-menu button: a group object or an object list. A single
		// non-group device falls back to the base class button.
		return (this.dataObject != null && this.dataObject.dataObjectType == DataObjectTypeEnum.GROUP)
				|| this.dataObjectList != null ? getGoToMenuImageButton()
				: super.getActionBarRightButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results of the category picker are kept; the fragment swap waits for
		// onResume, because committing fragment transactions from onActivityResult can fail with
		// state loss.
		if (resultCode == RESULT_OK && requestCode == FILTER_CATEGORIES_REQUEST) {
			resultToHandle = true;
			result = data;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.resultToHandle) {
			ArrayList<Integer> categorieIntList = result
					.getIntegerArrayListExtra("categoriesFilter");

			// An empty filter keeps the current list; DevicesCategoriesActivity strips ALL, so
			// choosing only ALL yields an empty list here. For example, [2, 5] rebuilds the group
			// list showing those category ordinals.
			if (!categorieIntList.isEmpty()
					&& dataObject.dataObjectType == DataObjectTypeEnum.GROUP) {
				// The layout is reset and the list fragment replaced in frameLayout rather than
				// added, so only the filtered list remains.
				setContentView(R.layout.mobile_smartphone_devices_devicelistactivity);
				DeviceListFragment newFragment = DeviceListFragment
						.newInstance((Group) dataObject, categorieIntList,
								true, DeviceOrderType.DEVICE);

				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frameLayout, newFragment).commit();
			}

			// Cleared whether or not a new fragment was built, so later resumes do nothing until a
			// new result arrives.
			resultToHandle = false;
		}
	}
	
	/**
	 * Compares against the intent's "DataObject" extra rather than the field; in list mode that
	 * extra is absent, getParcelable gives null and the answer is false.
	 */
	public boolean isRelatedTo(DataObject dataObject) {
		DataObject currentDataObject = getIntent().getExtras().getParcelable("DataObject");
		
		return currentDataObject != null ? currentDataObject.equals(dataObject) : false;
	}

}
