package com.welvera.android.domovea.builtin.ui.builtin.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.Manager;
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
        Manager manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    @Test
    public void showsTheProfileFavoritesInPages() throws Exception {
        // Opened from the menu of another screen.
        SequencesActivity sequences = ScreensTestSupport.launch(SequencesActivity.class, new Intent());
        sequences.findViewById(R.id.menu_favorite_button).performClick();
        Intent intent = shadowOf(sequences).getNextStartedActivity();
        final FavoritesActivity activity = ScreensTestSupport.launch(FavoritesActivity.class, intent);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        // The family profile's five favorites, on one page of the ribbon.
        List<DataObject> favorites = activity.refreshData();
        assertEquals(5, favorites.size());
        assertEquals(1, pager.getAdapter().getCount());

        // Display: the mosaic shows one favorite a page.
        new ViewModePopupFragment(activity, ViewModeEnum.RIBBON).show(activity.getSupportFragmentManager(), "DisplayChoice");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("DisplayChoice") != null
                        && activity.getSupportFragmentManager().findFragmentByTag("DisplayChoice").getView() != null;
            }
        });
        activity.getSupportFragmentManager().findFragmentByTag("DisplayChoice").getView().findViewById(R.id.mosaic_button).performClick();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 5;
            }
        });
    }
}
