package com.welvera.android.domovea.builtin.ui.builtin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.connection.ConnectionActivity;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.RingtoneManager;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTabs;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsScreensTest {

    /**
     * Started and connected in setUp; tests fetch business services from it, such as
     * ConnectionService to close or check the link.
     */
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        // Connecting before any launch lets the screens load the profile and server data that the
        // tests then wait for.
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the manager started in setUp is
        // stopped either way.
        ScreensTestSupport.stop();
    }

    @Test
    public void profileTabsKeepOneShortcutAndOkSaves() throws Exception {
        final ParametersActivity parameters = ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // Under Robolectric a tap only records a start request, so the test reads the intent back
        // and checks its target before launching the activity from that same intent.
        ScreensViews.tap(parameters.findViewById(R.id.profile_layout));
        Intent intent = shadowOf(parameters).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());

        final ProfileActivity profile = ScreensTestSupport.launch(ProfileActivity.class, intent);
        // The tabs fill their fragment after launch, so the test polls until the selected fragment
        // exists and has a view before pressing a tab label.
        final DomoTabs tabs = (DomoTabs) profile.findViewById(R.id.tabs);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getSelectedFragment() != null && tabs.getSelectedFragment().getView() != null;
            }
        });
        // The menu tab: only the dashboard left on, it cannot be turned off.
        ScreensViews.press(profile.getWindow().getDecorView(), profile.getString(R.string.builtin_profile_settings_display_menu_options));
        SettingsService settings = manager.getBusinessService(SettingsService.class);
        View menu = null;
        // The menu tab's view is found by fragment type; if several fragments match, the last one
        // wins, and the assertion below fails if none does.
        for (android.support.v4.app.Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileMenuDisplayFragment) {
                menu = f.getView();
            }
        }
        assertNotNull(menu);
        // Entries 2 to 6 are switched off: a visible button_selected_N marks an entry that is on,
        // and tapping it turns it off. The ids are resolved by name, so a layout without
        // button_selected_N makes this loop throw.
        for (int i = 2; i <= 6; i++) {
            View selected = menu.findViewById(profile.getResources().getIdentifier("button_selected_" + i, "id", profile.getPackageName()));
            if (selected.getVisibility() == View.VISIBLE) {
                ScreensViews.tap(selected);
            }
        }
        // With the other entries off, tapping the dashboard entry must leave it on; the screen
        // then adds a fragment tagged popup, which the test waits for.
        ScreensViews.tap(menu.findViewById(R.id.button_selected_1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.button_selected_1).getVisibility());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getSupportFragmentManager().findFragmentByTag("popup") != null;
            }
        });

        assertEquals(View.VISIBLE, profile.findViewById(R.id.buttons_part).getVisibility());
        ScreensViews.tap(profile.findViewById(R.id.ok_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(serverProfileProperty("DisplayGroupsMenuItem"));
            }
        });
        assertEquals("0", serverProfileProperty("DisplaySecurityMenuItem"));
        assertTrue(!"0".equals(serverProfileProperty("DisplayOverviewMenuItem")));
        // Cancel after OK keeps what OK saved.
        ScreensTestSupport.settle();
        ScreensViews.tap(profile.findViewById(R.id.cancel_button));
        // An invisible button_selected_2 means entry 2 is still off in the open menu tab.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.button_selected_2).getVisibility());
    }

    /**
     * The method-level qualifier replaces the class one, so this test runs at 1024x600 landscape,
     * where the profile entry opens ProfileSevenActivity.
     */
    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void onTheSevenInchPanelTheProfileTabsAreButtons() throws Exception {
        ParametersActivity parameters = ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // No adjustment entry on the 7" panel.
        assertEquals(View.GONE, parameters.findViewById(R.id.adjustment_layout).getVisibility());
        ScreensViews.tap(parameters.findViewById(R.id.profile_layout));
        Intent intent = shadowOf(parameters).getNextStartedActivity();
        assertEquals(ProfileSevenActivity.class.getName(), intent.getComponent().getClassName());

        final ProfileSevenActivity profile = ScreensTestSupport.launch(ProfileSevenActivity.class, intent);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // On this layout each profile section is a button that swaps the single fragment tagged
        // profileFragment; tapping protection must put a ProfileProtectionFragment there.
        ScreensViews.tap(profile.findViewById(R.id.protection));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getSupportFragmentManager().findFragmentByTag("profileFragment") instanceof ProfileProtectionFragment;
            }
        });
    }

    /**
     * The menu button gets its click listener only after the screen finishes setting up, so the
     * test polls for it before tapping.
     */
    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void onTheSevenInchPanelOkWithoutConnectionSaysSo() throws Exception {
        final ProfileSevenActivity profile = ScreensTestSupport.launch(ProfileSevenActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.findViewById(R.id.menu).hasOnClickListeners();
            }
        });
        ScreensViews.tap(profile.findViewById(R.id.menu));
        final View menu = ScreensTestSupport.shown(profile, "profileFragment", null);
        View settingsEntry = menu.findViewById(R.id.button_7);
        // Entry 7 is toggled from either starting state: button_7 is tapped when visible,
        // otherwise button_selected_7.
        ScreensViews.tap(settingsEntry.getVisibility() == View.VISIBLE ? settingsEntry : menu.findViewById(R.id.button_selected_7));
        // The link is closed after leaving the menu page, so OK has no server to save to and must
        // show an alert whose message is connection_failed_key.
        profile.onBackPressed();
        ScreensTestSupport.settle();
        manager.getBusinessService(ConnectionService.class).closeConnection();
        ScreensViews.tap(profile.findViewById(R.id.ok_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals(profile.getString(R.string.connection_failed_key), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Built with an ActivityController rather than launch so that the test can call recreate on
     * this same screen.
     */
    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void aProfilePageShownWhenTheScreenIsBuiltAgainCloses() throws Exception {
        ParametersActivity parameters = ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        ScreensViews.tap(parameters.findViewById(R.id.profile_layout));
        ActivityController<ProfileSevenActivity> screen = Robolectric.buildActivity(ProfileSevenActivity.class,
                shadowOf(parameters).getNextStartedActivity()).setup();
        ScreensTestSupport.settle();
        ScreensViews.tap(screen.get().findViewById(R.id.general));
        ScreensTestSupport.shown(screen.get(), "profileFragment", null);
        // The system builds the screen again (the panel turned): the page, without its profile, closes.
        screen.recreate();
        ScreensTestSupport.settle();
        // After recreate, the fragment manager still finds the page by its tag, but the page is
        // not added; a null lookup would throw here. Tapping the menu must then show a page again.
        assertFalse(screen.get().getSupportFragmentManager().findFragmentByTag("profileFragment").isAdded());
        ScreensViews.tap(screen.get().findViewById(R.id.menu));
        ScreensTestSupport.shown(screen.get(), "profileFragment", null);
    }

    private static String serverProfileProperty(String name) {
        return HouseServer.getInstance().getProfiles()[0].Properties.get(name);
    }

    @Test
    public void aboutShowsTheServerAndDisconnects() throws Exception {
        final AboutActivity about = ScreensTestSupport.launch(AboutActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server version is filled in only after the server answers, so non-empty text
                // marks the screen as loaded.
                return ((TextView) about.findViewById(R.id.server_version)).getText().length() > 0;
            }
        });
        assertTrue(((TextView) about.findViewById(R.id.server_name)).getText().toString().endsWith(" HOMESERVER"));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.client_version)).getText().toString());
        // Disconnect requests ConnectionActivity, and the link closes some time later, so
        // isConnected is polled until it turns false.
        ScreensViews.tap(about.findViewById(R.id.disconnect_button));
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), intent.getComponent().getClassName());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !manager.getBusinessService(ConnectionService.class).isConnected();
            }
        });
    }

    @Test
    public void doorphoneSettingsPreviewTheRingtoneAndSave() throws Exception {
        // ShadowMediaPlayer needs media info for each source it plays; every source here reports a
        // 1000 ms duration and no preparation delay, so ringtone previews can start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        final DoorphoneSettingsActivity activity = ScreensTestSupport.launch(DoorphoneSettingsActivity.class,
                new Intent().putExtra("SipCallList", (String) null));
        ScreensViews.tap(activity.findViewById(R.id.rington_dropdown));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("RingtoneFragment") != null;
            }
        });
        // Row 2 of the ringtone list is clicked: the dropdown must show that ringtone's name, and
        // the OK/Cancel bar must appear for the unsaved choice.
        ScreensTestSupport.clickRow(activity.getSupportFragmentManager().findFragmentByTag("RingtoneFragment").getView(), 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_part).getVisibility());
        assertEquals(RingtoneManager.RINGTONE_LIST.get(2).name,
                ((com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton) activity.findViewById(R.id.rington_dropdown)).getText());

        ((TextView) activity.findViewById(R.id.sip_number)).setText("201");
        // OK saves and finishes the screen: the third ringtone becomes the selected one, and the
        // text "201" is stored as the integer 201.
        ScreensViews.tap(activity.findViewById(R.id.ok_button));
        assertTrue(activity.isFinishing());
        assertEquals(RingtoneManager.RINGTONE_LIST.get(2), RingtoneManager.getSelectedRingtone(activity));
        assertEquals(Integer.valueOf(201), SipPreferences.getSipNumber(activity));
    }

    @Test
    public void doorphoneSettingsOkWithAnEmptyNumberSavesAndCloses() throws Exception {
        DoorphoneSettingsActivity activity = ScreensTestSupport.launch(DoorphoneSettingsActivity.class, new Intent());
        ((TextView) activity.findViewById(R.id.sip_number)).setText("");
        // Runs the main-looper work posted by the text change so that OK sees the empty field; an
        // empty number must still save and close the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ScreensViews.tap(activity.findViewById(R.id.ok_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cleanScreenCountsDownThenCloses() throws Exception {
        final CleanScreenActivity activity = ScreensTestSupport.launch(CleanScreenActivity.class, new Intent());
        // idleFor advances the main looper by 10 s of simulated time. The count must then read 19
        // or 20, a range that covers whether the tick at the 10 s mark has run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        int left = Integer.parseInt(((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertTrue(left >= 19 && left <= 20);
        // 21 more seconds, one more than the larger allowed count, carry the countdown past zero,
        // and the screen must then be finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        assertTrue(activity.isFinishing());
    }
}
