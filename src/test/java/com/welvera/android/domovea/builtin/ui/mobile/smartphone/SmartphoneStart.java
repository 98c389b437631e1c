package com.welvera.android.domovea.builtin.ui.mobile.smartphone;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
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

/**
 * Starts the smartphone UI at its connection screen on a phone screen, against the stand-in home
 * server: adds the server by its typed address, connects to it, then opens the menu's screens.
 * Saves a PNG of each screen under target/smartphone/ and prints which activity shows.
 * Not a test (its name keeps it out of the plain test run):
 * mvn -o test -Dtest=SmartphoneStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {DeviceHost.AudioOutput.class, DeviceHost.Services.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartphoneStart {

    private final SmartphoneHarness harness = new SmartphoneHarness();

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
        Activity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        TabletHarness.idle(300);
        shot(connection, "01-connection");

        // Add the home server by its typed address; back on the connection screen, tap it.
        Activity connected = SmartphoneHarness.addTypedServer();
        shot(connected, "02-connection-servers");
        Activity menu = SmartphoneHarness.connect(connected);
        shot(menu, "03-menu");

        // The menu's shortcuts and its settings button, each screen in turn.
        int[] buttons = {R.id.dashboard_button, R.id.device_button, R.id.favorite_button, R.id.sequence_button,
                R.id.camera_button, R.id.housestatus_button, R.id.security_button, R.id.right_button};
        String[] names = {"04-dashboard", "05-devices", "06-favorites", "07-automation", "08-cameras", "09-house-status",
                "10-security", "11-settings"};
        Activity[] screens = new Activity[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            screens[i] = SmartphoneHarness.open(menu, menu.findViewById(buttons[i]));
            shot(screens[i], names[i]);
        }

        // A few screens further: the archives filter, the cameras' right button; About, the
        // settings' last row; the notifications, from the menu's notifications.
        shot(SmartphoneHarness.open(screens[4], screens[4].findViewById(R.id.right_text_button)), "12-archives-filter");
        ListView settings = (ListView) screens[7].findViewById(R.id.settings_listview);
        int about = settings.getCount() - 1;
        SmartphoneHarness.tapRow(settings, about);
        SmartphoneHarness.idle(300);
        shot(SmartphoneHarness.next(screens[7], 3000), "13-about");
        shot(Robolectric.buildActivity(NotificationListActivity.class).setup().get(), "14-notifications");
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
