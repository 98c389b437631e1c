package com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.DevicesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet dashboard, connected to the stand-in home server: its tiles, the settings popup and
 * the menu bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class DashboardActivityTest {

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
    public void showsTheHouseTilesTheSettingsPopupAndTheMenu() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        assertEquals("HOMESERVER", ((TextView) dashboard.findViewById(R.id.dashboard_house_name)).getText().toString());
        // Three columns on a landscape tablet: clock, security and notifications in the first.
        assertTrue(((android.view.ViewGroup) dashboard.findViewById(R.id.dashboard_column_c)).getChildCount() >= 2);

        dashboard.findViewById(R.id.right_button).performClick();
        TabletHarness.idle(500);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals(4, ((ListView) settings.findViewById(R.id.settings_listview)).getCount());
        settings.dismiss();

        TabletHarness.tap(dashboard.findViewById(R.id.devices_button));
        assertEquals(DevicesActivity.class, TabletHarness.follow(dashboard).getClass());
    }
}
