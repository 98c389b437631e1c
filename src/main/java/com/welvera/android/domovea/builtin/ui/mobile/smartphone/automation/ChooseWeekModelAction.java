/*
 * Callback that receives the week model picked in a chooser list.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;

public interface ChooseWeekModelAction
{
    void run(final WeekModel weekTemplate);

}
