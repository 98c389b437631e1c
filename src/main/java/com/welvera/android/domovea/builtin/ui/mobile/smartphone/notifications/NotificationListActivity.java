/*
 * Hosts the notification list fragment declared in its layout and acts as that fragment's detail
 * handler. Selecting a notification opens NotificationDetailActivity, while the close-detail and
 * list-loaded callbacks do nothing. An optional "FilterSecurity" boolean extra sets the fragment's
 * security filter, and each notification event refreshes the list on the UI thread.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationDetailHandler;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

public class NotificationListActivity extends DomoveaSmartphoneActionBarActivity implements NotificationDetailHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mobile_smartphone_notification_listactivity);
		// The fragment comes from the layout inflated just above, so setContentView must run first
		// or this lookup finds nothing.
		NotificationListFragment fragment = (NotificationListFragment)getSupportFragmentManager().findFragmentById(R.id.notification_list_fragment);
		fragment.setNotificationDetailHandler(this);
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			if(b.containsKey("FilterSecurity")) {
				fragment.setSecurityFilter(b.getBoolean("FilterSecurity"));
			}
		}
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		return getGoToMenuImageButton();
	}
	
	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.notifications_title_key);
	}
	@Override
	protected void afterNotificationEvent() {
		super.afterNotificationEvent();
		// The fragment is looked up again on each event and skipped if absent, and the refresh is
		// posted with runOnUiThread so the fragment is only touched on the UI thread.
		final NotificationListFragment fragment = (NotificationListFragment)getSupportFragmentManager().findFragmentById(R.id.notification_list_fragment);
		if (fragment != null) runOnUiThread(new Runnable() { public void run() { fragment.onNotificationEvent(); } });
	}
	
	@Override
	protected boolean isNotificationPopupAuthorized() {
		return false;
	}

	@Override
	public void gotoDetail(Notification notif) {
		Intent intent = new Intent();
		intent.setClass(this, NotificationDetailActivity.class);
		// Uses the same "Notification" key that NotificationDetailActivity requires; without it
		// that activity throws on start.
		intent.putExtra("Notification", notif);
		startActivity(intent);
	}

	@Override
	public void closeDetail() { }

	@Override
	public void notificationListLoaded(List<Notification> notificationList) { }
}
