/*
 * Dialog fragment with no title and the popup style, whose view wraps subclass content placed
 * through a ViewStub. shownNotified makes onPopupShown fire once per showing, even though onStart
 * runs again whenever the fragment restarts. Both closing paths reset it. The controller hears of
 * a close from onDismiss, or from dismiss when no dialog was showing.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DomoveaTabletActionBarModalPopupFragmentController;

/**
 * Modal popup dialog centred on the screen, over a dimmed background. Subclasses supply the
 * content through prepareContent; the optional controller hears when the popup is shown and
 * closed.
 */
public abstract class DomoveaTabletActionBarModalPopupFragment<Controller extends DomoveaTabletActionBarModalPopupFragmentController> extends DialogDomoveaFragment {

	protected Controller controller;

	private boolean shownNotified;

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle takes effect only before the dialog is created, hence its place in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.DomoveaModalPopup);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View returned = inflater.inflate(R.layout.mobile_common_support_popup_modal_fragment, container, false);
		ViewStub stub = (ViewStub) returned.findViewById(R.id.content);
		// The stub is handed over uninflated; the subclass inflates or fills it, and its return
		// value is not used.
		prepareContent(inflater, stub);
		return returned;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a controller nothing is recorded, so a controller set later is still told at the
		// next start.
		if (controller != null && !shownNotified) {
			shownNotified = true;
			controller.onPopupShown();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		shownNotified = false;
		if (controller != null) {
			controller.onPopupClosed();
		}
	}

	@Override
	public void dismiss() {
		// Read before super.dismiss(), which closes the dialog and so would change the answer.
		boolean showing = getDialog() != null && getDialog().isShowing();
		super.dismiss();
		shownNotified = false;
		// A dialog closed by the fragment does not come back through onDismiss.
		if (!showing && controller != null) {
			controller.onPopupClosed();
		}
	}

	public abstract View prepareContent(LayoutInflater inflater, ViewStub stub);
}
