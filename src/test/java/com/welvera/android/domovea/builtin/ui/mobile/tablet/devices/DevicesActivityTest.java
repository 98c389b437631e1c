/*
 * Robolectric tests of the tablet DevicesActivity, opened from the dashboard after the harness has
 * connected to the home server. The helpers open the screen, tap a group by name, scroll the
 * device list to a named row, collect the names shown and type a code on a pad dialog. The tests
 * combine these helpers to open device details, shift a sequence run, unlock a protected group,
 * filter by category, run group commands and work a measure chart. Results are checked on the
 * views, on ShadowDialog's latest dialog and on the HouseServer instance's device properties and
 * sequence instances.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.ComparisonModeEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.welvera.open.client.standin.HouseServer;
import com.welvera.open.client.utils.ISO8601Parser;

import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.DateTimePickerDialog;
import com.welvera.android.domovea.builtin.utils.CalendarUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.XYChart;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The tablet devices screen, reached from the dashboard's menu bar: the group tree beside the
 * house's devices, and the devices' detail dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class DevicesActivityTest {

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
    public void listsTheGroupsAndTheDevicesAndOpensADeviceDetail() throws Exception {
        // The dashboard's devices button leads here; the half second of idle lets the lists fill.
        Activity devices = TabletHarness.openFromDashboard(R.id.devices_button);
        TabletHarness.idle(500);

        // Five groups are listed in the tree for this house.
        assertEquals(5, ((ListView) devices.findViewById(R.id.groups_listView)).getCount());
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        View alarm = null;
        // Only rows already laid out are searched, so the alarm must appear on the list's first
        // screen.
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = (TextView) list.getChildAt(row).findViewById(R.id.device_name);
            if ("Alarm control".equals(name.getText().toString())) {
                alarm = list.getChildAt(row);
            }
        }
        assertNotNull(alarm);
        TabletHarness.tap(alarm);
        TabletHarness.idle(500);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The dialog the row's tap opened is the alarm's detail.
        assertEquals("Alarm control", ((TextView) detail.findViewById(R.id.deviceDetailName)).getText().toString());
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which a contrast measure needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupsNamesAndTheDevicesStatesReadOnTheirRows() throws Exception {
        Activity devices = openDevices();
        ListView groups = (ListView) devices.findViewById(R.id.groups_listView);
        // ScreensViews.contrast must reach 3 for the first group's name and for the shutter's
        // status text.
        assertTrue(ScreensViews.contrast((TextView) groups.getChildAt(0).findViewById(R.id.groupName)) >= 3);
        View shutter = row(devices, "Bedroom", "Bedroom shutter");
        assertTrue(ScreensViews.contrast((TextView) shutter.findViewById(R.id.status_text)) >= 3);
    }

    /**
     * The idle lets the device list settle before the helpers read its rows.
     */
    private Activity openDevices() throws Exception {
        Activity devices = TabletHarness.openFromDashboard(R.id.devices_button);
        TabletHarness.idle(500);
        return devices;
    }

    /**
     * Taps each laid-out group row whose name equals the group. If none matches, nothing is tapped
     * and only the idle happens, so callers then read the list of whichever group was already
     * shown.
     */
    private static void openGroup(Activity devices, String group) throws Exception {
        ListView groups = (ListView) devices.findViewById(R.id.groups_listView);
        for (int row = 0; row < groups.getChildCount(); row++) {
            if (group.equals(((TextView) groups.getChildAt(row).findViewById(R.id.groupName)).getText().toString())) {
                TabletHarness.tapOnScreen(groups.getChildAt(row));
            }
        }
        TabletHarness.idle(500);
    }

    /**
     * Joins the names of the laid-out rows, each followed by ';', for example "Kitchen
     * light;Kitchen temperature;". Callers test the result with contains, so rows scrolled out of
     * view are not counted.
     */
    private static String devicesShown(Activity devices) {
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        StringBuilder names = new StringBuilder();
        for (int row = 0; row < list.getChildCount(); row++) {
            names.append(((TextView) list.getChildAt(row).findViewById(R.id.device_name)).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * Digits first, then button_send, then a short idle for the answer to show.
     */
    private static void typeCode(Dialog dialog, String code) throws Exception {
        TabletHarness.tapDigits(dialog.getWindow().getDecorView(), code);
        TabletHarness.tapOnScreen(dialog.findViewById(R.id.button_send));
        TabletHarness.idle(300);
    }

    /**
     * Resolves a view id from its name at run time; getIdentifier returns 0 when no id has that
     * name.
     */
    private static int idOf(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Scrolls the group's list to the device and returns its row, whose name shows on screen. */
    private static View row(Activity devices, String group, String device) throws Exception {
        // Each position is selected in turn to bring it on screen. Its view is then taken at
        // position minus the first visible position, because a ListView's children cover only
        // visible rows; with position 12 shown and 9 first visible, child 3 holds it. If no
        // position matches, an AssertionError names the device.
        openGroup(devices, group);
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            TabletHarness.idle(100);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            TextView name = (TextView) row.findViewById(R.id.device_name);
            // Rows without a device_name view are skipped; a width above zero proves the found
            // name is laid out.
            if (name != null && device.equals(name.getText().toString())) {
                assertTrue(device, name.getWidth() > 0);
                return row;
            }
        }
        throw new AssertionError("no row " + device);
    }

    @Test
    public void theDetailsOfTheDevicesShowTheirControls() throws Exception {
        Activity devices = openDevices();
        // Each entry gives a group, a device and the control label expected in its detail. The
        // label is either a string resource id or literal text, as with the heating system's
        // Kitchen.
        Object[][] details = {
                {"Living room", "Living thermostat", R.string.label_thermostat_action_comfort},
                {"Kitchen", "Kitchen heat pump", R.string.label_heatingCooling_action_modeChaud},
                {"Bedroom", "Bedroom air conditioning", R.string.label_thermostat_action_comfort},
                {"Living room", "Mood light", R.string.label_binaryLight_action_turnOn},
                {"Living room", "Living audio", R.string.label_audioZone_label_mute},
                {"Technical room", "Heating system", "Kitchen"},
                {"Living room", "Good morning", R.string.sequence_skip_smartphone},
                {"Bedroom", "Bedroom shutter", R.string.label_shutter_action_open}};
        for (Object[] detail : details) {
            // A tap on the device's name, as a user opens its detail.
            TabletHarness.tapOnScreen(row(devices, (String) detail[0], (String) detail[1]).findViewById(R.id.device_name));
            TabletHarness.idle(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(detail[1], ((TextView) dialog.findViewById(R.id.deviceDetailName)).getText().toString());
            // An Integer entry is resolved through getString; a String entry is used as it is.
            String label = detail[2] instanceof String ? (String) detail[2] : devices.getString((Integer) detail[2]);
            java.util.ArrayList<View> found = new java.util.ArrayList<View>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, so the
            // loop keeps only exact, shown matches, and the last one found wins.
            dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            View control = null;
            for (View text : found) {
                control = label.equals(((TextView) text).getText().toString()) && text.isShown() ? text : control;
            }
            // The control's label, and its button beside it, on screen.
            assertTrue(detail[1] + " " + label, control != null && control.getWidth() > 0 && ((ViewGroup) control.getParent()).getChildAt(0).getHeight() > 0);
            // Dismissed, with an idle, before the next device's detail is opened.
            dialog.dismiss();
            TabletHarness.idle(300);
        }
    }

    @Test
    public void theNextRunOfASequenceIsShiftedInItsPicker() throws Exception {
        Activity devices = openDevices();
        TabletHarness.tapOnScreen(row(devices, "Living room", "Good morning").findViewById(R.id.device_name));
        TabletHarness.idle(500);
        // The sequence part of the detail, whose buttons and texts are read through the rest of
        // the test.
        final View detail = ShadowDialog.getLatestDialog().findViewById(R.id.seq_linear_view);
        // The framework's clock reads the wall clock, as a device's does (a second ahead, as the picker is built after the
        // app's bounds), else the picker's day starts at the clock's 1970 time of day and precedes a bound set today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        // The first run's Shift opens the date and time picker; an hour later stays inside its limits.
        TabletHarness.tapOnScreen(detail.findViewById(R.id.button_1));
        TabletHarness.idle(300);
        // The latest dialog is the date and time picker; its time picker is the date picker's
        // sibling at index 1 of their parent.
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker day = picker.getDatePicker();
        TimePicker time = (TimePicker) ((ViewGroup) day.getParent()).getChildAt(1);
        time.setHour(time.getHour() + 1);
        final Calendar shifted = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so the expected moment holds only what the
        // pickers show: year, month, day, hour and minute.
        shifted.clear();
        shifted.set(day.getYear(), day.getMonth(), day.getDayOfMonth(), time.getHour(), time.getMinute());
        TabletHarness.tapOnScreen(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The expected text is the shifted moment in the device's time format, as the detail's
        // time label should show it.
        final String shown = android.text.format.DateFormat.getTimeFormat(devices).format(shifted.getTime());
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // All three must hold together: the shown time, the status Shifted, and the
                // server's sequence instance scheduled at exactly the shifted moment.
                return shown.equals(((TextView) detail.findViewById(R.id.seq_time)).getText().toString())
                        && "Shifted".equals(((TextView) detail.findViewById(R.id.seq_status)).getText().toString())
                        && ISO8601Parser.parseDateTime(HouseServer.getInstance().getSequenceInstances(1, 1)[0].ScheduledDate).equals(shifted.getTime());
            }
        }, 5000));
        // The shifted run's New time button opens the picker again (the clock set anew, as the waits leave it behind).
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        TabletHarness.tapOnScreen(detail.findViewById(R.id.button_1));
        TabletHarness.idle(300);
        // A picker that differs from the first one shows that the button opened a new picker.
        assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog);
    }

    @Test
    public void aSequenceShiftPickerClosesWhenTheScreenIsBuiltAgain() throws Exception {
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabletHarness.idle(300);
        TabletHarness.tap(dashboard.findViewById(R.id.devices_button));
        // Built from the intent the dashboard's tap started, and kept as a controller so the
        // screen can be recreated.
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        TabletHarness.idle(500);
        TabletHarness.tapOnScreen(row(devices.get(), "Living room", "Good morning").findViewById(R.id.device_name));
        TabletHarness.idle(500);
        // The framework's clock set as theNextRunOfASequenceIsShiftedInItsPicker does, for the picker's bounds.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000);
        TabletHarness.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(R.id.seq_linear_view).findViewById(R.id.button_1));
        TabletHarness.idle(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        // The system builds the screen again (the tablet turned): the picker closes, the devices show.
        devices.recreate();
        TabletHarness.idle(500);
        // No fragment tagged timePicker remains after recreate, so the picker did not come back
        // with the screen.
        assertNull(devices.get().getSupportFragmentManager().findFragmentByTag("timePicker"));
        assertTrue(devices.get().findViewById(R.id.dataobject_list).isShown());
    }

    @Test
    public void theGardenListScrollsToItsCameraWhoseFullScreenButtonOpensIt() throws Exception {
        Activity devices = openDevices();
        // The row helper scrolls the Garden list until the camera's row is on screen; button_1 is
        // its full screen button.
        View fullScreen = row(devices, "Garden", "Garden camera").findViewById(R.id.button_1);
        assertTrue(fullScreen.getWidth() > 0);
        // its art, the word Full screen, is drawn at no less than three quarters of its size
        float[] matrix = new float[9];
        ((ImageView) fullScreen).getImageMatrix().getValues(matrix);
        // MSCALE_X is the horizontal scale the image matrix applies to the drawable; it must be
        // 0.75 or more.
        assertTrue(matrix[Matrix.MSCALE_X] >= 0.75f);
        TabletHarness.tapOnScreen(fullScreen);
        TabletHarness.idle(300);
        // The tap must start CameraDetailActivity.
        assertEquals(com.welvera.android.domovea.builtin.ui.mobile.tablet.cameras.CameraDetailActivity.class, TabletHarness.follow(devices).getClass());
    }

    @Test
    public void aGroupOutsideTheProtectedDefaultGroupOpensOnlyWithTheCode() throws Exception {
        // The guest profile's default group, the bedroom, is protected by its password.
        harness.manager.getBusinessService(SettingsService.class).chooseCurrentProfile(2);
        Activity devices = openDevices();
        // The screen opens on the profile's default group, so its title reads Bedroom without any
        // code.
        assertEquals("Bedroom", devices.getTitle().toString());

        openGroup(devices, "Kitchen");
        Dialog code = ShadowDialog.getLatestDialog();
        // Leaving the protected group for the Kitchen asks for a code first.
        assertNotNull(code.findViewById(R.id.code_view));
        // The pad's keys read their digits and words, side by side.
        TextView seven = (TextView) code.findViewById(idOf("button_7"));
        assertEquals("7", seven.getText().toString());
        assertTrue(((TextView) code.findViewById(R.id.button_send)).getText().length() > 0);
        // button_9's left edge at or beyond button_7's right edge shows the keys lie side by side
        // without overlapping.
        assertTrue(code.findViewById(idOf("button_9")).getLeft() >= seven.getRight());
        // The wrong code 1111 shows a non-empty error and leaves the title on Bedroom.
        typeCode(code, "1111");
        assertEquals(View.VISIBLE, code.findViewById(R.id.error_message).getVisibility());
        assertTrue(((TextView) code.findViewById(R.id.error_message)).getText().length() > 0);
        assertEquals("Bedroom", devices.getTitle().toString());
        // Clear empties the entry before the right code, 4321, is typed, which switches the title
        // and list to the Kitchen.
        TabletHarness.tapOnScreen(code.findViewById(R.id.button_clear));
        TabletHarness.idle(300);
        typeCode(code, "4321");
        TabletHarness.idle(500);
        assertEquals("Kitchen", devices.getTitle().toString());
        assertTrue(devicesShown(devices).contains("Kitchen light"));
    }

    @Test
    public void categoryFilterShowsOnlyTheChosenCategory() throws Exception {
        Activity devices = openDevices();
        openGroup(devices, "Living room");
        assertTrue(devicesShown(devices).contains("Living shutter"));
        // left_button opens the category popup, whose rows use the platform's text1 view.
        TabletHarness.tapOnScreen(devices.findViewById(R.id.left_button));
        TabletHarness.idle(500);
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView categories = (ListView) popup.findViewById(R.id.categoriesListView);
        for (int row = 0; row < categories.getChildCount(); row++) {
            if ("Lights".equals(((TextView) categories.getChildAt(row).findViewById(android.R.id.text1)).getText().toString())) {
                TabletHarness.tapOnScreen(categories.getChildAt(row));
            }
        }
        TabletHarness.idle(500);
        String shown = devicesShown(devices);
        // The shown names are passed as the failure message, so a failing run tells what the list
        // held.
        assertTrue(shown, shown.contains("Ceiling light"));
        assertTrue(shown, !shown.contains("Living shutter"));
    }

    @Test
    public void groupCommandsSwitchTheGroupLightsOn() throws Exception {
        Activity devices = openDevices();
        openGroup(devices, "Living room");
        // right_text_button opens the group's command popup.
        TabletHarness.tapOnScreen(devices.findViewById(R.id.right_text_button));
        TabletHarness.idle(500);
        Dialog popup = ShadowDialog.getLatestDialog();
        // A tap outside closes the popup: it has none of the smartphone screen's close targets.
        assertNull(popup.findViewById(R.id.cancel_button));
        // button_2 must switch the living room light's PowerState to 1 on the server.
        TabletHarness.tapOnScreen(popup.findViewById(R.id.button_2));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:light-living", false).Properties.get("PowerState"));
            }
        }, 5000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSensorHistoryButtonOpensItsMeasureChart() throws Exception {
        Activity devices = openDevices();
        openGroup(devices, "Kitchen");
        // Only laid-out rows are searched, so the sensor must appear on the Kitchen list's first
        // screen.
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        View sensor = null;
        for (int row = 0; row < list.getChildCount(); row++) {
            if ("Kitchen temperature".equals(((TextView) list.getChildAt(row).findViewById(R.id.device_name)).getText().toString())) {
                sensor = list.getChildAt(row);
            }
        }
        // The history button, in the row's last command slot.
        TabletHarness.tapOnScreen(sensor.findViewById(R.id.button_6));
        TabletHarness.idle(500);
        final Dialog measure = ShadowDialog.getLatestDialog();
        // Polled until the chart frame holds exactly one child, a GraphicalView.
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                android.view.ViewGroup chart = (ViewGroup) measure.findViewById(R.id.chartFrameLayout);
                return chart != null && chart.getChildCount() == 1
                        && chart.getChildAt(0) instanceof com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
            }
        }, 10000));
        assertEquals("Kitchen temperature", ((TextView) measure.findViewById(R.id.deviceDetailName)).getText().toString());
        TextView legend = (TextView) measure.findViewById(R.id.title1);
        // The legend must read the device's name, be laid out and reach a contrast of 3.
        assertTrue("Kitchen temperature".equals(legend.getText().toString()) && legend.getHeight() > 0 && ScreensViews.contrast(legend) >= 3);

        // The zoom picker's "Last 30 days" (its row 0 repeats the mode shown) plots the last 30 days.
        final android.view.ViewGroup chart = (ViewGroup) measure.findViewById(R.id.chartFrameLayout);
        // Kept so the redrawn chart can be told apart from this one.
        final View todayChart = chart.getChildAt(0);
        // Row 0 of the zoom control opens its list of modes.
        TabletHarness.tapOnScreen(((ViewGroup) measure.findViewById(R.id.zoom_mode)).getChildAt(0));
        TabletHarness.idle(300);
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
        // The mode's index in display order plus one, since row 0 repeats the shown mode; index 2
        // in display order is row 3.
        int last30Days = MeasureZoomMode.getListInDisplayOrder().indexOf(MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS) + 1;
        modes.setSelection(last30Days);
        TabletHarness.idle(300);
        // setSelection brought the row on screen; the child index is its position minus the first
        // visible one.
        TabletHarness.tapOnScreen(modes.getChildAt(last30Days - modes.getFirstVisiblePosition()));
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getChildAt(0) instanceof com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView && chart.getChildAt(0) != todayChart;
            }
        }, 10000));
        // The expected period text is formatted by CalendarUtils from today with the 30-day mode.
        assertEquals(CalendarUtils.formatPeriod(new Period(Calendar.getInstance(), MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS), devices),
                ((TextView) measure.findViewById(R.id.day_text)).getText().toString());

        // A tap on a point of the chart shows its value in the detail panel; the panel's next button shows the next point.
        final View panel = measure.findViewById(R.id.chartDetailView);
        View plot = chart.getChildAt(0);
        // getDeclaredField with setAccessible reads GraphicalView's chart field, giving the
        // XYChart and its first series.
        java.lang.reflect.Field drawn = GraphicalView.class.getDeclaredField("chart");
        drawn.setAccessible(true);
        XYChart plotted = (XYChart) drawn.get(plot);
        final XYSeries points = plotted.getDataset().getSeries()[0];
        // place is given the view's full size before toScreenX converts the first point's x value
        // to a view position.
        plotted.place(0, 0, plot.getWidth(), plot.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        float x = plotted.toScreenX(points.getX(0));
        // A down, then an up 50 ms later at that x and half the height, act as a tap on the first
        // point.
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, plot.getHeight() / 2f, 0));
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, plot.getHeight() / 2f, 0));
        final TextView value = (TextView) panel.findViewById(R.id.main_value);
        final TextView day = (TextView) panel.findViewById(R.id.day_text);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The panel must be visible and show the first point's y value formatted in
                // Celsius.
                return panel.getVisibility() == View.VISIBLE && value.getHeight() > 0
                        && UnitUtils.formatUnit(points.getY(0), UnitEnum.CELSIUS).equals(value.getText().toString());
            }
        }, 5000));
        // Kept so the next button's effect shows as a change of day.
        final String firstDay = day.getText().toString();
        View next = panel.findViewById(R.id.go_next_button);
        // At least 48 by 48 pixels, which at mdpi is 48 dp.
        assertTrue(next.getWidth() >= 48 && next.getHeight() >= 48);
        TabletHarness.tapOnScreen(next);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The next button must change the day and show the second point's value.
                return !firstDay.equals(day.getText().toString())
                        && UnitUtils.formatUnit(points.getY(1), UnitEnum.CELSIUS).equals(value.getText().toString());
            }
        }, 5000));

        // The previous button, of a finger's size, shows the 30 days before.
        View previous = measure.findViewById(R.id.day_line).findViewById(R.id.go_prev_button);
        assertTrue(previous.getWidth() >= 48 && previous.getHeight() >= 48);
        TabletHarness.tapOnScreen(previous);
        TabletHarness.idle(300);
        // The expected period starts 30 days before today.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -30);
        assertEquals(CalendarUtils.formatPeriod(new Period(before, MeasureZoomMode.MEASURE_ZOOM_MODE_30DAYS), devices),
                ((TextView) measure.findViewById(R.id.day_text)).getText().toString());
    }

    @Test
    public void aComparisonSeriesButtonHidesItsCurves() throws Exception {
        // The kitchen temperature compared with the living room's, as the settings keep it on the home server.
        HistoryService history = harness.manager.getBusinessService(HistoryService.class);
        // Each loop pass keeps the last device with the matching name; either variable stays null
        // if no device has that name.
        DataObject kitchen = null, living = null;
        for (DataObject device : harness.manager.getBusinessService(ItemsService.class).getMeasureList(MeasureHistoryType.TEMPERATURE)) {
            kitchen = "Kitchen temperature".equals(device.objectName) ? device : kitchen;
            living = "Living thermostat".equals(device.objectName) ? device : living;
        }
        // Comparison mode, with the living thermostat as the first comparison device, is stored
        // through HistoryService before the screen opens.
        MeasureConfiguration compared = history.getMeasureConfiguration(MeasureHistoryType.TEMPERATURE, kitchen);
        compared.mode = ComparisonModeEnum.COMPARISON;
        compared.comparisonDevice1 = living;
        history.setMeasureConfiguration(MeasureHistoryType.TEMPERATURE, compared);

        Activity devices = openDevices();
        TabletHarness.tapOnScreen(row(devices, "Kitchen", "Kitchen temperature").findViewById(R.id.button_6));
        TabletHarness.idle(500);
        final Dialog measure = ShadowDialog.getLatestDialog();
        final ViewGroup chart = (ViewGroup) measure.findViewById(R.id.chartFrameLayout);
        final View button = measure.findViewById(R.id.plot_comparison1);
        final java.lang.reflect.Field drawn = GraphicalView.class.getDeclaredField("chart");
        drawn.setAccessible(true);
        // The drawn chart's series count, or 0 while the button is hidden or no GraphicalView is
        // drawn yet.
        final Callable<Integer> curves = new Callable<Integer>() {
            public Integer call() throws Exception {
                return button.isShown() && chart.getChildAt(0) instanceof GraphicalView
                        ? ((XYChart) drawn.get(chart.getChildAt(0))).getDataset().getSeriesCount() : 0;
            }
        };
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return curves.call() > 0;
            }
        }, 10000));
        // The series count while the comparison curves are still shown.
        final int both = curves.call();
        // A tap on the comparison's button hides its curves.
        TabletHarness.tapOnScreen(button);
        assertTrue(TabletHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Fewer series than before, but more than none: some curves remain once the
                // comparison's curves are hidden.
                return curves.call() > 0 && curves.call() < both;
            }
        }, 10000));
    }
}
