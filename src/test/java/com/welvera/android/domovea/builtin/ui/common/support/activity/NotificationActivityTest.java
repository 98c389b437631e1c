package com.welvera.android.domovea.builtin.ui.common.support.activity;

import static org.junit.Assert.assertEquals;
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

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.MultipleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.SimpleNotificationDialogFragment;
import com.welvera.android.domovea.builtin.ui.builtin.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.common.notifications.AbstractSecurityNotificationDialogFragment;
import com.welvera.open.client.standin.HouseServer;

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

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Notifications raised by the stand-in home server while a built-in screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NotificationActivityTest {

    private ServiceController<Manager> controller;

    @Before
    public void connect() throws Exception {
        HouseServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildService(Manager.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class), new ComponentName(app, Manager.class),
                controller.get().onBind(new Intent(app, Manager.class)));
        // The doorphone client binds its SIP service once a camera's SIP settings are known.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZoiperDoorphoneService.class),
                new ComponentName(app, ZoiperDoorphoneService.class),
                Robolectric.buildService(ZoiperDoorphoneService.class).create().get().onBind(new Intent(app, ZoiperDoorphoneService.class)));
        PlatformInfo.definePlatform(app, true, BuiltinSizeEnum.TEN, Configuration.ORIENTATION_LANDSCAPE);
        controller.get().getBusinessService(ConnectionService.class).openConnection(controller.get().getBusinessService(ServerService.class)
                .createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new Date(), true), null, null);
    }

    @After
    public void disconnect() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        HouseServer.reset();
    }

    private static Fragment waitForFragment(final SequencesActivity activity, final String tag, final Class<?> type) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Fragment fragment = null;
        while (!type.isInstance(fragment)) {
            if (System.currentTimeMillis() > end) {
                fail(type.getSimpleName() + " not shown in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    @Test
    public void oneNotificationShowsItsDialogSeveralTheirCountAndASecurityOneItsBanner() throws Exception {
        Manager manager = controller.get();
        SequencesActivity activity = Robolectric.buildActivity(SequencesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SequencesActivity.class).putExtra("ViewMode", manager.getBusinessService(SettingsService.class).getDevicesDefaultViewMode().id))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        HouseServer.getInstance().raiseNotification(0, 2, "Window open", "Kitchen window", null, null, 0);
        waitForFragment(activity, "notifFragment", SimpleNotificationDialogFragment.class);

        HouseServer.getInstance().raiseNotification(0, 2, "Door open", "Garage door", null, null, 0);
        waitForFragment(activity, "notifFragment", MultipleNotificationDialogFragment.class);

        HouseServer.getInstance().raiseNotification(3, 3, "Intrusion", "IsIntrusion", null, null, 0);
        Fragment banner = waitForFragment(activity, AbstractSecurityNotificationDialogFragment.class.getSimpleName(),
                AbstractSecurityNotificationDialogFragment.class);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        banner.getView().findViewById(R.id.security_zone).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecurityActivity.class.getName(), next.getComponent().getClassName());
    }
}
