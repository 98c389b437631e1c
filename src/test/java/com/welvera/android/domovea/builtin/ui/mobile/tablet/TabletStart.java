/*
 * Drives the tablet UI from start to finish under Robolectric, with native graphics so the saved
 * screens render real pixels. It builds the connection screen, then builds the manual-add screen
 * on its own, types the address, fires the keyboard's Done action, and waits for that screen to
 * finish. It then cycles the connection screen's controller back to resumed, opens the local card,
 * taps the first server row and polls until a dashboard follows. From that dashboard it tries the
 * settings popup and then each menu bar screen, with deeper steps on the devices and favorites
 * screens. The one-element `dashboard` array carries the reached dashboard from the polling
 * callback to every later step. Each later step sits in its own try/catch, so a failing screen is
 * printed and the walk goes on to the next one.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local.ManualAddLocalConnectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * Starts the tablet UI at its connection screen on a 10" landscape tablet, against the stand-in
 * home server: adds the server by its typed address, connects to it, then walks the menu bar's
 * screens. Saves a PNG of each screen under target/tablet/ and prints which activity shows.
 * Not a test (its name keeps it out of the plain test run):
 * mvn -o test -Dtest=TabletStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi", shadows = {DeviceHost.AudioOutput.class, DeviceHost.Services.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletStart {

    // One harness per test instance: `start()` prepares it before `run()` and `stop()` releases it
    // afterwards.
    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void run() throws Exception {
        // The controller is kept, not only its activity, because the connection screen is later
        // driven through pause, stop, restart, start and resume once the manual-add screen has
        // finished.
        ActivityController<ConnectionActivity> connectionController = Robolectric.buildActivity(ConnectionActivity.class).setup();
        final Activity connection = connectionController.get();
        TabletHarness.idle(300);
        TabletHarness.shot(connection, "01-connection");

        // Add the home server by its typed address.
        Activity manual = Robolectric.buildActivity(ManualAddLocalConnectionActivity.class).setup().get();
        EditText address = (EditText) manual.findViewById(R.id.house_info_edit_text);
        address.setText("127.0.0.1");
        // `IME_ACTION_DONE` submits the address the way the keyboard's Done key would. The wait
        // below takes `isFinishing()` as the sign that the address was accepted.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TabletHarness.shot(manual, "02-manual-add");
        // `waitUntil` reports whether the condition turned true within the limit (10000 here). If
        // the manual screen never finishes, the assertion fails with "server not added".
        assertTrue("server not added", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manual.isFinishing();
            }
        }, 10000));

        // Back on the connection screen: open the local card and tap the server.
        connectionController.pause().stop().restart().start().resume();
        TabletHarness.idle(300);
        TabletHarness.tapOnScreen(connection.findViewById(R.id.local_servers_item));
        TabletHarness.idle(300);
        TabletHarness.shot(connection, "03-connection-local-servers");
        // The server list is looked up inside the local servers card, so the lookup only reaches
        // the list nested in that card.
        final ListView servers = (ListView) connection.findViewById(R.id.local_servers_item).findViewById(R.id.serverlistView);
        // `getChildAt(0)` is the first laid-out row view, not an adapter item. It is null when no
        // row was drawn, which the assertNotNull turns into "no server row".
        View first = servers.getChildAt(0);
        assertNotNull("no server row", first);
        TabletHarness.tap(first);
        // An anonymous `Callable` can only read final locals, so the one-slot array is how the
        // callback hands the followed activity back out.
        final Activity[] dashboard = new Activity[1];
        // The boolean result is ignored here, and the assertNotNull after the wait decides
        // instead: after up to 15000, the slot is either an activity or still null.
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                dashboard[0] = TabletHarness.follow(connection);
                return dashboard[0] != null;
            }
        }, 15000);
        assertNotNull("dashboard not reached", dashboard[0]);
        TabletHarness.idle(500);
        TabletHarness.shot(dashboard[0], "04-dashboard");

        // The settings popup, from the action bar's right button.
        try {
            TabletHarness.tapOnScreen(dashboard[0].findViewById(R.id.right_button));
            TabletHarness.idle(500);
            // Catching `Throwable` also catches `AssertionError`, so a missing popup is printed
            // and the menu bar screens are still tried.
            TabletHarness.shotDialog(dashboard[0], "04b-settings-popup");
            // The popup is dismissed so it does not stay over the dashboard while the menu bar
            // buttons are tapped next.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            TabletHarness.idle(300);
        } catch (Throwable t) {
            System.out.println("TABLET screen 04b-settings-popup failed: " + t);
            t.printStackTrace(System.out);
        }

        // The menu bar's screens, each from the dashboard.
        int[] buttons = {R.id.devices_button, R.id.favorite_button, R.id.sequence_button, R.id.camera_button, R.id.security_button};
        // `names` runs parallel to `buttons`: index i pairs a button with its file name. The loop
        // is bounded by `buttons.length`, so both arrays must keep the same order and length.
        String[] names = {"05-devices", "06-favorites", "07-sequences", "08-cameras", "09-security"};
        for (int i = 0; i < buttons.length; i++) {
            try {
                // Every screen starts from the same dashboard, and `follow(dashboard[0])` returns
                // the activity started from it, or null, which the assertion reports by name.
                TabletHarness.tap(dashboard[0].findViewById(buttons[i]));
                Activity screen = TabletHarness.follow(dashboard[0]);
                assertNotNull(names[i] + " not started", screen);
                TabletHarness.idle(500);
                TabletHarness.shot(screen, names[i]);
                // Index 1 is the favorites button, the second entry of `buttons`. Index 0, the
                // devices button, is handled by the block after this one.
                if (i == 1) {
                    // Modify favorites: its first row adds favorites.
                    ListView favorites = (ListView) screen.findViewById(R.id.modifyFavoritesListView);
                    TabletHarness.tapOnScreen(favorites.getChildAt(0));
                    TabletHarness.idle(300);
                    Activity add = TabletHarness.follow(screen);
                    assertNotNull("add favorites not started", add);
                    TabletHarness.idle(500);
                    TabletHarness.shot(add, "06b-add-favorites");
                }
                if (i == 0) {
                    // A device of the list: its detail dialog.
                    ListView devices = (ListView) screen.findViewById(R.id.dataobject_list);
                    View alarm = null;
                    // `alarm == null` in the loop condition stops the scan at the first row named
                    // "Alarm". Only laid-out child rows are searched, not every adapter item.
                    for (int row = 0; row < devices.getChildCount() && alarm == null; row++) {
                        android.widget.TextView name = (android.widget.TextView) devices.getChildAt(row).findViewById(R.id.device_name);
                        if (name != null && "Alarm".equals(name.getText().toString())) {
                            alarm = devices.getChildAt(row);
                        }
                    }
                    TabletHarness.tap(alarm);
                    TabletHarness.idle(500);
                    TabletHarness.shotDialog(screen, "05b-device-detail");
                    // The alarm control's first command asks for the code on the code pad.
                    TabletHarness.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_1));
                    TabletHarness.idle(500);
                    TabletHarness.shotDialog(screen, "05c-code-pad");
                    // The code pad is dismissed before the groups are used, so it does not cover
                    // the list.
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
                    TabletHarness.idle(300);
                    // The kitchen group, then its temperature sensor's detail.
                    ListView groups = (ListView) screen.findViewById(R.id.groups_listView);
                    // Unlike the alarm scan, this loop does not stop at a match: each laid-out row
                    // named "Kitchen" gets a tap.
                    for (int row = 0; row < groups.getChildCount(); row++) {
                        android.widget.TextView name = (android.widget.TextView) groups.getChildAt(row).findViewById(R.id.groupName);
                        if ("Kitchen".equals(name.getText().toString())) {
                            TabletHarness.tapOnScreen(groups.getChildAt(row));
                        }
                    }
                    TabletHarness.idle(500);
                    TabletHarness.shot(screen, "05d-devices-kitchen");
                    // The device list is looked up again after the group tap, so the rows read
                    // below are the ones the layout now holds.
                    devices = (ListView) screen.findViewById(R.id.dataobject_list);
                    for (int row = 0; row < devices.getChildCount(); row++) {
                        android.widget.TextView name = (android.widget.TextView) devices.getChildAt(row).findViewById(R.id.device_name);
                        if ("Kitchen temperature".equals(name.getText().toString())) {
                            TabletHarness.tap(devices.getChildAt(row));
                        }
                    }
                    TabletHarness.idle(500);
                    TabletHarness.shotDialog(screen, "05e-sensor-detail");
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
                    TabletHarness.idle(300);
                    // The sensor's history button (last command slot of its row): its measure chart.
                    for (int row = 0; row < devices.getChildCount(); row++) {
                        android.widget.TextView name = (android.widget.TextView) devices.getChildAt(row).findViewById(R.id.device_name);
                        if ("Kitchen temperature".equals(name.getText().toString())) {
                            TabletHarness.tapOnScreen(devices.getChildAt(row).findViewById(R.id.button_6));
                        }
                    }
                    // The chart gets a longer wait (2000, against 500 elsewhere) before its shot.
                    TabletHarness.idle(2000);
                    TabletHarness.shotDialog(screen, "05f-measure-chart");
                }
            } catch (Throwable t) {
                // The failing screen's name and stack trace go to standard output, and the loop
                // moves on to the next button.
                System.out.println("TABLET screen " + names[i] + " failed: " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
