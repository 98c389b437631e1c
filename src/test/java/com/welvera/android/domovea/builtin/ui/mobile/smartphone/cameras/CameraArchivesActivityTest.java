/*
 * Robolectric tests that drive the smartphone camera screens with a SmartphoneHarness, started
 * before and stopped after each test. Each test adds a typed server, connects to reach the menu,
 * then opens screens by tapping views and checks the class of each activity started. One test
 * walks from the filter to the archives grid and an archive's detail, then sends and deletes every
 * archive. Another rebuilds the filter while its date picker is up. A third goes from the camera
 * list to a camera's detail and its archives. Archives, images and shares arrive in the
 * background, so the tests poll for them with timeouts.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.DeviceHost;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The cameras and their archives, from the menu: a camera's detail and its archives; the filter (a
 * camera and a begin day chosen), the archives grid, an archive's detail (its image and date), and
 * sending and deleting a selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = DeviceHost.ImageFiles.class)
public class CameraArchivesActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own harness.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        // Runs before each test; the matching stop in the @After method runs even when the test
        // fails.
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
        SmartphoneHarness.tapOnScreen(filter.findViewById(R.id.camera_name));
        // Idling lets queued work run, so the chooser list is built before it is read.
        SmartphoneHarness.idle(300);
        ListView choices = (ListView) filter.findViewById(R.id.list_view);
        SmartphoneHarness.tapRow(choices, 0);
        SmartphoneHarness.idle(300);
        // The period begins three days back, picked in the begin field's date picker.
        Calendar begin = Calendar.getInstance();
        // The begin date is three days before now; for example, if today is day 100 of the year,
        // the picker is set to day 97.
        begin.add(Calendar.DATE, -3);
        SmartphoneHarness.pickDate(filter.findViewById(R.id.from_date), begin);
        final Activity archives = SmartphoneHarness.open(filter, filter.findViewById(R.id.search_button));
        assertEquals(CameraArchivesActivity.class, archives.getClass());
        // The search screen receives the begin date as a Calendar under "BeginDate". Only the day
        // of year is compared, because the time of day is not what the picker sets.
        Calendar searched = (Calendar) archives.getIntent().getSerializableExtra("BeginDate");
        assertEquals(begin.get(Calendar.DAY_OF_YEAR), searched.get(Calendar.DAY_OF_YEAR));
        final GridView grid = (GridView) archives.findViewById(R.id.archives_gridview);
        // The grid fills in the background; this polls for up to 5000 ms until it has at least one
        // item, and fails with "no archives" otherwise.
        assertTrue("no archives", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() > 0;
            }
        }, 5000));
        // The count is kept so the share can be checked for one stream per archive and the
        // deletion for an empty grid.
        int count = grid.getCount();

        SmartphoneHarness.tapRow(grid, 0);
        SmartphoneHarness.idle(300);
        // Takes the activity started from the archives screen, waiting up to 3000 ms.
        Activity detail = SmartphoneHarness.next(archives, 3000);
        assertEquals(CameraArchivesDetailActivity.class, detail.getClass());
        // The archive's image, and below it its date, wide enough to read.
        final ImageView image = (ImageView) detail.findViewById(R.id.image);
        // The image is loaded in the background, so the test polls until the view has a drawable.
        assertTrue("no archive image", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        }, 5000));
        TextView date = (TextView) detail.findViewById(R.id.date);
        assertTrue(date.getText().length() > 0);
        // The date fits when the view's pixel width exceeds the text's measured width in the
        // view's own paint.
        assertTrue(date.getWidth() > date.getPaint().measureText(date.getText().toString()));

        // Select all, send: a share of the images; select again, delete: they are gone.
        detail.finish();
        // The buttons are tapped in this order, with 300 ms of idle after each, so each tap's
        // effect is in place before the next tap.
        for (int button : new int[] {R.id.commands_button, R.id.select_all_button, R.id.send_button}) {
            SmartphoneHarness.tapOnScreen(archives.findViewById(button));
            SmartphoneHarness.idle(300);
        }
        // The archives' files are fetched in the background first.
        assertTrue(SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(archives).peekNextStartedActivity() != null;
            }
        }, 10000));
        Intent share = shadowOf(archives).getNextStartedActivity();
        // The share goes through a chooser that wraps a SEND_MULTIPLE intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // One stream per archive listed in the grid shows that the whole selection was shared.
        assertEquals(count, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Selects all again before deleting.
        SmartphoneHarness.tapOnScreen(archives.findViewById(R.id.select_all_button));
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapOnScreen(archives.findViewById(R.id.delete_button));
        assertTrue("archives not deleted", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getCount() == 0;
            }
        }, 5000));
        // Also rules out the deletion wait having passed on a grid that was empty from the start.
        assertTrue(count > 0);
    }

    @Test
    public void theFilterDatePickerClosesWhenTheFilterIsBuiltAgain() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity cameras = SmartphoneHarness.open(menu, menu.findViewById(R.id.camera_button));
        SmartphoneHarness.tapOnScreen(cameras.findViewById(R.id.right_text_button));
        SmartphoneHarness.idle(300);
        // Builds the filter from the intent the cameras screen started, rather than through the
        // harness, so the controller can recreate it.
        ActivityController<CameraArchivesFilterActivity> filter = Robolectric.buildActivity(CameraArchivesFilterActivity.class,
                shadowOf(cameras).getNextStartedActivity()).setup();
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapOnScreen(filter.get().findViewById(R.id.from_date));
        SmartphoneHarness.idle(300);
        // The picker must be showing before the rebuild, or the check after it would prove
        // nothing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The system builds the screen again (the phone turned): the picker closes, the filter shows.
        filter.recreate();
        SmartphoneHarness.idle(300);
        // After the rebuild, no fragment tagged "datePicker" is left, and the filter's search
        // button is on screen.
        assertNull(filter.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        assertTrue(filter.get().findViewById(R.id.search_button).isShown());
    }

    @Test
    public void aCameraOfTheListOpensItsDetailThenItsArchives() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity cameras = SmartphoneHarness.open(menu, menu.findViewById(R.id.camera_button));
        ListView list = (ListView) cameras.findViewById(R.id.dataobject_list);
        // More than one camera must be listed; the first visible row is the one tapped.
        assertTrue(list.getCount() > 1);
        SmartphoneHarness.tap(list.getChildAt(0));
        Activity detail = SmartphoneHarness.next(cameras, 3000);
        assertEquals(CameraDetailActivity.class, detail.getClass());
        // Gives the detail screen time to settle before its archives button is tapped.
        SmartphoneHarness.idle(500);
        Activity archives = SmartphoneHarness.open(detail, detail.findViewById(R.id.gotoarchives_button));
        assertEquals(CameraArchivesActivity.class, archives.getClass());
    }
}
