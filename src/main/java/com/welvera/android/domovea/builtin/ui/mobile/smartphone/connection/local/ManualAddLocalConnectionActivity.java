/*
 * Hosts the fragment for entering a local connection by hand and, once the fragment reports
 * success, goes to ConnectionActivity.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.local.ManualAddLocalConnectionFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity;

public class ManualAddLocalConnectionActivity extends BindedDomoveaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_connection_local_manualaddlocalconnectionactivity);
		
		ManualAddLocalConnectionFragment addLocalConnectionFragment = (ManualAddLocalConnectionFragment)getSupportFragmentManager().findFragmentById(R.id.manual_add_local_connection_fragment);

		// Unlike the search screen's success path, this intent carries no preventAutoconnect
		// extra.
		addLocalConnectionFragment.setActionIfSucceed( new Runnable() {

			public void run() {
				Intent intent = new Intent();
				intent.setClass(ManualAddLocalConnectionActivity.this, ConnectionActivity.class);
                // If ConnectionActivity is already lower in the task, CLEAR_TOP closes this screen
                // and the search screen above it, so they do not stay behind.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); // Not started for result
			}
		});
		
	}

}
