/*
 * Robolectric tests that build a SequencesActivity on a landscape ten-inch built-in screen, have
 * HouseServer raise notifications, and check which dialog fragment the activity then shows. The
 * main dialog is looked up under the tag "notifFragment" and the security banner under its class's
 * simple name. Setup resets HouseServer, reports a connected Wi-Fi network, creates the Manager
 * service and routes binds to it, starts DeviceHost, defines the platform and opens a connection
 * to a server at 127.0.0.1. Because notifications are shown asynchronously, tests poll with
 * waitForFragment, which idles the main looper and sleeps between checks. The SIP test rings
 * SipDoorphone and presses the dialog's buttons through click(), which waits for the call, panel
 * and DTMF states to match.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.doorphoneserver.SIPContext.DoorphoneStateEnum;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.DoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SipDoorphoneNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.notifications.AbstractSecurityNotificationDialogFragment;
import com.welvera.open.client.standin.HouseServer;
import com.zoiper.base.Context.Call;
import com.zoiper.base.Context.CallState;
import com.zoiper.base.SipDoorphone;
import com.zoiper.common.definition.DtmfCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Notifications raised by the stand-in home server while a built-in screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {DeviceHost.AudioOutput.class, DeviceHost.Services.class})
public class NotificationActivityTest {

    // Controller of the Manager service that connect() creates. Tests reach business services
    // through controller.get(), and disconnect() destroys it.
    private ServiceController<Manager> controller;

    @Before
    public void connect() throws Exception {
        // Resets HouseServer before anything connects to it, so each test starts from the same
        // server state.
        HouseServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network to the app, so the connection code finds a network
        // before openConnection runs.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only create() is called, so the service is never started; disconnect() destroys it.
        controller = Robolectric.buildService(Manager.class).create();
        // Any bind to Manager from inside the app now returns this controller's own binder, so
        // activities built later share the Manager instance the test reaches through
        // controller.get().
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class), new ComponentName(app, Manager.class),
                controller.get().onBind(new Intent(app, Manager.class)));
        // The doorphone client starts and binds its SIP service once a camera's SIP settings are known.
        DeviceHost.start(app);
        PlatformInfo.definePlatform(app, true, BuiltinSizeEnum.TEN, Configuration.ORIENTATION_LANDSCAPE);
        // Opens the connection last, after DeviceHost.start, so the doorphone client can start and
        // bind its SIP service once this connection delivers a camera's SIP settings.
        controller.get().getBusinessService(ConnectionService.class).openConnection(controller.get().getBusinessService(ServerService.class)
                .createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new Date(), true), null, null);
    }

    @After
    public void disconnect() {
        // Runs pending main-looper work first, so nothing the test queued runs against a destroyed
        // Manager.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // The doorphone service ends, as the closed connection stops it.
        shadowOf(Looper.getMainLooper()).idle();
        // Resets HouseServer again, so notifications raised here do not reach a later test.
        HouseServer.reset();
    }

    // Polls for up to 5 s of wall-clock time until the fragment under tag is an instance of type,
    // then returns it. A fragment of another class under the same tag keeps it waiting, which is
    // how a test sees the simple dialog replaced by the multiple one. Because fragment starts as
    // null and isInstance(null) is false, the main looper is always idled at least once before the
    // first lookup.
    private static Fragment waitForFragment(final SequencesActivity activity, final String tag, final Class<?> type) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Fragment fragment = null;
        while (!type.isInstance(fragment)) {
            // fail() throws, so the loop never runs past the deadline.
            if (System.currentTimeMillis() > end) {
                fail(type.getSimpleName() + " not shown in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // idle() only runs main-looper tasks; the real sleep lets work on other threads move
            // on.
            Thread.sleep(20);
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    // Builds and sets up the activity with the default devices view mode from SettingsService as
    // its "ViewMode" extra. It then drains the main looper so the screen is ready before any
    // notification is raised.
    private SequencesActivity sequences() {
        SequencesActivity activity = Robolectric.buildActivity(SequencesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SequencesActivity.class).putExtra("ViewMode", controller.get().getBusinessService(SettingsService.class).getDevicesDefaultViewMode().id))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void oneNotificationShowsItsDialogSeveralTheirCountAndASecurityOneItsBanner() throws Exception {
        SequencesActivity activity = sequences();

        HouseServer.getInstance().raiseNotification(0, 2, "Window open", "Kitchen window", null, null, 0);
        waitForFragment(activity, "notifFragment", SimpleNotificationDialogFragment.class);

        HouseServer.getInstance().raiseNotification(0, 2, "Door open", "Garage door", null, null, 0);
        // The second notification arrives while the first is still showing, so the same tag must
        // now hold the multiple-notification dialog.
        waitForFragment(activity, "notifFragment", MultipleNotificationDialogFragment.class);

        HouseServer.getInstance().raiseNotification(3, 3, "Intrusion", "IsIntrusion", null, null, 0);
        // The banner is found under a different tag from the notification dialogs, so it shows
        // alongside them.
        Fragment banner = waitForFragment(activity, AbstractSecurityNotificationDialogFragment.class.getSimpleName(),
                AbstractSecurityNotificationDialogFragment.class);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier started activities, so the intent read next is the one the banner tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ScreensViews.tap(banner.getView().findViewById(R.id.security_zone));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDoorphoneCallReplacesTheCountOfSeveralNotifications() throws Exception {
        SequencesActivity activity = sequences();

        HouseServer.getInstance().raiseNotification(0, 2, "Window open", "Kitchen window", null, null, 0);
        waitForFragment(activity, "notifFragment", SimpleNotificationDialogFragment.class);
        HouseServer.getInstance().raiseNotification(0, 2, "Door open", "Garage door", null, null, 0);
        waitForFragment(activity, "notifFragment", MultipleNotificationDialogFragment.class);

        // the newest notification is shown, and the server dates them to the second
        Thread.sleep(1100);
        HouseServer.getInstance().raiseNotification(1, 4, "Doorbell", "Someone rang", "urn:house:cam:garden", new int[] {0}, 0);
        waitForFragment(activity, "notifFragment", DoorphoneNotificationDialogFragment.class);
        // Checks every fragment, not only the one under the tag, so a multiple-notification dialog
        // left under any tag also fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof MultipleNotificationDialogFragment);
        }
    }

    @Test
    public void aSilentAlertShowsNoSecurityBanner() throws Exception {
        SequencesActivity activity = sequences();

        HouseServer.getInstance().raiseNotification(3, 3, "Silent alert", "IsSilentAlert", null, null, 0);
        // The notification that follows shows once the alert has been handled.
        HouseServer.getInstance().raiseNotification(0, 2, "Window open", "Kitchen window", null, null, 0);
        waitForFragment(activity, "notifFragment", SimpleNotificationDialogFragment.class);
        // Reached only after the following notification's dialog showed, so the silent alert has
        // been handled, and still no banner fragment exists.
        assertEquals(null, AbstractSecurityNotificationDialogFragment.findFragment(activity.getSupportFragmentManager()));
    }

    @Test
    public void aSipDoorphoneRingShowsItsDialogWhoseButtonsReachTheDoorphone() throws Exception {
        SequencesActivity activity = sequences();
        // Waits until SipDoorphone has a panel and that panel's first user is registered, so the
        // ring below has a registered user to reach.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !SipDoorphone.getPanels().isEmpty() && SipDoorphone.getPanels().get(0).getUsers().get(0).registered;
            }
        });
        int callId = SipDoorphone.ring("100");
        // Call ids count from 1: id 1 is at index 0 of the first panel's calls.
        final Call call = SipDoorphone.getPanels().get(0).getCalls().get(callId - 1);
        View dialog = waitForFragment(activity, "notifFragment", SipDoorphoneNotificationDialogFragment.class).getView();
        click(dialog, R.id.answer_button, call, CallState.ACCEPTED, DoorphoneStateEnum.CALL_ON);
        // The expected DTMF list is cumulative. The open button adds DTMF_5, the light button then
        // adds DTMF_6, and hang-up adds none while ending the call and setting the panel to
        // CALL_OFF.
        click(dialog, R.id.open_button, call, CallState.ACCEPTED, DoorphoneStateEnum.CALL_ON, DtmfCode.DTMF_5);
        click(dialog, R.id.light_button, call, CallState.ACCEPTED, DoorphoneStateEnum.CALL_ON, DtmfCode.DTMF_5, DtmfCode.DTMF_6);
        click(dialog, R.id.hangup_button, call, CallState.HUNG_UP, DoorphoneStateEnum.CALL_OFF, DtmfCode.DTMF_5, DtmfCode.DTMF_6);
    }

    /**
     * Clicks the dialog's button once the door and light buttons take a command again (5 s apart), and waits for the
     * doorphone's call and the panel to be in these states, with these DTMF codes sent.
     */
    private void click(View dialog, int button, final Call call, final CallState state, final DoorphoneStateEnum panel,
            final DtmfCode... dtmf) throws Exception {
        // Advancing looper time instead of sleeping makes the 5 s gap instant. The first click,
        // the answer, waits it too, which does no harm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Asserts the button is enabled, so a tap during the lockout fails here rather than being
        // silently ignored.
        assertTrue(dialog.findViewById(button).isEnabled());
        ScreensViews.tap(dialog.findViewById(button));
        // The click's work ends (a DTMF code takes 500 ms) before the next one.
        ScreensTestSupport.settle();
        final DoorphoneSIPClientService client = controller.get().getBusinessService(DoorphoneSIPClientService.class);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole list of codes sent during the call, so a missing, extra or
                // repeated code keeps the wait from succeeding.
                return call.state == state && client.getStateDoorphoneService("100") == panel && call.dtmfSent.equals(Arrays.asList(dtmf));
            }
        });
        // The doorphone service sends a code for 500 ms on its own thread and drops a command that comes meanwhile,
        // which a user, 5 s apart, never meets: let that time pass for real.
        Thread.sleep(600);
    }
}
