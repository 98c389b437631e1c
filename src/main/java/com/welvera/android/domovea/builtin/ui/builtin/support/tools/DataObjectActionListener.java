/*
 * Callbacks a DataObjectAction host must provide: notice when a detail popup opens or closes, and
 * the children of the group it currently shows.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.tools;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;

import java.util.List;

public interface DataObjectActionListener {
	public void onDetailPopupClosed(DetailPopupFragment fragment);
	public void onDetailPopupOpened(DetailPopupFragment fragment);
	
	public List<DataObject> getCurrentGroupChildren();
}
