/*
 * Callback that acts on a given step.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.navigation;

import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;

public interface AutomationStepAction {

	public void run(StepDto stepDto);
}
