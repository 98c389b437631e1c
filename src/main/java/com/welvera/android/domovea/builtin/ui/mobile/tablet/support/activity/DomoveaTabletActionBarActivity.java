/*
 * Tablet base activity that returns null for both action bar buttons and installs the security
 * button's click action in its constructor. That action either asks an already open
 * SecurityActivity to show its notification or opens SecurityActivity with a request to do so.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity;

import android.content.Intent;

import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.SecurityActivity;

public abstract class DomoveaTabletActionBarActivity extends DomoveaActionBarActivity {

	@Override
	public ButtonData getActionBarLeftButton() {
		return null;
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	public DomoveaTabletActionBarActivity() {
		// Action run when the security button is clicked
		securityButtonOnClickAction = new Runnable() {
			@Override
			public void run() {
				// Exact class comparison, not instanceof, so a subclass of SecurityActivity takes
				// the navigation branch instead.
				if (DomoveaTabletActionBarActivity.this.getClass() == SecurityActivity.class) {
					((SecurityActivity) DomoveaTabletActionBarActivity.this).showNotification();
				} else {
					intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {
						@Override
						public void putExtra(Intent i) {
							// CLEAR_TOP brings an existing SecurityActivity back to the front
							// rather than stacking a second one, and the boolean extra carries the
							// notification request along.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("showNotification", true);
						}
					});
				}
			}
		};
	}
}
