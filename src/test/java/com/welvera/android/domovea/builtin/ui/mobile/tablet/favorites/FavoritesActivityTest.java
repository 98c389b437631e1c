/*
 * Drives the tablet favorites screens through the harness, which is started and connected to the
 * home server before each test and stopped after it. With no favorites yet, the favorite button
 * lands on the modify screen. The first test taps that screen's first row to reach the add screen,
 * taps the first house item there, and polls the favorite service until its list is no longer
 * empty. The other test first adds two eligible objects through the service. The same button then
 * opens the favorites list, whose right text button leads to the modify screen, where a drag
 * reorders the two.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tablet favorites: with none yet, the menu opens their edition, whose first row adds one
 * from the house's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class FavoritesActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own harness and
     * no harness state carries from one test to the next.
     */
    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        // Connecting before each test makes the favorite and settings services reachable through
        // harness.manager, which both tests query.
        harness.connectToHomeServer();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void addsAFavoriteFromTheHouseItems() throws Exception {
        // With no favorite stored, the favorite button opens the modify screen directly rather
        // than the favorites list, as the next assertion pins.
        Activity modify = TabletHarness.openFromDashboard(R.id.favorite_button);
        assertEquals(ModifyFavoritesActivity.class, modify.getClass());
        // Lets pending work run so the modify list has child rows before getChildAt reads them.
        TabletHarness.idle(500);

        TabletHarness.tapOnScreen(((ListView) modify.findViewById(R.id.modifyFavoritesListView)).getChildAt(0));
        TabletHarness.idle(300);
        // follow returns the activity started from the modify screen by the tap on its first row.
        Activity add = TabletHarness.follow(modify);
        assertEquals(AddFavoriteTabActivity.class, add.getClass());
        TabletHarness.idle(500);

        ListView items = (ListView) add.findViewById(R.id.addFavoritesListView);
        TabletHarness.tapOnScreen(items.getChildAt(0));
        final FavoriteService favoriteService = harness.manager.getBusinessService(FavoriteService.class);
        // The new favorite is polled for rather than read at once, for up to 5000 ms; assertTrue
        // fails if the list is still empty when the wait ends.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !favoriteService.isFavoriteListEmpty();
            }
        }, 5000));
        List<DataObject> favorites = favoriteService.getFavoriteList();
        // The first row of the add list is expected to be the house item named Alarm, so it
        // becomes the first favorite.
        assertEquals("Alarm", favorites.get(0).objectName);
    }

    @Test
    public void modifyReordersTheFavoritesByDraggingARow() throws Exception {
        FavoriteService favoriteService = harness.manager.getBusinessService(FavoriteService.class);
        // The first two objects eligible for the default group are the ones added, and their names
        // are compared after the drag to check the order.
        List<DataObject> eligible = favoriteService.getEligibleFavorites(false, true,
                harness.manager.getBusinessService(SettingsService.class).getDefaultGroupId());
        favoriteService.addFavorite(eligible.get(0));
        favoriteService.addFavorite(eligible.get(1));
        // Once favorites exist, the same button opens FavoritesActivity instead of the modify
        // screen.
        Activity favorites = TabletHarness.openFromDashboard(R.id.favorite_button);
        assertEquals(FavoritesActivity.class, favorites.getClass());
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(favorites.findViewById(R.id.right_text_button));
        TabletHarness.idle(300);
        Activity modify = TabletHarness.follow(favorites);
        assertEquals(ModifyFavoritesActivity.class, modify.getClass());
        TabletHarness.idle(500);

        // Below the row that adds favorites, the first favorite is dragged onto the second.
        TabletHarness.drag((ListView) modify.findViewById(R.id.modifyFavoritesListView), 1, 2);
        // The service list is read right after the drag, so the new order must already be stored;
        // the expected order is the added pair swapped.
        List<DataObject> ordered = favoriteService.getFavoriteList();
        assertEquals(eligible.get(1).objectName, ordered.get(0).objectName);
        assertEquals(eligible.get(0).objectName, ordered.get(1).objectName);
    }
}
