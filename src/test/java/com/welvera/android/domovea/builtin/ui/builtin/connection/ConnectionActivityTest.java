/*
 * Drives ConnectionActivity on a 1280x800 landscape screen, against a Manager that
 * ScreensTestSupport starts before each test and stops after it. Each test launches the activity
 * with a preventAutoconnect extra and acts through taps and editor actions. It then polls with
 * waitUntil until an asynchronous outcome appears: the dashboard intent, a dialog, or a fragment
 * found by its tag. Results are read back from ConnectionService's connected flag and from the
 * activity's next started intent.
 */
package com.welvera.android.domovea.builtin.ui.builtin.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.network.NetworkService;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ParametersActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.open.client.standin.NetworkPresence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConnectionActivityTest {

    /**
     * A fresh manager per test; tests use it to read the connection state and to change profiles
     * before a launch.
     */
    private Manager manager;

    @Before
    public void setUp() throws Exception {
        manager = ScreensTestSupport.startManager();
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    /**
     * true keeps the activity from connecting by itself, so the test picks the server; false lets
     * it connect again to the last server.
     */
    private ConnectionActivity start(boolean preventAutoconnect) {
        return ScreensTestSupport.launch(ConnectionActivity.class,
                new Intent().putExtra("preventAutoconnect", preventAutoconnect));
    }

    private void waitForHome(final ConnectionActivity activity) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the check can run on every poll and later
                // checks still see it.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && DashboardActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    @Test
    public void picksTheFoundServerThenConnectsAgainToTheLastOneByItself() throws Exception {
        final ConnectionActivity activity = start(true);
        final DropDownButton serverButton = (DropDownButton) activity.findViewById(R.id.server_button);
        // The button's text is empty until discovery finds a server.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return serverButton.getText().length() > 0;
            }
        });
        // The found server's name is shown upper-cased.
        assertEquals(NetworkPresence.getName().toUpperCase(), serverButton.getText());

        ScreensViews.tap(serverButton);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("serverList") != null;
            }
        });
        // Row 0 is the first server of the list; choosing it connects and leads home.
        ScreensTestSupport.clickRow(activity.getSupportFragmentManager().findFragmentByTag("serverList").getView(), 0);
        waitForHome(activity);
        assertTrue(manager.getBusinessService(ConnectionService.class).isConnected());

        // Next start: the last server is connected again without any action.
        manager.getBusinessService(ConnectionService.class).closeConnection();
        // With preventAutoconnect false, reaching home without a tap shows the automatic
        // reconnection.
        waitForHome(start(false));
    }

    @Test
    public void aNameThatNoServerAnswersShowsTheErrorDialog() throws Exception {
        final ConnectionActivity activity = start(true);
        // The edit button shows the manual address field, checked just below.
        ScreensViews.tap(activity.findViewById(R.id.edit_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.address_view).getVisibility());
        EditText address = (EditText) activity.findViewById(R.id.manual_address);
        address.setText("NOSUCHSERVER");
        // IME_ACTION_GO submits the name as the keyboard's Go key would.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);

        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every shown dialog is scanned and matched on its message, because other dialogs
                // can be open at the same time.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof AlertDialog && dialog.isShowing() && activity.getString(R.string.connection_failed_key)
                            .equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(manager.getBusinessService(ConnectionService.class).isConnected());
        // null means the failed attempt started no other screen.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void languagePickerAndLimitedSettings() throws Exception {
        // Picking a language changes the default locale; the finally block restores it so later
        // tests run in the same locale.
        Locale before = Locale.getDefault();
        try {
            ConnectionActivity activity = start(true);
            ScreensViews.tap(activity.findViewById(R.id.left_button));
            ScreensTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            View panel = activity.getSupportFragmentManager().findFragmentByTag("LanguageFragment").getView();
            // The language list is expected to hold exactly 12 rows.
            assertEquals(12, ScreensTestSupport.findList(panel).getAdapter().getCount());
            // Second language of the list
            ScreensTestSupport.clickRow(panel, 1);
            // Choosing a language finishes the activity, and its left button then shows the new
            // default language code upper-cased.
            assertTrue(activity.isFinishing());
            assertEquals(Locale.getDefault().getLanguage().toUpperCase(),
                    ((TextView) activity.findViewById(R.id.left_button)).getText().toString());

            // A new activity is started because the previous one is finishing.
            activity = start(true);
            ScreensViews.tap(activity.findViewById(R.id.right_button));
            // get, unlike peek, takes the intent off the queue before it is launched here.
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(ParametersActivity.class.getName(), settings.getComponent().getClassName());
            ParametersActivity parameters = ScreensTestSupport.launch(ParametersActivity.class, settings);
            ScreensTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            // Settings opened from the connection screen enable only the about section; profile
            // and adjustment stay disabled.
            assertFalse(parameters.findViewById(R.id.profile_layout).isEnabled());
            assertFalse(parameters.findViewById(R.id.adjustment_layout).isEnabled());
            assertTrue(parameters.findViewById(R.id.about_layout).isEnabled());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aProtectedStartAsksTheCodeBeforeHome() throws Exception {
        // The guest profile (code 4321) protects the start.
        ScreensTestSupport.connect(manager);
        SettingsService settings = manager.getBusinessService(SettingsService.class);
        // Profile index 2 is the one the comment above calls the guest profile.
        settings.chooseCurrentProfile(2);
        Profile profile = settings.getCurrentProfile();
        ProfileUpdateUtils.setProtectStartupEnabled(profile, true);
        settings.updateProfile(profile);
        manager.getBusinessService(ConnectionService.class).closeConnection();

        final ConnectionActivity activity = start(false);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard") != null;
            }
        });
        // While the code pad is shown, home has not been started yet.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        View pad = activity.getSupportFragmentManager().findFragmentByTag("CodeKeyboard").getView();
        for (char c : "4321".toCharArray()) {
            // Button ids are looked up by name, button_ followed by each digit, so the four digits
            // map to four keys.
            ScreensViews.tap(pad.findViewById(activity.getResources().getIdentifier("button_" + c, "id", activity.getPackageName())));
        }
        ScreensViews.tap(pad.findViewById(R.id.validate_button));
        waitForHome(activity);
    }

    @Test
    public void cancelInTheProgressDialogStopsTheConnection() throws Exception {
        final ConnectionActivity activity = start(true);
        ScreensViews.tap(activity.findViewById(R.id.edit_button));
        EditText address = (EditText) activity.findViewById(R.id.manual_address);
        address.setText(NetworkPresence.getName());
        // The name lookup waits while the test holds its lock: the dialog shows, Cancel is pressed.
        Dialog progress;
        synchronized (NetworkService.LISTENING_PORT) {
            address.onEditorAction(EditorInfo.IME_ACTION_GO);
            // The main looper runs for one second inside the lock, so the progress dialog appears
            // while the lookup is still held.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Cancel is tapped before the lock is released, so it lands before the lookup can
            // finish.
            ScreensViews.tap(progress.findViewById(R.id.cancel_button));
        }
        // Once the lock is released, the test waits for the dialog to close.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // After cancelling, there is neither a connection nor a started home screen.
        assertFalse(manager.getBusinessService(ConnectionService.class).isConnected());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
