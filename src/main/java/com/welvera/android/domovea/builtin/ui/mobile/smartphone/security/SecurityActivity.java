/*
 * Lists the security devices in a DeviceListFragment, sorted by alarm role and then by name, once
 * the manager is ready. If the launching intent sets "showNotification", it also opens a detail
 * dialog for the default global alarm control. showNotification lets callers open that dialog
 * later, and the closeShowNotificationFragment runnable closes it again by its tag.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.security;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DeviceDetailFragment;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SecurityActivity extends DomoveaSmartphoneActionBarActivity {

	/**
	 * Items of the same type are ordered by locale-aware name collation. Items of different types
	 * are ordered by weight, highest first: global alarm control (4) against sensor (1) gives
	 * 4.compareTo(1) > 0, negated to < 0, so the global alarm control comes first.
	 */
	private static Comparator<DataObject> securityDeviceComparator = new Comparator<DataObject>() {
		private Collator collator = Collator.getInstance();

		@Override
		public int compare(DataObject lhs, DataObject rhs) {
			int result;
			if (lhs.objectType == rhs.objectType) {
				result = collator.compare(lhs.objectName, rhs.objectName);
			} else {
				Integer lhsWeight = getTypeWeight(lhs);
				Integer rhsWeight = getTypeWeight(rhs);

				result = -lhsWeight.compareTo(rhsWeight);
			}
			return result;
		}

		// Any type not listed weighs 0. Two different unlisted types therefore compare as equal,
		// and Collections.sort, being stable, keeps their order from the service.
		private Integer getTypeWeight(DataObject dataObject) {
			Integer result;
			switch (ItemTypeEnum.getById(dataObject.objectType)) {
			case GLOBAL_ALARM_CONTROL:
				result = 4;
				break;
			case ALARM_ZONE:
				result = 3;
				break;
			case ALARM_CONTROL:
				result = 2;
				break;
			case ALARM_SENSOR:
				result = 1;
				break;
			default:
				result = 0;
				break;
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_security_securityactivity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Only on first creation; on recreation the fragment manager restores the "deviceList"
		// fragment, and adding it again would duplicate it.
		if (savedInstanceState == null) {
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			List<DataObject> dataObjectList = itemsService.getSecurityDeviceList();
			// Sorts the list returned by the service in place, before it is handed to the
			// fragment.
			Collections.sort(dataObjectList, securityDeviceComparator);
			DeviceListFragment fragment = DeviceListFragment.newInstance(dataObjectList, true, null);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment).commit();
			// The intent may have no extras; an extras bundle without "showNotification" reads as
			// false.
			Bundle b = getIntent().getExtras();
			if (b != null) {
				boolean showNotification = b.getBoolean("showNotification");
				if (showNotification) {
					showNotificationDetailIfNeeded();
				}
			}
		}
	}

	private void showNotificationDetailIfNeeded() {
		// No dialog opens when there is no default global alarm control.
		Device globalAlarmControl = manager.getBusinessService(ItemsService.class).getDefaultGlobalAlarmControl();
		if (globalAlarmControl != null) {
			DeviceDetailFragment globalAlarmControlFragment = DeviceDetailFragment.newInstance(globalAlarmControl);
			globalAlarmControlFragment.setCloseDetailRunnable(closeShowNotificationFragment);
			globalAlarmControlFragment.show(getSupportFragmentManager(), "showNotification");
		}
	}
	
	/**
	 * Finds the dialog by the "showNotification" tag used in showNotificationDetailIfNeeded; the
	 * null check covers a dialog that is already gone.
	 */
	private final Runnable closeShowNotificationFragment = new Runnable() {
		public void run() {
			DeviceDetailFragment fragment = (DeviceDetailFragment) getSupportFragmentManager().findFragmentByTag("showNotification");
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	};

	/**
	 * Does nothing if the manager is not ready yet.
	 */
	public void showNotification() {
		if (isManagerReady()) {
			showNotificationDetailIfNeeded();
		}
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}
}
