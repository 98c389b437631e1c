/*
 * Shows a popup menu with cancel, sequences and, when the layout has one, modify buttons. Each
 * button first removes this fragment and re-enables the host's action bar, then the sequences or
 * modify button opens its screen. No service is needed, so onManagerReady does nothing.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;

public class AutomationCalendarMenuFragment extends BindedDomoveaFragment
{

	public static AutomationCalendarMenuFragment newInstance() {
        return new AutomationCalendarMenuFragment();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container gives no layout parameters to the root
        // view.
        return inflater.inflate(R.layout.mobile_common_automation_automationcalendarmenufragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
        Button sequencesButton = (Button) getView().findViewById(R.id.sequence_button);
        Button modifyButton = (Button) getView().findViewById(R.id.modify_button);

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

        // The layout may lack a modify button, so its listener is set only when the view is found.
        if(modifyButton != null) {
            modifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopup();
                    intentHelper.goToActivity(AutomationCalendarModificationActivity.class);
                }
            });
        }
    }

    @Override
    protected void onManagerReady() { }

    /**
     * Removes this fragment in a committed transaction and re-enables the action bar; the host
     * must be a DomoveaActionBarActivity or the cast fails.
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
