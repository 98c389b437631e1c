package com.welvera.android.domovea.builtin.ui.builtin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.open.client.standin.HouseServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Finds and taps what the dashboard and the devices screens show, as a user does: by the text on
 * screen; and reads back what the stand-in home server then reports.
 */
public final class ScreensViews {

    private ScreensViews() {
    }

    /** The first shown text view under root whose text is the given one, or null. */
    public static TextView text(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows the text. */
    public static void shows(final Activity activity, final String text) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** Taps the clickable view (a button, a tile's slot, a cell) that shows the given text. */
    public static void press(View root, String label) throws Exception {
        View view = text(root, label);
        assertNotNull(label, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // On its page first, as a finger turns the pages to what it looks for.
        for (View page = view; page.getParent() instanceof View; page = (View) page.getParent()) {
            if (page.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) page.getParent();
                pager.setCurrentItem(pager.getCurrentItem() + (page.getLeft() - pager.getScrollX()) / (pager.getWidth() + pager.getPageMargin()), false);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(view);
    }

    /** A finger's tap at the centre of a view that shows, dispatched through its window. */
    public static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap at this point of a view that shows; then the clock moves on as before a finger's next tap. */
    public static void tap(View view, float x, float y) {
        touch(view, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A finger's down and up at this point of a view that shows, dispatched through its window (the
     * view on top there takes it).
     */
    public static void touch(View view, float x, float y) {
        assertTrue("no tap reaches a view that does not show", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("no tap reaches a point out of the window", at[0] + x < view.getRootView().getWidth() && at[1] + y < view.getRootView().getHeight());
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    /** Connects to the stand-in server, starts home as the app does, and follows its menu to the devices screen once it shows the group. */
    public static Activity openDevices(String group) throws Exception {
        ScreensTestSupport.connect(ScreensTestSupport.startManager());
        final DashboardActivity home = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.menu_device_button) != null;
            }
        });
        tap(home.findViewById(R.id.menu_device_button));
        Activity devices = follow(home);
        shows(devices, group);
        return devices;
    }

    /** The next activity that the given one started, started as the system starts it. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return ScreensTestSupport.launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Waits until the stand-in server reports the value for a property of a device. */
    public static void reports(final String urn, final String property, final String value) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(HouseServer.getInstance().getDeviceProperties(urn, false).Properties.get(property));
            }
        });
    }

    /**
     * The contrast of a shown text's colour with the colour drawn most in its box as its window draws (under the native
     * graphics), from their relative luminances: 1 is none, black on white is 21.
     */
    public static double contrast(TextView text) {
        View root = text.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        text.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        int behind = 0;
        int most = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(bitmap.getWidth(), at[0] + text.getWidth()); x++) {
            for (int y = Math.max(0, at[1]); y < Math.min(bitmap.getHeight(), at[1] + text.getHeight()); y++) {
                int colour = bitmap.getPixel(x, y);
                int count = counts.containsKey(colour) ? counts.get(colour) + 1 : 1;
                counts.put(colour, count);
                if (count > most) {
                    most = count;
                    behind = colour;
                }
            }
        }
        double a = luminance(text.getCurrentTextColor());
        double b = luminance(behind);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int colour) {
        int[] channels = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        double[] weights = {0.2126, 0.7152, 0.0722};
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
