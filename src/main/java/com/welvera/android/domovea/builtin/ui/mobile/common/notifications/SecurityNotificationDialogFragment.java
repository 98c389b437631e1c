/*
 * Security-notification dialog that only supplies its own layout; all other behaviour comes from
 * AbstractSecurityNotificationDialogFragment.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.notifications.AbstractSecurityNotificationDialogFragment;

public class SecurityNotificationDialogFragment extends
		AbstractSecurityNotificationDialogFragment {

	/**
	 * Returned typed as the abstract base, so callers can swap in other layouts.
	 */
	public static AbstractSecurityNotificationDialogFragment newInstance() {
		return new SecurityNotificationDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_notification_security,
				null);
	}
}
