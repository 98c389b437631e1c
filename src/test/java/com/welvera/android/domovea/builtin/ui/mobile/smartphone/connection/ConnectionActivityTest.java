package com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The smartphone connection screen: a typed server, connecting to it, and swipe to delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConnectionActivityTest {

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
        assertEquals(1, harness.manager.getBusinessService(ServerService.class).getServerList().size());
        Activity menu = SmartphoneHarness.connect(connection);
        assertTrue(menu instanceof MenuActivity);
    }

    @Test
    public void swipeShowsDeleteAndDeleteRemovesTheServer() throws Exception {
        Activity connection = SmartphoneHarness.addTypedServer();
        final ListView servers = (ListView) connection.findViewById(R.id.serverlistView);
        View row = servers.getChildAt(0);
        SmartphoneHarness.swipe(row);
        SmartphoneHarness.idle(500);
        View delete = servers.getChildAt(0).findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        final ServerService serverService = harness.manager.getBusinessService(ServerService.class);
        assertTrue("server not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverService.getServerList().isEmpty();
            }
        }, 5000));
        // The list is refreshed from the service: only the row that adds a house is left.
        SmartphoneHarness.idle(300);
        assertEquals(-2, servers.getItemIdAtPosition(0));
    }
}
