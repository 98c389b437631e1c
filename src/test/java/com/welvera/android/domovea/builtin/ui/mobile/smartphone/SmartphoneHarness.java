package com.welvera.android.domovea.builtin.ui.mobile.smartphone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local.ManualAddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.remote.AddRemoteConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.portal.CameraServer;
import standin.portal.PortalServer;

/**
 * The tablet harness (wifi, stand-in home server, Manager) with the smartphone UI's ways in: add
 * the stand-in server by its typed address and connect to it from the connection screen, as a user
 * does; touches as a finger gives them.
 */
public class SmartphoneHarness extends TabletHarness {

    /**
     * The screen flags that DomoveaActivity keeps for the process (a device's screen does not
     * change) are forgotten, so that a test that ran on a tablet screen before leaves none here.
     */
    @Override
    public void start() throws Exception {
        for (String flag : new String[] {"lazyIsTablet", "lazyIsTabletDevicesActivated"}) {
            Field field = DomoveaActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, null);
        }
        super.start();
    }

    /** Adds the stand-in server by its typed address; returns the connection screen that the add brings back. */
    public static Activity addTypedServer() throws Exception {
        final Activity manual = Robolectric.buildActivity(ManualAddLocalConnectionActivity.class).setup().get();
        idle(300);
        EditText address = (EditText) manual.findViewById(R.id.house_info_edit_text);
        address.setText("127.0.0.1");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Activity connection = next(manual, 10000);
        assertNotNull("server not added", connection);
        idle(500);
        return connection;
    }

    /** Taps the first server of the connection screen; returns the menu that the connection opens. */
    public static Activity connect(Activity connection) throws Exception {
        ListView servers = (ListView) connection.findViewById(R.id.serverlistView);
        tap(servers.getChildAt(0));
        Activity menu = next(connection, 15000);
        assertNotNull("menu not reached", menu);
        idle(500);
        return menu;
    }

    /** Logs in to the stand-in portal's account from the connection screen; returns the menu of the house opened. */
    public static Activity logIn(String login, String password) throws Exception {
        PortalServer.start();
        CameraServer.start();
        Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        idle(300);
        // No server yet: the row that adds one, then the remote row.
        ListView rows = (ListView) connection.findViewById(R.id.serverlistView);
        tapOnScreen(rows.getChildAt(1));
        idle(300);
        Activity account = next(connection, 3000);
        assertTrue(account instanceof AddRemoteConnectionActivity);
        ((EditText) account.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) account.findViewById(R.id.passwordEditText)).setText(password);
        tapOnScreen(account.findViewById(R.id.okButton));
        idle(300);
        Activity menu = next(account, 15000);
        assertNotNull("menu not reached", menu);
        idle(500);
        return menu;
    }

    /** The screen that the given one starts within the time given, built and shown; null if none. */
    public static Activity next(final Activity from, long timeoutMs) throws Exception {
        final Activity[] next = new Activity[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = follow(from);
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Taps the view with a finger where it shows; returns the screen that it opens. */
    public static Activity open(Activity from, View view) throws Exception {
        assertNotNull("nothing to tap", view);
        tapOnScreen(view);
        idle(300);
        Activity next = next(from, 5000);
        assertNotNull("no screen opened", next);
        idle(300);
        return next;
    }

    /** A still touch (down then up) on the view where it shows in its window, as a finger's tap. */
    public static void tap(View view) {
        touch(view, 0);
    }

    /** A horizontal swipe (down, move, up) of half the view's width across the view, through its window. */
    public static void swipe(View view) {
        touch(view, view.getWidth() / 2f);
    }

    private static void touch(View view, float dx) {
        assertTrue("no finger reaches a view that does not show", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 4f;
        float y = at[1] + view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        if (dx != 0) {
            view.getRootView().dispatchTouchEvent(move);
        }
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        move.recycle();
        up.recycle();
    }
}
