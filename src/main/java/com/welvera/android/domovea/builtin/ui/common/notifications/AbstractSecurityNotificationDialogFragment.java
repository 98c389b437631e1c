/*
 * Base for security notifications shown as an overlay fragment. Subclasses inflate a view that
 * must contain R.id.security_button. onViewCreated stores that button, and onManagerReady attaches
 * a click listener that runs the Runnable given through setSecurityButtonClickAction. show adds
 * the fragment over android.R.id.content under TAG, which is how findFragment later locates it;
 * hide removes it.
 */
package com.welvera.android.domovea.builtin.ui.common.notifications;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;

public abstract class AbstractSecurityNotificationDialogFragment extends
		StatusListenerDomoveaFragment {

	/**
	 * Serves both as log tag and as the fragment tag used by show and findFragment.
	 */
	private static final String TAG = AbstractSecurityNotificationDialogFragment.class
			.getSimpleName();

	protected ImageView securityButton;
	protected Runnable securityButtonClickAction;

	/**
	 * findFragmentByTag returns null when no security notification is attached, so callers must
	 * handle null.
	 */
	public static AbstractSecurityNotificationDialogFragment findFragment(
			FragmentManager manager) {
		return (AbstractSecurityNotificationDialogFragment) manager
				.findFragmentByTag(TAG);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast assumes the subclass layout holds an ImageView with this id; onManagerReady
		// dereferences the stored field.
		this.securityButton = ((ImageView) view
				.findViewById(R.id.security_button));
	}

	@Override
	protected void onManagerReady() {
		this.securityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action is read at click time, so it may be set or replaced after the
				// listener is attached; an unset action only logs a warning.
				if (securityButtonClickAction != null)
					securityButtonClickAction.run();
				else
					Log.w(TAG,
							"securityButtonClickAction is not set can't run it.");
			}
		});
	}

	@Override
	public abstract View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Added as a plain fragment on top of the activity content rather than shown as a dialog
	 * window.
	 */
	public void show(FragmentManager fragmentManager) {
		fragmentManager
				.beginTransaction()
				.add(android.R.id.content, AbstractSecurityNotificationDialogFragment.this,
						TAG).commit();
	}

	public void hide(FragmentManager fragmentManager) {
		fragmentManager.beginTransaction()
				.remove(AbstractSecurityNotificationDialogFragment.this).commit();
	}

	public void setSecurityButtonClickAction(
			Runnable securityButtonClickAction) {
		this.securityButtonClickAction = securityButtonClickAction;
	}
}
