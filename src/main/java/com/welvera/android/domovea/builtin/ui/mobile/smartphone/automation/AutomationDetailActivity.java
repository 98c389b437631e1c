/*
 * Shows one automation step in a detail fragment declared in the layout, fed from the Calendar,
 * StepMode and HourStr extras sent by the timeline screen. It listens for time-program changes
 * from the time the manager is ready or restarted until onStop. Only program changes reach the
 * fragment, through onDataChanged.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.Calendar;

/**
 * This activity displays the details of one automation step.
 */
public class AutomationDetailActivity extends DomoveaSmartphoneActionBarActivity  implements UiTimeProgramListener{

    private AutomationDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_smartphone_automation_automationdetailactivity);

        Bundle b = getIntent().getExtras();
        // All three extras are required; with no extras or any one missing, the activity throws at
        // startup.
        if (b == null || !b.containsKey("Calendar") || !b.containsKey("StepMode") || !b.containsKey("HourStr"))
            throw new IllegalStateException("Activity need an Intent with a date");

        // Calendar and StepModeEnum travel as Serializable extras and are cast back to their types
        // here.
        Calendar calendar = (Calendar) b.getSerializable("Calendar");
        String hourStr = b.getString("HourStr");
        StepModeEnum stepMode = (StepModeEnum) b.getSerializable("StepMode");

        fragment = (AutomationDetailFragment)getSupportFragmentManager().findFragmentById(R.id.automation_calendar_modification_fragment);
        // The fragment gets the hour string, mode and calendar before any change notification can
        // call onDataChanged on it.
        fragment.setStepData(hourStr, stepMode, calendar);
    }

    @Override
    public CharSequence getActionBarTitle() {
        return null;
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
    }
    
    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        manager.getBusinessService(TimeProgramService.class).addUiTimeProgramListener(this);
    }

    @Override
    public void onStop()
    {
        // Unregisters only when the manager is ready, matching the registration done in the
        // manager callbacks.
        if(isManagerReady()) {
            manager.getBusinessService(TimeProgramService.class).removeUiTimeProgramListener(this);
        }

        super.onStop();
    }

    @Override
    public void onCalendarChanged() {
        // nothing to do
    }

    @Override
    public void onWeekModelChanged() {
        // nothing to do
    }
    
    @Override
    public void onTimeProgramChanged() {
        fragment.onDataChanged();
    }
}
