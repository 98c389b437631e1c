package com.welvera.android.domovea.builtin.ui.builtin;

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

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.doorphoneserver.ZoiperDoorphoneService;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.server.ServerService;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.open.client.standin.HouseServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Brings the built-in panel up as it starts: wifi, the stand-in home server, the Manager service
 * that the screens bind, the platform that the launcher stores (built-in, its screen size) and the
 * connection to the home server that the connection screen opens. Then shows and follows screens.
 */
public class ScreensHarness {

    public Manager manager;
    private ServiceController<Manager> managerController;

    public void start() throws Exception {
        HouseServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // as on a device, a fragment's unbind does not tell it the Manager went away (its worker threads still use it)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        managerController = Robolectric.buildService(Manager.class);
        manager = managerController.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class),
                new ComponentName(app, Manager.class), manager.onBind(new Intent(app, Manager.class)));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ZoiperDoorphoneService.class),
                new ComponentName(app, ZoiperDoorphoneService.class), Robolectric.buildService(ZoiperDoorphoneService.class).create().get().onBind(null));
        managerController.create();
        boolean seven = app.getResources().getBoolean(R.bool.isSevenInches);
        PlatformInfo.definePlatform(app, true, seven ? BuiltinSizeEnum.SEVEN : BuiltinSizeEnum.TEN, Configuration.ORIENTATION_LANDSCAPE);
        Server server = manager.getBusinessService(ServerService.class).createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new Date(), true);
        manager.getBusinessService(ConnectionService.class).openConnection(server, null, null);
    }

    public void stop() {
        ScreensTestSupport.settle();
        managerController.destroy();
        HouseServer.reset();
    }

    /** Runs the main looper, letting background work go on, until the condition holds or 5 s pass. */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Starts a screen with the intent the app builds for it, and shows it. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen that the given one started, shown; null if none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return show((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }
}
