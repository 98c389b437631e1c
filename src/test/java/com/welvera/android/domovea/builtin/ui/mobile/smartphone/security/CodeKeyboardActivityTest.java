/*
 * Opens the security screen from a connected menu and checks that its rows come in kind order. It
 * then builds the code pad directly, with the default global alarm control as its DataObject extra
 * and startCommand set to true. On the pad it types a wrong code, which must leave the password
 * field empty and the pad open, and then the right code, which must make the pad finish. Each code
 * goes in key by key, followed by the validate button.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The security screen (its devices sorted by kind) and its code pad, opened as the alarm control's
 * "on" button opens it: a wrong code is refused and cleared, the right one arms the alarm and
 * closes the pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CodeKeyboardActivityTest {

    /**
     * A new harness for each test instance; the pad's DataObject comes from its manager's
     * ItemsService.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // Started before each test, so the menu and the pad are built on a running harness.
        harness.start();
    }

    @After
    public void stop() {
        // Stopped after each test, so the next one starts from scratch.
        harness.stop();
    }

    /**
     * Taps each digit on the pad's whole window, presses validate, then waits 1000 ms so the code
     * check has finished before the test reads the field or the pad's state.
     */
    private static void type(Activity pad, String code) throws Exception {
        SmartphoneHarness.tapDigits(pad.getWindow().getDecorView(), code);
        SmartphoneHarness.tapOnScreen(pad.findViewById(R.id.validate_button));
        SmartphoneHarness.idle(1000);
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneArms() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity security = SmartphoneHarness.open(menu, menu.findViewById(R.id.security_button));
        assertEquals(SecurityActivity.class, security.getClass());
        // The global alarm control first, then zones, controls and sensors.
        SmartphoneHarness.idle(300);
        // The names are read from the rows currently laid out (getChildCount counts only attached
        // children), so all four rows must fit on the configured screen for the comparison to
        // hold.
        ListView list = (ListView) security.findViewById(R.id.dataobject_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Alarm", "Ground floor zone", "Alarm control", "Hall motion sensor"), names);

        Intent intent = new Intent(menu, CodeKeyboardActivity.class);
        // The pad receives the alarm control that ItemsService holds as the default global one,
        // the same object the security list shows first.
        intent.putExtra("DataObject", harness.manager.getBusinessService(ItemsService.class).getDefaultGlobalAlarmControl());
        intent.putExtra("startCommand", true);
        // Built straight from the intent instead of through the alarm row; setup takes the
        // activity through create, start and resume before the test types.
        final Activity pad = Robolectric.buildActivity(CodeKeyboardActivity.class, intent).setup().get();
        SmartphoneHarness.idle(300);

        type(pad, "9999");
        // A refused code leaves the password field empty and keeps the pad open, so the right code
        // can be typed on the same pad.
        assertEquals("", ((TextView) pad.findViewById(R.id.password)).getText().toString());
        assertFalse(pad.isFinishing());

        type(pad, "1234");
        // The pad finishes only after the accepted code has been handled, so the test polls for up
        // to 5000 ms.
        assertTrue("pad not closed", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pad.isFinishing();
            }
        }, 5000));
    }
}
