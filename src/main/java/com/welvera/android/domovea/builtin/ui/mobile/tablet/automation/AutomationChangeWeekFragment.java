/*
 * Dialog that lets the user apply a week model over a date range. It hosts an
 * AutomationCalendarModificationFragment as a child and passes it the week model id and the
 * selected date from its arguments. onActivityCreated adds the child on first creation or finds it
 * again by tag after recreation, then wires two callbacks into it: the calendar-change action and
 * the week-model chooser. When the child calls the action, a worker thread sends the rules through
 * TimeProgramService and then either dismisses the dialog or shows a connection error.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.automation.ModifyCalendarAction;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationCalendarModificationFragment;

import java.util.Calendar;

/**
 * DialogFragment to change week model.
 * 
 */
public class AutomationChangeWeekFragment extends DialogDomoveaFragment {

	private static final String TAG = AutomationChangeWeekFragment.class.getSimpleName();
	
	private AutomationCalendarModificationFragment automationCalendarModificationFragment;
	
	private final ModifyCalendarAction modifyCalendarAction = new ModifyCalendarAction() {
		public void run(final Calendar beginDate, final Calendar endDate, final WeekModel weekModel) {
			// The week model change runs off the main thread. The dialog closes once the rules
			// are sent; when not connected it stays open behind an error message.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				public void run() {
					// change the week model rules
					final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
					try {
						timeProgramService.setWeekModelRules(weekModel, beginDate, endDate);
						dismiss();
					}
					catch(NotConnectedException ex) {
						Log.w(TAG, "NotConnected exception, rules not stored", ex);
						// The error dialog is built on the UI thread, so it is posted there from
						// the worker.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								BasicAsyncTask.showErrorDialog(activity, R.string.connection_failed_key);
							}
						});
					}							
				}
			}).start();
		}
	};
	
	/**
	 * Create a new dialog fragment initializing it with the given
	 * week model id and the calendar.
	 */
	public static AutomationChangeWeekFragment newInstance(final Integer weekModelId, final Calendar dateSelected) {
		AutomationChangeWeekFragment fragment = new AutomationChangeWeekFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read in onActivityCreated. The arguments Bundle outlives
		// recreation, so the values survive.
		args.putInt("WeekModelId", weekModelId);
		// The date is stored as epoch milliseconds rather than as the Calendar itself.
		args.putLong("selectTimeInMillis", dateSelected.getTimeInMillis());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_automation_changeweek_modal_fragment, container, true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The dialog's own title and background are removed, so only the inflated layout is
		// visible.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Nothing waits on the manager here. It is only used inside the worker thread of
	 * modifyCalendarAction.
	 */
	@Override
	protected void onManagerReady() {
		
	}
	
  	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  		
  		Bundle b = getArguments();
		int weekModelId = b.getInt("WeekModelId");
		Long selectTimeInMillis = b.getLong("selectTimeInMillis");
  		
  		// A null state means first creation, so the child is created and added. Otherwise the
  		// child fragment manager has restored it.
  		if (savedInstanceState == null) {
  			FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
			// setup the modal dialog box
			automationCalendarModificationFragment = AutomationCalendarModificationFragment.newInstance(weekModelId, selectTimeInMillis);
			automationCalendarModificationFragment.setDisableActionBar(false);
			transaction.add(R.id.automation_calendar_modification_fragment, 
					automationCalendarModificationFragment, 
					"AutomationCalendarModificationFragment");
			transaction.commit();
  		}
  		else {
  			// This tag must match the one used when adding. The lookup can return null, which the
  			// check below handles.
  			automationCalendarModificationFragment = (AutomationCalendarModificationFragment) getChildFragmentManager()
  					.findFragmentByTag("AutomationCalendarModificationFragment");
  		}
  		// Set on both paths. A new fragment gets them before its add runs, since commit() only
  		// schedules the transaction. A restored fragment does not keep them, so they are set again.
  		if (automationCalendarModificationFragment != null) {
  			automationCalendarModificationFragment.setModifyCalendarAction(modifyCalendarAction);
  			// The chooser is shown inside the same container that holds the modification fragment.
  			automationCalendarModificationFragment.setShowChooseWeekModelRunnable(new Runnable() {
  				public void run() {
  					automationCalendarModificationFragment
  					.showChooseWeekModelFragmentInAnotherFragment(R.id.automation_calendar_modification_fragment);
  				}
  			});
  		}
  	}

  	

}
