/*
 * Robolectric tests drive the tablet ConnectionActivity in a landscape tablet configuration, with
 * a fresh TabletHarness started before each test and stopped after it. They add a local server by
 * typed address or by network search, connect to it by a tap or by automatic connection, log in to
 * remote accounts with one or several houses, and reorder and delete servers in edit mode. Screen
 * changes are detected by polling for the next started activity through waitForNext, and results
 * are read back from the ServerService and ConnectionService that harness.manager supplies.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local.AddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.local.ManualAddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tablet connection screen against the stand-in home server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ConnectionActivityTest {

    /**
     * One harness per test instance; its manager supplies the business services the tests read and
     * write.
     */
    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        // JUnit runs this before every test, and runs stop in the @After method after each one,
        // whether the test passed or failed.
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Polls TabletHarness.follow until it yields an activity or timeoutMs passes. The one-element
     * array lets the anonymous Callable hand its result out, since a captured local must be final.
     * The result is null when follow gave nothing in time, which the no-autoconnect test asserts.
     */
    private static Activity waitForNext(final Activity from, long timeoutMs) throws Exception {
        final Activity[] next = new Activity[1];
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = TabletHarness.follow(from);
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    @Test
    public void typedAddressAddsTheServerAndATapConnectsToTheDashboard() throws Exception {
        // Built first and kept as a controller so the same screen can be cycled back to the
        // foreground once the server exists.
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        final Activity manual = Robolectric.buildActivity(ManualAddLocalConnectionActivity.class).setup().get();
        EditText address = (EditText) manual.findViewById(R.id.house_info_edit_text);
        address.setText("127.0.0.1");
        // IME_ACTION_DONE submits the address as the keyboard's Done key would; the manual screen
        // finishing marks the server as stored.
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return manual.isFinishing();
            }
        }, 10000));
        // The stored server is named HOMESERVER although only an address was typed.
        assertEquals("HOMESERVER", harness.manager.getBusinessService(ServerService.class).getServerList().get(0).friendlyName);

        // Pause, stop, restart, start and resume replays a return to the screen, so its list can
        // show the server added meanwhile.
        controller.pause().stop().restart().start().resume();
        Activity connection = controller.get();
        TabletHarness.tapOnScreen(connection.findViewById(R.id.local_servers_item));
        // The idle gives the opened card time to lay out its list before rows are read.
        TabletHarness.idle(800);
        // The list is looked up inside the local card, because the remote card holds a list with
        // the same id.
        ListView servers = (ListView) connection.findViewById(R.id.local_servers_item).findViewById(R.id.serverlistView);
        View row = servers.getChildAt(0);
        TabletHarness.tap(row);
        // Connecting comes before the dashboard starts, hence the longer 15-second wait.
        Activity next = waitForNext(connection, 15000);
        assertEquals(DashboardActivity.class, next.getClass());
        assertTrue(harness.manager.getBusinessService(ConnectionService.class).isConnected());
    }

    @Test
    public void autoConnectsToTheLastServerUnlessTheScreenIsToldNotTo() throws Exception {
        ServerService serverService = harness.manager.getBusinessService(ServerService.class);
        ConnectionService connectionService = harness.manager.getBusinessService(ConnectionService.class);
        // Stored, connected once and disconnected, so there is a last server for automatic
        // connection to pick.
        Server server = serverService.createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new Date(), true);
        connectionService.openConnection(server, null, null);
        connectionService.closeConnection();
        // With automatic connection enabled, the preventAutoconnect extra is the only difference
        // between the two screens built next.
        harness.manager.getBusinessService(SettingsService.class).setAutomaticConnectionEnable(true);

        // With the extra set, 3 seconds must pass with no next activity and no open connection.
        Intent prevent = new Intent().putExtra("preventAutoconnect", true);
        Activity kept = Robolectric.buildActivity(ConnectionActivity.class, prevent).setup().get();
        assertNull(waitForNext(kept, 3000));
        assertFalse(connectionService.isConnected());

        // Built without the extra, the same screen connects on its own and starts the dashboard.
        Activity auto = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertEquals(DashboardActivity.class, waitForNext(auto, 15000).getClass());
    }

    /** Opens the remote card of the connection screen and logs in to the stand-in portal's account; returns the card. */
    private static View logIn(Activity connection, String login, String password) throws Exception {
        // The remote card is tapped open and given time to show its fields before they are filled.
        View remote = connection.findViewById(R.id.remote_servers_item);
        TabletHarness.tapOnScreen(remote);
        TabletHarness.idle(800);
        ((EditText) remote.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) remote.findViewById(R.id.passwordEditText)).setText(password);
        // Only the OK tap is sent here; callers wait for the outcome, and the card is returned so
        // they can reach its house list.
        TabletHarness.tapOnScreen(remote.findViewById(R.id.okButton));
        return remote;
    }

    @Test
    public void remoteAccountLogsInAndItsOnlyHouseOpensTheDashboard() throws Exception {
        Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // An account with a single house opens that house's dashboard directly, with no choice
        // offered.
        logIn(connection, "jane@example.com", "portal-1234");
        assertEquals(DashboardActivity.class, waitForNext(connection, 15000).getClass());
        // ServerType.WEB shows the connection was made through the remote account rather than a
        // local address.
        assertEquals(ServerType.WEB, harness.manager.getBusinessService(ConnectionService.class).getServerType());
    }

    @Test
    public void remoteAccountWithSeveralHousesOffersThemAndTheOneChosenOpensItsDashboard() throws Exception {
        Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        final ListView houses = (ListView) logIn(connection, "john@example.com", "portal-5678").findViewById(R.id.serverlistView);
        assertTrue("houses not offered", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polled until exactly two houses are shown.
                return houses.getChildCount() == 2;
            }
        }, 15000));
        // With several houses nothing opens by itself: follow still returns no started activity.
        assertNull(TabletHarness.follow(connection));
        // Row 0 is only the fallback; the loop picks the row whose name reads Cottage, whatever
        // order the list uses.
        View cottage = houses.getChildAt(0);
        for (int i = 0; i < houses.getChildCount(); i++) {
            if ("Cottage".equals(((TextView) houses.getChildAt(i).findViewById(R.id.serverName)).getText().toString())) {
                cottage = houses.getChildAt(i);
            }
        }
        TabletHarness.tap(cottage);
        assertEquals(DashboardActivity.class, waitForNext(connection, 15000).getClass());
        // The current server must be the house that was chosen, not merely the first row.
        assertEquals("Cottage", harness.manager.getBusinessService(ConnectionService.class).getCurrentServer().friendlyName);
    }

    @Test
    public void discoveredServerIsAddedThenEditModeReordersAndDeletes() throws Exception {
        // Final so the anonymous Callable at the end can read it.
        final ServerService serverService = harness.manager.getBusinessService(ServerService.class);
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        Activity connection = controller.get();
        TabletHarness.tapOnScreen(connection.findViewById(R.id.local_servers_item));
        TabletHarness.idle(800);
        // No server yet: the only row opens the search of the local network.
        ListView servers = (ListView) connection.findViewById(R.id.serverlistView);
        TabletHarness.tapOnScreen(servers.getChildAt(0));
        TabletHarness.idle(300);
        // follow returns the activity the tap started, which is the network search screen.
        final Activity search = TabletHarness.follow(connection);
        assertEquals(AddLocalConnectionActivity.class, search.getClass());
        final ListView found = (ListView) search.findViewById(R.id.serverInfolistView);
        assertTrue("nothing discovered", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polled until discovery has found at least one server.
                return found.getCount() > 0;
            }
        }, 10000));
        // Once the search ends: the count of servers found beside Refresh, and the server's row, each on screen.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.retryButton).isShown();
            }
        }, 10000));
        // The message begins with the count, here 1 for the single server found.
        assertTrue(((TextView) search.findViewById(R.id.retryMessage)).getText().toString().startsWith("1 "));
        // Sizes above zero show the button and the message were laid out, not merely made visible.
        assertTrue(search.findViewById(R.id.retryButton).getHeight() > 0 && search.findViewById(R.id.retryMessage).getWidth() > 0);
        // Tapping the found row stores it and finishes the search; the stored name is then
        // HOMESERVER.
        TabletHarness.tapOnScreen(found.getChildAt(0));
        TabletHarness.idle(300);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return search.isFinishing();
            }
        }, 10000));
        assertEquals("HOMESERVER", serverService.getServerList().get(0).friendlyName);

        // A second server is added through the service so there are two to reorder; the controller
        // cycle then shows it.
        serverService.createServer("127.0.0.2", "OTHER", "OTHER", null, null, new Date(), true);
        controller.pause().stop().restart().start().resume();
        TabletHarness.idle(300);
        TabletHarness.tapOnScreen(connection.findViewById(R.id.edit_button));
        TabletHarness.idle(800);
        ListView edit = (ListView) connection.findViewById(R.id.editServerlistView);
        // Three rows for two servers: the edit list holds one row besides them.
        assertEquals(3, edit.getCount());
        // Drag the first server's handle onto the second row.
        TabletHarness.drag(edit, 0, 1);
        // The drag is checked on the stored order, not the screen: OTHER must now come before
        // HOMESERVER.
        List<Server> ordered = serverService.getServerList();
        assertEquals("OTHER", ordered.get(0).friendlyName);
        assertEquals("HOMESERVER", ordered.get(1).friendlyName);

        // The row's remove icon shows its delete button, which deletes the server.
        TabletHarness.idle(300);
        // After the drag, row 0 holds OTHER, so OTHER is deleted and HOMESERVER is left alone.
        TabletHarness.tapOnScreen(edit.getChildAt(0).findViewById(R.id.icon));
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(edit.getChildAt(0).findViewById(R.id.button_delete));
        // Deletion is polled for up to 5 seconds rather than checked at once.
        assertTrue("server not deleted", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverService.getServerList().size() == 1;
            }
        }, 5000));
        assertEquals("HOMESERVER", serverService.getServerList().get(0).friendlyName);
    }
}
