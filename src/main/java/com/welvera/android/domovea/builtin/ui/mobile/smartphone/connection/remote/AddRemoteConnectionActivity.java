/*
 * Shows the remote login form and moves on to MenuActivity once the fragment's connection
 * succeeds. Leaving with back instead calls bypassAutomaticConnectionOneTime on the settings
 * service.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.remote;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu.MenuActivity;

public class AddRemoteConnectionActivity extends BindedDomoveaActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_connection_remote_addremoteconnectionactivity);
		
		AddRemoteConnectionFragment addRemoteConnectionFragment = (AddRemoteConnectionFragment)getSupportFragmentManager().findFragmentById(R.id.add_remote_connection_fragment);
		
		addRemoteConnectionFragment.setConnectionAction(new Runnable() {

			public void run() {
                // After connection success go to the "menu" activity
				Intent intent = new Intent();
				intent.setClass(AddRemoteConnectionActivity.this, MenuActivity.class);
                startActivity(intent); // Not started for result
                // Finishing removes this screen from the back stack, so pressing back from the
                // menu does not return to the login form.
                finish(); // we clean up
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// manager can still be null if back is pressed before binding completes; the check stops
		// the call from throwing, and in that case nothing is recorded.
		if ( manager != null ) manager.getBusinessService(SettingsService.class).bypassAutomaticConnectionOneTime();
		super.onBackPressed();
	}


}
