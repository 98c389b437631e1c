/*
 * Shows the code-keyboard layout with an empty title and no right action-bar button; onPause
 * finishes it, so leaving the screen in any way closes it for good.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.security;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class CodeKeyboardActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_security_code_keyboardactivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	// Methods needed to build the action bar
	@Override
	public AbstractButtonData getActionBarRightButton() {
		return null;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return "";
	}
}
