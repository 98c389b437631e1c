package com.welvera.android.domovea.builtin.ui.builtin.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensBViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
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

import java.util.concurrent.Callable;

/**
 * The dashboard of a 10" panel, opened as the connection screen opens it once connected: each tile
 * sends its commands to the stand-in home server, which then reports the new state, or leads to
 * its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class DashboardJobsTest {

    private DashboardActivity home;
    private View screen;

    @Before
    public void connect() throws Exception {
        ScreensTestSupport.connect(ScreensTestSupport.startManager());
    }

    private void openHome() throws Exception {
        home = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        screen = home.getWindow().getDecorView();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensBViews.text(screen, home.getString(R.string.builtin_action_light_on)) != null;
            }
        });
    }

    @After
    public void stop() {
        ScreensTestSupport.stop();
    }

    private void tap(int label) throws Exception {
        ScreensBViews.press(screen, home.getString(label));
    }

    private String nextScreen() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lightsTileTurnsAllLightsOffThenOn() throws Exception {
        openHome();
        tap(R.string.builtin_action_light_off);
        ScreensBViews.reports("urn:house:dev:light-kitchen", "PowerState", "0");
        tap(R.string.builtin_action_light_on);
        ScreensBViews.reports("urn:house:dev:light-living", "PowerState", "1");
    }

    @Test
    public void shuttersTileClosesThenOpensAllShutters() throws Exception {
        openHome();
        tap(R.string.builtin_action_shutter_close);
        ScreensBViews.reports("urn:house:dev:shutter-living", "CurrentPosition", "100");
        tap(R.string.builtin_action_shutter_open);
        ScreensBViews.reports("urn:house:dev:shutter-living", "CurrentPosition", "0");
    }

    @Test
    public void thermostatsTileSetsTheModeOfAllThermostats() throws Exception {
        openHome();
        tap(R.string.builtin_action_thermostat_cooling_mode_building_protection_ruban);
        ScreensBViews.reports("urn:house:dev:thermostat-living", "StatusHVACMode", "4");
        tap(R.string.builtin_action_thermostat_heating_mode_comfort);
        ScreensBViews.reports("urn:house:dev:thermostat-living", "StatusHVACMode", "1");
    }

    @Test
    public void securityTileArmsTheAlarmWithTheCodePad() throws Exception {
        openHome();
        tap(R.string.builtin_old_alarm_action_on);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment keyboard = home.getSupportFragmentManager().findFragmentByTag("CodeKeyboard");
                return keyboard != null && keyboard.getView() != null;
            }
        });
        View pad = home.getSupportFragmentManager().findFragmentByTag("CodeKeyboard").getView();
        pad.findViewById(R.id.button_1).performClick();
        pad.findViewById(R.id.button_2).performClick();
        pad.findViewById(R.id.button_3).performClick();
        pad.findViewById(R.id.button_4).performClick();
        pad.findViewById(R.id.validate_button).performClick();
        ScreensBViews.reports("urn:house:dev:alarm-global", "State", "1");
    }

    @Test
    public void tilesLeadToTheirScreens() throws Exception {
        openHome();
        home.findViewById(R.id.notifications_view).performClick();
        assertEquals(NotificationsListActivity.class.getName(), nextScreen());
        View lights = ScreensBViews.text(screen, home.getString(R.string.builtin_action_light_off));
        while (!(lights instanceof DashboardItemView)) {
            lights = (View) lights.getParent();
        }
        lights.performClick();
        assertEquals(DevicesActivity.class.getName(), nextScreen());
        home.findViewById(R.id.electric_Button).performClick();
        assertEquals(EnergyActivity.class.getName(), nextScreen());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land-mdpi")
    public void sevenInchDashboardTileLeadsToTheLights() throws Exception {
        PlatformInfo.definePlatform(RuntimeEnvironment.getApplication(), true, BuiltinSizeEnum.SEVEN,
                Configuration.ORIENTATION_LANDSCAPE);
        final DashboardActivity seven = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        // the 7" tiles show states only and lead to the lists
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensBViews.text(seven.getWindow().getDecorView(),
                        seven.getString(R.string.builtin_global_command_lights_on)) != null;
            }
        });
        // and, once the next sequence occurrences arrived, the sequences and automatism column
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) seven.findViewById(R.id.automatism_dashboard_column)).getChildCount() > 0;
            }
        });
        ScreensBViews.press(seven.getWindow().getDecorView(), seven.getString(R.string.builtin_global_command_lights_on));
        assertEquals(DevicesActivity.class.getName(), shadowOf(seven).getNextStartedActivity().getComponent().getClassName());
    }
}
