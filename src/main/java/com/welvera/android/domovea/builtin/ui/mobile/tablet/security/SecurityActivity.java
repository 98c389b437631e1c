/*
 * Tablet security screen that lists security devices with alarm types first. It can also open the
 * detail of the default global alarm control as a dialog. On first creation it builds the sorted
 * list fragment and, if the launch intent sets showNotification, opens that dialog. After
 * recreation it only reattaches the close runnable to a restored dialog. showNotification opens
 * the same dialog on demand once the manager is ready.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.security;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityActivity extends MenuActivity {

	@Override
	protected void selectMenuItem() {
		menuBar.setSecuritySelected();
	}

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_security_securityactivity;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.security_key);
	}

	// Orders by descending type weight, then by name within the same type
	private static Comparator<DataObject> securityDeviceComparator = new Comparator<DataObject>() {
		// A locale-aware collator orders names within the same type by the rules of the default
		// locale.
		Collator collator = Collator.getInstance();

		@Override
		public int compare(DataObject lhs, DataObject rhs) {
			if (lhs.objectType == rhs.objectType) {
				return collator.compare(lhs.objectName, rhs.objectName);

			} else {
				// The weight comparison is negated so that higher weights sort first. For example,
				// GLOBAL_ALARM_CONTROL (4) against ALARM_SENSOR (1) gives -(positive), so the
				// global control comes first. Two different types that both weigh 0 compare equal
				// and keep their order under the stable Collections.sort.
				return -getTypeWeight(lhs).compareTo(getTypeWeight(rhs));
			}
		}

		// Types not listed below weigh 0 and sort after all alarm types.
		private Integer getTypeWeight(DataObject deviceA) {
			Integer weight = 0;

			switch (ItemTypeEnum.getById(deviceA.objectType)) {
			case GLOBAL_ALARM_CONTROL:
				weight = 4;
				break;
			case ALARM_ZONE:
				weight = 3;
				break;
			case ALARM_CONTROL:
				weight = 2;
				break;
			case ALARM_SENSOR:
				weight = 1;
				break;
			default:
				break;
			}

			return weight;
		}
	};

	@Override
	protected void onManagerReady() {
		super.onManagerReady();

		// On recreation the fragment manager restores the list fragment itself, so the list is
		// built only on the first creation.
		if (savedInstanceState == null) {
			ItemsService itemsService = manager
					.getBusinessService(ItemsService.class);
			List<DataObject> secureDeviceList = itemsService
					.getSecurityDeviceList();

			// Sorts the list returned by the service in place before handing it to the list
			// fragment.
			Collections.sort(secureDeviceList, securityDeviceComparator);

			DeviceListFragment listFragment = DeviceListFragment.newInstance(
					secureDeviceList, false, null);
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameLayout, listFragment, "deviceList")
					.show(listFragment).commit();

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				boolean showNotification = extras.getBoolean("showNotification");
				if (showNotification) {
					showNotificationDetailIfNeeded();
				}
			}

		} else {
			// A restored dialog does not carry the close runnable, so it is set again here.
			DeviceDetailFragment detail = (DeviceDetailFragment) getSupportFragmentManager()
					.findFragmentByTag("showNotification");
			if (detail != null) {
				detail.setCloseDetailRunnable(closeShowNotificationFragment);
			}
		}
	}

	private void showNotificationDetailIfNeeded() {
		ItemsService itemsService = manager
				.getBusinessService(ItemsService.class);

		Device globalAlarmControl = itemsService
				.getDefaultGlobalAlarmControl();

		// Without a default global alarm control no dialog is shown.
		if (globalAlarmControl != null) {
			DeviceDetailFragment detailFragment = DeviceDetailFragment
					.newInstance(globalAlarmControl);

			detailFragment.setCloseDetailRunnable(closeShowNotificationFragment);
			detailFragment.show(getSupportFragmentManager(),
					"showNotification");
		}
	}

	/**
	 * Looks the dialog up by tag instead of holding a reference, so the runnable also closes an
	 * instance restored after recreation.
	 */
	private final Runnable closeShowNotificationFragment = new Runnable() {
		@Override
		public void run() {
			DeviceDetailFragment detail = (DeviceDetailFragment) getSupportFragmentManager()
					.findFragmentByTag("showNotification");
			if (detail != null) {
				detail.dismiss();
			}
		}
	};

	public void showNotification() {
		// The service lookup needs the manager, so the call does nothing until the manager is
		// ready.
		if (isManagerReady()) {
			showNotificationDetailIfNeeded();
		}
	}
}
