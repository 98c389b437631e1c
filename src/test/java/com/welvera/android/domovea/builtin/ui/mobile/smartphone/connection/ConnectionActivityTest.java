/*
 * Robolectric tests of the smartphone connection screens, each run against a fresh
 * SmartphoneHarness started before and stopped after the test. The server list is read from the
 * harness manager's ServerService, so each check follows what the screens did to the stored
 * servers. The tests add a typed server and connect to the menu, and discover a local server and
 * add it. They also reorder and delete servers on the edit screen, log in with a remote account,
 * and delete a server by swiping its row.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.concurrent.Callable;

/** The smartphone connection screen: a typed server, connecting to it, and swipe to delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConnectionActivityTest {

    /**
     * Each test instance holds its own harness; its manager gives access to the app's business
     * services.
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
    public void typedServerIsListedAndTapConnectsToTheMenu() throws Exception {
        Activity connection = SmartphoneHarness.addTypedServer();
        // Adding the typed server stores exactly one server.
        assertEquals(1, harness.manager.getBusinessService(ServerService.class).getServerList().size());
        Activity menu = SmartphoneHarness.connect(connection);
        assertTrue(menu instanceof MenuActivity);
    }

    @Test
    public void discoveredServerIsAddedAndEditAddsReordersAndDeletes() throws Exception {
        // The screen is built directly, with no server added, so its first row is the one that
        // opens the local search.
        Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        SmartphoneHarness.idle(300);
        // No server yet: the first row opens the search of the local network.
        ListView rows = (ListView) connection.findViewById(R.id.serverlistView);
        SmartphoneHarness.tapOnScreen(rows.getChildAt(0));
        final Activity search = SmartphoneHarness.next(connection, 3000);
        assertTrue(search instanceof AddLocalConnectionActivity);
        final ListView found = (ListView) search.findViewById(R.id.serverInfolistView);
        // Discovery runs in the background; this polls up to 10000 ms for at least one found
        // server.
        assertTrue("nothing discovered", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return found.getCount() > 0;
            }
        }, 10000));
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(found, 0);
        // Tapping a found server returns to the connection screen, waiting up to 10000 ms.
        Activity back = SmartphoneHarness.next(search, 10000);
        assertTrue(back instanceof ConnectionActivity);
        final ServerService serverService = harness.manager.getBusinessService(ServerService.class);
        assertEquals(1, serverService.getServerList().size());

        // Edit: its add row searches the network again; a drag of the first row's handle onto the
        // second reorders; the row's remove icon shows its delete button, which deletes it.
        serverService.createServer("127.0.0.2", "OTHER", "OTHER", null, null, new Date(), true);
        // A second server, "OTHER", was added straight through the service, so the edit list has
        // two rows to reorder.
        Activity edit = SmartphoneHarness.open(back, back.findViewById(R.id.edit_button));
        assertTrue(edit instanceof EditConnectionActivity);
        // The first row of the empty-servers list is the add row; it must open the local search.
        SmartphoneHarness.tapOnScreen(((ListView) edit.findViewById(R.id.voidServerlistView)).getChildAt(0));
        assertTrue(SmartphoneHarness.next(edit, 3000) instanceof AddLocalConnectionActivity);
        ListView editRows = (ListView) edit.findViewById(R.id.deleteLocalServerlistView);
        // After dragging row 0 onto row 1, the stored order puts "OTHER" first.
        TabletHarness.drag(editRows, 0, 1);
        assertEquals("OTHER", serverService.getServerList().get(0).friendlyName);

        SmartphoneHarness.idle(300);
        // Tapping the remove icon reveals that row's delete button; the row is looked up again
        // after the idle.
        SmartphoneHarness.tapOnScreen(editRows.getChildAt(0).findViewById(R.id.icon));
        SmartphoneHarness.idle(500);
        SmartphoneHarness.tapOnScreen(editRows.getChildAt(0).findViewById(R.id.button_delete));
        // The deletion is done in the background; this polls until one server remains.
        assertTrue("server not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverService.getServerList().size() == 1;
            }
        }, 5000));
        // Row 0 held "OTHER" after the drag, so deleting it leaves the discovered server,
        // "HOMESERVER".
        assertEquals("HOMESERVER", serverService.getServerList().get(0).friendlyName);
        SmartphoneHarness.idle(300);
    }

    @Test
    public void remoteAccountLogsInToTheMenu() throws Exception {
        // Logs in with a remote account; reaching the menu and a WEB server type show a remote
        // connection was made.
        Activity menu = SmartphoneHarness.logIn("jane@example.com", "portal-1234");
        assertTrue(menu instanceof MenuActivity);
        assertEquals(ServerType.WEB, harness.manager.getBusinessService(ConnectionService.class).getServerType());
    }

    @Test
    public void swipeShowsDeleteAndDeleteRemovesTheServer() throws Exception {
        // Starts with the one typed server as the list's first row.
        Activity connection = SmartphoneHarness.addTypedServer();
        final ListView servers = (ListView) connection.findViewById(R.id.serverlistView);
        View row = servers.getChildAt(0);
        SmartphoneHarness.swipe(row);
        SmartphoneHarness.idle(500);
        // Row 0 is fetched from the list again after the swipe; its delete button must now be
        // visible.
        View delete = servers.getChildAt(0).findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        SmartphoneHarness.tapOnScreen(delete);
        final ServerService serverService = harness.manager.getBusinessService(ServerService.class);
        // Polls up to 5000 ms until the service holds no server.
        assertTrue("server not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverService.getServerList().isEmpty();
            }
        }, 5000));
        // The list is refreshed from the service: only the row that adds a house is left.
        SmartphoneHarness.idle(300);
        // Checks the item id of the only row left after the refresh.
        assertEquals(-2, servers.getItemIdAtPosition(0));
    }
}
