package com.welvera.android.domovea.builtin.ui.mobile.tablet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;
import com.welvera.open.client.standin.HouseServer;
import com.welvera.open.client.standin.NetworkPresence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationData;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ExtendedNotificationResponse;

import standin.portal.CameraServer;
import standin.portal.PortalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Brings up what the tablet UI runs on under Robolectric, as the device would: wifi, the stand-in
 * home server, the Manager service that the activities bind, and the doorphone service it starts and binds
 * (started as Android does under the start classes' shadows, DeviceHost).
 * Follows the started activities (startActivity) so that a run can go from screen to screen.
 */
public class TabletHarness {

    public ServiceController<Manager> managerController;
    public Manager manager;

    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    public void start() throws Exception {
        NetworkPresence.stop();
        System.setProperty("network.netbios.address", "127.0.0.1");
        System.setProperty("network.netbios.port", Integer.toString(freePort()));
        System.setProperty("network.ssdp.address", "127.0.0.1");
        System.setProperty("network.ssdp.port", Integer.toString(freePort()));
        HouseServer.reset();
        // The stand-in home server answers discovery (SSDP, NetBIOS) on this machine.
        NetworkPresence.start();
        // The stand-in cameras and portal, where the house data's cameras and the portal setting point.
        CameraServer.start();
        PortalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        managerController = Robolectric.buildService(Manager.class).create();
        manager = managerController.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class),
                new ComponentName(app, Manager.class), manager.onBind(new Intent(app, Manager.class)));
        DeviceHost.start(app);
    }

    /** Adds the stand-in home server and connects to it, as the connection screen does. */
    public void connectToHomeServer() throws Exception {
        com.welvera.android.domovea.builtin.bo.Server server = manager.getBusinessService(com.welvera.android.domovea.builtin.services.server.ServerService.class)
                .createServer("127.0.0.1", "HOMESERVER", "HOMESERVER", null, null, new java.util.Date(), true);
        manager.getBusinessService(com.welvera.android.domovea.builtin.services.connection.ConnectionService.class).openConnection(server, null, null);
    }

    /** Lets the screens run what they posted (refreshes after a command or a server event) before the Manager goes. */
    public void stop() {
        try {
            idle(300);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ScreensTestSupport.settle();
        managerController.destroy();
        NetworkPresence.stop();
        HouseServer.reset();
    }

    /**
     * Runs the main looper, its clock moving as a device's does while a user waits (a tap's click comes
     * after the finger lifts), and waits a little for background work, until the condition holds.
     */
    public static boolean waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Answers every notification pending on the stand-in server, as a user elsewhere does. */
    public static void answerAllNotifications() {
        HouseServer server = HouseServer.getInstance();
        for (ExtendedNotificationData pending : server.getNotifications()) {
            ExtendedNotificationResponse answer = new ExtendedNotificationResponse();
            answer.NotificationId = pending.NotificationId;
            server.respondToNotifications(new ExtendedNotificationResponse[] {answer});
        }
    }

    /** Lets the given time pass on the main looper's clock (animations, delayed posts) and in real time (background work). */
    public static void idle(long ms) throws Exception {
        for (long done = 0; done < ms; done += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next activity that the given one started, built and shown; null if none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger tap on the view (down then up at its centre, through its window), as the touch listeners of the rows expect. */
    public static void tap(View view) {
        tapOnScreen(view);
    }

    /**
     * A finger tap where the view shows in its window: the window dispatches it, so the view that
     * lies on top at that point gets it, as on a screen. No finger reaches a view that does not show.
     */
    public static void tapOnScreen(View view) {
        ScreensViews.touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Types the code on a code pad with a finger, key by key (its keys are button_0 to button_9). */
    public static void tapDigits(View pad, String code) throws Exception {
        for (char digit : code.toCharArray()) {
            tapOnScreen(pad.findViewById(pad.getResources().getIdentifier("button_" + digit, "id", pad.getContext().getPackageName())));
            idle(300);
        }
    }

    /** Scrolls the list to the row as a user does, when it is not on screen, and taps the row with a finger. */
    public static void tapRow(android.widget.AbsListView list, int position) throws Exception {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idle(300);
        }
        tapOnScreen(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Taps a date field, sets the day in the date picker that it shows and presses its OK. */
    public static void pickDate(View field, Calendar day) throws Exception {
        tapOnScreen(field);
        idle(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tapOnScreen(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        idle(300);
    }

    /** Taps the dashboard tile that holds the given view (its first clickable ancestor). */
    public static void tapTile(View inTile) {
        View tile = inTile;
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tap(tile);
    }

    /** Starts the dashboard, taps one of its menu buttons and returns the screen it opens. */
    public static Activity openFromDashboard(int buttonId) throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(300);
        tap(dashboard.findViewById(buttonId));
        return follow(dashboard);
    }

    /** Drags the given row of the list by its handle (the view with id drag) onto another row and drops it there. */
    public static void drag(android.widget.ListView list, int fromChild, int toChild) {
        View handle = list.getChildAt(fromChild).findViewById(com.welvera.android.domovea.builtin.R.id.drag);
        int[] at = new int[2];
        int[] origin = new int[2];
        list.getLocationOnScreen(origin);
        handle.getLocationOnScreen(at);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        View target = list.getChildAt(toChild);
        float y2 = target.getTop() + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] ys = {y, y2, y2};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + i * 50, actions[i], x, ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Draws the dialog shown last (over the given activity) into a PNG under target/tablet/. */
    public static void shotDialog(Activity activity, String name) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog shows");
        }
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        idle(1000);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        save(bitmap, name);
        System.out.println("TABLET screen " + name + ": dialog over " + activity.getClass().getName());
    }

    /** Draws the activity's window into a PNG under target/tablet/. */
    public static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // View animations start on the first frame drawn: draw once, let them run, then draw the picture.
        root.draw(new Canvas(bitmap));
        idle(1000);
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File file = save(bitmap, name);
        System.out.println("TABLET screen " + name + ": " + activity.getClass().getName() + " -> " + file.getPath());
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File dir = new File("target/tablet");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
