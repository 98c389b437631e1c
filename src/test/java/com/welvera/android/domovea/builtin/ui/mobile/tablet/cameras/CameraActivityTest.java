/*
 * Robolectric tests of the tablet cameras, each on a harness that is started and connected to the
 * home server, with `DeviceHost.ImageFiles` shadowing image file access. The first test walks the
 * camera grid, opens a camera's full screen pager, then the archives: it opens the filter's date
 * picker, selects an archive, shares it, and cancels the selection. The second rebuilds the
 * archives screen while its date picker shows and checks that the picker is gone. The third opens
 * the full screen from the dashboard's camera tile and shows a camera's presets. The expected
 * names ("Front door", "Garden camera", "Gate") come from the home server's data.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The tablet cameras: the grid of the house's cameras, a camera's archives and their filter, and
 * the cameras' full screen from the dashboard's camera tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi", shadows = DeviceHost.ImageFiles.class)
public class CameraActivityTest {

    /**
     * One harness per test, started and connected in `start()` and stopped in `stop()`.
     */
    private final TabletHarness harness = new TabletHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        harness.connectToHomeServer();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void showsTheCamerasAndACameraArchives() throws Exception {
        Activity cameras = TabletHarness.openFromDashboard(R.id.camera_button);
        assertEquals(CameraActivity.class, cameras.getClass());
        TabletHarness.idle(500);
        // The cells `camera_1` and `camera_2` hold the first and second cameras in the server's
        // order.
        assertEquals("Front door", ((TextView) cameras.findViewById(R.id.camera_1).findViewById(R.id.camera_name)).getText().toString());
        assertEquals("Garden camera", ((TextView) cameras.findViewById(R.id.camera_2).findViewById(R.id.camera_name)).getText().toString());

        // A cell's Full screen opens the detail pager on its camera (a tap on the cell shows or hides its bar).
        TabletHarness.tapOnScreen(cameras.findViewById(R.id.camera_2).findViewById(R.id.gotofullscreen_button));
        TabletHarness.idle(300);
        Activity detail = TabletHarness.follow(cameras);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.camera_detail_viewpager);
        TabletHarness.idle(500);
        // The page in view is the child whose left edge equals the pager's scroll offset. For
        // example, with pages 1280 px wide and `scrollX` 1280, the child whose left is 1280
        // matches. If none matches, `shown` stays empty and the assertion fails.
        String shown = "";
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = ((TextView) pager.getChildAt(i).findViewById(R.id.text_line)).getText().toString();
            }
        }
        // `shown` is also the failure message, so a wrong page prints its text. `startsWith`
        // allows more text after the camera name.
        assertTrue(shown, shown.startsWith("Garden camera"));
        // The detail screen is closed, so the archives that start next are followed from the
        // cameras screen.
        detail.finish();
        TabletHarness.tapOnScreen(cameras.findViewById(R.id.camera_1).findViewById(R.id.gotoarchives_button));
        TabletHarness.idle(300);
        final Activity archives = TabletHarness.follow(cameras);
        assertEquals(CameraArchivesActivity.class, archives.getClass());
        // Archives load asynchronously, so this polls up to 5000 for the grid to hold any item.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) archives.findViewById(R.id.archives_gridview)).getCount() > 0;
            }
        }, 5000));

        // The header's button, then Filter: the filter's dates open their picker; closed, an archive tapped is chosen, Send shares it.
        TextView title = (TextView) archives.findViewById(R.id.title);
        // The camera title is kept to check that Cancel brings it back once the selection mode has
        // replaced it.
        String cameraTitle = title.getText().toString();
        TabletHarness.tapOnScreen(archives.findViewById(R.id.right_button));
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(archives.findViewById(R.id.filter_button));
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(archives.findViewById(R.id.from_date));
        TabletHarness.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The picker is only checked for being shown, then dismissed before the filter is closed.
        ShadowDialog.getLatestDialog().dismiss();
        TabletHarness.tapOnScreen(archives.findViewById(R.id.close_button));
        TabletHarness.idle(500);
        // The first laid-out grid cell is tapped and then checked for its selection mark.
        View archive = ((GridView) archives.findViewById(R.id.archives_gridview)).getChildAt(0);
        TabletHarness.tapOnScreen(archive);
        TabletHarness.idle(300);
        ImageView mark = (ImageView) archive.findViewById(R.id.selected_image_filter);
        assertTrue(mark.isShown() && mark.getDrawable() != null);
        TabletHarness.tapOnScreen(archives.findViewById(R.id.send_button));
        // The archive's file is fetched in the background first.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // `peekNextStartedActivity` leaves the intent queued, so `getNextStartedActivity`
                // below can still take it.
                return shadowOf(archives).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent share = shadowOf(archives).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the share intent, and its stream list holds exactly one entry,
        // matching the one archive selected.
        assertEquals(1, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Cancel leaves the choice and gives the title back.
        assertEquals("Choose elements", title.getText().toString());
        // Cancel ends the selection, and the title must return to the camera's own title.
        TabletHarness.tapOnScreen(archives.findViewById(R.id.cancel_button));
        TabletHarness.idle(300);
        assertEquals(cameraTitle, title.getText().toString());
    }

    @Test
    public void theFilterDatePickerClosesWhenTheArchivesAreBuiltAgain() throws Exception {
        Activity cameras = TabletHarness.openFromDashboard(R.id.camera_button);
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(cameras.findViewById(R.id.camera_1).findViewById(R.id.gotoarchives_button));
        TabletHarness.idle(300);
        // The archives screen is built from the intent that the cameras screen started, so it gets
        // the first camera. Taking that intent removes it from the queue, and the controller is
        // kept so it can call `recreate()`.
        ActivityController<CameraArchivesActivity> archives = Robolectric.buildActivity(CameraArchivesActivity.class,
                shadowOf(cameras).getNextStartedActivity()).setup();
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(archives.get().findViewById(R.id.right_button));
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(archives.get().findViewById(R.id.filter_button));
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(archives.get().findViewById(R.id.from_date));
        TabletHarness.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The system builds the screen again (the tablet turned): the picker closes, the archives show.
        archives.recreate();
        TabletHarness.idle(500);
        // After recreation no fragment tagged "datePicker" may remain, and the archive grid must
        // show.
        assertNull(archives.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        assertTrue(archives.get().findViewById(R.id.archives_gridview).isShown());
    }

    @Test
    public void theDashboardCameraTileOpensTheCamerasFullScreenWithTheirBarsAndPresets() throws Exception {
        // Built directly, without the menu bar, to reach the camera tile.
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(500);
        TabletHarness.tapTile(dashboard.findViewById(R.id.camera_view));
        TabletHarness.idle(300);
        Activity detail = TabletHarness.follow(dashboard);
        assertEquals(CameraDetailActivity.class, detail.getClass());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.camera_detail_viewpager);
        // Jumps to the second page with no animation.
        pager.setCurrentItem(1, false);
        TabletHarness.idle(1000);
        View garden = null;
        // The pager's children are searched by text, not by index, to find the garden camera's
        // page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.text_line)).getText().toString().startsWith("Garden camera")) {
                garden = pager.getChildAt(i);
            }
        }
        assertTrue(garden.findViewById(R.id.camera_view).getHeight() > 0);
        Button presets = (Button) garden.findViewById(R.id.gotopresets_button);
        // The presets button needs a label and a laid-out width before it is tapped.
        assertTrue(presets.getText().length() > 0 && presets.getWidth() > 0);
        TabletHarness.tapOnScreen(presets);
        TabletHarness.idle(500);
        // The first preset shown is "Gate", and its image must be visible and laid out.
        assertEquals("Gate", ((TextView) garden.findViewById(R.id.preset_text_1)).getText().toString());
        assertTrue(garden.findViewById(R.id.preset_image_1).isShown() && garden.findViewById(R.id.preset_image_1).getWidth() > 0);
    }
}
