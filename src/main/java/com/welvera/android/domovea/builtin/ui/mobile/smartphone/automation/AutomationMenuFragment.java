/*
 * A popup menu for one day. Its arguments carry the day as milliseconds, the day's step ids and
 * whether all steps are inactive, and they are read back in onActivityCreated. When the day has
 * steps, a button activates or derogates the whole day. Its listener is attached only in
 * onManagerReady because it needs the time-program service, and it sends the rules from a
 * background thread. Cancel, sequences and the day button all close the popup; sequences then
 * opens its screen.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class AutomationMenuFragment extends BindedDomoveaFragment
{
    private final static String TAG = AutomationMenuFragment.class.getSimpleName();
    
	private Button activateAllDayButton;
    private Calendar day;
    /**
     * Decides both the button label and the flag sent: true shows the activate label and sends
     * active true, false shows the derogate label and sends false.
     */
    private boolean isAllInactive;
    /**
     * The empty default is replaced by the argument list in onActivityCreated.
     */
    private ArrayList<Integer> stepIdList = new ArrayList<Integer>();

    public static AutomationMenuFragment newInstance(Calendar day, ArrayList<Integer> stepIdList, boolean isAllInactive) {
    	AutomationMenuFragment fragment = new AutomationMenuFragment();
    	
    	Bundle args = new Bundle();
    	args.putBoolean("IsAllInactive", isAllInactive);
    	// Only the instant is stored; onActivityCreated rebuilds it with Calendar.getInstance, so
    	// the original Calendar's time zone is not carried over.
    	args.putLong("Day", day.getTimeInMillis());
    	args.putIntegerArrayList("StepIdList", stepIdList);
    	fragment.setArguments(args);
        return fragment;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobile_common_automation_automationmenufragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle b = getArguments();
		this.day = Calendar.getInstance();
		this.day.setTimeInMillis(b.getLong("Day"));
		this.stepIdList = b.getIntegerArrayList("StepIdList");
		this.isAllInactive = b.getBoolean("IsAllInactive");

        Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
        Button sequencesButton = (Button) getView().findViewById(R.id.sequence_button);
        activateAllDayButton = (Button) getView().findViewById(R.id.activate_all_day_button);

        // The whole-day button is shown only when there is at least one step id.
        if(stepIdList.size() > 0) {
    	    activateAllDayButton.setVisibility(Button.VISIBLE);
        	activateAllDayButton.setText(isAllInactive ? R.string.time_program_activate_all_day_key : R.string.time_program_derogate_all_day_key);
        } else {
        	activateAllDayButton.setVisibility(Button.GONE);
        }
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });

        sequencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
                intentHelper.goToActivity(SequencesActivity.class);
            }
        });
    }

    @Override
    protected void onManagerReady() 
    {
    	// Needs onActivityCreated to have assigned activateAllDayButton before the manager becomes
    	// ready.
    	activateAllDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                
                    @Override
                    public void run() {
                        try {
                            // Re-checked on the worker thread; a null day or an empty id list
                            // sends nothing.
                            if(day != null && stepIdList != null && !stepIdList.isEmpty()) {
                                TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                                // Example: with isAllInactive true, every listed step is sent with
                                // active true.
                                timeProgramService.setStepRules(day, stepIdList, !isAllInactive);
                            }
                        } catch (NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
                    }
                }).start();
            	
            	// The popup closes right after the thread starts, without waiting for the service
            	// call or its result.
            	closePopup();
            }
        });
    }

    /**
     * Removes this fragment and re-enables the action bar; the host must be a
     * DomoveaActionBarActivity or the cast fails.
     */
    private void closePopup()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(this);
        transaction.commit();
        
        ((DomoveaActionBarActivity)getActivity()).enableActionBar();
    }
}
