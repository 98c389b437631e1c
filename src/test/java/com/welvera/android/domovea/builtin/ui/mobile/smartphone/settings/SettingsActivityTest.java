/*
 * Reaches the smartphone settings from the menu and taps rows by position, checking the activity
 * or intent each one starts and reading the stored values back through SettingsService. The row
 * order depends on the connection. After connecting to a server added by address, there is a
 * profile and the rows are profile, auto-connect, configurator and about. After a portal login
 * with no profile, they are default group, default temperature sensor and search options.
 * Switching to the Guest profile puts the configurator behind a code fragment. A separate test
 * toggles automatic connection.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.services.settings.SearchFilter;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.NumberCodeKeyboardView;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The smartphone settings, reached from the menu: each row opens its page; after switching to the
 * "Guest" profile, whose settings are protected, the configurator opens only behind its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SettingsActivityTest {

    /**
     * A new harness for each test instance; SettingsService is fetched from its manager.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // Started before each test so every settings screen finds the running harness.
        harness.start();
    }

    @After
    public void stop() {
        // Stopped after each test, so profile and filter choices start fresh in the next one.
        harness.stop();
    }

    /**
     * Taps the given row of the settings list, waits 300 ms, and returns the activity settings
     * starts next, allowing up to 3000 ms; because rows are chosen by position, the row order must
     * match the current profile state.
     */
    private static Activity click(Activity settings, int row) throws Exception {
        ListView list = (ListView) settings.findViewById(R.id.settings_listview);
        SmartphoneHarness.tapRow(list, row);
        SmartphoneHarness.idle(300);
        return SmartphoneHarness.next(settings, 3000);
    }

    @Test
    public void rowsOpenTheirPagesAndTheConfiguratorIsBehindTheCode() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity settings = SmartphoneHarness.open(menu, menu.findViewById(R.id.right_button));
        // Family profile: profile, auto-connect, configurator, about.
        assertEquals(ProfileChooseActivity.class, click(settings, 0).getClass());
        assertEquals(AutoConnectActivity.class, click(settings, 1).getClass());
        // Each getNextStartedActivity call removes the intent it returns, so null here proves
        // nothing else was queued before the configurator row is tapped.
        Intent configurator = shadowOf(settings).getNextStartedActivity();
        assertNull(configurator);
        ListView list = (ListView) settings.findViewById(R.id.settings_listview);
        // The configurator row is tapped directly rather than through click, because what it
        // starts is checked as a raw ACTION_VIEW intent and not as an activity to build.
        SmartphoneHarness.tapRow(list, 2);
        SmartphoneHarness.idle(300);
        configurator = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, configurator.getAction());
        // About: the home server's version, and that it is reachable.
        Activity about = click(settings, 3);
        assertEquals(AboutActivity.class, about.getClass());
        SmartphoneHarness.idle(300);
        // The About screen must show the same server version that SettingsService reports.
        assertEquals(harness.manager.getBusinessService(SettingsService.class).getAbout().serverVersion,
                ((TextView) about.findViewById(R.id.server_version)).getText().toString());
        // The working state must read the "available" string resource.
        assertEquals(about.getString(R.string.about_available_key), ((TextView) about.findViewById(R.id.working_state)).getText().toString());

        // The "Guest" profile protects its settings with its password.
        Activity profiles = Robolectric.buildActivity(ProfileChooseActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        ListView profileList = (ListView) profiles.findViewById(R.id.profile_choose_listview);
        // Row 1 is the Guest profile, whose id is expected to be 2.
        SmartphoneHarness.tapRow(profileList, 1);
        final SettingsService settingsService = harness.manager.getBusinessService(SettingsService.class);
        // The profile switch completes later; the wait's result is ignored here, and the assertion
        // that follows fails if the id never became 2.
        SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return settingsService.getCurrentProfile().id == 2;
            }
        }, 5000);
        assertEquals(2, settingsService.getCurrentProfile().id);

        // A new settings screen is built so that its rows and protection follow the Guest profile.
        FragmentActivity guestSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        list = (ListView) guestSettings.findViewById(R.id.settings_listview);
        SmartphoneHarness.tapRow(list, 2);
        SmartphoneHarness.idle(300);
        // Under Guest, tapping the configurator row starts nothing at first; instead a fragment
        // tagged CodeFragment shows a code pad.
        assertNull("configurator opened without the code", shadowOf(guestSettings).getNextStartedActivity());
        NumberCodeKeyboardView code = (NumberCodeKeyboardView) guestSettings.getSupportFragmentManager()
                .findFragmentByTag("CodeFragment").getView().findViewById(R.id.code_view);
        // 4321 is the code the test expects to unlock the Guest settings; pressing send lets the
        // configurator intent start.
        SmartphoneHarness.tapDigits(code, "4321");
        SmartphoneHarness.tapOnScreen(code.getSendButton());
        SmartphoneHarness.idle(300);
        assertNotNull("configurator not opened with the code", shadowOf(guestSettings).getNextStartedActivity());
    }

    @Test
    public void withoutAProfileTheDefaultsAndSearchOptionsAreListedAndSaved() throws Exception {
        // A house opened through the portal, with no profile stored for it, has no profile.
        Activity menu = SmartphoneHarness.logIn("jane@example.com", "portal-1234");
        SettingsService settingsService = harness.manager.getBusinessService(SettingsService.class);
        // With no profile enabled, the settings list shows the defaults and search options instead
        // of the profile rows.
        assertFalse(settingsService.isProfileEnabled());
        Activity settings = SmartphoneHarness.open(menu, menu.findViewById(R.id.right_button));

        // Groups and devices are searched; devices unticked, only groups.
        Activity search = click(settings, 2);
        // Without a profile, row 2 is the search options screen.
        assertEquals(SearchOptionsActivity.class, search.getClass());
        SmartphoneHarness.idle(300);
        // The filter starts at ALL; tapping option row 1 unticks devices and leaves GROUPS.
        assertEquals(SearchFilter.ALL, settingsService.getCurrentSearchFilter());
        ListView options = (ListView) search.findViewById(R.id.search_options_listview);
        SmartphoneHarness.tapRow(options, 1);
        SmartphoneHarness.idle(300);
        assertEquals(SearchFilter.GROUPS, settingsService.getCurrentSearchFilter());

        // The menu's live search then finds the groups only.
        final AutoCompleteTextView found = (AutoCompleteTextView) menu.findViewById(R.id.searchtextview);
        // The menu activity is still alive behind settings, so its search field now filters with
        // GROUPS.
        found.setText("Kitchen");
        assertTrue("nothing found", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return found.getAdapter().getCount() > 0;
            }
        }, 5000));
        // Every found item must be a Group once devices are filtered out.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            assertTrue(found.getAdapter().getItem(i) instanceof Group);
        }

        Activity groups = click(settings, 0);
        assertEquals(DefaultGroupActivity.class, groups.getClass());
        SmartphoneHarness.idle(300);
        ListView groupList = (ListView) groups.findViewById(R.id.default_group_listview);
        // Null when no default group is stored, in which case row 0 is taken at once.
        Integer before = settingsService.getDefaultGroupId();
        int other = 0;
        // Skips rows whose id equals the current default so the tap must change the setting: with
        // before at 5 and row 0's id 5, other becomes 1. The long id is compared with the unboxed
        // Integer widened to long.
        while (before != null && groupList.getItemIdAtPosition(other) == before) {
            other++;
        }
        SmartphoneHarness.tapRow(groupList, other);
        SmartphoneHarness.idle(300);
        // Cast to long to compare with getItemIdAtPosition's type; the stored default must now be
        // the tapped row's id.
        assertEquals(groupList.getItemIdAtPosition(other), (long) settingsService.getDefaultGroupId());

        Activity sensors = click(settings, 1);
        assertEquals(DefaultTemperatureActivity.class, sensors.getClass());
        SmartphoneHarness.idle(300);
        // The default temperature screen must list at least one sensor.
        assertTrue(((ListView) sensors.findViewById(R.id.default_temperature_listview)).getCount() > 0);
    }

    @Test
    public void autoConnectIsSaved() throws Exception {
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        SettingsService settingsService = harness.manager.getBusinessService(SettingsService.class);
        // The stored value is read first because the button toggles it, so the test holds
        // whichever value was stored.
        boolean auto = settingsService.isAutomaticConnectionEnabled();
        // Built directly from its class rather than through a settings row.
        Activity autoConnect = Robolectric.buildActivity(AutoConnectActivity.class).setup().get();
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapOnScreen(autoConnect.findViewById(R.id.autoconnectEnableButton));
        SmartphoneHarness.idle(300);
        // One tap must store the opposite of the value read before.
        assertEquals(!auto, settingsService.isAutomaticConnectionEnabled());
    }
}
