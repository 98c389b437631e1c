package com.welvera.android.domovea.builtin.ui.builtin.settings;

import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;

public class RightListMenuParametersContextFragment extends RightListPanelContextFragment<SettingsEnum> {

	/**
	 * For the system, which re-creates a shown panel (rotation, process restore) this way. The
	 * adapter stays null, so the panel closes once the manager is ready.
	 */
	public RightListMenuParametersContextFragment() {
	}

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
