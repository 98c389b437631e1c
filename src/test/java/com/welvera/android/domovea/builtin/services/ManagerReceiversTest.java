/*
 * Robolectric test that creates the Manager service and checks how other components reach it. Its
 * binder returns the Manager itself. The receivers for connectivity changes, TIME_UPDATE and the
 * doorphone action are the ConnectionService, TimeService and DoorphoneSIPClientService instances.
 * A repeating ten-second alarm sends TIME_UPDATE, and each such broadcast calls the registered
 * time listeners once. Destroying the service unregisters the TIME_UPDATE receiver.
 */
package com.welvera.android.domovea.builtin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.time.TimeListener;
import com.welvera.android.domovea.builtin.services.time.TimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The Manager service as the activities reach it: its binder, its three receivers and the clock
 * alarm that drives the time listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerReceiversTest {

    /**
     * Returns the first registered receiver whose filter has the action, or null when none does,
     * which lets the test show unregistration.
     */
    private static Object receiverFor(Application app, String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return wrapper.getBroadcastReceiver();
            }
        }
        return null;
    }

    @Test
    public void bindsServicesRegistersItsReceiversAndTicksTheClockEveryTenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<Manager> controller = Robolectric.buildService(Manager.class).create();
        Manager manager = controller.get();
        assertTrue(manager.isReady());
        // The local binder hands back the very Manager instance, so activities call it directly.
        assertSame(manager, ((Manager.LocalBinder) manager.onBind(new Intent(app, Manager.class))).getService());

        assertSame(manager.getBusinessService(ConnectionService.class), receiverFor(app, ConnectivityManager.CONNECTIVITY_ACTION));
        assertSame(manager.getBusinessService(TimeService.class), receiverFor(app, "TIME_UPDATE"));
        assertSame(manager.getBusinessService(DoorphoneSIPClientService.class),
                receiverFor(app, "com.welvera.android.domovea.builtin.doorphoneserver.ACTION_DOORPHONE"));

        // The repeating alarm is the clock: every 10000 ms its pending intent broadcasts
        // TIME_UPDATE to the TimeService receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals("TIME_UPDATE", shadowOf(alarm.operation).getSavedIntent().getAction());

        // One-element array so the anonymous listener can count ticks.
        final int[] ticks = new int[1];
        manager.getBusinessService(TimeService.class).registerTimeListener(new TimeListener() {
            @Override
            public void onTimeChanged() {
                ticks[0]++;
            }
        });
        app.sendBroadcast(new Intent("TIME_UPDATE"));
        // The broadcast is delivered on the main looper, so it must be idled before counting; one
        // broadcast gives exactly one tick.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ticks[0]);
        controller.destroy();
        assertNull(receiverFor(app, "TIME_UPDATE"));
    }
}
