/*
 * Robolectric tests on a phablet-sized portrait configuration that drive the app through
 * SmartphoneHarness. Each test connects to a newly added typed server to reach the menu activity,
 * opens further screens by tapping views, and then checks the views or fragments of the screen
 * that opened. The harness is started before every test and stopped after it, so no connection
 * carries over between tests. Fixed idle waits give posted UI work time to finish before views are
 * inspected.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a phablet screen the menu's dashboard shortcut opens the column dashboard, filled with the
 * house's items, and a device opens its detail as a dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw480dp-w480dp-h800dp-port-hdpi")
public class DashboardActivityTest {

    /**
     * JUnit builds a new test instance for each test, so every test pairs start and stop on its
     * own harness.
     */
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
    public void phabletDashboardShowsItsColumns() throws Exception {
        // The menu activity returned after connecting is the starting point for every screen
        // opened below.
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity dashboard = SmartphoneHarness.open(menu, menu.findViewById(R.id.dashboard_button));
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // The columns fill after the dashboard opens, so their child counts are read only after
        // this wait.
        SmartphoneHarness.idle(500);
        // Both the main column and the little column need at least one child. If either id is
        // missing from the layout, the null view throws here instead of failing the assertion.
        assertTrue(((ViewGroup) dashboard.findViewById(R.id.component_column)).getChildCount() > 0);
        assertTrue(((ViewGroup) dashboard.findViewById(R.id.little_component_column)).getChildCount() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phabletDeviceOpensItsDetailAsADialog() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity devices = SmartphoneHarness.open(menu, menu.findViewById(R.id.device_button));
        ListView groups = (ListView) devices.findViewById(R.id.dataobject_list);
        // Kitchen is found by its displayed text among the groups, and its tap starts the group's
        // activity, which next waits up to 3000 ms to return.
        SmartphoneHarness.tap(ScreensViews.text(groups, "Kitchen"));
        FragmentActivity group = (FragmentActivity) SmartphoneHarness.next(devices, 3000);
        SmartphoneHarness.idle(300);
        ListView list = (ListView) group.findViewById(R.id.dataobject_list);
        SmartphoneHarness.tap(list.getChildAt(0));
        SmartphoneHarness.idle(500);
        // The detail is looked up as a fragment of the group activity that stays open, not as a
        // newly started activity, which is how the dialog case is told apart.
        Fragment detail = group.getSupportFragmentManager().findFragmentByTag("deviceDetail");
        assertNotNull("no detail dialog", detail);
        assertTrue(detail.isVisible());
        // The heat pump's row, the widest of tablet rows, leaves room for its name (texts take their
        // drawn width in native graphics).
        assertTrue(ScreensViews.text(list, "Kitchen heat pump").getWidth() > 0);
    }
}
