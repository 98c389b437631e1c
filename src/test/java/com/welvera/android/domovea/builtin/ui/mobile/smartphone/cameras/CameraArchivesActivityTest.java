package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The cameras and their archives, from the menu: a camera's detail and its archives; the filter (a
 * camera chosen), the archives grid, an archive's detail, and sending and deleting a selection. Images are
 * decoded as the start classes decode them (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraArchivesActivityTest {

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
    public void filterArchivesDetailSendAndDelete() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity cameras = SmartphoneHarness.open(menu, menu.findViewById(R.id.camera_button));
        assertEquals(CameraActivity.class, cameras.getClass());
        Activity filter = SmartphoneHarness.open(cameras, cameras.findViewById(R.id.right_text_button));
        assertEquals(CameraArchivesFilterActivity.class, filter.getClass());

        // Choose the first camera, then search.
        filter.findViewById(R.id.camera_name).performClick();
        SmartphoneHarness.idle(300);
        ListView choices = (ListView) filter.findViewById(R.id.list_view);
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0));
        SmartphoneHarness.idle(300);
        final Activity archives = SmartphoneHarness.open(filter, filter.findViewById(R.id.search_button));
        assertEquals(CameraArchivesActivity.class, archives.getClass());
        final GridView grid = (GridView) archives.findViewById(R.id.archives_gridview);
        assertTrue("no archives", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() > 0;
            }
        }, 5000));
        int count = grid.getCount();

        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertEquals(CameraArchivesDetailActivity.class, SmartphoneHarness.next(archives, 3000).getClass());

        // Select all, send: a share of the images; select again, delete: they are gone.
        archives.findViewById(R.id.commands_button).performClick();
        archives.findViewById(R.id.select_all_button).performClick();
        archives.findViewById(R.id.send_button).performClick();
        SmartphoneHarness.idle(1000);
        Intent share = shadowOf(archives).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(count, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        archives.findViewById(R.id.select_all_button).performClick();
        archives.findViewById(R.id.delete_button).performClick();
        assertTrue("archives not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 0;
            }
        }, 5000));
        assertTrue(count > 0);
    }

    @Test
    public void aCameraOfTheListOpensItsDetailThenItsArchives() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity cameras = SmartphoneHarness.open(menu, menu.findViewById(R.id.camera_button));
        ListView list = (ListView) cameras.findViewById(R.id.dataobject_list);
        assertTrue(list.getCount() > 1);
        SmartphoneHarness.tap(list.getChildAt(0));
        Activity detail = SmartphoneHarness.next(cameras, 3000);
        assertEquals(CameraDetailActivity.class, detail.getClass());
        SmartphoneHarness.idle(500);
        Activity archives = SmartphoneHarness.open(detail, detail.findViewById(R.id.gotoarchives_button));
        assertEquals(CameraArchivesActivity.class, archives.getClass());
    }
}
