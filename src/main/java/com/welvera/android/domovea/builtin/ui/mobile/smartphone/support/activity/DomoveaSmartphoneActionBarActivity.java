/*
 * Base class for the smartphone action-bar screens. Its constructor sets the security button's
 * action, which picks a destination from the device setup. It also supplies a left back button
 * labelled with the parent screen's name and a helper that builds a menu button leading home.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity;

import android.content.Intent;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.SecurityActivity;

public abstract class DomoveaSmartphoneActionBarActivity extends DomoveaActionBarActivity {

	public DomoveaSmartphoneActionBarActivity() {
		super();
		
		// The action is built at construction, but manager and the alarm control are only looked
		// up when the button is pressed, so the manager must be ready by then.
		securityButtonOnClickAction = new Runnable() {

			public void run() {
				ItemsService itemsService = manager.getBusinessService(ItemsService.class);
				final Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
				// There are three cases, checked in order: tablet devices activated, then a
				// default global alarm control existing, then neither. Each case avoids reopening
				// the screen that is already showing.
				if ( isTabletDevicesActivated() ) {
					// The exact class is compared, so a subclass of SecurityActivity does not
					// count as being on the security screen.
					if (DomoveaSmartphoneActionBarActivity.this.getClass() == SecurityActivity.class) {
						((SecurityActivity)DomoveaSmartphoneActionBarActivity.this).showNotification();
					} else {
						intentHelper.goToActivity(SecurityActivity.class, new IntentHelper.IntentPutExtra() {
							public void putExtra(Intent intent) {
								// CLEAR_TOP brings back an existing security screen from the back
								// stack instead of stacking a new one. The extra asks it to show
								// its notification.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("showNotification", true);
							}
						});
					}
				} else if (globalAlarmControl != null) {
					// It stays put only when this is already the devices screen for this same
					// alarm control. The cast is reached only after the class check passes.
					if (DomoveaSmartphoneActionBarActivity.this.getClass() != DevicesActivity.class
							|| ! ((DevicesActivity)DomoveaSmartphoneActionBarActivity.this).isRelatedTo(globalAlarmControl)) {
						intentHelper.goToActivity(DevicesActivity.class, new IntentHelper.IntentPutExtra() {
							public void putExtra(Intent intent) {
								intent.putExtra("DataObject", globalAlarmControl);
							}
						});
					}
				} else {
					if (DomoveaSmartphoneActionBarActivity.this.getClass() != SecurityActivity.class) {
						intentHelper.goToActivity(SecurityActivity.class);
					}
				}				
			}
			
		};
	}
	
	
    @Override
    public ButtonData getActionBarLeftButton() {
    	View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			} 
    	};
    	// The label is the parent screen's name when one is set, and the generic back text
    	// otherwise.
    	return new ButtonData(clickListener, (parentName != null ? parentName : getString(R.string.back_key)), true);
    }
    
    @Override
    public AbstractButtonData getActionBarRightButton() {
    	return null;
    }
    
    protected AbstractButtonData getGoToMenuImageButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				gotoHomeActivity();
			}
		};
		// The image button goes to the home activity and uses the menu text as its label.
		return new ImageButtonData(R.drawable.buttons_nav_menu, clickListener, getString(R.string.menu_key));
	}



}
