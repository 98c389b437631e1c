package com.welvera.android.domovea.builtin.ui.mobile.smartphone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.local.ManualAddLocalConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the smartphone UI at its connection screen on a phone screen, against the stand-in home
 * server: adds the server by its typed address, connects to it, then opens the menu's screens.
 * Saves a PNG of each screen under target/smartphone/ and prints which activity shows.
 * Not a test (its name keeps it out of the plain test run):
 * mvn -o test -Dtest=SmartphoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartphoneStart {

    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void run() throws Exception {
        final Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        TabletHarness.idle(300);
        shot(connection, "01-connection");

        // Add the home server by its typed address.
        final Activity manual = Robolectric.buildActivity(ManualAddLocalConnectionActivity.class).setup().get();
        TabletHarness.idle(300);
        EditText address = (EditText) manual.findViewById(R.id.house_info_edit_text);
        address.setText("127.0.0.1");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shot(manual, "02-manual-add");
        final Activity[] back = new Activity[1];
        assertTrue("server not added", TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                back[0] = TabletHarness.follow(manual);
                return back[0] != null;
            }
        }, 10000));

        // Back on the connection screen (brought back by the add): tap the server.
        final Activity connected = back[0];
        TabletHarness.idle(500);
        final ListView servers = (ListView) connected.findViewById(R.id.serverlistView);
        shot(connected, "03-connection-servers");
        View first = servers.getChildAt(0);
        assertNotNull("no server row", first);
        tap(first);
        final Activity[] menu = new Activity[1];
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                menu[0] = TabletHarness.follow(connected);
                return menu[0] != null;
            }
        }, 15000);
        assertNotNull("menu not reached", menu[0]);
        TabletHarness.idle(500);
        shot(menu[0], "04-menu");

        // The menu's shortcuts and its settings button, each screen in turn.
        int[] buttons = {R.id.dashboard_button, R.id.device_button, R.id.favorite_button, R.id.sequence_button,
                R.id.camera_button, R.id.housestatus_button, R.id.security_button, R.id.right_button};
        String[] names = {"05-dashboard", "06-devices", "07-favorites", "08-automation", "09-cameras", "10-house-status",
                "11-security", "12-settings"};
        for (int i = 0; i < buttons.length; i++) {
            open(menu[0], menu[0].findViewById(buttons[i]), names[i]);
        }
    }

    /** Clicks the view, then shows and saves the screen that it opens; returns that screen. */
    static Activity open(final Activity from, View view, String name) throws Exception {
        assertNotNull(name + ": nothing to click", view);
        view.performClick();
        final Activity[] next = new Activity[1];
        TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = TabletHarness.follow(from);
                return next[0] != null;
            }
        }, 5000);
        assertNotNull(name + " not reached", next[0]);
        TabletHarness.idle(500);
        shot(next[0], name);
        return next[0];
    }

    /** A still touch (down then up) on the view, as a finger's tap. */
    static void tap(View view) {
        touch(view, 0);
    }

    /** A horizontal swipe of half the view's width across the view. */
    static void swipe(View view) {
        touch(view, view.getWidth() / 2f);
    }

    private static void touch(View view, float dx) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 4f;
        float y = view.getHeight() / 2f;
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x + dx, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Draws the activity's window into a PNG under target/smartphone/. */
    static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/smartphone");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("SMARTPHONE screen " + name + ": " + activity.getClass().getName() + " -> " + file.getPath());
    }
}
