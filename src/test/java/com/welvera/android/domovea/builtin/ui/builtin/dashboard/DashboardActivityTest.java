/*
 * Opens DashboardActivity on a connected Manager and checks each tile through its visible labels.
 * Before each test the manager is started and connected. openHome then launches the dashboard with
 * the go-home intent and waits for the light-on label; it stores the activity and its decor view,
 * which tap and nextScreen use afterwards. Commands are checked with ScreensViews.reports on a
 * device id, attribute and value, and navigation through the class of the next started activity.
 * Tiles fill in asynchronously, so tests poll with waitUntil or advance the main looper in
 * one-second steps; find walks the view tree down and tile walks it up.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.automation.ten.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraActivity;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.component.ClockView;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.NotificationsListActivity;
import com.welvera.android.domovea.builtin.ui.common.dashboard.view.abstr.DashboardItemView;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The dashboard of a 10" panel, opened as the connection screen opens it once connected: each tile
 * sends its commands to the stand-in home server, which then reports the new state, or leads to
 * its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class DashboardActivityTest {

    /**
     * Set by openHome; tap and nextScreen read it, so openHome must run first.
     */
    private DashboardActivity home;
    private View screen;

    @Before
    public void connect() throws Exception {
        // Every test starts from a connected manager before any screen opens.
        ScreensTestSupport.connect(ScreensTestSupport.startManager());
    }

    private void openHome() throws Exception {
        home = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        screen = home.getWindow().getDecorView();
        // The light-on label only appears once the lights tile is filled, so the test waits for it
        // before any tap.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(screen, home.getString(R.string.builtin_action_light_on)) != null;
            }
        });
    }

    @After
    public void stop() {
        ScreensTestSupport.stop();
    }

    /** A finger on a command's label (its slot's layout lies over the icon and the label). */
    private void tap(int label) throws Exception {
        // ScreensViews.text finds the view showing that text under the stored screen, and the tap
        // lands on it.
        ScreensViews.tap(ScreensViews.text(screen, home.getString(label)));
    }

    private String nextScreen() {
        // getNextStartedActivity takes the intent off the queue, so successive calls read
        // successive screens.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lightsTileTurnsAllLightsOffThenOn() throws Exception {
        openHome();
        tap(R.string.builtin_action_light_off);
        // Each command is checked on one device: the kitchen light must report 0 after off, the
        // living-room light 1 after on.
        ScreensViews.reports("urn:house:dev:light-kitchen", "PowerState", "0");
        tap(R.string.builtin_action_light_on);
        ScreensViews.reports("urn:house:dev:light-living", "PowerState", "1");
    }

    @Test
    public void shuttersTileClosesThenOpensAllShutters() throws Exception {
        openHome();
        tap(R.string.builtin_action_shutter_close);
        // Closing must report position 100 and opening 0 on the living-room shutter.
        ScreensViews.reports("urn:house:dev:shutter-living", "CurrentPosition", "100");
        tap(R.string.builtin_action_shutter_open);
        ScreensViews.reports("urn:house:dev:shutter-living", "CurrentPosition", "0");
    }

    @Test
    public void thermostatsTileSetsTheModeOfAllThermostats() throws Exception {
        openHome();
        tap(R.string.builtin_action_thermostat_cooling_mode_building_protection_ruban);
        // The two mode commands must show up as StatusHVACMode 4 and 1 on the living-room
        // thermostat.
        ScreensViews.reports("urn:house:dev:thermostat-living", "StatusHVACMode", "4");
        tap(R.string.builtin_action_thermostat_heating_mode_comfort);
        ScreensViews.reports("urn:house:dev:thermostat-living", "StatusHVACMode", "1");
    }

    @Test
    public void securityTileArmsTheAlarmWithTheCodePad() throws Exception {
        openHome();
        tap(R.string.builtin_old_alarm_action_on);
        // Both the fragment and its view are awaited, because the view is read right after.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment keyboard = home.getSupportFragmentManager().findFragmentByTag("CodeKeyboard");
                return keyboard != null && keyboard.getView() != null;
            }
        });
        View pad = home.getSupportFragmentManager().findFragmentByTag("CodeKeyboard").getView();
        // The code 1234 is keyed digit by digit, then validated.
        ScreensViews.tap(pad.findViewById(R.id.button_1));
        ScreensViews.tap(pad.findViewById(R.id.button_2));
        ScreensViews.tap(pad.findViewById(R.id.button_3));
        ScreensViews.tap(pad.findViewById(R.id.button_4));
        ScreensViews.tap(pad.findViewById(R.id.validate_button));
        // After validation the global alarm must report State 1.
        ScreensViews.reports("urn:house:dev:alarm-global", "State", "1");
    }

    @Test
    public void tilesLeadToTheirScreens() throws Exception {
        openHome();
        ScreensViews.tap(home.findViewById(R.id.notifications_view));
        assertEquals(NotificationsListActivity.class.getName(), nextScreen());
        // the lights tile, on its state (its commands take the taps on their slots)
        ScreensViews.tap(tile(ScreensViews.text(screen, home.getString(R.string.builtin_action_light_off))).findViewById(R.id.status_text));
        assertEquals(DevicesActivity.class.getName(), nextScreen());
        // the electricity shows in the camera tile's energy slot, which comes after the cameras'
        View electricity = home.findViewById(R.id.electric_Button);
        // At most 30 one-second looper steps, each with a 50 ms real sleep, until the electricity
        // button is visible.
        for (int second = 0; second < 30 && !electricity.isShown(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        ScreensViews.tap(electricity);
        assertEquals(EnergyActivity.class.getName(), nextScreen());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void sevenInchDashboardTileLeadsToTheLights() throws Exception {
        // The platform is set to a 7" landscape panel along with the test's qualifiers, before the
        // dashboard is launched.
        PlatformInfo.definePlatform(RuntimeEnvironment.getApplication(), true, BuiltinSizeEnum.SEVEN,
                Configuration.ORIENTATION_LANDSCAPE);
        final DashboardActivity seven = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        // the 7" tiles show states only and lead to the lists
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(seven.getWindow().getDecorView(),
                        seven.getString(R.string.builtin_global_command_lights_on)) != null;
            }
        });
        // and, once the next sequence occurrences arrived, the sequences and automatism column
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) seven.findViewById(R.id.automatism_dashboard_column)).getChildCount() > 0;
            }
        });
        // press is used here instead of tap on the lights label.
        ScreensViews.press(seven.getWindow().getDecorView(), seven.getString(R.string.builtin_global_command_lights_on));
        assertEquals(DevicesActivity.class.getName(), shadowOf(seven).getNextStartedActivity().getComponent().getClassName());
        // and its clock to the 7" automation
        ScreensViews.tap(find(seven.getWindow().getDecorView(), ClockView.class));
        assertEquals(com.welvera.android.domovea.builtin.ui.builtin.automation.seven.AutomationActivity.class.getName(),
                shadowOf(seven).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first view under root that is of the given class, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root first, then children in index order, so the first match in layout
        // order wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void clockAndAutomatismTilesLeadToTheAutomation() throws Exception {
        openHome();
        // On the 10" panel the clock leads to the ten-inch AutomationActivity imported above.
        ScreensViews.tap(find(screen, ClockView.class));
        assertEquals(AutomationActivity.class.getName(), nextScreen());
        // the house has time programs: the automatism tile, with the house status, takes the
        // sequences' place
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // "At home" is the house status text the automatism tile is expected to show.
                return ScreensViews.text(screen, "At home") != null;
            }
        });
        ScreensViews.press(screen, "At home");
        assertEquals(AutomationActivity.class.getName(), nextScreen());
        // the tile stands in the right column, beside the clock's, taller than the tiles of one
        // line of commands for its three steps
        assertTrue(home.findViewById(R.id.right_dashboard_column).getLeft() >= home.findViewById(R.id.left_dashboard_column).getRight());
        // The automatism tile must be taller than the lights tile.
        assertTrue(tile(home.findViewById(R.id.next_automatism_date_layout_3)).getHeight()
                > tile(ScreensViews.text(screen, home.getString(R.string.builtin_action_light_on))).getHeight());
    }

    /** The dashboard tile that holds the view. */
    private static View tile(View view) {
        // Climbs parents until a DashboardItemView, so the view given must lie inside a tile.
        while (!(view instanceof DashboardItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void cameraTileTurnsFromOneCameraToTheNextThenToTheEnergy() throws Exception {
        openHome();
        View tile = tile(home.findViewById(R.id.camera_view));
        // the profile shows each slot 5 s: a tap leads to the camera or to the energy it shows
        List<String> shown = new ArrayList<String>();
        // Up to 60 taps one second apart, stopping once three distinct targets have been seen.
        for (int second = 0; second < 60 && shown.size() < 3; second++) {
            ScreensViews.tap(tile);
            Intent next = shadowOf(home).getNextStartedActivity();
            // For a camera, the target is the objectId of the Camera extra; for any other screen,
            // its class name.
            String target = CameraActivity.class.getName().equals(next.getComponent().getClassName())
                    ? ((DataObject) next.getParcelableExtra("Camera")).objectId : next.getComponent().getClassName();
            // A target is only added when it differs from the last one, so several taps on the
            // same 5 s slot count once.
            if (shown.isEmpty() || !target.equals(shown.get(shown.size() - 1))) {
                shown.add(target);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // (the energy slot stays while its figures load)
            Thread.sleep(50);
        }
        List<String> cycle = Arrays.asList("urn:house:cam:front-door", "urn:house:cam:garden", EnergyActivity.class.getName());
        assertEquals(3, shown.size());
        for (int k = 1; k < shown.size(); k++) {
            // Each target must be followed by the next one of the cycle, whatever the first was:
            // after the garden camera (index 1) comes index 2, the energy, and after the energy (2
            // + 1) % 3 = 0, the front door.
            assertEquals(cycle.get((cycle.indexOf(shown.get(k - 1)) + 1) % 3), shown.get(k));
        }
    }
}
