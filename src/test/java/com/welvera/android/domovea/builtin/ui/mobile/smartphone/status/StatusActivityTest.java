/*
 * Opens the house status screen from a connected menu, taps one of its rows, requires the screen
 * to finish, and reads the house status that the house server then holds. Tapping row 0, then row
 * 1, then row 0 again must give two different statuses and bring the first one back, which shows
 * that each tap reaches the server.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.open.client.standin.HouseServer;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The house status screen, from the menu: a tapped status is sent to the home server and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StatusActivityTest {

    /**
     * A new harness for each test instance, so the house server is reset between tests.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // Started before each test so the menu connects to a running harness.
        harness.start();
    }

    @After
    public void stop() {
        // Stopped after each test.
        harness.stop();
    }

    /** The house status that the stand-in home server holds. */
    private static Object serverHouseStatus() {
        // Asks the house server for automation properties, passing an empty id array and true; the
        // last item returned is expected to carry the HouseStatus property.
        AutomationProperties[] items = HouseServer.getInstance().getAutomationsProperties(new int[0], true);
        return items[items.length - 1].Properties.get("HouseStatus");
    }

    /**
     * Opens a fresh status screen from the same menu on each call, taps the given row, waits 1000
     * ms for the command to reach the server, and requires the screen to have finished before
     * reading the status back.
     */
    private static Object choose(Activity menu, int row) throws Exception {
        Activity status = SmartphoneHarness.open(menu, menu.findViewById(R.id.housestatus_button));
        assertEquals(StatusActivity.class, status.getClass());
        ListView list = (ListView) status.findViewById(R.id.statusListView);
        SmartphoneHarness.tapRow(list, row);
        SmartphoneHarness.idle(1000);
        assertTrue(status.isFinishing());
        return serverHouseStatus();
    }

    @Test
    public void tappedStatusIsSentToTheServer() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Object first = choose(menu, 0);
        Object second = choose(menu, 1);
        // Different rows must yield different statuses on the server.
        assertNotEquals(first, second);
        // Choosing row 0 again must restore the first status, so the value comes from each tap and
        // is not left over from an earlier one.
        assertEquals(first, choose(menu, 0));
    }
}
