package com.welvera.android.domovea.builtin.ui.builtin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CodeKeyboardFragmentTest {

    private Manager manager;
    private SecurityActivity activity;

    @Before
    public void setUp() throws Exception {
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
        activity = ScreensTestSupport.launch(SecurityActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    /**
     * Finds the device by objectId in ItemsService's security list; if the urn is missing, the
     * test fails with the urn as the message.
     */
    private DataObject device(String urn) {
        for (DataObject object : manager.getBusinessService(ItemsService.class).getSecurityDeviceList()) {
            if (urn.equals(object.objectId)) {
                return object;
            }
        }
        throw new AssertionError(urn);
    }

    /**
     * Reads the raw property straight from the server, so the assertions see what the pad's
     * command changed there rather than reading it through the app's services.
     */
    private static String state(String urn, String property) {
        return HouseServer.getInstance().getDeviceProperties(urn, false).Properties.get(property);
    }

    /**
     * start selects arming (true) or disarming (false), as the first test's State checks show; the
     * wait makes sure the view exists before type looks up buttons in it.
     */
    private CodeKeyboardFragment open(DataObject device, boolean start, Integer group) throws Exception {
        final CodeKeyboardFragment pad = CodeKeyboardFragment.newInstance(device, start, group);
        pad.show(activity.getSupportFragmentManager(), "CodeKeyboard");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pad.getView() != null;
            }
        });
        return pad;
    }

    /**
     * Digit buttons are found by the resource name button_<digit>. With closes true, the wait ends
     * when the pad's fragment is gone; otherwise it ends when the password field is cleared after
     * a rejected or intermediate code.
     */
    private void type(final CodeKeyboardFragment pad, String code, boolean closes) throws Exception {
        final View view = pad.getView();
        for (char c : code.toCharArray()) {
            ScreensViews.tap(view.findViewById(view.getResources().getIdentifier("button_" + c, "id", activity.getPackageName())));
        }
        ScreensViews.tap(view.findViewById(R.id.validate_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return closes ? activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") == null
                        : ((TextView) view.findViewById(R.id.password)).getText().length() == 0;
            }
        });
    }

    @Test
    public void armsAndDisarmsWithTheCodeThenCountsWrongCodesUntilLocked() throws Exception {
        String global = "urn:house:dev:alarm-global";
        type(open(device(global), true, null), "1234", true);
        // Any non-zero State counts as armed; 0 is what is expected after disarming.
        assertNotEquals("0", state(global, "State"));
        type(open(device(global), false, null), "1234", true);
        assertEquals("0", state(global, "State"));

        // Passing group 1 arms a single group, read back from the StateG2 property rather than
        // State.
        type(open(device(global), true, 1), "1234", true);
        assertEquals("1", state(global, "StateG2"));

        String zone = "urn:house:dev:alarm-zone";
        // A zone device reports its state in AlarmState instead.
        type(open(device(zone), true, null), "1234", true);
        assertNotEquals("0", state(zone, "AlarmState"));

        // The same pad is reused for every wrong code, since type with closes false leaves it
        // open.
        CodeKeyboardFragment pad = open(device(global), true, null);
        TextView error = (TextView) pad.getView().findViewById(R.id.error_message);
        type(pad, "9999", false);
        // The tries left come with the security status that the server reports after the code.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        // After one wrong code four tries remain, so the four further wrong codes in the loop use
        // them up and lock the pad.
        assertEquals("4 tries left", error.getText().toString());
        for (int i = 0; i < 4; i++) {
            type(pad, "9999", false);
        }
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.builtin_security_devices_locked).equals(error.getText().toString());
            }
        });
        // Locked: even the right code no longer arms.
        type(pad, "1234", false);
        assertNotEquals(null, activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard"));
    }

    @Test
    public void changesTheCode() throws Exception {
        String global = "urn:house:dev:alarm-global";
        CodeKeyboardFragment pad = open(device(global), true, null);
        // edit_button switches the pad to changing the code: first the current code, then the new
        // code twice, and only the confirmation closes the pad.
        ScreensViews.tap(pad.getView().findViewById(R.id.edit_button));
        type(pad, "1234", false);
        type(pad, "5678", false);
        type(pad, "5678", true);

        // A fresh pad accepts the new code for arming.
        type(open(device(global), true, null), "5678", true);
        assertNotEquals("0", state(global, "State"));
    }
}
