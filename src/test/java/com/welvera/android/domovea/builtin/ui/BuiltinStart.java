package com.welvera.android.domovea.builtin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.common.splashscreen.SplashscreenActivity;
import com.welvera.open.client.standin.HouseServer;
import com.welvera.open.client.standin.NetworkPresence;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.zoiper.base.SipDoorphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.portal.CameraServer;
import standin.portal.PortalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Starts the built-in UI at its launcher, as a wall panel of 10 inches would, against the stand-in
 * home server: splash (and its hardware popup), connection screen (the server's address typed in),
 * then every screen the app opens on its own. It prints which activity shows and saves a PNG of
 * each screen under target/builtin-start/. Not a test: run it with
 * mvn -q test -Dtest=BuiltinStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {DeviceHost.AudioOutput.class, DeviceHost.Services.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltinStart {

    private final File outputDir = new File(System.getProperty("builtin.start.dir", "target/builtin-start"));
    private int shot = 0;

    @Test
    public void start() throws Exception {
        outputDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        standIns(app);

        // The activities bind the Manager; it is created here and handed out through its binder.
        ServiceController<Manager> managerController = Robolectric.buildService(Manager.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class), new ComponentName(app, Manager.class),
                managerController.get().onBind(new Intent(app, Manager.class)));
        // The doorphone client starts and binds its SIP service once a camera's SIP settings are known.
        DeviceHost.start(app);

        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        idle(300);
        show(splash.get());
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            System.out.println("BuiltinStart: hardware popup shown");
            ScreensViews.tap(popup.findViewById(R.id.button_1));
            idle(100);
        }

        Activity current = follow(splash.get(), 8000);
        if (current == null) {
            return;
        }
        // The connection screen: type the stand-in server's address, as a user does.
        EditText address = (EditText) current.findViewById(R.id.manual_address);
        if (address != null) {
            View edit = current.findViewById(R.id.edit_button);
            if (edit != null) {
                ScreensViews.tap(edit);
            }
            address.setText(HouseServer.getInstance().getHost());
            address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // Every screen the app opens by itself from there (home, then its first page).
        Activity last = current;
        while (current != null) {
            last = current;
            current = follow(current, 15000);
        }
        // The front door's SIP doorphone rings the panel: its dialog shows over the last screen.
        System.out.println("BuiltinStart: doorphone 100 rings, call " + SipDoorphone.ring("100"));
        idle(1000);
        show(last);
        System.out.println("BuiltinStart: " + shot + " screens saved in " + outputDir.getAbsolutePath());
        NetworkPresence.stop();
    }

    private static void standIns(Application app) throws Exception {
        System.setProperty("network.netbios.address", "127.0.0.1");
        System.setProperty("network.netbios.port", Integer.toString(freePort()));
        System.setProperty("network.ssdp.address", "127.0.0.1");
        System.setProperty("network.ssdp.port", Integer.toString(freePort()));
        HouseServer.reset();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkPresence.start();
        CameraServer.start();
        PortalServer.start();
    }

    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Waits up to timeoutMs for the app to start another activity, starts it as the system would,
     * shows it and returns it; null when none comes.
     */
    private Activity follow(Activity from, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            idle(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("BuiltinStart: stays on " + from.getClass().getName());
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(type, next).setup().get();
            idle(500);
        } catch (RuntimeException e) {
            System.out.println("BuiltinStart: " + type.getName() + " failed to start: " + e);
            throw e;
        }
        show(activity);
        return activity;
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints which activity shows and saves its window, with the dialogs shown over it, as a PNG.
     */
    private void show(Activity activity) throws Exception {
        System.out.println("BuiltinStart: showing " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity || dialog.isShowing() && dialog.getOwnerActivity() == null) {
                View dialogView = dialog.getWindow().getDecorView();
                int gravity = dialog.getWindow().getAttributes().gravity;
                int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? width - dialogView.getWidth()
                        : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : (width - dialogView.getWidth()) / 2;
                int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0
                        : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - dialogView.getHeight()
                        : (height - dialogView.getHeight()) / 2;
                canvas.save();
                canvas.translate(x, y);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        shot++;
        File file = new File(outputDir, String.format("%02d-%s.png", shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
