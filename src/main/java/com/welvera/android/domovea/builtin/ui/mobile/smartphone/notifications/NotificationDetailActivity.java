/*
 * Shows one notification, passed in the launching Intent under the "Notification" key, by adding a
 * NotificationDetailFragment to the layout's frame; the notification popup is turned off on this
 * screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class NotificationDetailActivity extends DomoveaSmartphoneActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        // Missing extras or a missing key throw. A key that is present but holds a null parcel
        // passes this check and leaves the activity with no content view.
        if (b == null || !b.containsKey("Notification")) throw new IllegalStateException("NotificationDetailActivity need an Intent with a Notification");
        Notification notification = b.getParcelable("Notification");
        if (notification != null) {
            setContentView(R.layout.mobile_smartphone_notification_detailactivity);
            // Skipped on recreation, because the fragment manager restores the fragment already
            // added, and adding it again would stack a second copy.
            if (savedInstanceState == null) {
            	NotificationDetailFragment fragment = NotificationDetailFragment.newInstance(notification, isTablet());
            	getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragment, "notificationDetail").show(fragment).commit();
            }
        }
    }

    @Override
	protected boolean isNotificationPopupAuthorized() {
		return false;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.notifications_title_key);
	}
}
