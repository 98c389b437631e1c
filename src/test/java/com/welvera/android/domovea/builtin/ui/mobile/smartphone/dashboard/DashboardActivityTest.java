package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.notifications.NotificationModel;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder.NotificationCellViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationDetailActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.notifications.NotificationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The smartphone dashboard, opened from the menu: its cells, and its notifications cell leading to
 * the notifications list and a notification's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DashboardActivityTest {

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
        int row = -1;
        for (int i = 0; i < cells.getCount(); i++) {
            if (cells.getItemAtPosition(i) instanceof NotificationCellViewBuilder) {
                row = i;
            }
        }
        assertTrue("no notifications cell", row >= 0);
        View cell = cells.getChildAt(row - cells.getFirstVisiblePosition());
        // A cell with nothing to expand opens its screen at once.
        cells.performItemClick(cell, row, cells.getItemIdAtPosition(row));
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
        notifications.performItemClick(notifications.getChildAt(first), first, notifications.getItemIdAtPosition(first));
        Activity detail = SmartphoneHarness.next(list, 3000);
        assertEquals(NotificationDetailActivity.class, detail.getClass());
    }
}
