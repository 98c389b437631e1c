/*
 * Robolectric tests of the tablet automation screen, each on a harness that is started and then
 * connected to the home server before the test runs. Most tests reach `AutomationActivity` through
 * the dashboard's sequence button and check against the server's data: two week models, three
 * sequences, and a day with a step of two or more actions. `openStepDetail` picks a weekday and
 * the first such step, then taps its derogate button, and `inDetail` reads views inside the detail
 * fragment that this opens. The week model tests read `TimeProgramService` from `harness.manager`
 * to choose a model and to check that the change was applied. Other tests cover recreation of the
 * sequences screen and a change that fails because the connection was closed.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.Step;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.mobile.common.automation.AutomationFragment;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences.SequencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The tablet automation screen (the menu's sequences entry when the house has time programs):
 * the week models and their change, the month calendar, the day's steps, and its sequences button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class AutomationActivityTest {

    /**
     * Set up per test: `start()` must run before `connectToHomeServer()`, and `stop()` runs after
     * each test.
     */
    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        harness.connectToHomeServer();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void showsTheWeekModelsTheCalendarAndTheDaySteps() throws Exception {
        // `openFromDashboard` returns the activity that the given dashboard button starts. The
        // class check fails if the sequences entry leads somewhere other than automation.
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        assertEquals(AutomationActivity.class, automation.getClass());
        TabletHarness.idle(1000);

        // The server's data holds exactly two week models. The week model change test below relies
        // on that count.
        assertEquals(2, ((ListView) automation.findViewById(R.id.week_list)).getCount());
        assertTrue(automation.findViewById(R.id.calendar).isShown());
        assertTrue(((ListView) automation.findViewById(R.id.automation_list)).getCount() > 0);

        // The calendar's month, and its next button that turns to the next month.
        TextView month = (TextView) automation.findViewById(R.id.current_month);
        // The month text is saved before the tap, so that the check after the tap shows the label
        // changed.
        String shown = month.getText().toString();
        // Both views must have a laid-out size before they are tapped on screen.
        assertTrue(month.getWidth() > 0 && automation.findViewById(R.id.next_month).getHeight() > 0);
        TabletHarness.tapOnScreen(automation.findViewById(R.id.next_month));
        TabletHarness.idle(500);
        assertNotEquals(shown, month.getText().toString());
    }

    @Test
    public void theSequencesButtonListsTheSequences() throws Exception {
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(automation.findViewById(R.id.left_button));
        TabletHarness.idle(300);
        // The automation screen's left button starts the sequences screen, which `follow` returns.
        Activity sequences = TabletHarness.follow(automation);
        assertEquals(SequencesActivity.class, sequences.getClass());
        TabletHarness.idle(500);
        ListView list = (ListView) sequences.findViewById(R.id.dataobject_list);
        // The server's data gives three sequences, and the first row's toggle must be laid out
        // with a width.
        assertEquals(3, list.getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.toggle_button).getWidth() > 0);
    }

    @Test
    public void theSequencesScreenKeepsItsAutomationButtonWhenBuiltAgain() throws Exception {
        // Built directly, not from the dashboard, so that its controller can call `recreate()`.
        ActivityController<SequencesActivity> sequences = Robolectric.buildActivity(SequencesActivity.class).setup();
        TabletHarness.idle(500);
        // The system builds the screen again (the tablet turned): its automation button comes back.
        sequences.recreate();
        // Looked up after `recreate()`, so `sequences.get()` gives the new activity and this is
        // its button, not the old one's.
        final View automation = sequences.get().findViewById(R.id.left_button);
        // Polls up to 5000 for the rebuilt button to show.
        assertTrue("no automation button", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.isShown();
            }
        }, 5000));
        TabletHarness.tapOnScreen(automation);
        TabletHarness.idle(300);
        // `follow` is asked about the recreated activity, the one whose button was tapped.
        assertEquals(AutomationActivity.class, TabletHarness.follow(sequences.get()).getClass());
    }

    @Test
    public void aWeekModelChangeSetsTheChosenModelOverTheChosenDays() throws Exception {
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        TabletHarness.idle(1000);
        TimeProgramService timePrograms = harness.manager.getBusinessService(TimeProgramService.class);
        // Today plus three days. For example, on the 10th, `end` is the 13th, and that is both the
        // picked date and the day the result is checked on.
        final Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        // The model that the last day does not have yet.
        final int other = timePrograms.getWeekModelList().get(0).id == timePrograms.getWeekModelByDate(end).id ? 1 : 0;

        // A week model's change button opens the change: its model, from today to a day picked.
        TabletHarness.tapOnScreen(((ListView) automation.findViewById(R.id.week_list)).getChildAt(0).findViewById(R.id.button_1));
        TabletHarness.idle(500);
        // The change dialog is held in a variable, so that the final poll checks this dialog and
        // not whichever dialog came last.
        Dialog change = ShadowDialog.getLatestDialog();
        TabletHarness.tapOnScreen(change.findViewById(R.id.week_template_button));
        TabletHarness.idle(500);
        ListView models = (ListView) change.findViewById(R.id.list_view);
        assertTrue(models.isShown());
        // The row index is assumed to follow `getWeekModelList()` order. For example, if model 0
        // already covers `end`, `other` is 1 and the second row is chosen, so `end`'s model always
        // changes.
        TabletHarness.tapOnScreen(models.getChildAt(other));
        TabletHarness.idle(300);
        // Sets the change's end date to `end`, the same day the success check reads.
        TabletHarness.pickDate(change.findViewById(R.id.to_date), end);
        TabletHarness.tapOnScreen(change.findViewById(R.id.apply_button));
        // Success needs two things within 10000: the model on `end` is the chosen one, and the
        // change dialog has closed.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return timePrograms.getWeekModelList().get(other).id == timePrograms.getWeekModelByDate(end).id && !change.isShowing();
            }
        }, 10000));
    }

    @Test
    public void aWeekModelChangeWithoutConnectionSaysSoAndStaysOpen() throws Exception {
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        TabletHarness.idle(1000);
        TabletHarness.tapOnScreen(((ListView) automation.findViewById(R.id.week_list)).getChildAt(0).findViewById(R.id.button_1));
        TabletHarness.idle(500);
        Dialog change = ShadowDialog.getLatestDialog();
        // The connection is closed after the dialog opens, so only the apply step meets a missing
        // connection.
        harness.manager.getBusinessService(ConnectionService.class).closeConnection();
        TabletHarness.tapOnScreen(change.findViewById(R.id.apply_button));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 5000));
        // The alert must carry the connection failed text, and the change dialog must still be
        // open, so the user's choices are not lost.
        assertEquals(automation.getString(R.string.connection_failed_key), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(change.isShowing());
    }

    /** Opens the screen on a working day and derogates its step of two actions, which opens that step's detail. */
    private AutomationActivity openStepDetail() throws Exception {
        // The cast fails if the sequence button opens any screen other than `AutomationActivity`.
        AutomationActivity automation = (AutomationActivity) TabletHarness.openFromDashboard(R.id.sequence_button);
        TabletHarness.idle(1000);
        Calendar day = Calendar.getInstance();
        // Moves forward to a weekday: from a Saturday it adds two days to reach Monday, and from a
        // Sunday one day.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // As a day picked on the calendar does.
        ((AutomationFragment) automation.getSupportFragmentManager().findFragmentByTag("TimelineFragment")).setTargetDate(day);
        TabletHarness.idle(500);
        ListView steps = (ListView) automation.findViewById(R.id.automation_list);
        int row = 0;
        // Scans adapter items, not laid-out rows, for the first step with at least two actions.
        // The loop has no bound of its own, so the day must hold such a step.
        while (((StepDto) steps.getAdapter().getItem(row)).stepActionDtoList.size() < 2) {
            row++;
        }
        // Clicks the derogate button inside that row, which opens the step's detail.
        ScreensTestSupport.clickRow(steps, row, R.id.derogate_button);
        TabletHarness.idle(500);
        return automation;
    }

    /**
     * Only valid while `DetailLineFragment` is attached, since the lookup goes through that
     * fragment's view.
     */
    private static View inDetail(AutomationActivity automation, int id) {
        return automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment").getView().findViewById(id);
    }

    @Test
    public void backFromAStepDetailRemovesIt() throws Exception {
        AutomationActivity automation = openStepDetail();
        TabletHarness.tapOnScreen(inDetail(automation, R.id.back_button));
        TabletHarness.idle(500);
        // Back must remove the detail fragment entirely, not only hide it.
        assertNull(automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment"));
        // The server changes the steps later: the screen stays.
        harness.manager.getBusinessService(TimeProgramService.class).onStepsUpdated(Collections.<Step>emptyList());
        // After an empty steps update from the service, the day's step list must still show.
        TabletHarness.idle(500);
        assertTrue(automation.findViewById(R.id.automation_list).isShown());
    }

    @Test
    public void derogatingAStepFromItsDetailFreesTheCalendar() throws Exception {
        final AutomationActivity automation = openStepDetail();
        // Derogates all of the step from its detail. The poll below waits up to 10000 for the
        // detail fragment to go away.
        TabletHarness.tapOnScreen(inDetail(automation, R.id.all_derogate_button));
        // The derogation changes the calendar, and the screen goes back to the day's steps.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return automation.getSupportFragmentManager().findFragmentByTag("DetailLineFragment") == null;
            }
        }, 10000));
        TabletHarness.idle(300);
        // A hidden `enable_layout` and an enabled right text button are taken as the calendar
        // being usable again.
        assertEquals(View.GONE, automation.findViewById(R.id.enable_layout).getVisibility());
        assertTrue(automation.findViewById(R.id.right_text_button).isEnabled());
    }
}
