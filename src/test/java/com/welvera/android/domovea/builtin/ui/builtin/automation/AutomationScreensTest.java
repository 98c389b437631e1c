/*
 * Drives the automation activities of both panel sizes through Robolectric, with the size chosen
 * by each test's @Config screen qualifiers, and checks each user action against the state it
 * should change in TimeProgramService or HouseServer. Each test shows an activity through
 * ScreensHarness, then alternates a tap with a wait that polls a Callable until the views or the
 * server reach the expected state. JUnit builds a new instance for each test, so every test gets
 * its own harness, which @Before starts and @After stops. Private helpers walk the view tree
 * (dayCell, todayCell, firstClickable) or the fragment managers (find) to reach views that have no
 * fixed id. houseStatusThenSequences holds the flow shared by the 7" and 10" tests.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensHarness;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.automation.view.HorizontalStepperButtonlist;
import com.welvera.open.client.standin.HouseServer;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The automation screens of the built-in panel (7" and 10"), against the stand-in home server's
 * time programs.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationScreensTest {

    /**
     * Its manager hands out the business services, which the tests query directly to confirm that
     * a tap on screen reached the server, rather than trusting what the list shows.
     */
    private final ScreensHarness harness = new ScreensHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tenInchesCalendarAndDayTimeline() throws Exception {
        // The fully qualified name selects the ten-inch AutomationActivity, because the seven-inch
        // activity in the seven package has the same simple name.
        final com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity automation = ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class));
        // The timeline's adapter is filled asynchronously, so rows are read only after this wait
        // sees a non-null adapter with at least one item.
        boolean ok = ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView steps = (ListView) automation.findViewById(R.id.automation_list);
                return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() > 0;
            }
        });
        assertTrue(ok);

        // derogate a one-action step of today: the home server gets the rule, the step turns inactive
        final ListView steps = (ListView) automation.findViewById(R.id.automation_list);
        // The same service is used below both to check results and to push a calendar change as if
        // it came from the server.
        final TimeProgramService timePrograms = harness.manager.getBusinessService(TimeProgramService.class);
        StepDto step = null;
        int at = -1;
        // Takes the first row whose StepDto is action-enabled, active and has exactly one action;
        // the loop stops as soon as step is set. Today's program must hold such a step, or step
        // stays null.
        for (int i = 0; i < steps.getAdapter().getCount() && step == null; i++) {
            Object item = steps.getAdapter().getItem(i);
            if (item instanceof StepDto && ((StepDto) item).actionEnable && ((StepDto) item).active && ((StepDto) item).stepActionDtoList.size() == 1) {
                step = (StepDto) item;
                at = i;
            }
        }
        // The id list is kept to find the same step again in the server's fresh list for today;
        // List.equals compares element by element, so both order and values must match.
        final List<Integer> ids = step.idList;
        ScreensTestSupport.clickRow(steps, at, R.id.derogate_button);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the server's steps for today. The wait ends true only when the matching
                // step reports inactive, and it returns false while that step is absent, so the
                // wait keeps trying.
                for (StepDto now : timePrograms.getStepDtoListByDate(Calendar.getInstance())) {
                    if (now.idList.equals(ids)) {
                        return !now.active;
                    }
                }
                return false;
            }
        }));

        // a step of several actions opens its detail: weekends have none, so on one the calendar first opens the next working day
        final Calendar workday = Calendar.getInstance();
        // Moves forward past Saturday and Sunday one day at a time: a Saturday gains two days to
        // reach Monday, a Sunday gains one, and a weekday stays today.
        while (workday.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || workday.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            workday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // If today is a weekday, the day of year is unchanged and the calendar is left alone,
        // because the timeline already shows today.
        if (workday.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            final View calendar = automation.findViewById(R.id.calendar);
            // A weekend at a month's end, such as a Saturday the 30th, gives a Monday in the next
            // month, so next_month is tapped once before looking for the cell; December to January
            // also differs here (11 versus 0).
            if (workday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                ScreensViews.tap(calendar.findViewById(R.id.next_month));
            }
            // The cell is matched on its date text, which is the plain day number, such as "2" for
            // the 2nd.
            final String day = String.valueOf(workday.get(Calendar.DAY_OF_MONTH));
            assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Requiring the calendar_background_enable background keeps a cell with the
                    // same number but another background from matching.
                    return dayCell(calendar, R.drawable.calendar_background_enable, day) != null;
                }
            }));
            ScreensViews.tap(dayCell(calendar, R.drawable.calendar_background_enable, day));
        }
        // severalActions returns -1 until the chosen day's timeline holds a step with more than
        // one action, so this waits for that day to load.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return severalActions(steps) >= 0;
            }
        }));
        // On a step of several actions, the derogate button opens the step's detail, as the next
        // wait checks, instead of sending a rule straight away.
        ScreensTestSupport.clickRow(steps, severalActions(steps), R.id.derogate_button);
        // Both conditions must hold: the fragment tagged DetailLineFragment exists and
        // enable_layout is visible.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment") != null
                        && automation.findViewById(R.id.enable_layout).getVisibility() == View.VISIBLE;
            }
        }));
        // the calendar takes taps again once the detail's back button closes it
        ScreensViews.tap(automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment").getView().findViewById(R.id.back_button));
        // a change of the calendar from the home server closes a detail shown and brings the timeline back
        ScreensTestSupport.clickRow(steps, severalActions(steps), R.id.derogate_button);
        // The detail is opened again so that the server-side change below has a shown detail to
        // close.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment") != null;
            }
        }));
        // A day one year ahead is given back the week model it already has, so the calendar
        // receives a change from the server without touching the steps checked here.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        timePrograms.setWeekModelRules(timePrograms.getWeekModelByDate(nextYear), nextYear, nextYear);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // All three conditions must hold: the detail fragment is removed, TimelineFragment
                // is visible again, and enable_layout is gone.
                return automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment") == null
                        && automation.getSupportFragmentManager().findFragmentByTag("TimelineFragment").isVisible()
                        && automation.findViewById(R.id.enable_layout).getVisibility() == View.GONE;
            }
        }));

        // the week models of the calendar: today and the next two days are put on another one
        final ListView weeks = (ListView) automation.findViewById(R.id.week_list);
        // More than one week model is needed, so that one other than today's can be picked.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return weeks.getAdapter() != null && weeks.getAdapter().getCount() > 1;
            }
        }));
        final Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        WeekModel other = null;
        // Picks the first model whose id differs from today's model and clicks its button_1, which
        // opens the calendar modification panel; the loop ends once other is set.
        for (int i = 0; i < weeks.getAdapter().getCount() && other == null; i++) {
            WeekModel model = (WeekModel) weeks.getAdapter().getItem(i);
            if (model.id != timePrograms.getWeekModelByDate(Calendar.getInstance()).id) {
                other = model;
                ScreensTestSupport.clickRow(weeks, i, R.id.button_1);
            }
        }
        final WeekModel chosen = other;
        // This wait is not asserted; the lookups after it expect the modification fragment to have
        // a view.
        ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class) != null;
            }
        });
        View modification = find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class);
        Button apply = (Button) modification.findViewById(R.id.apply_button);
        // The apply button must have text and a laid-out, non-zero size on the ten-inch layout.
        assertTrue(apply.getText().length() > 0 && apply.getWidth() > 0 && apply.getHeight() > 0);
        // Tapping to_date opens the AutomationDateFragment picker for the end of the range.
        ScreensViews.tap(modification.findViewById(R.id.to_date));
        ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(automation.getSupportFragmentManager(), AutomationDateFragment.class) != null;
            }
        });
        View picker = find(automation.getSupportFragmentManager(), AutomationDateFragment.class);
        // Two taps on day_plus_button put the end date two days on; the check below expects it to
        // start at today, so it ends at today plus two, the same day as inTwoDays.
        ScreensViews.tap(picker.findViewById(R.id.day_plus_button));
        ScreensViews.tap(picker.findViewById(R.id.day_plus_button));
        ScreensViews.tap(picker.findViewById(R.id.apply_button));
        // Apply sends the chosen model for the range from today to inTwoDays.
        ScreensViews.tap(apply);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both ends of the range must now carry the chosen model, and the modification
                // panel must have closed.
                return chosen.id == timePrograms.getWeekModelByDate(inTwoDays).id
                        && chosen.id == timePrograms.getWeekModelByDate(Calendar.getInstance()).id
                        && find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class) == null;
            }
        }));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tenInchesApplyWithoutConnectionSaysSoAndKeepsThePanel() throws Exception {
        final com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity automation = ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class));
        // The week list is filled asynchronously, so its first row is clicked only after the list
        // has at least one item.
        final ListView weeks = (ListView) automation.findViewById(R.id.week_list);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return weeks.getAdapter() != null && weeks.getAdapter().getCount() > 0;
            }
        }));
        // button_1 on the first week model opens the calendar modification panel, whichever model
        // that is.
        ScreensTestSupport.clickRow(weeks, 0, R.id.button_1);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class) != null;
            }
        }));
        // With the connection closed before apply, sending the rule fails, and the test then
        // checks how the panel reports this.
        harness.manager.getBusinessService(ConnectionService.class).closeConnection();
        ScreensViews.tap(find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class).findViewById(R.id.apply_button));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Robolectric records the latest alert dialog; the wait ends when one exists and
                // is showing.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }));
        // The dialog's text must equal the connection_failed_key string, and the modification
        // fragment must still be present after the failure.
        assertEquals(automation.getString(R.string.connection_failed_key), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(find(automation.getSupportFragmentManager(), AutomationCalendarModificationFragment.class) != null);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void sevenInchesCalendarThenDayTimeline() throws Exception {
        final com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity automation = ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class));
        // the month calendar comes first; a tap on a day opens its timeline
        final View calendar = automation.findViewById(R.id.calendar);
        // The month grid is built only once date_layout holds a visible view with a click
        // listener, which firstClickable finds.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return firstClickable(calendar.findViewById(R.id.date_layout)) != null;
            }
        }));
        // back to today's month, whose days stay on screen
        ScreensViews.tap(automation.findViewById(R.id.today_button));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return todayCell(calendar) != null;
            }
        }));
        // Tapping today's cell switches the seven-inch screen from the calendar to that day's
        // timeline, which the next wait expects to hold rows.
        ScreensViews.tap(todayCell(calendar));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView steps = (ListView) automation.findViewById(R.id.automation_list);
                return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() > 0;
            }
        }));
        // the submenu derogates the whole day on the home server
        ScreensViews.tap(automation.findViewById(R.id.context_button_view));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.getSupportFragmentManager().findFragmentByTag("SubMenu") != null;
            }
        }));
        // button_layout_2 of the submenu derogates the whole day; the wait below passes only when
        // none of today's steps is both action-enabled and active.
        ScreensViews.tap(automation.getSupportFragmentManager().findFragmentByTag("SubMenu").getView().findViewById(R.id.button_layout_2));
        final TimeProgramService timePrograms = harness.manager.getBusinessService(TimeProgramService.class);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (StepDto step : timePrograms.getStepDtoListByDate(Calendar.getInstance())) {
                    if (step.actionEnable && step.active) {
                        return false;
                    }
                }
                return true;
            }
        }));
        // the day stepper moves to the next day
        HorizontalStepperButtonlist days = (HorizontalStepperButtonlist) automation.findViewById(R.id.day_list);
        // The expected day is the stepper's target plus one day; after the tap, the two are
        // compared by day of year.
        Calendar next = days.getCalendarTarget();
        next.add(Calendar.DAY_OF_MONTH, 1);
        ScreensViews.tap(days.findViewById(R.id.gonext_button));
        assertEquals(next.get(Calendar.DAY_OF_YEAR), days.getCalendarTarget().get(Calendar.DAY_OF_YEAR));
        // the list fades out, reloads the day and fades in
        org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tenInchesHouseStatusAndSequences() throws Exception {
        // Same flow for the ten-inch activity.
        houseStatusThenSequences(ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class)));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void sevenInchesHouseStatusAndSequences() throws Exception {
        // Same flow for the seven-inch activity.
        houseStatusThenSequences(ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class)));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void theTodayButtonMarksToday() throws Exception {
        final com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity automation = ScreensHarness.show(
                com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity.class));
        // On this screen the calendar is reached through calendar_view, and today_button is looked
        // up inside it.
        final View calendar = automation.findViewById(R.id.calendar_view);
        // The result of this wait is not asserted; the loop below checks for today's cell after
        // each tap.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return todayCell(calendar) != null;
            }
        });
        // each tap rebuilds the month on screen
        for (int i = 0; i < 2; i++) {
            ScreensViews.tap(calendar.findViewById(R.id.today_button));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertTrue(todayCell(calendar) != null);
        }
    }

    /** The calendar cell shown as today, or null. */
    private static View todayCell(View view) {
        // Passing a null day lets any cell with the today background match.
        return dayCell(view, R.drawable.calendar_background_today, null);
    }

    /** The calendar cell shown with the given background and, if given, day of the month, or null. */
    private static View dayCell(View view, int background, String day) {
        // isShown is false if the view or any ancestor is not visible, so hidden months and closed
        // panels are skipped with their whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // The background is matched by the resource id it was created from, read through
        // Robolectric's shadow. When a day is given, the view must also hold an R.id.date TextView
        // with that exact text.
        if (view.getBackground() != null && org.robolectric.Shadows.shadowOf(view.getBackground()).getCreatedFromResId() == background
                && (day == null || day.equals(((TextView) view.findViewById(R.id.date)).getText().toString()))) {
            return view;
        }
        // The search is depth first and returns the first match in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayCell(((ViewGroup) view).getChildAt(i), background, day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the timeline's first step of several actions, or -1. */
    private static int severalActions(ListView steps) {
        // Rows that are not StepDto are skipped, and the first step with more than one action
        // wins; for example, actions of sizes 1, 3, 2 give row 1.
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            Object item = steps.getAdapter().getItem(i);
            if (item instanceof StepDto && ((StepDto) item).stepActionDtoList.size() > 1) {
                return i;
            }
        }
        return -1;
    }

    /** The title bar's house status picker sets the status on the server; the submenu opens the sequences. */
    private static void houseStatusThenSequences(final android.support.v4.app.FragmentActivity automation) throws Exception {
        // home_status gets its click listener asynchronously, and the tap below needs it. This
        // wait and the ones that follow do not assert their result.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.findViewById(R.id.home_status).hasOnClickListeners();
            }
        });
        ScreensViews.tap(automation.findViewById(R.id.home_status));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                android.support.v4.app.Fragment picker = automation.getSupportFragmentManager().findFragmentByTag("HouseStatusFragment");
                return picker != null && picker.getView() != null;
            }
        });
        // in the order of their ids: at home, short absence, long absence, night
        ScreensTestSupport.clickRow(automation.getSupportFragmentManager().findFragmentByTag("HouseStatusFragment").getView(), 3, R.id.layout);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the HouseServer's automation properties until one has a HouseStatus entry
                // equal to the string "4".
                for (AutomationProperties p : HouseServer.getInstance().getAutomationsProperties(new int[0], true)) {
                    if ("4".equals(p.Properties.get("HouseStatus"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        ScreensViews.tap(automation.findViewById(R.id.context_button_view));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.getSupportFragmentManager().findFragmentByTag("SubMenu") != null;
            }
        });
        // button_layout_1 of the submenu starts SequencesActivity, which ScreensHarness.follow
        // returns as the activity started from this one.
        ScreensViews.tap(automation.getSupportFragmentManager().findFragmentByTag("SubMenu").getView().findViewById(R.id.button_layout_1));
        assertEquals(SequencesActivity.class, ScreensHarness.follow(automation).getClass());
    }

    /**
     * Depth-first search for the first visible view with a click listener. A null view or a view
     * not VISIBLE ends its branch, and this checks only each view's own visibility, not that of
     * its ancestors.
     */
    private static View firstClickable(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the first fragment of that type, in the manager or in its fragments' own managers. */
    private static View find(android.support.v4.app.FragmentManager manager, Class<?> type) {
        // Depth first through each fragment and then its child fragment manager. A matching
        // fragment whose view is still null is passed over, but its children are still searched.
        // The result is the fragment's root view, not the fragment.
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
            View inside = find(fragment.getChildFragmentManager(), type);
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }
}
