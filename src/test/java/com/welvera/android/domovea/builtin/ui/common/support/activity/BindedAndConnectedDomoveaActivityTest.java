/*
 * Drives built-in screens against the in-process HouseServer and checks how they keep or leave its
 * connection. Each test starts with a manager that ScreensTestSupport has connected, and ends by
 * stopping it and resetting the server. In between, a test builds screens with Robolectric
 * controllers and applies a faked network state or a server event. It then polls, idling the main
 * looper between polls, for the connection state, a dialog, a fragment or the next activity the
 * application started.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * How a built-in screen keeps its connection to the stand-in home server: closed when the last
 * visible screen stops, and followed when it is lost, when the server's configuration or the
 * profile changes, and when the server closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BindedAndConnectedDomoveaActivityTest {

    /**
     * Application context for the whole run; its shadow records the activities started, and the
     * connectivity broadcast is sent through it.
     */
    private Application app;
    private Manager manager;

    /**
     * Runs before each test, so every screen built later finds the manager in the field already
     * connected.
     */
    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
    }

    /**
     * The tests change the server (they rename an item, set a profile, stop it), so it is reset
     * once the manager has stopped.
     */
    @After
    public void disconnect() {
        ScreensTestSupport.stop();
        HouseServer.reset();
    }

    /**
     * Sets, through the shadow ConnectivityManager, the Wi-Fi network as connected or not; with
     * false there is no active network. This only changes the reported state: screens learn of it
     * from the CONNECTIVITY_ACTION broadcast that the caller sends.
     */
    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
    }

    /**
     * Polls for up to 15 s of wall-clock time, not of the looper's clock. Each miss runs the main
     * looper's due tasks and sleeps 20 ms so background threads can move on; fail throws, which
     * ends the wait. A condition that is already true returns without idling.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * getNextStartedActivity consumes the intent it returns, so each call waits for a start not
     * read yet. Callers clear the queue first so that an older start is not taken for the awaited
     * one.
     */
    private Intent waitForStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The sequences screen, as the menu's sequences button opens it. */
    private ActivityController<SequencesActivity> sequences() throws Exception {
        // setup() takes the screen through create, start and resume; the ViewMode extra is the
        // settings' default, as the menu passes it.
        ActivityController<SequencesActivity> sequences = Robolectric.buildActivity(SequencesActivity.class,
                new Intent(app, SequencesActivity.class)
                        .putExtra("ViewMode", manager.getBusinessService(SettingsService.class).getDevicesDefaultViewMode().id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgets what the screen started while opening, so a test's waitForStartedActivity sees
        // only what its own event starts.
        shadowOf(app).clearNextStartedActivities();
        return sequences;
    }

    @Test
    public void theLastVisibleScreenToStopClosesTheConnection() throws Exception {
        ActivityController<SequencesActivity> first = sequences();
        ActivityController<SequencesActivity> second = sequences();
        final ConnectionService connection = manager.getBusinessService(ConnectionService.class);
        // Stopping one of two visible screens must keep the connection; the 300 ms sleep gives a
        // close on another thread time to show.
        second.pause().stop();
        Thread.sleep(300);
        assertTrue(connection.isConnected());
        // The first screen is now the last visible one, so its stop must close the connection.
        first.pause().stop();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !connection.isConnected();
            }
        });
    }

    @Test
    public void aLostConnectionOrAClosingServerLeadsBackToTheConnectionScreen() throws Exception {
        sequences();
        network(false);
        // Screens react to the broadcast; the changed network state alone reaches no screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // Confirming the alert should start ConnectionActivity.
        ScreensViews.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = waitForStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra also reads as false, so this holds whether the extra is absent or false:
        // autoconnect is not prevented.
        assertFalse(next.getBooleanExtra("preventAutoconnect", false));

        // Restores the network and the connection before opening a fresh screen, so the second
        // half checks a closing server on its own.
        network(true);
        manager.getBusinessService(ConnectionService.class).resumeConnection();
        sequences();
        HouseServer.getInstance().stop();
        next = waitForStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aChangedConfigurationIsReloadedAndAChangedProfileReopensHome() throws Exception {
        SequencesActivity old = sequences().get();
        // A rename changes the server's configuration; the screen answers by starting itself
        // again, asking for the reload popup.
        HouseServer.getInstance().renameItem("urn:house:dev:light-living", "Reading lamp");
        Intent next = waitForStartedActivity();
        assertEquals(SequencesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ShowReloadPopup", false));
        // The reloaded screen takes the old one's place.
        assertTrue(old.isFinishing());
        // Built from the very intent the old screen started, as the system would start it.
        SequencesActivity reloaded = Robolectric.buildActivity(SequencesActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reloaded.getSupportFragmentManager().findFragmentByTag("reloadConfPopup"));

        shadowOf(app).clearNextStartedActivities();
        // Setting the profile to the server's first one counts as a changed profile here and sends
        // the screen home.
        HouseServer.getInstance().updateProfile(HouseServer.getInstance().getProfiles()[0]);
        next = waitForStartedActivity();
        // Home: the built-in dashboard, which then opens the profile's first page.
        assertEquals("com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loadLanguage", false));
    }

    @Test
    public void theReloadPopupStillShownWhenTheScreenStopsClosesAfterTenSeconds() throws Exception {
        ActivityController<SequencesActivity> reloaded = Robolectric.buildActivity(SequencesActivity.class,
                new Intent(app, SequencesActivity.class).putExtra("ShowReloadPopup", true)
                        .putExtra("ViewMode", manager.getBusinessService(SettingsService.class).getDevicesDefaultViewMode().id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(reloaded.get().getSupportFragmentManager().findFragmentByTag("reloadConfPopup"));
        // Saving the state before stop is the order a screen going to the background follows.
        reloaded.pause().saveInstanceState(new Bundle()).stop();
        // A real sleep, since the closing delay is ten seconds; the extra 500 ms is margin for it
        // to pass.
        Thread.sleep(10500);
        reloaded.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the restart the popup's fragment is gone, so it closed while the screen was
        // stopped.
        assertNull(reloaded.get().getSupportFragmentManager().findFragmentByTag("reloadConfPopup"));
    }
}
