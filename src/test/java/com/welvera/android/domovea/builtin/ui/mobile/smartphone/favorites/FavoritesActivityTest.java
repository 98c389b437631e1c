/*
 * Robolectric tests of the favorites screens, driven from the menu through SmartphoneHarness while
 * FavoriteService is read directly to confirm each change. In these tests the menu's favorites
 * button opens ModifyFavoritesActivity while no favorite exists, and FavoritesActivity once some
 * do. A change made by a tap is awaited by polling the service's list size with waitUntil for up
 * to 5000 ms. Row 0 of the editor's list is its add row, so favorites start at row 1 there.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.ModifyFavoriteModel;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Favorites from the menu: with none, their editor, whose add row leads to the devices to add (the
 * group shortcut among them with its icon); a device added; then the favorites list, where a swipe
 * deletes it. From the list, their editor reorders them by drag and removes one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FavoritesActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own harness.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void addThenSwipeToDelete() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        final FavoriteService favoriteService = harness.manager.getBusinessService(FavoriteService.class);
        // before is the count at connection, and both the add and the delete are measured against
        // it.
        final int before = favoriteService.getFavoriteList().size();
        Activity modify = SmartphoneHarness.open(menu, menu.findViewById(R.id.favorite_button));
        assertEquals(ModifyFavoritesActivity.class, modify.getClass());

        ListView edited = (ListView) modify.findViewById(R.id.modifyFavoritesListView);
        // Tapping the editor's add row starts AddFavoriteTabActivity, which next waits up to 3000
        // ms to return.
        SmartphoneHarness.tapOnScreen(edited.getChildAt(0));
        Activity add = SmartphoneHarness.next(modify, 3000);
        assertEquals(AddFavoriteTabActivity.class, add.getClass());
        SmartphoneHarness.idle(500);
        ListView devices = (ListView) add.findViewById(R.id.addFavoritesListView);
        // Among them the house's group shortcut shows with its icon.
        int shortcut = 0;
        // Walks model positions until an item's object type equals the SHORTCUT id, so the list
        // must hold a shortcut for the loop to end.
        while (((ModifyFavoriteModel) devices.getItemAtPosition(shortcut)).dataObject.objectType != ItemTypeEnum.SHORTCUT.id) {
            shortcut++;
        }
        // The row may lie off screen, so the list scrolls to it first. Its child index is its
        // position minus the first visible position: position 12 with 9 first visible is child 3.
        devices.setSelection(shortcut);
        SmartphoneHarness.idle(300);
        View row = devices.getChildAt(shortcut - devices.getFirstVisiblePosition());
        assertNotNull(((ImageView) row.findViewById(R.id.device_image)).getDrawable());
        // Scrolls back so that row 0 is on screen again before it is tapped.
        devices.setSelection(0);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapRow(devices, 0);
        assertTrue("favorite not added", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return favoriteService.getFavoriteList().size() == before + 1;
            }
        }, 5000));

        Activity favorites = SmartphoneHarness.open(menu, menu.findViewById(R.id.favorite_button));
        assertEquals(FavoritesActivity.class, favorites.getClass());
        ListView list = (ListView) favorites.findViewById(R.id.dataobject_list);
        // The swipe uncovers the row's button_swipe, which must be visible before it is tapped.
        SmartphoneHarness.swipe(list.getChildAt(0));
        SmartphoneHarness.idle(500);
        View delete = list.getChildAt(0).findViewById(R.id.button_swipe);
        assertEquals(View.VISIBLE, delete.getVisibility());
        SmartphoneHarness.tapOnScreen(delete);
        assertTrue("favorite not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return favoriteService.getFavoriteList().size() == before;
            }
        }, 5000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void byCategoryShowsACategoryAloneAndAddsADevice() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        final FavoriteService favoriteService = harness.manager.getBusinessService(FavoriteService.class);
        Activity modify = SmartphoneHarness.open(menu, menu.findViewById(R.id.favorite_button));
        // Tapping the editor's first row, its add row, opens the add screen directly.
        Activity add = SmartphoneHarness.open(modify, ((ListView) modify.findViewById(R.id.modifyFavoritesListView)).getChildAt(0));
        SmartphoneHarness.tapOnScreen(add.findViewById(R.id.category_button));
        SmartphoneHarness.idle(500);
        ListView byCategory = null;
        // The by-category page is picked from the activity's fragments by class. If several match,
        // the last one wins. If none match, byCategory stays null and the next assertion throws.
        for (Fragment page : ((FragmentActivity) add).getSupportFragmentManager().getFragments()) {
            if (page instanceof AddByCategoryFavoritesFragment) {
                byCategory = (ListView) page.getView().findViewById(R.id.addFavoritesListView);
            }
        }
        // The first row, a category, shows its name alone; the device below it reads its place.
        assertTrue(byCategory.getChildAt(0).findViewById(R.id.category_name).isShown());
        assertFalse(byCategory.getChildAt(0).findViewById(R.id.device_name).isShown());
        // Row 1 is the first device under the category, and its description must reach a contrast
        // ratio of at least 3.
        assertTrue(ScreensViews.contrast((TextView) byCategory.getChildAt(1).findViewById(R.id.device_description)) >= 3);
        SmartphoneHarness.tapRow(byCategory, 1);
        assertTrue("favorite not added", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Expecting exactly one favorite relies on the list being empty at the start,
                // which the menu showed by opening the editor.
                return favoriteService.getFavoriteList().size() == 1;
            }
        }, 5000));
    }

    @Test
    public void modifyReordersByDragAndRemoves() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        final FavoriteService favoriteService = harness.manager.getBusinessService(FavoriteService.class);
        List<DataObject> eligible = favoriteService.getEligibleFavorites(false, true,
                harness.manager.getBusinessService(SettingsService.class).getDefaultGroupId());
        // The first two eligible devices are added through the service directly, so the menu's
        // button then opens the favorites list.
        favoriteService.addFavorite(eligible.get(0));
        favoriteService.addFavorite(eligible.get(1));
        // first is read back from the service, because the stored order decides which row holds
        // it.
        final DataObject first = favoriteService.getFavoriteList().get(0);
        Activity favorites = SmartphoneHarness.open(menu, menu.findViewById(R.id.favorite_button));
        assertEquals(FavoritesActivity.class, favorites.getClass());
        Activity modify = SmartphoneHarness.open(favorites, favorites.findViewById(R.id.right_text_button));
        assertEquals(ModifyFavoritesActivity.class, modify.getClass());
        SmartphoneHarness.idle(300);

        // Below the add row, the first favorite's handle dragged onto the second row.
        ListView list = (ListView) modify.findViewById(R.id.modifyFavoritesListView);
        // Row 0 is the add row, so the first favorite is at row 1. Dragging it onto row 2 makes it
        // second, index 1 in the service's list.
        TabletHarness.drag(list, 1, 2);
        assertEquals(first.id, favoriteService.getFavoriteList().get(1).id);

        // The remove icon shows the row's delete button, which removes that favorite.
        SmartphoneHarness.idle(300);
        // After the drag, row 2 holds the favorite that was first, so removing it must leave one
        // favorite whose id differs from first's.
        SmartphoneHarness.tapOnScreen(list.getChildAt(2).findViewById(R.id.action_image));
        SmartphoneHarness.idle(500);
        SmartphoneHarness.tapOnScreen(list.getChildAt(2).findViewById(R.id.button_delete));
        assertTrue("favorite not removed", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return favoriteService.getFavoriteList().size() == 1 && favoriteService.getFavoriteList().get(0).id != first.id;
            }
        }, 5000));
    }
}
