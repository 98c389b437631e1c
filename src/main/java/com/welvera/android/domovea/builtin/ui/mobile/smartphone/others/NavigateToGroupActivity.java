/*
 * Hosts the quick-access group picker from its layout, under a matching action bar title.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.others;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class NavigateToGroupActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_others_navigategroupactivity);
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		// Returns null where other screens supply a right-hand action bar button.
		return null;
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.quick_access_to_a_group_key);
	}
}
