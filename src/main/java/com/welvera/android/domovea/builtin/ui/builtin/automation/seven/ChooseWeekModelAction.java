/*
 * Callback run with the week model chosen in ChooseWeekModelAdapter.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.seven;

import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;

public interface ChooseWeekModelAction {
	public void run(WeekModel weekModel);
}
