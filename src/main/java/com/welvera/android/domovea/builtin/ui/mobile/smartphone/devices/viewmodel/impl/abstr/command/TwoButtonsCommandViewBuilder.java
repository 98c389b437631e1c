/*
 * Fixes the command button count at two and reports the two-button view-model type. Subclasses
 * still supply prepareButtonsPart to fill the two buttons.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

public abstract class TwoButtonsCommandViewBuilder extends CommandViewBuilder {

	public TwoButtonsCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}

	@Override
	protected int getCommandNumber() {
		// Read by CommandViewBuilder only on first inflation, so the button row always has exactly
		// two buttons.
		return 2;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.TWO_BUTTONS_COMMAND_VIEWMODEL_TYPE;
	}

}
