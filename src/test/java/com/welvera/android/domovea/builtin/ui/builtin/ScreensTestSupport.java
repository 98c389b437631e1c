package com.welvera.android.domovea.builtin.ui.builtin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.configuration.ConfigurationService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepCallback;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepEnum;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;
import com.welvera.open.client.standin.HouseServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the built-in screens need before they open, done as the app does it: the stand-in home
 * server answering on this machine, the Manager bound as the activities bind it, the database and
 * the platform set as the splash sets them, and, for the screens behind the connection screen, a
 * connection opened through the connection service.
 */
public final class ScreensTestSupport {

    private static ServiceController<Manager> managerController;
    private static final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    private ScreensTestSupport() {
    }

    public static Manager startManager() throws Exception {
        // The stand-in server, fresh; its answers to discovery (on free ports of this machine) stay
        // up from one test to the next, so that no other run takes their ports in between.
        HouseServer.reset();
        HouseServer.getInstance();

        Application app = RuntimeEnvironment.getApplication();
        // The panel is on the local network (Wi-Fi).
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The doorphone service that the connection binds once a camera has SIP settings.
        ZoiperDoorphoneService doorphone = Robolectric.buildService(ZoiperDoorphoneService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZoiperDoorphoneService.class),
                doorphone.onBind(null));
        managerController = Robolectric.buildService(Manager.class).create();
        Manager manager = managerController.get();
        Intent intent = new Intent(app, Manager.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, Manager.class), manager.onBind(intent));
        // A fresh start: nothing left of a connection that an earlier test opened.
        manager.getBusinessService(ConnectionService.class).closeConnection();
        manager.getBusinessService(ConfigurationService.class).initDatabase();
        // The platform as the splash defines it: built-in, sized by the screen's flags.
        BuiltinSizeEnum size = app.getResources().getBoolean(R.bool.isSevenInches) ? BuiltinSizeEnum.SEVEN
                : app.getResources().getBoolean(R.bool.isTenInches) ? BuiltinSizeEnum.TEN : BuiltinSizeEnum.FIFTEEN;
        PlatformInfo.definePlatform(app, true, size, Configuration.ORIENTATION_LANDSCAPE);
        return manager;
    }

    public static Server connect(Manager manager) throws Exception {
        InetAddress address = InetAddress.getByName(HouseServer.getInstance().getHost());
        String name = manager.getBusinessService(NetworkService.class).getServerNetBIOSName(address);
        ServerService serverService = manager.getBusinessService(ServerService.class);
        Server server = serverService.getLocalServerByFrindlyName(name);
        if (server == null) {
            server = serverService.createServer(address.getHostAddress(), name, name, null, null, new Date(), true);
        }
        manager.getBusinessService(ConnectionService.class).openConnection(server, null, new ConnectionStepCallback() {
            @Override
            public void onStepChanged(ConnectionStepEnum step) {
            }
        });
        return server;
    }

    /** Starts the activity as the system does; stop() ends it. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Ends the activities that launch() started, then the Manager (it closes the connection). */
    public static void stop() {
        settle();
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop();
            }
        }
        // What a screen posted before it stopped listening runs while its fragments are attached.
        settle();
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        activities.clear();
        if (managerController != null) {
            // The last activity to stop closes the connection on a thread of its own: let it end.
            ConnectionService connection = managerController.get().getBusinessService(ConnectionService.class);
            long end = System.currentTimeMillis() + 2000;
            while (connection.isConnected() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    break;
                }
            }
            settle();
            // Ended as the system ends it, so that no later activity takes it for the running one.
            managerController.destroy();
            managerController = null;
        }
    }

    /** Lets the app's background work end and runs what it posted to the main thread. */
    public static void settle() {
        // The screens' background threads end first (the dashboard registers its occurrence
        // listener on one, which answers at once), and what they posted to the main thread runs
        // while the screens are still up, as a running main looper would have run it.
        // A thread or task just started shows no frame yet, so the work counts as ended once none has shown for 200 ms.
        long settled = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < settled; quiet = backgroundWorkRunning() ? 0 : quiet + 1) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while a thread started by the app's AsyncThreadHelper, or an AsyncTask's work, still runs. */
    private static boolean backgroundWorkRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AsyncThreadHelper.class.getName()) || frame.getClassName().startsWith("android.os.AsyncTask$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first list in the view's tree (a right panel list holds its ListView inside). */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Taps the row at this position of a right panel list. */
    public static void clickRow(View panel, int position) {
        clickRow(panel, position, R.id.clickable_layout);
    }

    /** Taps the view with this id in the row at this position of a right panel list. */
    public static void clickRow(View panel, int position, int clickableId) {
        ListView list = findList(panel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null || row.getBottom() > list.getHeight()) {
            // A row past the list's foot shows once the list is scrolled to it, as a finger does.
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        ScreensViews.tap(row.findViewById(clickableId));
    }

    /**
     * The view of the fragment with this tag, once the screen shows it with this text (any text
     * when null): a dismissed panel with the same tag does not count.
     */
    public static View shown(final FragmentActivity screen, final String tag, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
                return fragment != null && fragment.getView() != null
                        && (text == null || ScreensViews.text(fragment.getView(), text) != null);
            }
        });
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Runs the main looper, its clock moving with the real one, until the condition holds, for at
     * most 20 s.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }
}
