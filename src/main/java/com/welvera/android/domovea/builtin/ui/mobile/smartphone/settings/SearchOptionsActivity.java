/*
 * Only sets the search-options settings layout; any behaviour comes from that layout.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class SearchOptionsActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_settings_searchoptionsactivity);
	}

}
