package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.GroupCommandPopup;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.CleanScreenActivity;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The header of the built-in screens, on the devices screen as the menu opens it once connected
 * to the stand-in home server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MenuActivityTest {

    private Manager manager;

    @Before
    public void connect() throws Exception {
        // Set before startManager and cleared after stop, so the 1 s period covers just this
        // class's connections.
        System.setProperty("standin.ping.period.s", "1");
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
    }

    @After
    public void disconnect() {
        ScreensTestSupport.stop();
        HouseServer.reset();
        System.clearProperty("standin.ping.period.s");
    }

    /**
     * Polls for up to 10 s of real time and fails the test when that runs out. Each miss idles the
     * main looper so posted UI updates run, then sleeps 20 ms so background threads can deliver
     * server events. A condition that is already true returns at once, without idling.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The devices screen, as the menu's devices button opens it: on the profile's default group. */
    private DevicesActivity devices() throws Exception {
        // The history holds only the profile's default group, looked up by id in ItemsService and
        // cast to Group; the devices screen reads it from the GroupHistory extra.
        ArrayList<Group> history = new ArrayList<Group>();
        history.add((Group) manager.getBusinessService(ItemsService.class)
                .getDataObjectById(manager.getBusinessService(SettingsService.class).getDefaultGroupId()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class).putParcelableArrayListExtra("GroupHistory", history);
        // setup() runs create, start and resume, and the idle afterwards runs the work the screen
        // posted while starting.
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Throws NullPointerException when the id is not in the current layout, so a missing view
     * fails the test.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The sequences screen, as the menu's sequences button opens it. */
    private SequencesActivity sequences() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SequencesActivity.class).putExtra("ViewMode", ViewModeEnum.RIBBON.id);
        SequencesActivity activity = Robolectric.buildActivity(SequencesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void headerShowsTheProfileMenuClockTemperatureAndKnxState() throws Exception {
        // Taken before the screen opens, so the clock check can accept the minute at either end of
        // the wait.
        Date before = new Date();
        SequencesActivity activity = sequences();
        for (int id : new int[] { R.id.menu_dashboard_button, R.id.menu_device_button, R.id.menu_favorite_button,
                R.id.menu_automation_button, R.id.menu_camera_button, R.id.menu_security_button }) {
            assertEquals(View.VISIBLE, visibility(activity, id));
        }
        assertTrue(activity.findViewById(R.id.menu_automation_button).isSelected());
        // the time when the screen opened, or the next minute's if it turned meanwhile
        SimpleDateFormat time = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(activity) ? "HH:mm" : "hh:mm a");
        String hour = ((TextView) activity.findViewById(R.id.hour_text)).getText().toString();
        assertTrue(hour, hour.endsWith(time.format(before)) || hour.endsWith(time.format(new Date())));
        assertEquals(View.VISIBLE, visibility(activity, R.id.temperature_layout));
        assertEquals(View.GONE, visibility(activity, R.id.knx_connection));

        final Activity shown = activity;
        HouseServer.getInstance().setControllerStatus(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return visibility(shown, R.id.knx_connection) == View.VISIBLE;
            }
        });

        // The guest profile hides the cameras, security and sequences pages.
        manager.getBusinessService(SettingsService.class).chooseCurrentProfile(2);
        // A fresh screen is built so that the header is laid out for the profile just chosen.
        activity = sequences();
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_device_button));
        assertEquals(View.GONE, visibility(activity, R.id.menu_camera_button));
        assertEquals(View.GONE, visibility(activity, R.id.menu_security_button));
        assertEquals(View.GONE, visibility(activity, R.id.menu_automation_button));
    }

    @Test
    public void theSubmenuAndTheGearOpenTheirPanelsAndCleanScreen() throws Exception {
        SequencesActivity activity = sequences();
        assertEquals(View.VISIBLE, visibility(activity, R.id.context_button_view));
        ScreensViews.tap(activity.findViewById(R.id.context_button_view));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SubMenu") instanceof SubMenuFragment);

        ScreensViews.tap(activity.findViewById(R.id.right_button));
        shadowOf(Looper.getMainLooper()).idle();
        // The gear's panel lists "Clean screen" then "Settings".
        ScreensTestSupport.clickRow(activity.getSupportFragmentManager().findFragmentByTag("RightParameterMenu").getView(), 0, R.id.layout);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CleanScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFilterAndTheGearPanelCloseWhenTheScreenIsBuiltAgain() throws Exception {
        ActivityController<SequencesActivity> screen = Robolectric.buildActivity(SequencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SequencesActivity.class).putExtra("ViewMode", ViewModeEnum.RIBBON.id)).setup();
        ScreensViews.tap(screen.get().findViewById(R.id.context_button_view));
        ScreensViews.press(ScreensTestSupport.shown(screen.get(), "SubMenu", null), screen.get().getString(R.string.builtin_filter));
        ScreensTestSupport.shown(screen.get(), "CategoryFilter", null);
        // The system builds the screen again (the panel turned): a panel whose listener is gone closes.
        screen.recreate();
        ScreensTestSupport.settle();
        // Unlike the profile page in the settings tests, these panels are absent from the fragment
        // manager after recreate, hence assertNull. Each panel gets its own recreate, so one
        // panel's closing cannot hide the other's.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("CategoryFilter"));
        ScreensViews.tap(screen.get().findViewById(R.id.right_button));
        ScreensTestSupport.shown(screen.get(), "RightParameterMenu", null);
        screen.recreate();
        ScreensTestSupport.settle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("RightParameterMenu"));
    }

    @Test
    public void theSubmenuAndTheHouseStatusPanelCloseWhenTheScreenIsBuiltAgain() throws Exception {
        ActivityController<SequencesActivity> screen = Robolectric.buildActivity(SequencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SequencesActivity.class).putExtra("ViewMode", ViewModeEnum.RIBBON.id)).setup();
        ScreensViews.tap(screen.get().findViewById(R.id.context_button_view));
        ScreensTestSupport.shown(screen.get(), "SubMenu", null);
        // The system builds the screen again (the panel turned): a panel whose entries are gone closes.
        screen.recreate();
        ScreensTestSupport.settle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SubMenu"));
        ScreensViews.tap(screen.get().findViewById(R.id.home_status));
        ScreensTestSupport.shown(screen.get(), "HouseStatusFragment", null);
        screen.recreate();
        ScreensTestSupport.settle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("HouseStatusFragment"));
    }

    @Test
    public void theGroupPathOpensTheGroupCommands() throws Exception {
        DevicesActivity activity = devices();
        assertEquals(View.VISIBLE, visibility(activity, R.id.group_part));
        ScreensViews.tap(activity.findViewById(R.id.group_part));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the group path must add a GroupCommandPopup under the tag GroupCommand.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("GroupCommand") instanceof GroupCommandPopup);
    }

    @Test
    public void theAlarmIconFollowsTheAlarmOnTheDashboard() throws Exception {
        final DashboardActivity home = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        // once the dashboard has shown its group, which renews the header's status subscription
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // contentEquals compares against the CharSequence directly, since getText need not
                // return a String.
                return "House".contentEquals(((TextView) home.findViewById(R.id.title)).getText());
            }
        });
        assertEquals(View.GONE, visibility(home, R.id.menu_security_on_image));
        HouseServer.getInstance().setDeviceProperty("urn:house:dev:alarm-global", "State", "1");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return visibility(home, R.id.menu_security_on_image) == View.VISIBLE;
            }
        });
    }
}
