/*
 * Hosts the manual local-connection fragment and finishes with RESULT_OK when the fragment reports
 * success; AddLocalConnectionActivity reads that result and closes in turn.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local;

import android.app.Activity;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.local.ManualAddLocalConnectionFragment;

public class ManualAddLocalConnectionActivity extends BindedDomoveaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_tablet_connection_local_manualaddlocalconnectionactivity);

		ManualAddLocalConnectionFragment fragment = (ManualAddLocalConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.manual_add_local_connection_fragment);
		// Without success the activity stays open, and leaving it with back returns
		// RESULT_CANCELED, which the caller ignores.
		fragment.setActionIfSucceed(new Runnable() {

			@Override
			public void run() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

}
