/*
 * Checks profile protection. setUp switches to the guest profile, turns on settings and group
 * protection and saves the profile, so opening ParametersActivity or a group asks for the code
 * through a pad tagged CodeKeyboard. The first test tries a wrong code, then the right one, then
 * closes a second pad without any code. The second test opens a group from GroupHierarchyFragment
 * on SequencesActivity and expects DevicesActivity only after the right code. The local type
 * helper taps digits and validate without waiting, so each test waits on its own where the result
 * is asynchronous.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.devices.activity.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProtectionFragmentTest {

    private Manager manager;

    @Before
    public void setUp() throws Exception {
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
        // The guest profile has the code 4321; its settings and groups are protected.
        SettingsService settings = manager.getBusinessService(SettingsService.class);
        // Profile 2 is chosen first, so the protection flags below are set on that profile.
        settings.chooseCurrentProfile(2);
        Profile profile = settings.getCurrentProfile();
        ProfileUpdateUtils.setProtectSettingsEnabled(profile, true);
        ProfileUpdateUtils.setProtectGroupEnabled(profile, true);
        // The flags are changed on the Profile object, which is then passed back to updateProfile.
        settings.updateProfile(profile);
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    /**
     * Button ids are resolved by the name button_<digit> in the pad's own package; nothing here
     * waits, so any result checked right after must be synchronous.
     */
    private static void type(View pad, String code) {
        for (char c : code.toCharArray()) {
            int id = pad.getResources().getIdentifier("button_" + c, "id", pad.getContext().getPackageName());
            ScreensViews.tap(pad.findViewById(id));
        }
        ScreensViews.tap(pad.findViewById(R.id.validate_button));
    }

    @Test
    public void settingsOpenOnlyWithTheRightCode() throws Exception {
        // Launching the protected settings shows the pad by itself; the test only waits for it to
        // appear.
        final ParametersActivity activity = ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") != null;
            }
        });
        // The fragment under CodeKeyboard is a ProtectionFragment here, not the security
        // CodeKeyboardFragment.
        ProtectionFragment pad = (ProtectionFragment) activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard");
        View view = pad.getView();

        // A wrong code shows the error and clears the typed digits at once, with no wait needed.
        type(view, "1111");
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_message).getVisibility());
        assertEquals("", ((TextView) view.findViewById(R.id.password)).getText().toString());

        // The right code dismisses the pad and leaves ParametersActivity running.
        type(view, "4321");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") == null;
            }
        });
        assertFalse(activity.isFinishing());

        // Without the code, closing the pad leaves the settings.
        final ParametersActivity second = ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") != null;
            }
        });
        // Tapping close_button without entering a code finishes the activity.
        ScreensViews.tap(((ProtectionFragment) second.getSupportFragmentManager().findFragmentByTag("CodeKeyboard")).getView()
                .findViewById(R.id.close_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.isFinishing();
            }
        });
        assertTrue(second.isFinishing());
    }

    @Test
    public void aGroupOpensAfterTheCode() throws Exception {
        // SequencesActivity only serves as the host for the popup.
        final SequencesActivity sequences = ScreensTestSupport.launch(SequencesActivity.class, new Intent());
        // What the submenu's "Groups" entry does.
        new GroupHierarchyFragment().show(sequences.getSupportFragmentManager(), "TestPopup");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sequences.getSupportFragmentManager().findFragmentByTag("TestPopup") != null
                        && sequences.getSupportFragmentManager().findFragmentByTag("TestPopup").getView() != null;
            }
        });
        // Clicking row 1 of the hierarchy opens a protected group, which brings up the code pad.
        ScreensTestSupport.clickRow(sequences.getSupportFragmentManager().findFragmentByTag("TestPopup").getView(), 1);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sequences.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") != null;
            }
        });
        View pad = sequences.getSupportFragmentManager().findFragmentByTag("CodeKeyboard").getView();
        // A wrong code starts nothing; peekNextStartedActivity checks this without consuming the
        // queue.
        type(pad, "0000");
        assertNull(shadowOf(sequences).peekNextStartedActivity());
        type(pad, "4321");
        // getNextStartedActivity consumes the intent started after the right code.
        Intent devices = shadowOf(sequences).getNextStartedActivity();
        assertEquals(DevicesActivity.class.getName(), devices.getComponent().getClassName());
        // The intent carries the group path as GroupHistory, and more than one entry is expected
        // for the group picked.
        assertTrue(devices.getParcelableArrayListExtra("GroupHistory").size() > 1);
    }
}
