package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;

import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Automation from the menu: the timeline's day menu (its sequences entry), the calendar, its menu,
 * and a change of the week model between two dates; a step's detail; a sequence started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AutomationActivityTest {

    /**
     * One harness per test instance. Its manager gives the tests the same business services that
     * the screens use.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // The overridden start() clears DomoveaActivity's cached tablet flags before the tablet
        // setup, so a tablet test run earlier in the process cannot make this phone screen act as
        // a tablet.
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void dayMenuCalendarAndWeekModelChange() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        assertEquals(AutomationActivity.class, automation.getClass());

        // The timeline's day menu.
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.commands_button));
        SmartphoneHarness.idle(300);
        // The day menu's sequence button must lead to the smartphone sequences screen imported
        // above.
        assertEquals(SequencesActivity.class, SmartphoneHarness.open(automation, automation.findViewById(R.id.sequence_button)).getClass());

        // The calendar, its menu, and the change of week model.
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.right_button));
        SmartphoneHarness.idle(500);
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.commands_button));
        SmartphoneHarness.idle(300);
        final Activity change = SmartphoneHarness.open(automation, automation.findViewById(R.id.modify_button));
        assertEquals(AutomationCalendarModificationActivity.class, change.getClass());

        final TimeProgramService timeProgramService = harness.manager.getBusinessService(TimeProgramService.class);
        final Calendar today = Calendar.getInstance();
        // Reads the week model in force today before any change, so that a different one can be
        // chosen.
        WeekModel before = timeProgramService.getWeekModelByDate(today);
        SmartphoneHarness.tapOnScreen(change.findViewById(R.id.week_template_button));
        SmartphoneHarness.idle(300);
        ListView models = (ListView) change.findViewById(R.id.list_view);
        // Skips the rows that hold today's model. With model A in force and the list [A, B], other
        // ends at 1 and B is chosen.
        int other = 0;
        while (((WeekModel) models.getItemAtPosition(other)).id == before.id) {
            other++;
        }
        final int chosen = ((WeekModel) models.getItemAtPosition(other)).id;
        SmartphoneHarness.tapRow(models, other);
        SmartphoneHarness.idle(300);
        // From today to the day after tomorrow, picked in the end field's date picker.
        final Calendar end = (Calendar) today.clone();
        // end is two days after today. A successful apply must give both ends of the range, today
        // and end, the chosen model.
        end.add(Calendar.DATE, 2);
        SmartphoneHarness.pickDate(change.findViewById(R.id.to_date), end);
        SmartphoneHarness.tapOnScreen(change.findViewById(R.id.apply_button));
        SmartphoneHarness.idle(300);
        // Waits up to 5 s for both boundary days to report the chosen model and for the change
        // screen to be finishing, which is how a successful apply closes it.
        assertTrue("week model not changed", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return timeProgramService.getWeekModelByDate(today).id == chosen
                        && timeProgramService.getWeekModelByDate(end).id == chosen && change.isFinishing();
            }
        }, 5000));
        // Confirms that the loop picked a model different from the one in force before.
        assertNotEquals(before.id, chosen);
    }

    @Test
    public void aWeekModelChangeWithoutConnectionSaysSoAndStaysOpen() throws Exception {
        Activity automation = openCalendarMenu();
        Activity change = SmartphoneHarness.open(automation, automation.findViewById(R.id.modify_button));
        // Closes the connection only after the change screen has opened, so the apply runs without
        // a connection.
        harness.manager.getBusinessService(ConnectionService.class).closeConnection();
        SmartphoneHarness.tapOnScreen(change.findViewById(R.id.apply_button));
        // waitUntil returns whether the condition held in time, so the assertion fails if no alert
        // is showing within 5 s.
        assertTrue(SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        }, 5000));
        assertEquals(change.getString(R.string.connection_failed_key), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed apply leaves the screen open for the user to try again.
        assertFalse(change.isFinishing());
    }

    @Test
    public void theWeekModelChangesDatePickerClosesWhenTheScreenIsBuiltAgain() throws Exception {
        Activity automation = openCalendarMenu();
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.modify_button));
        SmartphoneHarness.idle(300);
        // The tap only records the start request. The screen is built here from the recorded
        // intent, so the test holds its ActivityController and can call recreate() on it.
        ActivityController<AutomationCalendarModificationActivity> change = Robolectric.buildActivity(AutomationCalendarModificationActivity.class,
                shadowOf(automation).getNextStartedActivity()).setup();
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapOnScreen(change.get().findViewById(R.id.to_date));
        SmartphoneHarness.idle(300);
        // Tapping the end date field must have opened a date picker before the rebuild.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The system builds the screen again (the phone turned): the picker closes, the change shows.
        change.recreate();
        SmartphoneHarness.idle(300);
        // After recreate() no fragment is left under "datePicker", so the picker does not come
        // back on the new instance.
        assertNull(change.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        assertTrue(change.get().findViewById(R.id.apply_button).isShown());
    }

    @Test
    public void theWeekModelChangeKeepsItsChoicesWhenTheScreenIsBuiltAgain() throws Exception {
        Activity automation = openCalendarMenu();
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.modify_button));
        SmartphoneHarness.idle(300);
        Intent intent = shadowOf(automation).getNextStartedActivity();
        // Turned before it was ready: its state is saved before it shows a week model.
        Robolectric.buildActivity(AutomationCalendarModificationActivity.class, intent).create().start().saveInstanceState(new Bundle());
        ActivityController<AutomationCalendarModificationActivity> change = Robolectric.buildActivity(AutomationCalendarModificationActivity.class, intent).setup();
        SmartphoneHarness.idle(300);
        // A fresh screen shows the default week model, so the loop below picks another.
        int shown = harness.manager.getBusinessService(TimeProgramService.class).getDefaultWeekModel().id;
        SmartphoneHarness.tapOnScreen(change.get().findViewById(R.id.week_template_button));
        SmartphoneHarness.idle(300);
        ListView models = (ListView) change.get().findViewById(R.id.list_view);
        int other = 0;
        // Same skip as in the first test: the first row whose id differs from the shown model's id
        // is chosen.
        while (((WeekModel) models.getItemAtPosition(other)).id == shown) {
            other++;
        }
        SmartphoneHarness.tapRow(models, other);
        SmartphoneHarness.idle(300);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 2);
        SmartphoneHarness.pickDate(change.get().findViewById(R.id.to_date), end);
        // Records the texts the screen shows after both choices, to compare them with the rebuilt
        // screen's.
        String model = ((TextView) change.get().findViewById(R.id.current_weektemplate_name)).getText().toString();
        String to = ((TextView) change.get().findViewById(R.id.to_date)).getText().toString();
        // The system builds the screen again (the phone turned): the chosen model and days stay.
        change.recreate();
        SmartphoneHarness.idle(300);
        assertEquals(model, ((TextView) change.get().findViewById(R.id.current_weektemplate_name)).getText().toString());
        assertEquals(to, ((TextView) change.get().findViewById(R.id.to_date)).getText().toString());
    }

    /** Connects, opens the automation screen, its calendar and the calendar's menu. */
    private static Activity openCalendarMenu() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.right_button));
        SmartphoneHarness.idle(500);
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.commands_button));
        SmartphoneHarness.idle(300);
        // Returns the automation screen itself; callers then tap the calendar menu's modify button
        // on it.
        return automation;
    }

    @Test
    public void afterBackFromTheCalendarTheRightButtonShowsItAgain() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.right_button));
        SmartphoneHarness.idle(500);
        // The test keeps using the same activity after back, so back from the calendar must return
        // to the timeline rather than finish the screen.
        automation.onBackPressed();
        SmartphoneHarness.idle(500);
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.right_button));
        SmartphoneHarness.idle(500);
        assertTrue("calendar not shown", automation.findViewById(R.id.calendar) != null && automation.findViewById(R.id.calendar).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShownDayAndTheDayMenusWholeWordShow() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        View day = ((ViewSwitcher) automation.findViewById(R.id.day_switcher)).getCurrentView();
        // The contrast that ScreensViews.contrast computes for the shown day's text must be at
        // least 3.
        assertTrue(ScreensViews.contrast((TextView) day.findViewById(R.id.day_text)) >= 3);
        ImageButton commands = (ImageButton) automation.findViewById(R.id.commands_button);
        // The button's width minus its left and right padding must hold the icon's intrinsic
        // width. For example, a 48 px button with 8 px padding on each side fits an icon up to 32
        // px wide.
        assertTrue(commands.getWidth() - commands.getPaddingLeft() - commands.getPaddingRight() >= commands.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aStepOfSeveralActionsOpensItsDetailWhichDerogatesIt() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        // The next day that has a step of several actions (a working day's evening).
        ListView steps = (ListView) automation.findViewById(R.id.automation_list);
        int row = -1;
        // Scans at most seven days. Each pass looks for the first StepDto row with more than one
        // action and taps gonext_button to move a day on if none is found; row stays -1 when no
        // day in the week has one.
        for (int day = 0; day < 7 && row < 0; day++) {
            for (int i = 0; i < steps.getCount() && row < 0; i++) {
                // Rows that are not StepDto are passed over.
                if (steps.getItemAtPosition(i) instanceof StepDto && ((StepDto) steps.getItemAtPosition(i)).stepActionDtoList.size() > 1) {
                    row = i;
                }
            }
            if (row < 0) {
                SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.gonext_button));
                SmartphoneHarness.idle(300);
            }
        }
        assertTrue("no step of several actions", row >= 0);
        final StepDto step = (StepDto) steps.getItemAtPosition(row);
        steps.setSelection(row);
        SmartphoneHarness.idle(300);
        // getChildAt takes an index relative to the first visible row. With row 5 and first
        // visible position 3, the cell is child 2.
        View cell = steps.getChildAt(row - steps.getFirstVisiblePosition());
        Activity detail = SmartphoneHarness.open(automation, cell.findViewById(R.id.derogate_button));
        assertEquals(AutomationDetailActivity.class, detail.getClass());

        final TimeProgramService timeProgramService = harness.manager.getBusinessService(TimeProgramService.class);
        // The detail screen's day comes from its "Calendar" intent extra, so the lookup below
        // reads the same day the detail shows.
        final Calendar day = (Calendar) detail.getIntent().getSerializableExtra("Calendar");
        // The step starts out active, so the wait below can only pass through a real change.
        assertTrue(step.active);
        SmartphoneHarness.tapOnScreen(detail.findViewById(R.id.all_derogate_button));
        assertTrue("step not derogated", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the step again from the service by the detail's day and the step's mode
                // and hour, rather than through the StepDto taken from the list.
                return !timeProgramService.getStepDtoByDateModeHour(day, step.mode, step.hourStr).active;
            }
        }, 5000));
    }

    @Test
    public void aSequenceOfTheDayMenusSequencesIsStarted() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity automation = SmartphoneHarness.open(menu, menu.findViewById(R.id.sequence_button));
        SmartphoneHarness.tapOnScreen(automation.findViewById(R.id.commands_button));
        SmartphoneHarness.idle(300);
        Activity sequences = SmartphoneHarness.open(automation, automation.findViewById(R.id.sequence_button));
        // A tap unfolds the sequence's cell; its first button starts it.
        ListView list = (ListView) sequences.findViewById(R.id.dataobject_list);
        SmartphoneHarness.tap(list.getChildAt(0));
        // The 1500 ms idle gives the cell time to unfold before its first button is looked up and
        // tapped.
        SmartphoneHarness.idle(1500);
        SmartphoneHarness.tapOnScreen(list.getChildAt(0).findViewById(R.id.button_1));
        assertTrue("no sequence started", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (AutomationProperties sequence : HouseServer.getInstance().getAutomationsProperties(null, false)) {
                    // Passes as soon as any automation's SequenceStatus property equals "0",
                    // compared as a string.
                    if ("0".equals(sequence.Properties.get("SequenceStatus"))) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));

        // Its detail: the selected next run's Shift button shows its art.
        Activity detail = SmartphoneHarness.open(sequences, list.getChildAt(0).findViewById(R.id.arrow_image));
        // Looks up button_1 within the parent of seq_date, so the button found is the one beside
        // the selected date.
        ImageButton shift = (ImageButton) ((View) detail.findViewById(R.id.seq_date).getParent()).findViewById(R.id.button_1);
        assertEquals(View.VISIBLE, shift.getVisibility());
        // A drawable is set, so the Shift button shows its art and not only an empty visible
        // frame.
        assertNotNull(shift.getDrawable());
    }
}
