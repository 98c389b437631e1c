package com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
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

    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    private static Activity click(Activity settings, int row) throws Exception {
        ListView list = (ListView) settings.findViewById(R.id.settings_listview);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        return SmartphoneHarness.next(settings, 3000);
    }

    @Test
    public void rowsOpenTheirPagesAndTheConfiguratorIsBehindTheCode() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity settings = SmartphoneHarness.open(menu, menu.findViewById(R.id.right_button));
        // Family profile: profile, auto-connect, configurator, about.
        assertEquals(ProfileChooseActivity.class, click(settings, 0).getClass());
        assertEquals(AutoConnectActivity.class, click(settings, 1).getClass());
        Intent configurator = shadowOf(settings).getNextStartedActivity();
        assertNull(configurator);
        ListView list = (ListView) settings.findViewById(R.id.settings_listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        configurator = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, configurator.getAction());
        assertEquals(AboutActivity.class, click(settings, 3).getClass());

        // The "Guest" profile protects its settings with its password.
        Activity profiles = Robolectric.buildActivity(ProfileChooseActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        ListView profileList = (ListView) profiles.findViewById(R.id.profile_choose_listview);
        profileList.performItemClick(profileList.getChildAt(1), 1, profileList.getItemIdAtPosition(1));
        final SettingsService settingsService = harness.manager.getBusinessService(SettingsService.class);
        SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return settingsService.getCurrentProfile().id == 2;
            }
        }, 5000);
        assertEquals(2, settingsService.getCurrentProfile().id);

        FragmentActivity guestSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        list = (ListView) guestSettings.findViewById(R.id.settings_listview);
        list.performItemClick(list.getChildAt(2), 2, 2);
        SmartphoneHarness.idle(300);
        assertNull("configurator opened without the code", shadowOf(guestSettings).getNextStartedActivity());
        NumberCodeKeyboardView code = (NumberCodeKeyboardView) guestSettings.getSupportFragmentManager()
                .findFragmentByTag("CodeFragment").getView().findViewById(R.id.code_view);
        code.getValueTextView().setText("4321");
        code.getSendButton().performClick();
        SmartphoneHarness.idle(300);
        assertNotNull("configurator not opened with the code", shadowOf(guestSettings).getNextStartedActivity());
    }

    @Test
    public void pagesListTheGroupsAndSensorsAndAutoConnectIsSaved() throws Exception {
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        SettingsService settingsService = harness.manager.getBusinessService(SettingsService.class);

        // (With a profile, as in the stand-in house, the defaults come from the profile: these two
        // pages are listed by the settings only for a house without profiles.)
        Activity groups = Robolectric.buildActivity(DefaultGroupActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        assertTrue(((ListView) groups.findViewById(R.id.default_group_listview)).getCount() > 1);
        Activity sensors = Robolectric.buildActivity(DefaultTemperatureActivity.class).setup().get();
        SmartphoneHarness.idle(500);
        assertTrue(((ListView) sensors.findViewById(R.id.default_temperature_listview)).getCount() > 0);

        boolean auto = settingsService.isAutomaticConnectionEnabled();
        Activity autoConnect = Robolectric.buildActivity(AutoConnectActivity.class).setup().get();
        SmartphoneHarness.idle(300);
        autoConnect.findViewById(R.id.autoconnectEnableButton).performClick();
        assertEquals(!auto, settingsService.isAutomaticConnectionEnabled());
    }
}
