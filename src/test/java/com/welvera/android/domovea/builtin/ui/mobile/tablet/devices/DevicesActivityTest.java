package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet devices screen, reached from the dashboard's menu bar: the group tree beside the
 * house's devices, and a device's detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class DevicesActivityTest {

    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        harness.connectToHomeServer();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void listsTheGroupsAndTheDevicesAndOpensADeviceDetail() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(300);
        TabletHarness.tap(dashboard.findViewById(R.id.devices_button));
        Activity devices = TabletHarness.follow(dashboard);
        TabletHarness.idle(500);

        assertEquals(5, ((ListView) devices.findViewById(R.id.groups_listView)).getCount());
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        View alarm = null;
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = (TextView) list.getChildAt(row).findViewById(R.id.device_name);
            if ("Alarm control".equals(name.getText().toString())) {
                alarm = list.getChildAt(row);
            }
        }
        assertNotNull(alarm);
        TabletHarness.tap(alarm);
        TabletHarness.idle(500);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Alarm control", ((TextView) detail.findViewById(R.id.deviceDetailName)).getText().toString());
    }
}
