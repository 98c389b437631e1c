package com.welvera.android.domovea.builtin.ui.builtin.settings;

import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;

public class RightListMenuParametersContextFragment extends RightListPanelContextFragment<SettingsEnum> {

	public RightListMenuParametersContextFragment(
			RightListViewAdapter<SettingsEnum> adapter) {
		super(adapter);
	}

	/**
	 * Takes a raw adapter, so its item type goes unchecked; it is expected to hold SettingsEnum
	 * items.
	 */
	public static RightListMenuParametersContextFragment newInstance(RightListViewAdapter adapter) {
		return new RightListMenuParametersContextFragment(adapter);
    }	
	
	
    
}
