/*
 * Wraps a code keyboard fragment in a tablet modal popup. It passes on the data object,
 * start-command flag and group position given to newInstance. The popup registers itself as the
 * keyboard's handler and dismisses itself when the keyboard asks to close or when the popup is
 * paused.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.mobile.common.security.CodeKeyboardFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

public class CodeKeyboardWrapperFragment extends
		DomoveaTabletActionBarModalPopupFragment implements
		CodeKeyboardHandler {

	private DataObject dataObject;
	private boolean startCommand;
	private Integer groupPosition;

	/**
	 * The values are kept in fields and not in an arguments bundle; prepareContent reads them when
	 * it builds the keyboard.
	 */
	public static CodeKeyboardWrapperFragment newInstance(
			DataObject dataObject, boolean startCommand, Integer groupPosition) {

		CodeKeyboardWrapperFragment fragment = new CodeKeyboardWrapperFragment();

		fragment.dataObject = dataObject;
		fragment.startCommand = startCommand;
		fragment.groupPosition = groupPosition;

		return fragment;

	}

	/**
	 * No business service is needed here, so there is nothing to do once the manager is ready.
	 */
	@Override
	protected void onManagerReady() {
	}

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub stub) {
		stub.setLayoutResource(R.layout.mobile_tablet_security_code_keyboardactivity);
		View view = stub.inflate();

		CodeKeyboardFragment keyboardFragment = CodeKeyboardFragment
				.newInstance(dataObject, startCommand, groupPosition);
		keyboardFragment.setCodeKeyboardHandler(this);

		// The keyboard goes into the keyboard container and gets a back stack entry.
		getChildFragmentManager().beginTransaction()
				.add(R.id.keyboard, keyboardFragment, "CodeKeyboardFragment")
				.addToBackStack(null).show(keyboardFragment).commit();

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The popup is closed whenever it leaves the foreground, so the keyboard is not left open
		// on return.
		dismiss();
	}

	@Override
	public void closeRequested() {
		dismiss();
	}

}
