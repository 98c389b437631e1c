/*
 * Creates notification fragments, choosing the built-in implementation when
 * PlatformInfo.isBuiltIn(context) is true and the mobile counterpart otherwise. The paired classes
 * do not take the same arguments: some parameters feed only one branch, one mobile branch gives
 * null, and the mobile security variant receives no notification. Callers therefore cannot assume
 * every parameter is used or that a fragment is always returned.
 */
package com.welvera.android.domovea.builtin.ui.common.notifications;

import android.content.Context;

import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.DoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SecurityNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SipDoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

public class NotificationDialogFragmentFactory {
	public static DialogDomoveaFragment newSimpleNotificationDialogFragment(
			Context context, Notification notification) {
		return PlatformInfo.isBuiltIn(context) ? SimpleNotificationDialogFragment.newInstance(notification)
				: com.welvera.android.domovea.builtin.ui.mobile.common.notifications.SimpleNotificationDialogFragment.newInstance(notification);
	}

	public static DialogDomoveaFragment newDoorphoneNotificationDialogFragment(
			Context context, Notification notification, boolean isTablet, boolean live) {
		// The built-in doorphone always receives true where the mobile one receives isTablet, and
		// only the built-in one receives live.
		return PlatformInfo.isBuiltIn(context) ? DoorphoneNotificationDialogFragment.newInstance(
				notification, true, live) : com.welvera.android.domovea.builtin.ui.mobile.common.notifications.DoorphoneNotificationDialogFragment
				.newInstance(notification, isTablet);
	}

	public static DialogDomoveaFragment newSipDoorphoneNotificationDialogFragment(
			Context context, Notification notification, boolean isTablet) {
		// There is no mobile SIP doorphone fragment: on mobile this returns null, and isTablet is
		// unused in both branches.
		return PlatformInfo.isBuiltIn(context) ? SipDoorphoneNotificationDialogFragment.newInstance(notification, true)
				: null;
	}

	public static DialogDomoveaFragment newMultipleNotificationDialogFragment(
			Context context, int numberNotifications) {
		// Both variants receive only the notification count, not the notifications themselves.
		return PlatformInfo.isBuiltIn(context) ? MultipleNotificationDialogFragment.newInstance(numberNotifications)
				: com.welvera.android.domovea.builtin.ui.mobile.common.notifications.MultipleNotificationDialogFragment.newInstance(numberNotifications);
	}

	public static AbstractSecurityNotificationDialogFragment newSecurityNotificationDialogFragment(
			Context context, Notification notification) {
		// Only the built-in security fragment is given the notification; the mobile one is created
		// without it.
		return PlatformInfo.isBuiltIn(context) ? SecurityNotificationDialogFragment.newInstance(notification)
				: com.welvera.android.domovea.builtin.ui.mobile.common.notifications.SecurityNotificationDialogFragment.newInstance();
	}
}
