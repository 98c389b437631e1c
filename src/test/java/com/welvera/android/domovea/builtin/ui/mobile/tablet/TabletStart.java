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
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local.ManualAddLocalConnectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabletStart {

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
        final Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        TabletHarness.idle(300);
        TabletHarness.shot(connection, "01-connection");

        // Add the home server by its typed address.
        Activity manual = Robolectric.buildActivity(ManualAddLocalConnectionActivity.class).setup().get();
        EditText address = (EditText) manual.findViewById(R.id.house_info_edit_text);
        address.setText("127.0.0.1");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TabletHarness.shot(manual, "02-manual-add");
        assertTrue("server not added", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manual.isFinishing();
            }
        }, 10000));

        // Back on the connection screen: open the local card and tap the server.
        connection.recreate();
        TabletHarness.idle(300);
        connection.findViewById(R.id.local_servers_item).performClick();
        TabletHarness.shot(connection, "03-connection-local-servers");
        final ListView servers = (ListView) connection.findViewById(R.id.local_servers_item).findViewById(R.id.serverlistView);
        android.widget.ViewAnimator va = (android.widget.ViewAnimator) connection.findViewById(R.id.local_servers_item).findViewById(R.id.viewFlipper);
        System.out.println("DEBUG child=" + va.getDisplayedChild() + " count=" + va.getChildCount() + " c1vis=" + va.getChildAt(1).getVisibility() + " w=" + va.getChildAt(1).getWidth() + " lv=" + servers.getWidth() + "x" + servers.getHeight() + " vis=" + servers.getVisibility() + " items=" + servers.getCount() + " children=" + servers.getChildCount());
        View first = servers.getChildAt(0);
        assertNotNull("no server row", first);
        servers.performItemClick(first, 0, servers.getItemIdAtPosition(0));
        final Activity[] dashboard = new Activity[1];
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                dashboard[0] = TabletHarness.follow(connection);
                return dashboard[0] != null;
            }
        }, 15000);
        assertNotNull("dashboard not reached", dashboard[0]);
        TabletHarness.idle(500);
        TabletHarness.shot(dashboard[0], "04-dashboard");
    }
}
