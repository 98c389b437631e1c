/*
 * Robolectric tests of the tablet DashboardActivity, each run after the harness has started and
 * connected to the home server. They check the house name, the column layout, the settings popup
 * and the devices button. They also drive tile and dialog commands, whose effects are read back as
 * device properties or notification responses on the HouseServer instance. Dialogs opened by taps
 * are taken from ShadowDialog's latest dialog, and commandIcon finds a command's button by its
 * label text rather than by view ids inside tiles.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import com.welvera.open.client.standin.HouseServer;

import java.util.concurrent.Callable;

/**
 * The tablet dashboard, connected to the stand-in home server: its tiles (their commands, the
 * notifications popup), the settings popup and the menu bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class DashboardActivityTest {

    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        // Connecting in setup means each dashboard built by a test shows the connected house,
        // HOMESERVER.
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
        // The security tile, under the clock, shows its arm button whole.
        ViewGroup security = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.dashboard_column_c)).getChildAt(1);
        // The arm button's bounds are mapped into the tile's coordinates; a bottom at or above the
        // tile's height means nothing is cut off. For example, with a tile 200 high, a bottom of
        // 180 passes and 210 fails.
        View arm = commandIcon(security, dashboard.getString(R.string.label_pushButton_action_on));
        Rect inTile = new Rect(0, 0, arm.getWidth(), arm.getHeight());
        security.offsetDescendantRectToMyCoords(arm, inTile);
        assertTrue(inTile.bottom <= security.getHeight());

        TabletHarness.tapOnScreen(dashboard.findViewById(R.id.right_button));
        TabletHarness.idle(500);
        // The settings popup is the latest dialog shown, and its list has four entries.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals(4, ((ListView) settings.findViewById(R.id.settings_listview)).getCount());
        // Dismissed so the next tap reaches the dashboard's menu bar.
        settings.dismiss();

        TabletHarness.tap(dashboard.findViewById(R.id.devices_button));
        // follow returns the activity the devices button started.
        assertEquals(DevicesActivity.class, TabletHarness.follow(dashboard).getClass());
    }

    @Test
    public void aDoorphoneNotificationShowsItsDialogWhoseLightAndIgnoreAFingerReaches() throws Exception {
        final HouseServer server = HouseServer.getInstance();
        // A doorphone that is not a SIP one: its ring comes as a doorphone notification, alone.
        server.setDeviceProperty("urn:house:cam:front-door", "IsSipDoorphone", "0");
        TabletHarness.answerAllNotifications();
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        // The returned id is kept to look up, later, the response the Ignore command records.
        final String ring = server.raiseNotification(1, 4, "Doorbell", "Someone rang", "urn:house:cam:front-door", new int[] {0}, 0);
        // A second of idle lets the notification reach the dashboard and open its dialog.
        TabletHarness.idle(1000);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's Turn on command, found by its label, must set the garden light's PowerState
        // to 1 on the server.
        TabletHarness.tapOnScreen(commandIcon(dialog.getWindow().getDecorView(), dashboard.getString(R.string.turn_on_key)));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(server.getDeviceProperties("urn:house:dev:light-garden", false).Properties.get("PowerState"));
            }
        }, 5000));
        TabletHarness.tapOnScreen(commandIcon(dialog.getWindow().getDecorView(), dashboard.getString(R.string.doorphone_ignore_key)));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Ignore must both record a response for this notification and close the dialog.
                return server.getNotificationResponse(ring) != null && !dialog.isShowing();
            }
        }, 5000));
    }

    /** The command whose label reads the given text: its icon, beside the label. */
    private static View commandIcon(View view, String label) {
        // A TextView whose text equals the label: the first ImageButton among its parent's
        // children is returned. If the cell has none, the search falls through to the loop, which
        // a TextView, having no children, skips.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            // The label's parent is assumed to be a ViewGroup, the cell holding both label and
            // icon.
            ViewGroup cell = (ViewGroup) view.getParent();
            for (int i = 0; i < cell.getChildCount(); i++) {
                if (cell.getChildAt(i) instanceof ImageButton) {
                    return cell.getChildAt(i);
                }
            }
        }
        // Depth-first in child order; the first match wins, and null means no label in this
        // subtree matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = commandIcon(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aTapOnTheLightsTileOnIconSwitchesTheLightsOn() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        // Searched from the decor view, so the first Turn on label in depth-first order across all
        // tiles is used; its tap must switch the living room light.
        View on = commandIcon(dashboard.getWindow().getDecorView(), dashboard.getString(R.string.label_binaryLight_action_turnOn));
        TabletHarness.tapOnScreen(on);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:light-living", false).Properties.get("PowerState"));
            }
        }, 5000));
    }

    @Test
    public void aTapOnTheSecurityTileArmIconArmsWithTheCode() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        // The search is limited to the first column, where the security tile sits.
        TabletHarness.tapOnScreen(commandIcon(dashboard.findViewById(R.id.dashboard_column_c), dashboard.getString(R.string.label_pushButton_action_on)));
        TabletHarness.idle(500);
        Dialog codePad = ShadowDialog.getLatestDialog();
        // Arming asks for a code: 1234 typed on the pad and validated must set the global alarm's
        // State to 1.
        TabletHarness.tapDigits(codePad.getWindow().getDecorView(), "1234");
        TabletHarness.tapOnScreen(codePad.findViewById(R.id.validate_button));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:alarm-global", false).Properties.get("State"));
            }
        }, 10000));
    }

    @Test
    public void theNotificationsTileListsThemAndOpensOne() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        // The notifications tile is reached through its count text.
        TabletHarness.tapTile(dashboard.findViewById(R.id.notification_count_text));
        TabletHarness.idle(500);
        final Dialog popup = ShadowDialog.getLatestDialog();
        // Looked up inside listFrameLayout, since the popup also has a detail frame.
        ListView list = (ListView) popup.findViewById(R.id.listFrameLayout).findViewById(R.id.notificationListView);
        // Row 0 is the heading of the notifications' category; a finger taps the first notification's row.
        assertTrue(list.getChildAt(1).getHeight() > 0);
        TabletHarness.tapOnScreen(list.getChildAt(1));
        TabletHarness.idle(300);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The detail commands being shown marks the popup's switch to the tapped
                // notification's detail.
                return popup.findViewById(R.id.detail_commands).isShown();
            }
        }, 5000));
        TabletHarness.idle(500);
        // Widths and heights above zero show the back and down buttons and the title were laid
        // out, not cut away.
        assertTrue(popup.findViewById(R.id.back_button).getWidth() > 0 && popup.findViewById(R.id.down_button).getHeight() > 0);
        assertTrue(popup.findViewById(R.id.detailFrameLayout).findViewById(R.id.notification_title).getWidth() > 0);
    }
}
