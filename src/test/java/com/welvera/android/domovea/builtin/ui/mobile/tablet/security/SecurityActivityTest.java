/*
 * Opens the security screen from the tablet dashboard, finds the list row whose device name reads
 * Alarm and taps it. In the dialog that opens, it taps the second button, types a code on the code
 * pad dialog that follows and validates it. It then polls the home server until the global alarm's
 * State property is "1". The harness is started and connected before each test and stopped after
 * it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The tablet security screen: the global alarm's detail arms the alarm once its code is typed on
 * the code pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class SecurityActivityTest {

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
    public void armsTheGlobalAlarmWithItsCode() throws Exception {
        Activity security = TabletHarness.openFromDashboard(R.id.security_button);
        assertEquals(SecurityActivity.class, security.getClass());
        TabletHarness.idle(500);

        ListView list = (ListView) security.findViewById(R.id.dataobject_list);
        View alarm = null;
        // Only the list's laid-out children are searched, so the Alarm row must be on screen; if
        // several rows match, the last one is kept.
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = (TextView) list.getChildAt(row).findViewById(R.id.device_name);
            if ("Alarm".equals(name.getText().toString())) {
                alarm = list.getChildAt(row);
            }
        }
        assertNotNull(alarm);
        TabletHarness.tap(alarm);
        TabletHarness.idle(500);
        // Off, then on: the second command arms.
        TabletHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_2));
        TabletHarness.idle(500);
        // The latest dialog is now the code pad opened by the button press, not the detail dialog.
        Dialog codePad = ShadowDialog.getLatestDialog();
        TabletHarness.tapDigits(codePad.getWindow().getDecorView(), "1234");
        TabletHarness.tapOnScreen(codePad.findViewById(R.id.validate_button));
        // The wait's result is ignored; the assertion after it fails if the state has not reached
        // "1" within 10000 ms.
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:alarm-global", false).Properties.get("State"));
            }
        }, 10000);
        assertEquals("1", HouseServer.getInstance().getDeviceProperties("urn:house:dev:alarm-global", false).Properties.get("State"));
    }
}
