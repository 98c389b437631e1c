/*
 * Robolectric tests of the favorites screen on a landscape 1280×800 configuration, run against a
 * manager that each test starts and connects beforehand and stops afterwards. Every test reaches
 * the screen the way a user does: it taps the favorites button in the sequences screen's menu and
 * launches the intent that tap produced. One test checks how many pager pages the favorites fill
 * in ribbon and mosaic display. The other checks which categories the filter offers and which
 * favorites remain once one is chosen.
 */
package com.welvera.android.domovea.builtin.ui.builtin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FavoritesActivityTest {

    @Before
    public void setUp() throws Exception {
        // The manager must be running before connect is called on it; tearDown's stop undoes both
        // after every test.
        Manager manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    /** The favorites, opened from the menu of another screen. */
    private static FavoritesActivity favorites() {
        SequencesActivity sequences = ScreensTestSupport.launch(SequencesActivity.class, new Intent());
        ScreensViews.tap(sequences.findViewById(R.id.menu_favorite_button));
        // Robolectric only records the intent that the tap started, so the next line launches it
        // itself, and the favorites screen gets the intent the menu built.
        Intent intent = shadowOf(sequences).getNextStartedActivity();
        return ScreensTestSupport.launch(FavoritesActivity.class, intent);
    }

    @Test
    public void showsTheProfileFavoritesInPages() throws Exception {
        final FavoritesActivity activity = favorites();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The pager's adapter is set and filled only after the data loads, so the counts below are
        // read only once at least one page exists.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        // The family profile's five favorites, on one page of the ribbon.
        List<DataObject> favorites = activity.refreshData();
        assertEquals(5, favorites.size());
        // In ribbon mode all five favorites fit on a single page.
        assertEquals(1, pager.getAdapter().getCount());

        // Display: the mosaic shows one favorite a page.
        new ViewModePopupFragment(activity, ViewModeEnum.RIBBON).show(activity.getSupportFragmentManager(), "DisplayChoice");
        // The popup is looked up by the same tag it was shown with, "DisplayChoice", so the two
        // strings must match.
        ScreensViews.tap(ScreensTestSupport.shown(activity, "DisplayChoice", null).findViewById(R.id.mosaic_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Mosaic puts one favorite on each page, so the page count rises from 1 to the
                // five favorites.
                return pager.getAdapter().getCount() == 5;
            }
        });
    }

    @Test
    public void theFilterOffersTheFavoritesCategoriesAndKeepsTheChosenOne() throws Exception {
        final FavoritesActivity activity = favorites();
        ScreensViews.shows(activity, "Sofa lamp");
        ScreensViews.tap(activity.findViewById(R.id.context_button_view));
        ScreensViews.press(ScreensTestSupport.shown(activity, "SubMenu", null), activity.getString(R.string.builtin_filter));
        View filter = ScreensTestSupport.shown(activity, "CategoryFilter", null);
        // the lamp's, the thermostat's, the camera's and the sequence's
        assertNotNull(ScreensViews.text(filter, activity.getString(R.string.cat_hvac_key)));
        assertNotNull(ScreensViews.text(filter, activity.getString(R.string.cat_camera_key)));
        View lights = ScreensViews.text(filter, activity.getString(R.string.cat_lightning_key));
        // the category's button sits above its name
        ScreensViews.tap(((ViewGroup) ((ViewGroup) lights.getParent()).getChildAt(0)).getChildAt(0));
        ScreensViews.tap(filter.findViewById(R.id.ok_button));
        List<DataObject> shown = activity.refreshData();
        // With only the lighting category ticked, the lamp is the one favorite left of the five.
        assertEquals(1, shown.size());
        assertEquals("Sofa lamp", shown.get(0).objectName);
    }
}
