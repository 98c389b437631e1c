package com.welvera.android.domovea.builtin.ui.mobile.common.automation;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.DateListener;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.adapter.StepsAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalStepperButtonlist;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.EndSpacedListView;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationMenuFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment which displays the daily steps for the automation feature.
 */
public class AutomationFragment extends BindedDomoveaFragment implements DateListener {

	/**
	 * TAG constant to enable logging of this class.
	 */
	private static final String TAG = AutomationFragment.class.getSimpleName();
	
	/**
	 * The ListView's adapter used to generate step view from {@link StepDto} list.
	 */
	private StepsAdapter adapter;

    /**
     * Bound to the thread that creates the fragment. onDataChanged posts refresh through it so the
     * refresh runs there, not on the caller's thread.
     */
    private final Handler handler = new Handler();

	/**
	 * True when no enabled step of the current date is active.
	 */
	private boolean isAllInactive = true;	
	/**
	 * The target date displayed.
	 */
	private Calendar currentDate;

	/**
	 * The ids of the enabled steps displayed by the ListView.
	 */
	private ArrayList<Integer> stepIdList = new ArrayList<Integer>();

	/**
	 * The view displayed when the ListView is empty.
	 */
	private View emptyView;

	/**
	 * The vertical ListView which display the automation steps.
	 */
	private EndSpacedListView automationListView;

	/**
	 * The horizontal hour timeline synchronized with the step list.
	 */
	private HorizontalHourListView hourTimeLine;

	/**
	 * The horizontal day list view used to switch to previous and next day.
	 */
	private HorizontalStepperButtonlist dateTimeLine;

    /**
     * Shown only when the day selector is hidden, so exactly one of the two date displays is
     * visible.
     */
    private TextView currentDaytitle;

	/**
	 * Action launch to provide UI provision to the activity that derogate automation on a day.
	 */
	private AutomationStepAction derogateActionRunnable;
	
	/**
	 * Parent view of the ListView displaying step.
	 */
	private View listFrame;

	/**
	 * Optionnal task to execute when refresh is called by this fragment.
	 */
	private Runnable refreshActiveStepFragment;
	
	/**
	 * Flag to set if the day selector should be showed
	 */
	private boolean hasDaySelector = false;	
	
	/**
	 * This must create a new fragment instance to enable multiple instance.
	 * @param activateDaySelector Flag initially set for the view
	 * @return a new fragment.
	 */
	public static AutomationFragment newInstance(boolean activateDaySelector) {
		AutomationFragment fragment = new AutomationFragment();
		Calendar currentDate = Calendar.getInstance();

		// Cleared to midnight so the stored millis name a whole day, not a moment within it.
		currentDate.set(Calendar.HOUR_OF_DAY , 0);
		currentDate.set(Calendar.MINUTE , 0);
		currentDate.set(Calendar.SECOND , 0);
		currentDate.set(Calendar.MILLISECOND , 0);		
		
        Bundle args = new Bundle();
        args.putLong("CurrentDate", currentDate.getTimeInMillis());
        args.putBoolean("HasDaySelector", activateDaySelector);
        fragment.setArguments(args);
        return fragment;
	}

	/**
	 * @return DateTime line used to select the day to display
	 */
	public HorizontalStepperButtonlist getDateTimeLine() {
		return dateTimeLine;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args == null)
			throw new IllegalStateException("AutomationTimelineFragment no arguments found");
		
