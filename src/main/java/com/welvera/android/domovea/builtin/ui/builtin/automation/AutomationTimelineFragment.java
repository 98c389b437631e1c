/*
 * Lists the time-program steps of one day, with either a day stepper or a fixed day title, plus an
 * hour timeline and an empty placeholder. The shown day lives in currentDate. It comes from the
 * arguments or saved state and is changed by setTargetDate or by the stepper's dateDidChanged, and
 * each change ends in refresh. refresh reads the day's steps from TimeProgramService and
 * recomputes the enabled step ids and the all-inactive flag, which the command menu and the
 * activate-all action use. It then feeds the adapter that is created once the manager is ready.
 * Per-step derogation is handed to the activity through its listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.app.Activity;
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
import com.welvera.android.domovea.builtin.ui.builtin.automation.adapter.StepsAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalHourListView;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalStepperButtonlist;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.automation.listener.DateListener;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActionBarActivity;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.EndSpacedListView;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationMenuFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutomationTimelineFragment extends BindedDomoveaFragment implements DateListener {

    private static final String TAG = AutomationTimelineFragment.class.getSimpleName();
    private final Handler handler = new Handler();

    private HorizontalStepperButtonlist dateTimeLine;
    private HorizontalHourListView hourTimeLine;
    private EndSpacedListView automationListView;

    private View listFrame;
    private View emptyView;
    private TextView currentDaytitle;

    /**
     * Both fields are derived in refresh. isAllInactive is true unless some enabled step is
     * active, and stepIdList holds the ids of every enabled step. Both are reset on a connection
     * failure.
     */
    private boolean isAllInactive = true;
    private ArrayList<Integer> stepIdList = new ArrayList<Integer>();

    private Calendar currentDate;
    private boolean hasDaySelector = false;
    private StepsAdapter adapter;

    /**
     * Optional callback that refresh runs after the two fields above are recomputed and before the
     * adapter receives the new list.
     */
    private Runnable refreshActiveStepFragment;

    /**
     * The date is cut to midnight, so the fragment always starts at the beginning of a day; a null
     * dateTarget gives today.
     */
    public static AutomationTimelineFragment newInstance(boolean hasDayScroller, Long dateTarget) {
        AutomationTimelineFragment fg = new AutomationTimelineFragment();

        Calendar facade = Calendar.getInstance();
        if(dateTarget != null)facade.setTimeInMillis(dateTarget);

        facade.set(Calendar.HOUR_OF_DAY, 0);
        facade.set(Calendar.MINUTE, 0);
        facade.set(Calendar.SECOND, 0);
        facade.set(Calendar.MILLISECOND, 0);

        Bundle args = new Bundle();
        args.putLong("CurrentDate", facade.getTimeInMillis());
        args.putBoolean("HasDaySelector" , hasDayScroller);

        fg.setArguments(args);
        return fg;
    }

    public HorizontalStepperButtonlist getDateTimeLine(){
        return dateTimeLine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) throw new IllegalStateException("AutomationTimelineFragment no arguments found");

        currentDate = Calendar.getInstance();
        // Saved state wins over the arguments, so recreation keeps the day the user moved to. The
        // day-selector flag always comes from the arguments.
        currentDate.setTimeInMillis(savedInstanceState == null ? args.getLong("CurrentDate") : savedInstanceState.getLong("CurrentDate"));
        hasDaySelector = args.getBoolean("HasDaySelector");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("CurrentDate" , currentDate.getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_automation_automationfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateTimeLine = (HorizontalStepperButtonlist) view.findViewById(R.id.day_list);
        // Exactly one of the day stepper and the fixed title is visible, chosen by hasDaySelector.
        dateTimeLine.setVisibility(hasDaySelector ? View.VISIBLE : View.GONE);

        currentDaytitle = (TextView) view.findViewById(R.id.current_day_text);
        currentDaytitle.setVisibility(!hasDaySelector ? View.VISIBLE : View.GONE);
        currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate, ctx));

        automationListView = (EndSpacedListView) view.findViewById(R.id.automation_list);
        hourTimeLine = (HorizontalHourListView) view.findViewById(R.id.hoursList);

        emptyView = view.findViewById(R.id.empty_list_view);
        listFrame = view.findViewById(R.id.list_frame);

        dateTimeLine.setDateListener(this);
        automationListView.setEmptyView(emptyView);

        // The layout may have no command button. When present, it opens the menu fragment with the
        // date and the step data from the last refresh. The activity is cast to
        // DomoveaActionBarActivity so its action bar can be disabled while the menu is shown.
        ImageButton commandButton = (ImageButton) getView().findViewById(R.id.commands_button);
        if (commandButton != null) {
            commandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutomationMenuFragment newFragment = AutomationMenuFragment.newInstance(
                            currentDate,
                            stepIdList,
                            isAllInactive);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.frameLayout, newFragment)
                            .show(newFragment)
                            .commit();

                    DomoveaActionBarActivity activity = (DomoveaActionBarActivity) getActivity();
                    activity.disableActionBar();
                }
            });
        }
    }

    /**
     * Stores a copy, so later changes to the caller's Calendar do not move this fragment, then
     * syncs the stepper and title and reloads. It needs the view and the adapter to exist, since
     * it uses dateTimeLine and refresh calls the adapter.
     */
    public void setTargetDate(Calendar date) {
        currentDate = (Calendar) date.clone();
        dateTimeLine.setCalendarTarget(currentDate);
        currentDaytitle.setText(DateHelper.getLongDayFormat(currentDate, ctx));
        refresh();
    }

    @Override
    protected void onManagerReady() {
        // The adapter also serves as the list's scroll listener and as the hour timeline's
        // listener, which links the two views through it.
        adapter = new StepsAdapter(manager, ctx, automationListView, hourTimeLine, derogateActionRunnable, StepLevelMode.LIST, null);
        automationListView.setAdapter(adapter);
        automationListView.setOnScrollListener(adapter);
        hourTimeLine.setTimeLineHourListener(adapter);
        refresh();
    }

    @Override
    protected void onRestartAndManagerReady() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the kept date back into the day stepper each time the fragment resumes.
        dateTimeLine.setCalendarTarget(currentDate);
    }

    private void refresh() {
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        try {
            List<StepDto> stepDtoList = timeProgramService.getStepDtoListByDate(currentDate);

            stepIdList.clear();
            isAllInactive = true;

            // Only steps with actionEnable count. For example, enabled steps with active false and
            // true give isAllInactive false and the ids of both. A day with no enabled step leaves
            // isAllInactive true and the list empty.
            for (StepDto stepDto : stepDtoList) {
                if (stepDto.actionEnable) {
                    isAllInactive = isAllInactive && !stepDto.active;
                    stepIdList.addAll(stepDto.idList);
                }
            }
            if (refreshActiveStepFragment != null) {
                refreshActiveStepFragment.run();
            }
            adapter.setStepModelList(stepDtoList);
        } catch (NotConnectedException e) {
            stepIdList.clear();
            isAllInactive = true;
            Log.w(TAG, "NotConnected exception ignored", e);
        }
    }

    @Override
    public void dateDidChanged() {
        // The date is read from the stepper. The list then fades out over 15 ms, is refreshed when
        // that fade ends, and fades back in, so the swap happens while the list is invisible.
        currentDate = dateTimeLine.getCalendarTarget();

        AlphaAnimation out = new AlphaAnimation(1, 0);
        out.setDuration(15);
        final AlphaAnimation in = new AlphaAnimation(0, 1);
        in.setDuration(15);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refresh();
                listFrame.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        listFrame.startAnimation(out);
    }

    public void onDataChanged() {
        // Posted through the Handler so the refresh runs on its looper rather than on the thread
        // that reports the change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /* Recepteur du bouton de descaturation de la step */
    private AutomationStepAction derogateActionRunnable = new AutomationStepAction() {
        @Override
        public void run(StepDto step) {
            // If the activity does not implement the listener, the tap is ignored.
            Activity activity = getActivity();
            if (activity instanceof AutomationTimelineFragmentListener) {
                ((AutomationTimelineFragmentListener)activity).derogateStep(step);
            }
        }
    };

    public boolean isAllInactive() {
        return isAllInactive;
    }

    /**
     * True when the last refresh found any enabled step, whatever its active flag.
     */
    public boolean hasActiveStep(){
        return stepIdList.size() > 0;
    }

    public void setRefreshActiveStepFragment(Runnable refreshActiveStepFragment) {
        this.refreshActiveStepFragment = refreshActiveStepFragment;
    }

    public View.OnClickListener getActivateAllDayClickListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on a worker thread using the fields as they stand at the tap. Nothing is sent
                // when there are no enabled step ids. The flag sent is the opposite of
                // isAllInactive.
                final Calendar date = currentDate;
                final ArrayList<Integer> ids = new ArrayList<Integer>(stepIdList);
                final boolean allInactive = isAllInactive;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (date != null && !ids.isEmpty()) {
                                TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                                timeProgramService.setStepRules(date, ids, !allInactive);
                            }
                        } catch (NotConnectedException e) {
                            Log.w(TAG, "NotConnected exception ignored", e);
                        }
                    }
                }).start();
            }
        };
        return clickListener;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public Calendar getCurrentDate() {
        return currentDate;
    }
}
