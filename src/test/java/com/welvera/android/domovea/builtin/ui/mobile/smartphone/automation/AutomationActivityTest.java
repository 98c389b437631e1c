package com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.sequences.SequencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Automation from the menu: the timeline's day menu (its sequences entry), the calendar, its menu,
 * and a change of the week model between two dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AutomationActivityTest {

    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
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
        automation.findViewById(R.id.commands_button).performClick();
        SmartphoneHarness.idle(300);
        assertEquals(SequencesActivity.class, SmartphoneHarness.open(automation, automation.findViewById(R.id.sequence_button)).getClass());

        // The calendar, its menu, and the change of week model.
        automation.findViewById(R.id.right_button).performClick();
        SmartphoneHarness.idle(500);
        automation.findViewById(R.id.commands_button).performClick();
        SmartphoneHarness.idle(300);
        final Activity change = SmartphoneHarness.open(automation, automation.findViewById(R.id.modify_button));
        assertEquals(AutomationCalendarModificationActivity.class, change.getClass());

        final TimeProgramService timeProgramService = harness.manager.getBusinessService(TimeProgramService.class);
        final Calendar today = Calendar.getInstance();
        WeekModel before = timeProgramService.getWeekModelByDate(today);
        change.findViewById(R.id.week_template_button).performClick();
        SmartphoneHarness.idle(300);
        ListView models = (ListView) change.findViewById(R.id.list_view);
        int other = 0;
        while (((WeekModel) models.getItemAtPosition(other)).id == before.id) {
            other++;
        }
        final int chosen = ((WeekModel) models.getItemAtPosition(other)).id;
        models.performItemClick(models.getChildAt(other), other, models.getItemIdAtPosition(other));
        SmartphoneHarness.idle(300);
        change.findViewById(R.id.apply_button).performClick();
        assertTrue(change.isFinishing());
        assertTrue("week model not changed", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return timeProgramService.getWeekModelByDate(today).id == chosen;
            }
        }, 5000));
        assertNotEquals(before.id, chosen);
    }
}
