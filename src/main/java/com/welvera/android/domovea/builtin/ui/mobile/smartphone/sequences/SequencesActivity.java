/*
 * Once the manager is ready, lists the sequences, fetched by SEQUENCE type and SEQUENCE order, in
 * a DeviceListFragment placed in R.id.frameLayout, with the go-to-menu button on the right of the
 * action bar.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class SequencesActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_sequences_sequencesactivity);
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// Only when there is no saved state; on recreation the fragment manager restores the
		// "deviceList" fragment, so adding it again would show it twice.
		if (savedInstanceState == null) {
			ItemsService itemsService = manager.getBusinessService(ItemsService.class);
			DeviceListFragment fragment = DeviceListFragment.newInstance(itemsService.getListByType(DeviceOrderType.SEQUENCE,
					ItemTypeEnum.SEQUENCE), true, null);
			getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "deviceList").show(fragment).commit();
		}
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}
}
