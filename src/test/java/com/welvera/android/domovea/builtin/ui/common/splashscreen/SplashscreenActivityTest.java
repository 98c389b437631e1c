/*
 * Robolectric test of the splash launch on a 10-inch panel: it binds a real Manager service,
 * checks that the platform details and the database are stored, and times the hand-off to
 * ConnectionActivity around the hardware popup. waitForStartedActivity polls the application's
 * recorded starts and idles the main looper as real time passes, so the splash timer can fire.
 */
package com.welvera.android.domovea.builtin.ui.common.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launch of the built-in UI, on a 10-inch panel whose maker is not the expected one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SplashscreenActivityTest {

    /**
     * Returns the next recorded activity start, or null once timeoutMs of real time has passed.
     * Each round sleeps 20 ms, idles the main looper so posted timers run, then takes any start
     * off the shadow's queue.
     */
    private static Intent waitForStartedActivity(Application app, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launchStoresThePlatformWarnsOnceAndOpensTheConnectionScreenAfterFourSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Manager> manager = Robolectric.buildService(Manager.class).create();
        // Registers the created Manager's binder for its intent, so that the splash screen's
        // bindService connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Manager.class), new ComponentName(app, Manager.class),
                manager.get().onBind(new Intent(app, Manager.class)));

        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlatformInfo.isBuiltIn(app));
        assertEquals(BuiltinSizeEnum.TEN, PlatformInfo.getBuiltinSize(app));
        assertTrue(app.getDatabasePath("DomoveaDB").exists());

        // The hardware popup holds the timer until it is closed.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // With the popup showing, nothing may start for 4.5 s. After button_1 closes it, a start
        // must come within 6 s but no sooner than 4 s, so the delay is counted from the close.
        assertNull(waitForStartedActivity(app, 4500));
        long closed = System.currentTimeMillis();
        ScreensViews.tap(popup.findViewById(R.id.button_1));
        Intent next = waitForStartedActivity(app, 6000);
        assertTrue(System.currentTimeMillis() - closed >= 4000);
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());

        // The next launch shows no popup.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Destroys the service built at the start of the test.
        manager.destroy();
    }
}
