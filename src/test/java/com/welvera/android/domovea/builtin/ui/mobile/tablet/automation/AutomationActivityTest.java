package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.sequences.SequencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The tablet automation screen (the menu's sequences entry when the house has time programs):
 * the week models and their change, the month calendar, the day's steps, and its sequences button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class AutomationActivityTest {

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
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        assertEquals(AutomationActivity.class, automation.getClass());
        TabletHarness.idle(1000);

        assertEquals(2, ((ListView) automation.findViewById(R.id.week_list)).getCount());
        assertTrue(automation.findViewById(R.id.calendar).isShown());
        assertTrue(((ListView) automation.findViewById(R.id.automation_list)).getCount() > 0);

        // The calendar's month, and its next button that turns to the next month.
        TextView month = (TextView) automation.findViewById(R.id.current_month);
        String shown = month.getText().toString();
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
        Activity sequences = TabletHarness.follow(automation);
        assertEquals(SequencesActivity.class, sequences.getClass());
        TabletHarness.idle(500);
        ListView list = (ListView) sequences.findViewById(R.id.dataobject_list);
        assertEquals(3, list.getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.toggle_button).getWidth() > 0);
    }

    @Test
    public void aWeekModelChangeSetsTheChosenModelOverTheChosenDays() throws Exception {
        Activity automation = TabletHarness.openFromDashboard(R.id.sequence_button);
        TabletHarness.idle(1000);
        TimeProgramService timePrograms = harness.manager.getBusinessService(TimeProgramService.class);
        final Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        // The model that the last day does not have yet.
        final int other = timePrograms.getWeekModelList().get(0).id == timePrograms.getWeekModelByDate(end).id ? 1 : 0;

        // A week model's change button opens the change: its model, from today to a day picked.
        TabletHarness.tapOnScreen(((ListView) automation.findViewById(R.id.week_list)).getChildAt(0).findViewById(R.id.button_1));
        TabletHarness.idle(500);
        Dialog change = ShadowDialog.getLatestDialog();
        TabletHarness.tapOnScreen(change.findViewById(R.id.week_template_button));
        TabletHarness.idle(500);
        ListView models = (ListView) change.findViewById(R.id.list_view);
        assertTrue(models.isShown());
        TabletHarness.tapOnScreen(models.getChildAt(other));
        TabletHarness.idle(300);
        TabletHarness.pickDate(change.findViewById(R.id.to_date), end);
        TabletHarness.tapOnScreen(change.findViewById(R.id.apply_button));
        final TimeProgramService service = timePrograms;
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return service.getWeekModelList().get(other).id == service.getWeekModelByDate(end).id;
            }
        }, 10000));
    }
}
