/*
 * Drives the smartphone menu under Robolectric the way a finger and a user would, with the harness
 * started before each test and stopped after it. A test reaches the menu in one of two ways: by
 * connecting to a server added by address, or by logging in to a portal account that holds two
 * houses. From there it types in the live search and taps a result, switches houses from the
 * houses button, opens every shortcut, or presses back. Each result is checked in two places: the
 * activity that the menu starts next, and the ConnectionService taken from the harness's manager,
 * whose current server and connected state the tests read after acting. Search and disconnect
 * finish later, so those checks poll with a time limit.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.automation.AutomationActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras.CameraActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.DevicesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.ModifyFavoritesActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.security.SecurityActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.settings.SettingsActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.status.StatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The smartphone menu, reached by connecting: its shortcuts, its settings button, and back disconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MenuActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own harness; its manager
     * field is where the tests fetch business services, and it is only usable once start has run.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // Runs before each test, so every screen a test builds finds the harness already started.
        harness.start();
    }

    @After
    public void stop() {
        // Runs after each test, failed or not, so the next test begins from a stopped harness.
        harness.stop();
    }

    @Test
    public void liveSearchOpensTheFoundItem() throws Exception {
        // Connects to a server added by address and works on the menu activity that connecting
        // returns.
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        final AutoCompleteTextView search = (AutoCompleteTextView) menu.findViewById(R.id.searchtextview);
        // Focus first, then text, as a user typing in the field would give it.
        search.requestFocus();
        // A partial name: the adapter is expected to match it to the item whose objectName is
        // "Kitchen".
        search.setText("Kitch");
        // Filtering completes later, so the adapter is polled for up to 5000 ms instead of being
        // read at once.
        assertTrue("nothing found", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return search.getAdapter().getCount() > 0;
            }
        }, 5000));
        // The first match must be the Kitchen item, which is the row tapped below.
        assertEquals("Kitchen", ((DataObject) search.getAdapter().getItem(0)).objectName);
        // The found items drop down under the field (shown here: Robolectric's windows report themselves
        // gone, which keeps the field from showing its list on its own as a shown window does); a finger taps the first.
        search.showDropDown();
        // Gives the shown drop-down 300 ms to lay out its rows before its list is read.
        SmartphoneHarness.idle(300);
        // The field offers no public getter for its popup, so its ListPopupWindow is read by
        // reflection from the private mPopup field; a platform that names that field differently
        // breaks this line.
        android.widget.ListPopupWindow found = org.robolectric.util.ReflectionHelpers.getField(search, "mPopup");
        assertTrue(search.isPopupShowing());
        // Row 0 is the Kitchen item asserted above.
        SmartphoneHarness.tapRow(found.getListView(), 0);
        SmartphoneHarness.idle(300);
        // Tapping a found item is expected to open the devices screen; next is given up to 3000 ms
        // to return the activity the menu started.
        assertEquals(DevicesActivity.class, SmartphoneHarness.next(menu, 3000).getClass());
    }

    @Test
    public void housesButtonListsTheAccountsHousesAndATapOpensTheChosenOne() throws Exception {
        // Logging in to the portal account opens the menu of one of its houses; the account is
        // expected to hold two.
        Activity menu = SmartphoneHarness.logIn("john@example.com", "portal-5678");
        final ConnectionService connectionService = harness.manager.getBusinessService(ConnectionService.class);
        // Remembered so the test can pick the other house and prove the switch happened.
        final String opened = connectionService.getCurrentServer().friendlyName;
        // left_button is the houses button.
        SmartphoneHarness.tapOnScreen(menu.findViewById(R.id.left_button));
        // Waits 500 ms so the house list has its rows before it is read.
        SmartphoneHarness.idle(500);
        ListView houses = (ListView) menu.findViewById(R.id.remoteServerlistView);
        assertEquals(2, houses.getCount());
        // Picks the row that is not the open house: if row 0 is the open one, other is 1;
        // otherwise it is 0. With exactly two rows this always names a different house, which the
        // final assertNotEquals confirms.
        int other = opened.equals(((Server) houses.getItemAtPosition(0)).friendlyName) ? 1 : 0;
        final String chosen = ((Server) houses.getItemAtPosition(other)).friendlyName;
        SmartphoneHarness.tapRow(houses, other);
        // Choosing a house starts a fresh menu and finishes this one; the longer 15000 ms limit
        // leaves time for the new connection to open.
        assertEquals(MenuActivity.class, SmartphoneHarness.next(menu, 15000).getClass());
        assertTrue(menu.isFinishing());
        // The service must now report the chosen house as current, not the one opened at login.
        assertEquals(chosen, connectionService.getCurrentServer().friendlyName);
        assertNotEquals(opened, chosen);
    }

    @Test
    public void shortcutsOpenTheirScreensAndBackDisconnects() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        // buttons and screens are parallel arrays: buttons[i] must open screens[i], so both must
        // keep the same order and length; right_button is the settings button.
        int[] buttons = {R.id.dashboard_button, R.id.device_button, R.id.favorite_button, R.id.sequence_button,
                R.id.camera_button, R.id.housestatus_button, R.id.security_button, R.id.right_button};
        // No favorites yet: the favorites shortcut opens their editor; time programs exist: automation.
        Class<?>[] screens = {DashboardActivity.class, DevicesActivity.class, ModifyFavoritesActivity.class,
                AutomationActivity.class, CameraActivity.class, StatusActivity.class, SecurityActivity.class,
                SettingsActivity.class};
        // Every shortcut is opened in turn from the same menu, which stays alive between taps.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], SmartphoneHarness.open(menu, menu.findViewById(buttons[i])).getClass());
        }

        final ConnectionService connectionService = harness.manager.getBusinessService(ConnectionService.class);
        // Checked before back, so the wait below proves that back, and nothing earlier, ended the
        // connection.
        assertTrue(connectionService.isConnected());
        // Back on the menu disconnects, but the disconnect completes later, hence the poll of up
        // to 5000 ms.
        menu.onBackPressed();
        assertTrue("still connected", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !connectionService.isConnected();
            }
        }, 5000));
        assertFalse(connectionService.isConnected());
    }

    @Test
    public void housesButtonOpensTheHousesWhenNoViewHoldsTheFocus() throws Exception {
        // The same portal login as the houses test, giving a menu whose house list has two rows.
        Activity menu = SmartphoneHarness.logIn("john@example.com", "portal-5678");
        // A phone's window is in touch mode, where no view takes the focus until the search field is touched.
        Object window = ReflectionHelpers.callInstanceMethod(menu.getWindow().getDecorView(), "getViewRootImpl");
        // getViewRootImpl and ensureTouchModeLocally are hidden platform methods, reached by
        // reflection; passing true puts the window in touch mode.
        ReflectionHelpers.callInstanceMethod(window, "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The test's precondition: no view holds the focus when the houses button is tapped.
        assertNull(menu.getCurrentFocus());
        SmartphoneHarness.tapOnScreen(menu.findViewById(R.id.left_button));
        SmartphoneHarness.idle(500);
        // Two rows show the house list opened even with nothing focused.
        assertEquals(2, ((ListView) menu.findViewById(R.id.remoteServerlistView)).getCount());
    }
}
