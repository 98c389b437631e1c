/*
 * Hosts a day timeline fragment and swaps it with a calendar fragment through one shared runnable,
 * which the action bar button, the calendar fragment and the back key all use to toggle. The
 * timeline fragment's step action does one of two things. For a step with more than one action, it
 * opens the detail screen, passing the target calendar, the step mode and the hour as extras.
 * Otherwise it sends the step's rules from a background thread. The activity registers as
 * time-program listener when the manager is ready or after a restart, and removes itself in
 * onStop.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ImageButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

/**
 * This activity displays the week global automation and the different actions in the day.
 */
public class AutomationActivity extends DomoveaSmartphoneActionBarActivity implements UiTimeProgramListener {

	private final static String TAG = AutomationActivity.class.getSimpleName();

	private AutomationFragment fragment;
    private AutomationCalendarFragment calendarFragment;

	/**
	 * True while the timeline is shown; flipped at the start of switchFragment so every later read
	 * sees the view being switched to.
	 */
	private boolean timelineVisible = true;
	private Runnable switchFragment = new Runnable() {

		@Override
		public void run() {
			// Toggling before refreshing lets getActionBarRightButton pick the icon for the new
			// state.
			timelineVisible = !timelineVisible;

			refreshActionBarRightButton();

			if (!timelineVisible) {
				// A fresh calendar fragment is built on each switch and gets this same runnable,
				// so it can toggle back to the timeline.
				calendarFragment = AutomationCalendarFragment.newInstance(false);
                calendarFragment.setSwitchFragmentRunnable(switchFragment);

				// Adding to the back stack is what lets popBackStack in the else branch restore
				// the timeline.
				getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, R.anim.neutral, android.R.anim.fade_out)
					.replace(R.id.frameLayout, calendarFragment)
					.addToBackStack(null)
					.commit();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mobile_smartphone_automation_automationactivity);
		fragment = AutomationFragment.newInstance(true);

		fragment.setDerogateAction(new AutomationStepAction(){

			@Override
			public void run(final StepDto step) {
                
				// Example: a step with two actions opens the detail screen; a step with one action
				// has its rules sent directly with its id list and active flag.
				if(step.stepActionDtoList.size() > 1) {
					Intent intent = new Intent();
					intent.setClass(AutomationActivity.this, AutomationDetailActivity.class);
					intent.putExtra("Calendar", fragment.getDateTimeLine().getCalendarTarget());
					intent.putExtra("StepMode", step.mode);
					intent.putExtra("HourStr", step.hourStr);

					startActivity(intent);
				} else {                    
                    // The service call runs off the UI thread; when not connected the failure is
                    // only logged and the user is not told.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            TimeProgramService timeProgramService = AutomationActivity.this.manager.getBusinessService(TimeProgramService.class);
                            try {   
                                timeProgramService.setStepRules(fragment.getDateTimeLine().getCalendarTarget(), step.idList, step.active);
                            } catch (NotConnectedException e) {
                                Log.w(TAG, "NotConnected exception ignored", e);
                            }
                        }
                    }).start();
				}
			}
		});

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.frameLayout, fragment, "TimelineFragment");
		ft.commit();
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
	public void onBackPressed() {
		// With the calendar showing, back goes through switchFragment, which pops the back stack
		// and keeps timelineVisible in step, instead of leaving the activity.
		if (!timelineVisible) {
			switchFragment.run();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment.run();
			}
		};

		// The icon names the other view: the calendar icon while the timeline is shown, the day
		// icon while the calendar is shown.
		return new ImageButtonData(timelineVisible ? R.drawable.b_navcalendar : R.drawable.b_navday, clickListener, null);
	}

    @Override
    public void onCalendarChanged() {
        // calendarFragment stays null until the first switch to the calendar view, so earlier
        // calendar changes are ignored.
        if(calendarFragment != null){
            calendarFragment.refreshModel();
        }
    }

    @Override
    public void onWeekModelChanged() {
        // nothing to do
    }
    
    @Override
    public void onTimeProgramChanged() {
        if(fragment != null){
            fragment.onDataChanged();
        }
    }
}
