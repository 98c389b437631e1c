package com.welvera.android.domovea.builtin.ui.mobile.tablet.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tablet automation screen (the menu's sequences entry when the house has time programs):
 * the week models, the month calendar and the day's steps.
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
    }
}
