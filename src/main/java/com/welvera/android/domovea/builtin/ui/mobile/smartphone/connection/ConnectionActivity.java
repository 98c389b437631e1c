/*
 * Shows the connection screen and wires its fragment so that a successful connection leads to the
 * home screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;

/**
 * Activity de connexion, qui mène à l'écran d'accueil
 */
public class ConnectionActivity extends BindedDomoveaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_connection_connectionactivity);
		
		// The fragment is declared in the layout just set, so this lookup only works after
		// setContentView has run.
		ConnectionFragment fragment = (ConnectionFragment)getSupportFragmentManager().findFragmentById(R.id.dashboard_fragment);
		fragment.setConnectionAction(new Runnable() {
			@Override
			public void run() {
				gotoHomeActivity();
			}
		});
	}

}
