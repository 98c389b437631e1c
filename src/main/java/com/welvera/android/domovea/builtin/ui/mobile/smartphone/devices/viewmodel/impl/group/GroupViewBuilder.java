/*
 * Builds the smartphone cell for a group of devices. The state part is handed entirely to a helper
 * built from the group and the inherited services. The cell has no expandable part, and the
 * description it shows is the group's objectDescription field.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.group;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.group.GroupViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

/**
 * View Model for a Group
 */
public class GroupViewBuilder extends BasicDataObjectViewBuilder<Group> {
	private static final String TAG = GroupViewBuilder.class.getSimpleName();

	private final GroupViewBuilderHelper groupViewBuilderHelper;

	public GroupViewBuilder(Group group, ViewBuilderArgs args) {
		super(group, args);
		// Besides commandService and resources, the helper receives statusService, statusListener
		// and imageWorker, since it prepares the state part by itself.
		groupViewBuilderHelper = new GroupViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return groupViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}

	@Override
	protected View prepareExpandablePartForCellView(View view) {
		// Returns null, in line with hasExpandablePart reporting false; these two overrides must
		// change together.
		return null;
	}

	@Override
	protected boolean hasExpandablePart() {
		return false;
	}

	@Override
	protected String getDescription() {
		// Read directly from the group's field, so a null description is returned as is.
		return dataObject.objectDescription;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GROUP_VIEWMODEL_TYPE;
	}
}
