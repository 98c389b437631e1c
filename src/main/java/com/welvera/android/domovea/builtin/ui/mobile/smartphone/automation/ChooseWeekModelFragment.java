/*
 * A chooser listing the service's week models. setChooseWeekModelAction wraps the caller's action
 * so the fragment closes itself after running it. The adapter is built in onManagerReady with
 * whatever action is set at that moment. If none has been set yet, the adapter gets null and
 * clicks only log a warning.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.ChooseFragment;

import java.util.List;

public class ChooseWeekModelFragment extends ChooseFragment
{
    private ChooseWeekModelAction chooseWeekModelAction;

    /**
     * Return a new instance of the ChooseWeekModelFragment.
     * 
     * @return An instance of a ChooseWeekModelFragment.
     */
    public static ChooseWeekModelFragment newInstance() {
        return new ChooseWeekModelFragment();
    }

    /**
     * Set the {@link ChooseWeekModelAction} to applied.
     * 
     * @param chooseWeekModelAction Interface which contains the action to apply.
     */
    public void setChooseWeekModelAction(final ChooseWeekModelAction chooseWeekModelAction)
    {
        // Runs the caller's action first, then closes this fragment.
        this.chooseWeekModelAction = new ChooseWeekModelAction()
        {
            @Override
            public void run(final WeekModel weekTemplate)
            {
                chooseWeekModelAction.run(weekTemplate);
                closeFragment();
            }
        };
    }

    @Override
    protected void onManagerReady() {
        // Get service
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        List<WeekModel> weekModelList = timeProgramService.getWeekModelList();

        // The same adapter is both the data source and the click listener of the list.
        ChooseWeekModelAdapter chooseWeekModelAdapter = new ChooseWeekModelAdapter(ctx, weekModelList, chooseWeekModelAction);
        listView.setAdapter(chooseWeekModelAdapter);
        listView.setOnItemClickListener(chooseWeekModelAdapter);
    }
}