		currentDate = Calendar.getInstance();
		// Saved state wins over the arguments, so a day picked by the user survives recreation.
		// The arguments only hold the day the fragment was created with.
		currentDate.setTimeInMillis((savedInstanceState == null) ? args.getLong("CurrentDate") : savedInstanceState.getLong("CurrentDate"));
		// Always read from the arguments and never saved, so it cannot change after creation.
		hasDaySelector = args.getBoolean("HasDaySelector");
	}
	 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
        bundle.putLong("CurrentDate", currentDate.getTimeInMillis());
        
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root layout parameters are not resolved against the
		// container.
		return inflater.inflate(R.layout.mobile_common_automation_automationfragment, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		dateTimeLine = (HorizontalStepperButtonlist) view.findViewById(R.id.day_list);
		dateTimeLine.setVisibility(hasDaySelector ? View.VISIBLE : View.GONE);
		
		currentDaytitle = (TextView) view.findViewById(R.id.current_day_text);
		currentDaytitle.setVisibility(hasDaySelector ? View.GONE : View.VISIBLE);		
		currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate , ctx));	
		
		automationListView = (EndSpacedListView) view.findViewById(R.id.automation_list);
		hourTimeLine = (HorizontalHourListView) view.findViewById(R.id.hoursList);
		emptyView = view.findViewById(R.id.empty_list_view);
		listFrame = view.findViewById(R.id.list_frame);
		
        dateTimeLine.setDateListener(this);
        automationListView.setEmptyView(emptyView);
        
        // Not every layout variant has this button. Without it there is no way to open the menu
        // from here.
        ImageButton commandButton = (ImageButton) getView().findViewById(R.id.commands_button);
        if (commandButton != null) {
        	commandButton.setOnClickListener(new ImageButton.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Date, step ids and the inactive flag are read at click time, so the menu
    				// gets the state of the last refresh.
    				AutomationMenuFragment newFragment = AutomationMenuFragment.newInstance(currentDate, stepIdList, isAllInactive);
    				getActivity().getSupportFragmentManager()
    					.beginTransaction()
    					.add(R.id.frameLayout, newFragment)
    					.show(newFragment)
    					.commit();
    				((DomoveaActionBarActivity)getActivity()).disableActionBar();
    			}
    		});
        }
    }
	
	/**
	 * Set the date should be displayed by this call
	 * @param targetDate The date to set.
	 */
	public void setTargetDate(Calendar targetDate) {
		// Cloned so later changes to the caller's Calendar do not move the displayed day. The
		// views must already exist, and refresh needs the manager and adapter.
		currentDate = (Calendar)targetDate.clone();
		dateTimeLine.setCalendarTarget(currentDate);
		currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate , ctx));	
		refresh();
	}
	
	public void setDerogateAction(AutomationStepAction derogateAction) {
		this.derogateActionRunnable = derogateAction;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onManagerReady() {
		// refresh fills this adapter, so the adapter must be created and wired before the first
		// refresh below.
		adapter = new StepsAdapter(manager, ctx, automationListView, hourTimeLine, derogateActionRunnable);
		automationListView.setAdapter(adapter);
		// One adapter listens to both the list scroll and the hour timeline so that each can move
		// the other.
		automationListView.setOnScrollListener(adapter);
		hourTimeLine.setTimeLineHourListener(adapter);
		refresh();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestartAndManagerReady() {
		refresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Puts the day selector back on the stored day each time the fragment resumes.
		dateTimeLine.setCalendarTarget(currentDate);
	}
	
	/**
	 * Update view using the current date. 
	 */
	private void refresh() {
		TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
		try {
			// Fetched before anything is cleared. A NotConnectedException therefore leaves the
			// previous ids, flag and list untouched.
			List<StepDto> stepDtoList = timeProgramService.getStepDtoListByDate(currentDate);
			
			stepIdList.clear();
			isAllInactive = true;
			// Only enabled steps count. With no enabled step the id list stays empty and
			// isAllInactive stays true.
			for (StepDto stepDto : stepDtoList) {
				if(stepDto.actionEnable) {
					// Becomes false as soon as one enabled step is active. For enabled steps with
					// active false, true, false the result is false.
					isAllInactive = isAllInactive && !stepDto.active;
					stepIdList.addAll(stepDto.idList);
				}
			}
			// Runs after the ids and flag are recomputed, so the callback sees the new state.
			if (refreshActiveStepFragment != null) {
				refreshActiveStepFragment.run();
			}
			adapter.setStepModelList(stepDtoList);
		} catch (NotConnectedException e) {
			Log.w(TAG, "NotConnected exception ignored", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dateDidChanged() {
		currentDate = dateTimeLine.getCalendarTarget();
		
		// Fades out over 15 ms and swaps the content while the list is invisible, then fades back
		// in over 15 ms.
		AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
		out.setDuration(15);
		final AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(15);
		
		out.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				refresh();
				listFrame.startAnimation(in);
			}
		});
		
		listFrame.startAnimation(out);
	}
	
	public void onDataChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
	}

	
	public boolean isAllInactive() {
		return this.isAllInactive;
	}
	
	/**
	 * True when any enabled step has ids, whether or not that step is active.
	 */
	public boolean hasActiveStep() {
		return stepIdList.size() > 0;
	}
	
	public void setRefreshActiveStepFragment(Runnable runnable) {
		this.refreshActiveStepFragment = runnable;
	}
	
	public View.OnClickListener getActivateAllDayClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service call runs off the calling thread. Date, ids and flag are read when
				// the click happens, not when the thread runs.
				final Calendar date = currentDate;
				final ArrayList<Integer> ids = new ArrayList<Integer>(stepIdList);
				final boolean allInactive = isAllInactive;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Nothing is sent when there is no enabled step id.
							if (date != null && !ids.isEmpty()) {
								TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
								// Passes true when some enabled step is active and false when none
								// is.
								timeProgramService.setStepRules(date, ids, !allInactive);
							}
						} catch (NotConnectedException e) {
							Log.w(TAG, "NotConnected exception ignored", e);
						}
					}
				}).start();
			}
		};
	}
	
	public Calendar getCurrentDate() {
		return currentDate;
	}
}
