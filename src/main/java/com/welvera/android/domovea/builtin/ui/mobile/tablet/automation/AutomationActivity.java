package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationDetailFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationWeekListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.List;

/**
 * {@link MenuActivity} for the automation page.
 * It shows the {@link WeekModel} list, the calendar and the
 * {@link AutomationFragment}, replaced by the {@link AutomationDetailFragment}
 * when a step with several actions is derogated.
 */
public class AutomationActivity extends MenuActivity implements UiTimeProgramListener {

	private static final String TAG = AutomationActivity.class.getSimpleName();

	private AutomationCalendarFragment calendarFragment;
	private AutomationFragment automationFragment;
	private AutomationDetailFragment automationDetailFragment;
	private AutomationWeekListFragment automationWeekListFragment;
	
	private boolean isAllInactive = false;
	private boolean isInDetailView = false;
	
	private final Handler handler = new Handler();
	
	/**
	 * Called by automationFragment. The right button is enabled only when there is an active step
	 * and the detail view is not open.
	 */
	private Runnable refreshActiveStepFragment = new Runnable() {
		public void run() {
			isAllInactive = automationFragment.isAllInactive();
			setEnableActionBarRightButton(automationFragment.hasActiveStep() && ! isInDetailView);
			refreshActionBarRightButton();
		} 
	};
	@Override
	protected void selectMenuItem() {
		menuBar.setSequenceSelected();
		
	}
	

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.mobile_tablet_automation_automationactivity;
	}
	
	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(AutomationActivity.this, SequencesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} 
    	};
    	return new ButtonData(clickListener, getString(R.string.sequences_key), false);
	}
	
	@Override
	public ButtonData getActionBarRightButton() {
		View.OnClickListener clickListener = null;
		boolean hasActiveStep = false;
		if (automationFragment != null) {
			clickListener = automationFragment.getActivateAllDayClickListener();
			hasActiveStep = automationFragment.hasActiveStep();
		}
    	// The "activate all day" label needs every step inactive plus an active step. Otherwise,
    	// including before automationFragment exists, the derogate label is used.
    	return new ButtonData(clickListener, getString(isAllInactive && hasActiveStep ? R.string.time_program_activate_all_day_key : R.string.time_program_derogate_all_day_key), false);
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		// Registered here and in onRestartAndManagerReady, and removed in onStop, so the activity
		// listens only while started.
		timeProgramService.addUiTimeProgramListener(this);
		
		final List<WeekModel> weekModelList = timeProgramService.getWeekModelList();
		WeekModel.orderWeekList(weekModelList);
		
		// get week List fragment
		automationWeekListFragment =  (AutomationWeekListFragment) getSupportFragmentManager().findFragmentById(R.id.automation_week_list_fragment);

		// Fragments are created only on first creation. After recreation the other fragment fields stay null,
		// which is why the listener callbacks null-check them.
		if (savedInstanceState == null) {

			// add calendarFragment
			calendarFragment = AutomationCalendarFragment.newInstance(true);
			getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.calendar_view, 
						calendarFragment, 
						"calendarView")
				.show(calendarFragment)
				.commit();
			
			// add right part (containing long split automation)
			automationFragment = AutomationFragment.newInstance(false);
			automationFragment.setRefreshActiveStepFragment(refreshActiveStepFragment);
			automationFragment.setDerogateAction(new AutomationStepAction() {
				public void run(final StepDto step) {
					// split automation
					if (step.stepActionDtoList.size() > 1) {
						automationDetailFragment = AutomationDetailFragment.newInstance();
						
						// The detail fragment is added to the same container as the timeline
						// fragment.
						getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.automation_part,
								automationDetailFragment, 
								"DetailLineFragment")
						.show(automationDetailFragment)
						.commit();
						
						setEnableActionBarRightButton(false);
						isInDetailView = true;

						//hide calendar part
						final View enableLayoutCalendarPart = findViewById(R.id.enable_layout);
						// Making enable_layout visible is what blocks the calendar part. The back
						// action sets it to GONE again.
						enableLayoutCalendarPart.setVisibility(View.VISIBLE);

						// Back restores the timeline state: the timeline is shown, the detail
						// fragment removed, and the right button re-enabled.
						automationDetailFragment.setBackButtonAction(new Runnable() {
							public void run() {
								final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
										.beginTransaction();
								fragmentTransaction.show(automationFragment);
								fragmentTransaction.remove(automationDetailFragment);
								fragmentTransaction.commit();
								
								setEnableActionBarRightButton(true);
								isInDetailView = false;
								
								//show calendar part
								findViewById(R.id.enable_layout).setVisibility(View.GONE);
							}
						});
						
						automationDetailFragment.setStepData(step.hourStr,
								step.mode,
								automationFragment.getDateTimeLine().getCalendarTarget());
						
					} 
					// unique automation, we change it directly
					else {
						// The service call runs off the main thread. A NotConnectedException is
						// only logged, and the user gets no feedback.
						new Thread(new Runnable() {
							public void run() {
								// set value to global values of the day
								final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
								try {
									timeProgramService.setStepRules(automationFragment.getDateTimeLine().getCalendarTarget(), step.idList, step.active);
								}
								catch(NotConnectedException ex) {
									Log.w(TAG, "NotConnected exception ignored", ex);
								}							
							}
						}).start();
					}
				}
			});
			getSupportFragmentManager()
				.beginTransaction()
				.add(
						R.id.automation_part, 
						automationFragment,
						"TimelineFragment")
				.show(automationFragment)
				.commit();
			// Initial state: timeline shown, detail view closed.
			setEnableActionBarRightButton(true);
			isInDetailView = false;
		}
	}
	
    /**
     * Add the current activity as {@link TimeProgramService} listener again
     * when the activity is ready again.
     */
    @Override
    public void onRestartAndManagerReady() {
    	super.onRestartAndManagerReady();
    	
    	final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		timeProgramService.addUiTimeProgramListener(this);
    }
	
	@Override
	public void onStop() {
		// Disconnect the listener 
		if ( isManagerReady() ) {
			final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
			timeProgramService.removeUiTimeProgramListener(this);
		}
		
		super.onStop();
	}	
	
	//////////////////// listener for UiTimeProgramService
	
	/**
	 * Event called when the calendar changed in the {@link TimeProgramService}.
	 */
    public void onCalendarChanged() {
    	if (calendarFragment != null)
    		calendarFragment.refreshModel();
    	if (automationFragment != null)
    		automationFragment.onDataChanged();
    	// change automation detail fragment
    	if (automationDetailFragment != null && automationDetailFragment.isVisible()) {
    		// we return to automation view; the listener runs on a worker thread, so on the UI thread
    		runOnUiThread(new Runnable() {
    			public void run() {
					getSupportFragmentManager()
					.beginTransaction().replace(R.id.automation_part, automationFragment)
					.commit();
					setEnableActionBarRightButton(true);
					isInDetailView = false;
					findViewById(R.id.enable_layout).setVisibility(View.GONE);
    			}
    		});
    	}
    }
    
	/**
	 * Event called when {@link WeekModel} list changed in the {@link TimeProgramService}.
	 */
    public void onWeekModelChanged() {
    	if (automationWeekListFragment != null)
    		automationWeekListFragment.refresh();
    }
    
	/**
	 * Event called when the time program changed in the {@link TimeProgramService}.
	 */
    public void onTimeProgramChanged() {
    	if (automationFragment != null)
    		automationFragment.onDataChanged();
    	// A detail closed by back or by a calendar change is removed and no longer refreshed.
    	if (automationDetailFragment != null && automationDetailFragment.isAdded())
    		automationDetailFragment.onDataChanged();
    }
    

}
