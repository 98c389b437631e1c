package com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

/**
 * A list to pick one item from. Added to a container it shows inline over the screen (and may
 * disable the host's action bar meanwhile); added without one it shows as a dialog. Subclasses
 * fill listView when the manager is ready and call closeFragment once an item is chosen.
 */
public abstract class ChooseFragment extends DialogDomoveaFragment {

	protected ListView listView;

	private boolean disableActionBar;

	public void setDisableActionBar(boolean disableActionBar) {
		this.disableActionBar = disableActionBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_support_choosefragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.list_view);
		if (disableActionBar && getActivity() instanceof DomoveaActionBarActivity) {
			((DomoveaActionBarActivity) getActivity()).disableActionBar();
		}
	}

	@Override
	public void onDestroyView() {
		enableActionBarIfDisabled();
		super.onDestroyView();
	}

	protected void closeFragment() {
		enableActionBarIfDisabled();
		dismiss();
	}

	/**
	 * Gives the host its action bar back, if this fragment was set to disable it.
	 */
	private void enableActionBarIfDisabled() {
		FragmentActivity activity = getActivity();
		if (disableActionBar && activity instanceof DomoveaActionBarActivity) {
			((DomoveaActionBarActivity) activity).enableActionBar();
		}
	}
}
