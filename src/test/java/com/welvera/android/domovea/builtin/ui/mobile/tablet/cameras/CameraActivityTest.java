package com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.TabletHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The tablet cameras: the grid of the house's cameras, and a camera's archives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class CameraActivityTest {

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
        assertEquals("Front door", ((TextView) cameras.findViewById(R.id.camera_1).findViewById(R.id.camera_name)).getText().toString());
        assertEquals("Garden camera", ((TextView) cameras.findViewById(R.id.camera_2).findViewById(R.id.camera_name)).getText().toString());

        cameras.findViewById(R.id.camera_1).findViewById(R.id.gotoarchives_button).performClick();
        TabletHarness.idle(300);
        final Activity archives = TabletHarness.follow(cameras);
        assertEquals(CameraArchivesActivity.class, archives.getClass());
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) archives.findViewById(R.id.archives_gridview)).getCount() > 0;
            }
        }, 5000));
    }
}
