package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.notifications.NotificationService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The qualifiers select resources for a 1280 by 800 dp screen in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NotificationsListActivityTest {

    /**
     * Kept in a field because setUp's wait and the first test's final check both query its
     * NotificationService.
     */
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
        // Two pending in the house, ten more basic ones: 12 notifications, two pages of 10.
        for (int i = 0; i < 10; i++) {
            // Only the title and message differ between the ten calls; the other arguments are the
            // same for all of them.
            HouseServer.getInstance().raiseNotification(0, 1, "Info " + i, "Message " + i, null, null, 0);
        }
        // The app sees the new notifications only after some delay, so the test polls until the
        // service list reaches 12; the page count asserted later depends on exactly that number.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getBusinessService(NotificationService.class).getNotications().size() == 12;
            }
        });
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    @Test
    public void pagesFiltersOpensAndDeletesAll() throws Exception {
        final NotificationsListActivity activity = ScreensTestSupport.launch(NotificationsListActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // 12 notifications at 10 per page give 2 pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The next button is visible while another page follows; once the filter leaves a single
        // page, it is expected to become invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());

        // Filter popup: doorphone only (fifth category), one page with the doorbell.
        new NotificationFilterPopupFragment(activity, null).show(activity.getSupportFragmentManager(), "NotificationFilter");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("NotificationFilter") != null;
            }
        });
        View filter = activity.getSupportFragmentManager().findFragmentByTag("NotificationFilter").getView();
        // Tapping button_5 and then ok_button applies the filter; the adapter count is read
        // straight after the OK tap with no wait, so the pager must update synchronously.
        ScreensViews.tap(filter.findViewById(R.id.button_5));
        ScreensViews.tap(filter.findViewById(R.id.ok_button));
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button).getVisibility());

        // Extended notification: its dialog offers Yes and No, Yes answers the server.
        activity.onCategoriesSelected(Arrays.asList(NotificationFilterCategory.MEDIUM));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.notification_time) != null;
            }
        });
        // The cell of the first notification (its time sits in the cell's first column).
        ScreensViews.tap((View) activity.findViewById(R.id.notification_time).getParent().getParent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("notifFragment") != null;
            }
        });
        // The detail dialog is added under the tag notifFragment; in this dialog buttonA is Yes
        // and buttonB is No, and both must be visible.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("notifFragment");
        Button yes = (Button) dialog.getView().findViewById(R.id.buttonA);
        assertEquals(View.VISIBLE, yes.getVisibility());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.buttonB).getVisibility());
        ScreensViews.tap(yes);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // HouseServer records an answer per notification id; polling until it is non-null
                // waits for the reply to reach the server.
                return HouseServer.getInstance().getNotificationResponse("notif-laundry") != null;
            }
        });
        // The Yes answer is expected to be stored as 2 for this notification.
        assertEquals(Integer.valueOf(2), HouseServer.getInstance().getNotificationResponse("notif-laundry"));

        // Delete all, after the confirmation.
        activity.onCategoriesSelected(null);
        ScreensViews.tap(activity.findViewById(R.id.delete_all));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("popup") != null;
            }
        });
        // button_1 in the fragment tagged popup confirms the deletion.
        ScreensViews.tap(activity.getSupportFragmentManager().findFragmentByTag("popup").getView().findViewById(R.id.button_1));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE;
            }
        });
        // Checked on the service as well as on screen, so the deletion reached NotificationService
        // and not only the list view.
        assertTrue(manager.getBusinessService(NotificationService.class).getNotications().isEmpty());
    }

    /**
     * Waits for a rendered cell, taps the first one (the grandparent of its time view), then waits
     * until the detail fragment exists and has its view, because callers read buttons from that
     * view right away.
     */
    private static void openFirstCell(final NotificationsListActivity activity) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.notification_time) != null;
            }
        });
        ScreensViews.tap((View) activity.findViewById(R.id.notification_time).getParent().getParent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("notifFragment") != null
                        && activity.getSupportFragmentManager().findFragmentByTag("notifFragment").getView() != null;
            }
        });
    }

    @Test
    public void securityAndDoorphoneDialogs() throws Exception {
        // Informational, so that no popup is raised for it: the popup path has no dialog for a security alert.
        final String intrusion = HouseServer.getInstance().raiseNotification(3, 1, "Alarm", "IsIntrusion", null, null, 0);
        final NotificationsListActivity activity = ScreensTestSupport.launch(NotificationsListActivity.class, new Intent());

        // Security: OK validates it on the server.
        activity.onCategoriesSelected(Arrays.asList(NotificationFilterCategory.SECURITY));
        openFirstCell(activity);
        Fragment security = activity.getSupportFragmentManager().findFragmentByTag("notifFragment");
        // The detail fragment's class depends on the notification's category; in
        // SecurityNotificationDetailFragment, buttonB is OK.
        assertTrue(security instanceof SecurityNotificationDetailFragment);
        ScreensViews.tap(security.getView().findViewById(R.id.buttonB));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HouseServer.getInstance().getNotificationResponse(intrusion) != null;
            }
        });

        // Doorphone: the snapshot, then "see the camera" opens the camera screen.
        activity.onCategoriesSelected(Arrays.asList(NotificationFilterCategory.DOORPHONE));
        openFirstCell(activity);
        final Fragment doorphone = activity.getSupportFragmentManager().findFragmentByTag("notifFragment");
        assertTrue(doorphone instanceof DoorphoneNotificationDialogFragment);
        // For this notification the doorphone dialog shows the snapshot view and hides
        // open_button.
        assertEquals(View.VISIBLE, doorphone.getView().findViewById(R.id.camera).getVisibility());
        assertEquals(View.GONE, doorphone.getView().findViewById(R.id.open_button).getVisibility());
        // see_button both answers the notification, which the wait on notif-doorbell's response
        // confirms, and starts CameraActivity.
        ScreensViews.tap(doorphone.getView().findViewById(R.id.see_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HouseServer.getInstance().getNotificationResponse("notif-doorbell") != null;
            }
        });
        // getNextStartedActivity consumes the intent recorded by the shadow application; it must
        // name CameraActivity and carry a non-null Camera extra.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertNotNull(camera.getParcelableExtra("Camera"));
    }
}
