/*
 * Shows the local-connection search screen and gives its fragment two callbacks: one opens the
 * manual-entry screen, the other goes to ConnectionActivity once a connection has been added. The
 * activity keeps no state of its own and only builds intents.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.local.AddLocalConnectionFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity;

/**
 * Activity to search and select a local connection.
 */
public class AddLocalConnectionActivity extends BindedDomoveaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_connection_local_addlocalconnectionactivity);
		
		// The layout must declare this fragment; if the id is missing, the cast yields null and
		// the setter calls below throw.
		AddLocalConnectionFragment addLocalConnectionFragment = (AddLocalConnectionFragment)getSupportFragmentManager().findFragmentById(R.id.add_local_connection_fragment);

		addLocalConnectionFragment.setAddmanualLocalAction(new Runnable() {

			public void run() {
				Intent intent = new Intent();
				intent.setClass(AddLocalConnectionActivity.this, ManualAddLocalConnectionActivity.class);
                // With CLEAR_TOP, if the target is already in the task, the activities above it
                // are closed instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
                startActivity(intent);
			}
		});

		addLocalConnectionFragment.setActionIfSucceed( new Runnable() {

			public void run() {
				// After adding the local connection, go to the connection activity without auto-connecting
				Intent intent = new Intent();
				intent.setClass(AddLocalConnectionActivity.this, ConnectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("preventAutoconnect", true);
                startActivity(intent); // Not started for result
			}
		});
	}


}
