/*
 * Creates the ModelViewBuilder for a data object given its indirect parent groups; one overload
 * also takes the detail-navigation runnable and the swipe action, the other goes without them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.favorites.SwipeAction;

import java.util.List;

public interface ViewBuilderFactory {

	ModelViewBuilder createModelViewBuilder(
			DataObject dataObject,
			List<Group> indirectParents,
			Runnable runToDetail,
			SwipeAction runSwipeAction);

	ModelViewBuilder createModelViewBuilder(
			DataObject dataObject,
			List<Group> indirectParents);

}
