/*
 * Hosts the tablet screen for adding a local connection and wires the two callbacks of its
 * fragment. One callback opens the manual-entry screen for a result. The other reports success.
 * Either path ends here with RESULT_OK, so the caller only needs to check one result.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedDomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.common.connection.local.AddLocalConnectionFragment;

public class AddLocalConnectionActivity extends BindedDomoveaActivity {

	private static final int MANUAL_ADD_SERVER_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_tablet_connection_local_addlocalconnectionactivity);
		// The fragment is looked up by its id in the layout just set, so this lookup must follow
		// setContentView.
		AddLocalConnectionFragment fragment = (AddLocalConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.add_local_connection_fragment);
		fragment.setAddmanualLocalAction(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(AddLocalConnectionActivity.this, ManualAddLocalConnectionActivity.class);
				startActivityForResult(intent, MANUAL_ADD_SERVER_REQUEST);
			}
		});
		fragment.setActionIfSucceed(new Runnable() {

			@Override
			public void run() {
				setResult(Activity.RESULT_OK);
				AddLocalConnectionActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MANUAL_ADD_SERVER_REQUEST:
			// A cancelled manual add leaves this screen open, so the user can still pick a
			// discovered connection.
			if (resultCode == RESULT_OK) {
				setResult(Activity.RESULT_OK);
				this.finish();
			}
			break;
		// Only the manual-add request is started from here, so any other request code throws
		// instead of being ignored.
		default:
			throw new IllegalStateException("Unhandled requestCode : " + requestCode);
		}
	}

}
