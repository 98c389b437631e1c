/*
 * Provides a tablet menu bar of six radio buttons, each tied to a screen and each with plain and
 * selected top icons. Callers attach an action per button, choose which buttons are visible, and
 * mark one as selected. Selecting a button first resets every icon, so only the chosen one shows a
 * selected image. The security button's icon also depends on a shared on/off flag set by
 * setSecurityActive. The dashboard button carries a notification count badge.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.support.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

public class MenuBar extends FrameLayout {

	
	private RadioButton dashboardButton;

	
	
	private RadioButton devicesButton;

	
	private RadioButton favoriteButton;

	
	private RadioButton sequenceButton;

	
	private RadioButton cameraButton;

	
	private RadioButton securityButton;

	
	private View remoteInfo;

	private TextView notification_number;

	private View globalLayout;
	

	/**
	 * Chooses the security icon between its on and off images. resetMenuImages,
	 * setSecuritySelected and setSecurityActive all read it.
	 */
	private boolean activeSecurity;
	
	private Handler handler = new Handler();
	
	public MenuBar(Context context) {
		super(context);
		initView(context, null);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public MenuBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	
	private void initView(Context context, AttributeSet attrs) {
		// In the layout editor nothing is inflated, so every view field stays null there.
		if(isInEditMode() == false) {
			
			//Unmarshalling & initialisation
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.mobile_tablet_support_menu_bar, this);
			
			remoteInfo = findViewById(R.id.remote_info);
			dashboardButton = (RadioButton) findViewById(R.id.dashboard_button);
			devicesButton = (RadioButton) findViewById(R.id.devices_button);
			favoriteButton = (RadioButton) findViewById(R.id.favorite_button);
			sequenceButton = (RadioButton) findViewById(R.id.sequence_button);
			cameraButton = (RadioButton) findViewById(R.id.camera_button);
			securityButton = (RadioButton) findViewById(R.id.security_button);
			globalLayout = findViewById(R.id.global_layout);
			notification_number = (TextView)findViewById(R.id.notification_number);
	}
	}
	
	public void setDashboardAction(Runnable runnable) {
		setAction(runnable, dashboardButton);
	}

	public void setDevicesAction(Runnable r) {
		setAction(r, devicesButton);
	}

	public void setFavoriteAction(Runnable r) {
		setAction(r, favoriteButton);
	}
	
	public void setSequenceAction(Runnable r) {
		setAction(r, sequenceButton);
	}
	
	public void setCameraAction(Runnable r) {
		setAction(r, cameraButton);
	}

	public void setSecurityButton(Runnable r) {
		setAction(r, securityButton);
	}

	/**
	 * A null action disables the button instead of attaching a listener. Each call replaces any
	 * touch listener set earlier on the button.
	 */
	private void setAction(final Runnable action, final RadioButton button) {
		
		if(action != null) {
			
			button.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The action runs on touch-down only while the button is unchecked. Consuming
					// that event keeps the RadioButton from checking itself, so its checked state
					// changes only through the setXSelected methods. Touching the checked button
					// returns false and runs nothing.
					if(event.getAction() == MotionEvent.ACTION_DOWN && button.isChecked() == false) {
						//Run the requested action
						action.run();
						
						return true;
					}
					
					return false;
				}
			});
			
			
			button.setEnabled(true);
		}
		else {
			button.setEnabled(false);
		}
	}
	
	/**
	 * Display the notification number
	 * @param number_notification notification number
	 */	
	private void setNotificationNumber(int number_notification) {
		// Zero or a negative count hides the badge rather than showing a number.
		if (number_notification>0){
			notification_number.setVisibility(View.VISIBLE);
			notification_number.setText(String.valueOf(number_notification));			
		}
		else{
			notification_number.setVisibility(View.GONE);
		}
		// The badge lives inside the global layout, so that layout is redrawn after its visibility
		// or text changes.
		globalLayout.invalidate();
	}
	
	/**
	 * Set the dashboard as selected
	 */
	public void setDashboardSelected() {
		// Resetting first puts every other button back on its unselected icon, so only this button
		// shows a selected image.
		resetMenuImages();
		
		dashboardButton.setChecked(true);
		dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuoverviewselected, 0, 0);
	}
	
	/**
	 * Set the device selection menu as selected
	 */
	public void setDevicesSelected() {
		resetMenuImages();
		
		devicesButton.setChecked(true);
		devicesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menugroupsselected, 0, 0);
	}
	
	public void setFavoriteSelected() {
		resetMenuImages();
		
		favoriteButton.setChecked(true);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menufavselected, 0, 0);
	}
	
	public void setSequenceSelected() {
		resetMenuImages();
		
		sequenceButton.setChecked(true);
		sequenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuprogrammationselected, 0, 0);
	}
	
	public void setCameraSelected() {
		resetMenuImages();
		
		cameraButton.setChecked(true);
		cameraButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menucamerasselected, 0, 0);
	}
	
	public void setSecuritySelected() {
		resetMenuImages();
		
		securityButton.setChecked(true);
		// The selected icon follows activeSecurity. If the flag changes later, setSecurityActive
		// swaps the icon to match.
		securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityonselected :  R.drawable.buttons_b_menusecurityoffselected, 0, 0);
	}
	
	/**
	 * 
	 * @param setVisible true if the security button must be set visible.
	 */
	public void setSecurityVisible(boolean setVisible) {
		securityButton.setVisibility(setVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setSecurityActive(boolean active) {
		activeSecurity = active;
		
		// The checked state decides between the selected and plain icon set, so the button keeps
		// its selection look when the flag flips.
		if(securityButton.isChecked()) {
			securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityonselected :  R.drawable.buttons_b_menusecurityoffselected, 0, 0);
		}
		else {
			securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ?  R.drawable.buttons_b_menusecurityon : R.drawable.buttons_b_menusecurityoff, 0, 0);
		}
	}
	
	
	/**
	 * Only icons are reset here; no button's checked state changes. The security button gets its
	 * plain on or off image, not one fixed image.
	 */
	private void resetMenuImages() {
		dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuoverview, 0, 0);
		devicesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menugroups, 0, 0);
		favoriteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menufav, 0, 0);
		sequenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menuprogrammation, 0, 0);
		cameraButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buttons_b_menucameras, 0, 0);
		securityButton.setCompoundDrawablesWithIntrinsicBounds(0, activeSecurity ? R.drawable.buttons_b_menusecurityon :  R.drawable.buttons_b_menusecurityoff, 0, 0);
	}

	
	public void showRemote() {
		remoteInfo.setVisibility(VISIBLE);
	}
	
	/**
	 * Hiding the dashboard passes 0 so the badge is hidden too, whatever count was given.
	 */
	public void setDashboardVisible(boolean value,int number_notification) {
		if (value){
			dashboardButton.setVisibility(View.VISIBLE);
			setNotificationNumber(number_notification);
		}
		else {
			dashboardButton.setVisibility(View.GONE);
			setNotificationNumber(0);	
		}
	}

	public void setDevicesVisible(boolean value) {
		if (value){
			devicesButton.setVisibility(View.VISIBLE);
		}
		else {
			devicesButton.setVisibility(View.GONE);
		}
	}
	
	public void setFavoritedVisible(boolean value) {
		if (value){
			favoriteButton.setVisibility(View.VISIBLE);
		}
		else {
			favoriteButton.setVisibility(View.GONE);
		}
	}
	
	public void setSequenceVisible(boolean value) {
		if (value){
			sequenceButton.setVisibility(View.VISIBLE);
		}
		else {
			sequenceButton.setVisibility(View.GONE);
		}
	}

	public void setCamerasVisible(boolean value) {
		if (value){
			cameraButton.setVisibility(View.VISIBLE);
		}
		else {
			cameraButton.setVisibility(View.GONE);
		}
	}

}
