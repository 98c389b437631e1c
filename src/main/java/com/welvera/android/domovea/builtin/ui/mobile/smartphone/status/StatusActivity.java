/*
 * Hosts the house-status list fragment declared in its layout, and makes a list click act like the
 * back key, so choosing a status closes the screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.status;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * This activity contains the list of the statuses.
 *
 */
public class StatusActivity extends DomoveaSmartphoneActionBarActivity {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_smartphone_status_housestatuslistactivity);
		
        // define fragments
		HouseStatusFragment statusFragment = (HouseStatusFragment) getSupportFragmentManager().findFragmentById(R.id.status_fragment);
		statusFragment.setActionOnItemClick(new Runnable() {
			public void run() {
				StatusActivity.this.onBackPressed();
			}
		});
	}
	
    @Override
    public ImageButtonData getActionBarRightButton() {
    	return null;
    }

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.house_status_key);
	}

}
