package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.notifications.Notification;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationModel;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraArchivesDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.HomeStatusCellViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.LightGroupCellViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.NotificationCellViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.SecurityGroupCellViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.CodeKeyboardActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.status.StatusActivity;

import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The smartphone dashboard, opened from the menu: its cells, and its notifications cell leading to
 * the notifications list and a notification's detail, where it is answered. The list's commands
 * acknowledge all the notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DashboardActivityTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own harness.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void notificationsCellLeadsToTheListAndADetail() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity dashboard = SmartphoneHarness.open(menu, menu.findViewById(R.id.dashboard_button));
        assertEquals(DashboardActivity.class, dashboard.getClass());
        ListView cells = (ListView) dashboard.findViewById(R.id.dashboard_list);
        // Scans every row and keeps the last one whose item is a notification cell; it stays -1 if
        // there is none.
        int row = -1;
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItemAtPosition(i) instanceof NotificationCellViewBuilder) {
                row = i;
            }
        }
        assertTrue("no notifications cell", row >= 0);
        // A cell with nothing to expand opens its screen at once.
        SmartphoneHarness.tapRow(cells, row);
        // The list screen must open within 3000 ms of the tap.
        Activity list = SmartphoneHarness.next(dashboard, 3000);
        assertEquals(NotificationListActivity.class, list.getClass());

        SmartphoneHarness.idle(500);
        ListView notifications = (ListView) list.findViewById(R.id.notificationListView);
        assertTrue("no notification listed", notifications.getCount() > 0);
        // The rows under each category header are the notifications.
        int first = 0;
        while (!(notifications.getItemAtPosition(first) instanceof NotificationModel)) {
            first++;
        }
        SmartphoneHarness.tapRow(notifications, first);
        final Activity detail = SmartphoneHarness.next(list, 3000);
        assertEquals(NotificationDetailActivity.class, detail.getClass());

        // Its answer (the stand-in's notifications, extended and doorphone, each have a second
        // button) goes to the home server and closes the detail.
        SmartphoneHarness.idle(300);
        // The detail receives its notification as the "Notification" extra; the message shown must
        // match it.
        final Notification notification = detail.getIntent().getParcelableExtra("Notification");
        assertEquals(notification.message, ((TextView) detail.findViewById(R.id.notification_message)).getText().toString());
        SmartphoneHarness.tapOnScreen(detail.findViewById(R.id.second_button));
        assertTrue("no answer", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Passes only when the home server has a response recorded for this notification's
                // id and the detail is finishing.
                return HouseServer.getInstance().getNotificationResponse(notification.notificationId) != null && detail.isFinishing();
            }
        }, 5000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationsListRowsFillItsWidthAndItsCommandsAcknowledgeAll() throws Exception {
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        ListView notifications = (ListView) list.findViewById(R.id.notificationListView);
        // At least two children are needed because child 1 is measured below.
        assertTrue("no notification listed", notifications.getChildCount() > 1);
        // At 360dp wide and xhdpi, a density of 2, the screen is 720 px wide, and a row must span
        // all of it.
        assertEquals(list.getResources().getDisplayMetrics().widthPixels, notifications.getChildAt(1).getWidth());
        // The title text must reach a contrast ratio of at least 3.
        assertTrue(ScreensViews.contrast((TextView) notifications.getChildAt(1).findViewById(R.id.notification_title)) >= 3);

        SmartphoneHarness.tapOnScreen(list.findViewById(R.id.commands_button));
        SmartphoneHarness.idle(300);
        View acknowledgeAll = list.findViewById(R.id.close_all_notifications);
        // The acknowledge-all command must have a non-zero size once the commands are shown, so it
        // is really tappable.
        assertTrue(acknowledgeAll.getWidth() > 0 && acknowledgeAll.getHeight() > 0);
        SmartphoneHarness.tapOnScreen(acknowledgeAll);
        SmartphoneHarness.idle(300);
        // Acknowledging all asks for confirmation; the latest dialog's positive button confirms
        // it.
        SmartphoneHarness.tapOnScreen(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue("notifications not acknowledged", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the home server has no notifications left.
                return HouseServer.getInstance().getNotifications().length == 0;
            }
        }, 5000));
    }

    @Test
    public void aDoorphoneDetailRecreatedByTheSystemStillOpensItsArchive() throws Exception {
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        final String ring = HouseServer.getInstance().raiseNotification(1, 4, "Doorbell", "Someone rang", "urn:house:cam:front-door", new int[] {0}, 0);
        // A one-element array lets the anonymous Callable hand back the notification it found.
        final Notification[] rung = new Notification[1];
        assertTrue("no ring", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // On each poll, scans the app's notifications for the raised id.
                for (Notification notification : harness.manager.getBusinessService(NotificationService.class).getNotications()) {
                    if (ring.equals(notification.notificationId)) {
                        rung[0] = notification;
                    }
                }
                return rung[0] != null;
            }
        }, 5000));
        // The detail is built directly from an intent carrying the found notification, so the
        // controller can recreate it.
        final ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class).putExtra("Notification", rung[0])).setup();
        SmartphoneHarness.idle(300);
        // The system builds the screen again (the phone turned); its fragment comes back from its arguments.
        detail.recreate();
        SmartphoneHarness.idle(500);
        // Clears earlier started activities, so the one read next comes from this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SmartphoneHarness.tapOnScreen(detail.get().findViewById(R.id.first_button));
        final Intent[] archive = new Intent[1];
        // The detail's activity comes from detail.get() on each poll, so it is the recreated one.
        assertTrue("no archive opened", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                archive[0] = shadowOf(detail.get()).getNextStartedActivity();
                return archive[0] != null;
            }
        }, 5000));
        // The intent must target the archive detail screen.
        assertEquals(CameraArchivesDetailActivity.class, SmartphoneHarness.activityClass(archive[0]));
    }

    /**
     * Returns the first position whose item is an instance of the given class; if there is none,
     * fails with an AssertionError naming that class.
     */
    private static int row(ListView cells, Class<?> cell) {
        for (int i = 0; i < cells.getCount(); i++) {
            if (cell.isInstance(cells.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell " + cell.getSimpleName());
    }

    @Test
    public void lightsCellSwitchesThemOnAndStatusAndSecurityCellsOpenTheirScreens() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity dashboard = SmartphoneHarness.open(menu, menu.findViewById(R.id.dashboard_button));
        ListView cells = (ListView) dashboard.findViewById(R.id.dashboard_list);

        // The lights cell unfolds its all-on / all-off buttons.
        int lights = row(cells, LightGroupCellViewBuilder.class);
        SmartphoneHarness.tapRow(cells, lights);
        // A long idle lets the cell unfold before its button is looked up.
        SmartphoneHarness.idle(1500);
        // ListView children hold only the visible rows, so a child index is the position minus the
        // first visible position; for example, position 5 with position 3 first visible is child
        // 2.
        SmartphoneHarness.tapOnScreen(cells.getChildAt(lights - cells.getFirstVisiblePosition()).findViewById(R.id.button_2));
        assertTrue("lights not on", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:light-living", false).Properties.get("PowerState"));
            }
        }, 5000));

        int status = row(cells, HomeStatusCellViewBuilder.class);
        // Scrolls so the status row is visible before it is tapped.
        cells.setSelection(status);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(cells, status);
        assertEquals(StatusActivity.class, SmartphoneHarness.next(dashboard, 3000).getClass());

        int security = row(cells, SecurityGroupCellViewBuilder.class);
        cells.setSelection(security);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(cells, security);
        SmartphoneHarness.idle(1500);
        // The same position-to-child mapping finds the unfolded security cell.
        View cell = cells.getChildAt(security - cells.getFirstVisiblePosition());
        assertEquals(CodeKeyboardActivity.class, SmartphoneHarness.open(dashboard, cell.findViewById(R.id.button_2)).getClass());
    }

    @Test
    public void aSelectedLastCellGoneWithTheNotificationsLeavesTheOtherCellsTappable() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity dashboard = SmartphoneHarness.open(menu, menu.findViewById(R.id.dashboard_button));
        final ListView cells = (ListView) dashboard.findViewById(R.id.dashboard_list);
        final int count = cells.getCount();
        // Selects and taps the last cell, so a row is selected when the cell count changes.
        cells.setSelection(count - 1);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(cells, count - 1);
        SmartphoneHarness.idle(500);
        // The notifications are answered elsewhere: their cell leaves the dashboard.
        SmartphoneHarness.answerAllNotifications();
        assertTrue("notifications cell still shown", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cells.getCount() == count - 1;
            }
        }, 5000));
        // The status cell must still be found and open its screen once the selected cell is gone.
        int status = row(cells, HomeStatusCellViewBuilder.class);
        cells.setSelection(status);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(cells, status);
        assertEquals(StatusActivity.class, SmartphoneHarness.next(dashboard, 3000).getClass());
    }
}
