package com.welvera.android.domovea.builtin.ui.builtin.support.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.RightPanel;

/**
 * Panel that slides in on the right of the screen, over the current one. Its content, a layout
 * holding a RightPanel view, is given by the subclass; the panel's close button and a tap beside
 * the panel dismiss it.
 */
public abstract class AbstractRightPanelContextFragment extends AbstractRightPanelBase implements RightPanel.Listener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateFrame(inflater);
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.rightpanel_content);
		viewStub.setLayoutResource(getLayoutResourceId());
		viewStub.inflate();
		return view;
	}

	/**
	 * The layout shown in the panel.
	 */
	protected abstract int getLayoutResourceId();

	@Override
	protected void onManagerReady() {
	}

	@Override
	public void onCloseRequested() {
		dismiss();
	}

	@Override
	public void onApplyRequested() {
	}
}
