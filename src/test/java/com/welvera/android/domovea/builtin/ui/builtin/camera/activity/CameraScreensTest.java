/*
 * Drives the camera activities on a ten-inch landscape configuration through Robolectric. The
 * harness and CameraServer are started before each test, and the activities load their cameras,
 * archives and live frames from them. Each test alternates taps with ScreensHarness.waitUntil
 * polling. The generic find collects every view of a type under a root, so the tests can count
 * camera and archive cells and reach the detail and surface views, which have no fixed id. Names
 * and counts such as "Garden camera", two cameras and three archives are those the servers return.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensHarness;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.ArchiveCellView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraCellView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraDetailView;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraSIPFullscreenView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.portal.CameraServer;

/**
 * The camera screens of the built-in panel, against the stand-in home server: the grid of the
 * house cameras, a camera's detail and full screen, and the archives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class CameraScreensTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own harness, started in
     * start and stopped in stop.
     */
    private final ScreensHarness harness = new ScreensHarness();

    @Before
    public void start() throws Exception {
        harness.start();
        // CameraServer is started after the harness, and the camera screens read their frames and
        // archives from it.
        CameraServer.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Pre-order depth-first walk that includes the root when it matches, so the list follows
     * layout order. The archive tests rely on that order when they take index 0 as the newest
     * archive.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void gridDetailAndFullScreenOfTheHouseCameras() throws Exception {
        final CameraActivity cameras = ScreensHarness.show(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two camera cells must be laid out in the decor view before the grid is
                // used.
                return find(cameras.getWindow().getDecorView(), CameraCellView.class).size() == 2;
            }
        }));
        CameraCellView garden = null;
        // The cell is picked by its camera_name text; if several cells matched, the last one would
        // win.
        for (CameraCellView cell : find(cameras.getWindow().getDecorView(), CameraCellView.class)) {
            if ("Garden camera".equals(((TextView) cell.findViewById(R.id.camera_name)).getText().toString())) {
                garden = cell;
            }
        }
        assertNotNull(garden);
        // A non-zero height shows the cell was laid out, not merely added.
        assertTrue(garden.getHeight() > 0);

        ScreensViews.tap(garden);
        // The detail is ready once the fragment tagged deviceDetail has a view holding a
        // CameraDetailView.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment detail = cameras.getSupportFragmentManager().findFragmentByTag("deviceDetail");
                return detail != null && detail.getView() != null && !find(detail.getView(), CameraDetailView.class).isEmpty();
            }
        }));
        Fragment detail = cameras.getSupportFragmentManager().findFragmentByTag("deviceDetail");
        final CameraDetailView detailView = find(detail.getView(), CameraDetailView.class).get(0);
        assertEquals("Garden camera", ((TextView) detailView.findViewById(R.id.camera_name)).getText().toString());

        // the live view: once the system gives the view its surface (Robolectric never does by
        // itself), the stand-in camera's MJPEG frames are read and the loading picture goes
        SurfaceView surface = find(detailView, SurfaceView.class).get(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Each callback registered on Robolectric's fake holder is called by hand, first
        // surfaceCreated and then surfaceChanged with RGB_565 at 640 by 480, in the order a real
        // surface would follow.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, 640, 480);
        }
        // camera_state going GONE marks the first frame shown; this wait is not asserted.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detailView.findViewById(R.id.camera_state).getVisibility() == View.GONE;
            }
        });

        // a motorised camera: moves, zoom and its two presets
        assertEquals(View.VISIBLE, detailView.findViewById(R.id.right_actionzone).getVisibility());
        assertEquals(View.VISIBLE, detailView.findViewById(R.id.gotopresets_button).getVisibility());
        // the bottom bar's art, the word Full screen, shows whole
        ImageView fullScreenButton = (ImageView) detailView.findViewById(R.id.gotofullscreen_button);
        // The button must be at least as wide as its drawable's intrinsic width, so the art is not
        // cut off.
        assertTrue(fullScreenButton.getWidth() >= fullScreenButton.getDrawable().getIntrinsicWidth());
        ScreensViews.tap(detailView.findViewById(R.id.gotopresets_button));
        assertEquals(View.VISIBLE, detailView.findViewById(R.id.preset_actionzone).getVisibility());
        // The second preset is named "Terrace", and preset_3 stays GONE because this camera has
        // two presets.
        assertEquals("Terrace", ((TextView) detailView.findViewById(R.id.preset_text_2)).getText().toString());
        assertEquals(View.GONE, detailView.findViewById(R.id.preset_3).getVisibility());

        ScreensViews.tap(detailView.findViewById(R.id.gotofullscreen_button));
        // follow returns the activity started from the camera activity, which must be the
        // full-screen one with a single SIP full-screen view.
        Activity fullScreen = ScreensHarness.follow(cameras);
        assertEquals(CameraFullScreenActivity.class, fullScreen.getClass());
        assertEquals(1, find(fullScreen.getWindow().getDecorView(), CameraSIPFullscreenView.class).size());
    }

    @Test
    public void archivesShowDeleteAndOpenInDetail() throws Exception {
        final CameraArchivesActivity archives = ScreensHarness.show(CameraArchivesActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraArchivesActivity.class));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three archives must be shown before one is deleted.
                return find(archives.getWindow().getDecorView(), ArchiveCellView.class).size() == 3;
            }
        }));
        // newest first
        ArchiveCellView newest = find(archives.getWindow().getDecorView(), ArchiveCellView.class).get(0);
        // Index 0 holds the newest archive because find returns cells in layout order.
        assertEquals("Front door 1", ((TextView) newest.findViewById(R.id.archive_name)).getText().toString());
        assertTrue(newest.getHeight() > 0);

        // deleted at once: this profile asks no confirmation
        ScreensViews.tap(newest.findViewById(R.id.delete_layout));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(archives.getWindow().getDecorView(), ArchiveCellView.class).size() == 2;
            }
        }));

        // the detail of an archive, then back to the live camera
        ArchiveCellView garden = find(archives.getWindow().getDecorView(), ArchiveCellView.class).get(1);
        ScreensViews.tap(garden);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The archive detail is recognised as any fragment whose view holds an
                // archive_date view.
                for (Fragment fragment : archives.getSupportFragmentManager().getFragments()) {
                    if (fragment.getView() != null && fragment.getView().findViewById(R.id.archive_date) != null) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void archivesOfACameraAreFilteredToAnother() throws Exception {
        // The cast to ItemsServiceImpl gives access to getCameraByUrn. Passed under the "Camera"
        // extra, this camera limits the list to its two archives.
        Camera frontDoor = ((ItemsServiceImpl) harness.manager.getBusinessService(ItemsService.class)).getCameraByUrn("urn:house:cam:front-door");
        final CameraArchivesActivity archives = ScreensHarness.show(CameraArchivesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraArchivesActivity.class).putExtra("Camera", frontDoor));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(archives.getWindow().getDecorView(), ArchiveCellView.class).size() == 2;
            }
        }));
        ScreensViews.tap(archives.findViewById(R.id.context_button_view));
        // The filter is reached through the submenu, whose view ScreensTestSupport.shown returns
        // by the tag "SubMenu"; entries are then pressed by their visible text.
        ScreensViews.press(ScreensTestSupport.shown(archives, "SubMenu", null), archives.getString(R.string.builtin_filter));
        View filter = ScreensTestSupport.shown(archives, "filter", null);
        // Pressing both camera names swaps the selection from the front door camera to the garden
        // camera, as the single "Garden 1" cell afterwards shows.
        ScreensViews.press(filter, "Garden camera");
        ScreensViews.press(filter, "Front door");
        ScreensViews.press(filter, archives.getString(R.string.builtin_popup_ok));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<ArchiveCellView> cells = find(archives.getWindow().getDecorView(), ArchiveCellView.class);
                return cells.size() == 1 && "Garden 1".equals(((TextView) cells.get(0).findViewById(R.id.archive_name)).getText().toString());
            }
        }));

        // today's filter, which none of the archives meets, stays when the filter is opened again and confirmed
        ScreensViews.tap(archives.findViewById(R.id.context_button_view));
        ScreensViews.press(ScreensTestSupport.shown(archives, "SubMenu", null), archives.getString(R.string.builtin_filter));
        filter = ScreensTestSupport.shown(archives, "filter", null);
        // No archive matches the today filter, so confirming it empties the list.
        ScreensViews.press(filter, archives.getString(R.string.builtin_today));
        ScreensViews.press(filter, archives.getString(R.string.builtin_popup_ok));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(archives.getWindow().getDecorView(), ArchiveCellView.class).isEmpty();
            }
        }));
        ScreensViews.tap(archives.findViewById(R.id.context_button_view));
        ScreensViews.press(ScreensTestSupport.shown(archives, "SubMenu", null), archives.getString(R.string.builtin_filter));
        ScreensViews.press(ScreensTestSupport.shown(archives, "filter", null), archives.getString(R.string.builtin_popup_ok));
        // The wait must time out with the list still empty: confirming the filter again without
        // changes keeps the today filter.
        assertFalse(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !find(archives.getWindow().getDecorView(), ArchiveCellView.class).isEmpty();
            }
        }));
    }

    @Test
    public void theDoorphoneFullScreenOffersItsCallButtons() throws Exception {
        // The full-screen activity takes the camera under the lowercase "camera" extra, while the
        // archive activity uses "Camera".
        Camera doorphone = ((ItemsServiceImpl) harness.manager.getBusinessService(ItemsService.class)).getCameraByUrn("urn:house:cam:front-door");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraFullScreenActivity.class);
        intent.putExtra("camera", doorphone);
        final CameraFullScreenActivity fullScreen = ScreensHarness.show(CameraFullScreenActivity.class, intent);
        // The doorphone's full screen is ready once the SIP action zone is visible.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fullScreen.findViewById(R.id.sip_right_actionzone).getVisibility() == View.VISIBLE;
            }
        }));
        // no call in progress: nothing to hang up
        assertFalse(fullScreen.findViewById(R.id.hangup_button).isEnabled());
        assertEquals(View.GONE, fullScreen.findViewById(R.id.right_actionzone).getVisibility());
        // a doorphone has no presets, and its call buttons' words show whole
        assertEquals(View.GONE, fullScreen.findViewById(R.id.gotopresets_button).getVisibility());
        ImageView answer = (ImageView) fullScreen.findViewById(R.id.answer_button);
        // The answer button must be at least as wide as its drawable's intrinsic width, so its art
        // is not cut off.
        assertTrue(answer.getWidth() >= answer.getDrawable().getIntrinsicWidth());
    }
}
