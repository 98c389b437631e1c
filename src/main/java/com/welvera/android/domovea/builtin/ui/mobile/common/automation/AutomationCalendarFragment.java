package com.welvera.android.domovea.builtin.ui.mobile.common.automation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationCalendarMenuFragment;

import java.util.Calendar;

/**
 * The month calendar of the built-in automation screen in the mobile layout. A picked day is
 * handed to the timeline (the fragment tagged TimelineFragment), then the switch runnable, if
 * any, runs.
 */
public class AutomationCalendarFragment extends com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarFragment {

	private Runnable switchFragmentRunnable;

	public static AutomationCalendarFragment newInstance(boolean selectedDateActivated) {
		AutomationCalendarFragment fragment = new AutomationCalendarFragment();
		fragment.setArguments(com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarFragment
				.newInstance(selectedDateActivated).getArguments());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDisplayTimelineRunnable(new Runnable() {
			@Override
			public void run() {
				Fragment fragment = getFragmentManager().findFragmentByTag("TimelineFragment");
				if (fragment instanceof AutomationFragment) {
					Calendar target = Calendar.getInstance();
					target.setTime(getCurrentSelectedModel().date);
					((AutomationFragment) fragment).setTargetDate(target);
				}
				if (switchFragmentRunnable != null) {
					switchFragmentRunnable.run();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mobile_common_automation_automationcalendarfragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// As on the timeline: where the layout has the commands button, it opens the calendar's menu
		// (sequences, change of week model) over the screen.
		View commandButton = view.findViewById(R.id.commands_button);
		if (commandButton != null) {
			commandButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AutomationCalendarMenuFragment newFragment = AutomationCalendarMenuFragment.newInstance();
					getActivity().getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.frameLayout, newFragment)
						.show(newFragment)
						.commit();
					((DomoveaActionBarActivity) getActivity()).disableActionBar();
				}
			});
		}
	}

	public void setSwitchFragmentRunnable(Runnable switchFragmentRunnable) {
		this.switchFragmentRunnable = switchFragmentRunnable;
	}
}
