/*
 * Shows a month grid for automation, coloring each day with the week model TimeProgramService
 * returns for it, and lets the user pick a day, change month or jump to today. newInstance stores
 * today's midnight and the first of this month as arguments; onCreate reads them back, preferring
 * saved state for the shown month and the selected day. Each redraw comes from calculateModel,
 * which builds a new 6 by 7 CalendarModel for the adapter: refreshModel posts that rebuild, while
 * month arrows call changeMonth directly. A day click updates currentSelectedModel, retargets the
 * TimelineFragment and runs displayTimelineRunnable.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.view.calendar.CalendarAdapter;
import com.welvera.android.domovea.builtin.ui.common.support.view.calendar.CalendarDayModel;
import com.welvera.android.domovea.builtin.ui.common.support.view.calendar.CalendarModel;
import com.welvera.android.domovea.builtin.ui.common.support.view.calendar.CalendarView;

import java.util.Calendar;
import java.util.Date;

public class AutomationCalendarFragment extends BindedDomoveaFragment {

    private static final String TAG = AutomationCalendarFragment.class.getSimpleName();

    /**
     * Defers model rebuilds for refreshModel; it posts to the looper of the thread that built the
     * fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Midnight of the creation day, taken from arguments; earlier days are drawn disabled and get
     * no click listener.
     */
    private Calendar today = Calendar.getInstance();
    /**
     * Month being displayed; it holds the first of the month or, after the today button, today's
     * midnight, and the grid always starts from that month's first day.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private boolean selectedDateActivated = false;
    /**
     * The selected day; calculateModel reuses this same object for the cell whose date equals its
     * date, so its isSelected flag carries over across rebuilds.
     */
    private CalendarDayModel currentSelectedModel;

    private CalendarAdapter adapter;

    /**
     * Given to the CalendarView arrows and reused by cells of the adjacent months, so both paths
     * move one month the same way.
     */
    private final Runnable changePreviousMonthRunnable = new Runnable() {

        @Override
        public void run() {
            changeMonth(false);
        }
    };

    private final Runnable changeNextMonthRunnable = new Runnable() {

        @Override
        public void run() {
            changeMonth(true);
        }
    };

    /**
     * Optional callback run after a day is picked, set through setDisplayTimelineRunnable; null
     * means nothing more happens.
     */
    private Runnable displayTimelineRunnable;

    private CalendarView calendar;

    /**
     * Hour, minute, second and millisecond are cleared on both values so that grid cells, which
     * step by days from midnight, can match today exactly.
     */
    public static AutomationCalendarFragment newInstance(boolean selectedDateActivated) {
        AutomationCalendarFragment fragment = new AutomationCalendarFragment();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar currentCalendar = Calendar.getInstance();
        // Day 1 of the current month becomes the first month shown.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);
        Bundle arguments = new Bundle();
        arguments.putLong("Today", today.getTimeInMillis());
        arguments.putLong("CurrentCalendar", currentCalendar.getTimeInMillis());
        arguments.putBoolean("SelectedDateActivated", selectedDateActivated);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Depends on the arguments written by newInstance; a fragment created any other way fails
        // here.
        if (arguments == null) {
            throw new IllegalStateException("AutomationCalendarFragment no arguments found");
        }
        today = Calendar.getInstance();
        today.setTimeInMillis(arguments.getLong("Today"));
        selectedDateActivated = arguments.getBoolean("SelectedDateActivated");
        currentCalendar = Calendar.getInstance();
        // After a recreation, the saved month wins over the one in arguments, so the month the
        // user moved to is kept.
        currentCalendar.setTimeInMillis(savedInstanceState == null ? arguments.getLong("CurrentCalendar") : savedInstanceState.getLong("CurrentCalendar"));
        currentSelectedModel = new CalendarDayModel();
        // A fresh create selects the current moment; with saved state, the selected day's time is
        // restored from CurrentDayModel.
        currentSelectedModel.date = new Date();
        currentSelectedModel.isSelected = true;
        if(savedInstanceState != null){
            currentSelectedModel.date.setTime(savedInstanceState.getLong("CurrentDayModel"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_automation_automationcalendarfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendar = (CalendarView) getView().findViewById(R.id.calendar);
        calendar.setPreviousMonthRunnable(changePreviousMonthRunnable);
        calendar.setNextMonthRunnable(changeNextMonthRunnable);
        adapter = new CalendarAdapter(ctx,selectedDateActivated);
        calendar.setAdapter(adapter);
        Button todayButton = (Button) getView().findViewById(R.id.today_button);
        if (todayButton != null) {
            todayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows today's month: the rebuild starts from today's midnight, and
                    // calculateModel moves back to that month's first day for the grid.
                    currentCalendar = Calendar.getInstance();
                    currentCalendar.setTimeInMillis(today.getTimeInMillis());
                    refreshModel();
                }
            });
        }
        Button monthButton = (Button) getView().findViewById(R.id.month_button);
        if (monthButton != null) {
            monthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the month picker at the shown month; on save, the picked date becomes
                    // currentCalendar, the grid is rebuilt and the dialog is closed.
                    final AutomationMonthFragment fragment = AutomationMonthFragment.newInstance(currentCalendar.getTimeInMillis());
                    fragment.setOnSaveAction(new Runnable() {
                        @Override
                        public void run() {
                            currentCalendar = Calendar.getInstance();
                            currentCalendar.setTimeInMillis(fragment.getDate().getTimeInMillis());
                            refreshModel();
                            fragment.dismiss();
                        }
                    });
                    fragment.show(getFragmentManager(), "MonthFragment");
                }
            });
        }

        // The week list is added only when the layout has its container and holds no list yet.
        if (getView().findViewById(R.id.automation_week_list) != null
                && getChildFragmentManager().findFragmentById(R.id.automation_week_list) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.automation_week_list, AutomationWeekListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onManagerReady() {
        // The grid is built only once the manager is ready, because calculateModel gets
        // TimeProgramService from manager; the same happens after a restart.
        refreshModel();
    }

    @Override
    protected void onRestartAndManagerReady() {
        refreshModel();
    }

    private void reinitModel() {
        adapter.setModel(calculateModel(today, CalendarModel.AnimType.NONE));
    }

    /**
     * Fills one cell per day from a clone of the given calendar, so the caller's value is not
     * moved.
     */
    private CalendarModel calculateModel(final Calendar gregorianCalendar, final CalendarModel.AnimType animType) {
        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        final CalendarDayModel[][] cellModel = new CalendarDayModel[6][7];
        final Calendar tmp = (Calendar) gregorianCalendar.clone();
        // Start the grid on the Monday on or before the first day of the month
        tmp.set(Calendar.DAY_OF_MONTH, 1);
        // Steps back one day at a time: for a month whose first day is a Wednesday this runs
        // twice, so the first row starts with two days of the previous month.
        while (tmp.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            tmp.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Six rows of seven always cover the month, since at most 6 leading days plus 31 days make
        // 37 of the 42 cells; the rest show the next month.
        for (int r = 0; r < cellModel.length; ++r) {
            for (int c = 0; c < cellModel[r].length; ++c) {
                final WeekModel weekModel = timeProgramService.getWeekModelByDate(tmp);
                final CalendarDayModel dayModel ;
                // Date equality is exact to the millisecond, so only a selected date at midnight
                // matches a cell.
                if(currentSelectedModel != null && currentSelectedModel.date.equals(tmp.getTime())){
                    dayModel = currentSelectedModel;
                }else{
                    dayModel = new CalendarDayModel();
                    dayModel.date = tmp.getTime();
                }
                // Branch order matters: past days are checked first, so a past day of another
                // month is drawn disabled rather than as an other-month cell.
                if (tmp.before(today)) {
                    dayModel.backgroundResourceId = R.drawable.calendar_background_disable;
                } else if (tmp.equals(today)) {
                    dayModel.color = weekModel.weekColor;
                    // Today is marked selected only when no other day is selected.
                    if(currentSelectedModel == null){
                        dayModel.isSelected = true;
                    }
                    dayModel.backgroundResourceId = R.drawable.calendar_background_today;
                    final CalendarDayModel model = dayModel;
                    // Picking a day clears the old selection flag, selects this cell, posts a
                    // rebuild, then points the fragment tagged TimelineFragment, if present, at
                    // this date.
                    dayModel.cellOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar target = Calendar.getInstance();
                            target.setTime(model.date);
                            if(currentSelectedModel != null){
                                currentSelectedModel.isSelected = false;
                            }
                            model.isSelected = true;
                            currentSelectedModel = model;
                            refreshModel();
                            Fragment fragment = getFragmentManager().findFragmentByTag("TimelineFragment");
                            if(fragment instanceof AutomationTimelineFragment){
                                ((AutomationTimelineFragment)fragment).setTargetDate(target);
                            }
                            if (displayTimelineRunnable != null) {
                                displayTimelineRunnable.run();
                            }
                        }
                    };
                } else if ((tmp.get(Calendar.YEAR) == gregorianCalendar.get(Calendar.YEAR)) && (tmp.get(Calendar.MONTH) == gregorianCalendar.get(Calendar.MONTH))) {
                    dayModel.color = weekModel.weekColor;
                    dayModel.backgroundResourceId = R.drawable.calendar_background_enable;
                    final CalendarDayModel model = dayModel;
                    dayModel.cellOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Calendar target = Calendar.getInstance();
                            target.setTime(model.date);
                            if(currentSelectedModel != null){
                                currentSelectedModel.isSelected = false;
                            }
                            model.isSelected = true;
                            currentSelectedModel = model;
                            refreshModel();
                            Fragment fragment = getFragmentManager().findFragmentByTag("TimelineFragment");
                            if(fragment instanceof AutomationTimelineFragment){
                                ((AutomationTimelineFragment)fragment).setTargetDate(target);
                            }
                            if (displayTimelineRunnable != null) {
                                displayTimelineRunnable.run();
                            }
                        }
                    };
                } else {
                    dayModel.color = weekModel.weekColor;
                    dayModel.backgroundResourceId = R.drawable.calendar_background_othermonth;
                    // A trailing cell lies after the shown month's calendar value and moves
                    // forward one month; a leading cell moves back one month.
                    if (tmp.after(gregorianCalendar)) {
                        dayModel.cellOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changeNextMonthRunnable.run();
                            }
                        };
                    } else {
                        dayModel.cellOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                changePreviousMonthRunnable.run();
                            }
                        };
                    }
                }
                cellModel[r][c] = dayModel;
                // Only the clone advances; each dayModel.date came from getTime, which returns a
                // new Date, so it keeps its cell's instant.
                tmp.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        CalendarModel model = new CalendarModel();
        model.cellModel = cellModel;
        model.animType = animType;
        // Counts months from today's month to the shown one: at 11 the next arrow is still
        // enabled, so the furthest reachable month is 12 ahead, where the arrow turns off.
        model.isNextMonthEnabled = ((currentCalendar.get(Calendar.YEAR) * 12 + currentCalendar.get(Calendar.MONTH)) - (today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH))) <= 11;
        // Going back is disabled only while today's month is shown.
        model.isPreviousMonthEnabled = !(currentCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && currentCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH));
        model.currentMonth = (Calendar) gregorianCalendar.clone();
        return model;
    }

    /**
     * Moves currentCalendar one month and sets the model at once with an INCREASING or DECREASING
     * animation, whereas refreshModel posts the rebuild and uses NONE.
     */
    private void changeMonth(boolean increase) {
        currentCalendar.add(Calendar.MONTH, increase ? 1 : -1);
        adapter.setModel(calculateModel(currentCalendar, increase ? CalendarModel.AnimType.INCREASING : CalendarModel.AnimType.DECREASING));
    }

    public void setEnabled(boolean enabled) {
        // Needs onViewCreated to have run first, since calendar is assigned there.
        calendar.setEnabled(enabled);
    }

    public void refreshModel() {
        // Posting defers the rebuild, so a cell's click listener that calls this finishes before
        // the adapter receives the new model.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setModel(calculateModel(currentCalendar, CalendarModel.AnimType.NONE));
            }
        });
    }

    public void setDisplayTimelineRunnable(Runnable timelineRunnable) {
        displayTimelineRunnable = timelineRunnable;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("CurrentCalendar",currentCalendar.getTimeInMillis());
        outState.putLong("CurrentDayModel",currentSelectedModel.date.getTime());
    }

    public CalendarDayModel getCurrentSelectedModel() {
        return currentSelectedModel;
    }
}
