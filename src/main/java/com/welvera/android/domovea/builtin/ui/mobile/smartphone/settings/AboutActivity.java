/*
 * Shows the about layout, with a left action-bar button labelled by R.string.back_key that behaves
 * exactly like the system back key by calling onBackPressed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class AboutActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_settings_aboutactivity);
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};
		return new ButtonData(clickListener, getString(R.string.back_key), true);
	}

}
