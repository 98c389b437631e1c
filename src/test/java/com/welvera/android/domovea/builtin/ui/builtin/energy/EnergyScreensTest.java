/*
 * Robolectric tests that drive the energy screens on a landscape tablet configuration and check
 * both what they show and what HouseServer stores after each change. Each test starts the harness
 * first, opens a screen through ScreensHarness or an ActivityController, taps views through
 * ScreensViews, follows each started activity, and polls with waitUntil because the screens fill
 * in asynchronously. The field screen holds the activity whose fragment manager hosts the popups.
 * meter() and the group test set it, and page(), swipeTo(), type() and fragment(screen, ...) read
 * it, so they only work once it is set. The private helpers find views recursively, read text, and
 * wait for a tagged fragment to be resumed.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensHarness;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.tab.ButtonTabview;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.android.domovea.builtin.utils.achartengine.chart.XYChart;
import com.welvera.android.domovea.builtin.utils.achartengine.model.XYSeries;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The energy screens of the built-in panel, against the stand-in home server's meters: the synthesis
 * (per energy type, usages or gatherings, period), the meters ribbon, a meter's panel with its
 * chart, settings and tariff cost, and a group's synthesis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class EnergyScreensTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own harness;
     * synthesisLoadsAgainWhenTheScreenComesBack also reads its manager.
     */
    private final ScreensHarness harness = new ScreensHarness();

    @Before
    public void start() throws Exception {
        // Runs before each test, so the harness and its manager are ready before any screen is
        // shown.
        harness.start();
    }

    @After
    public void stop() {
        // what the screens still have to show runs while the house is connected
        shadowOf(Looper.getMainLooper()).idle();
        harness.stop();
    }

    /**
     * Depth-first, root first, so the list follows view-tree order; the tests rely on that order
     * when they index the tabs. A root that is not a ViewGroup only checks itself, and with no
     * match the result is an empty list.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void synthesisPerEnergyTypeThenTheMetersRibbon() throws Exception {
        final EnergyActivity energy = ScreensHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        // Waits for exactly three tabs and a filled first tab; reading the tabs earlier could find
        // them still empty. The assertTrue turns a timeout into a failure.
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<ButtonTabview> tabs = find(energy.getWindow().getDecorView(), ButtonTabview.class);
                return tabs.size() == 3 && ((TextView) tabs.get(0).findViewById(R.id.tabEnergyConso)).getText().length() > 0;
            }
        }));
        // one tab per energy type of the house: electricity, water, gas
        List<ButtonTabview> tabs = find(energy.getWindow().getDecorView(), ButtonTabview.class);
        // The unit suffix checks go by tab order: the first tab ends in Wh, the second in L, the
        // third in m³, and the € check on the third tab's price shows that it carries a cost.
        assertTrue(((TextView) tabs.get(0).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("Wh"));
        assertTrue(((TextView) tabs.get(1).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("L"));
        assertTrue(((TextView) tabs.get(2).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("m\u00b3"));
        assertTrue(((TextView) tabs.get(2).findViewById(R.id.tabEnergyPrice)).getText().toString().endsWith("\u20ac"));
        // the electricity usages: each cell tells its usage by its icon, never by the usage's code
        final View usages = energy.findViewById(R.id.energy_usage_pager);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes before text(), which would throw on a view that has not
                // been inflated yet.
                return usages.findViewById(R.id.mEnergyPowerValue) != null && text(usages, R.id.mEnergyPowerValue).endsWith("Wh");
            }
        }));
        for (TextView cell : find(usages, TextView.class)) {
            // matches() needs the whole text to be a single digit from 0 to 4, so a cell reading
            // "3" fails, while "3.2 kWh" or an empty cell passes.
            assertFalse(cell.getText().toString().matches("[0-4]"));
        }

        // the ribbon of the house's energy meters
        ScreensViews.tap(energy.findViewById(R.id.button));
        // follow returns the activity that the tap started, here the ribbon.
        final android.app.Activity ribbon = ScreensHarness.follow(energy);
        assertEquals(EnergyDevicesActivity.class, ribbon.getClass());
        // each meter shows its state
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ribbon.findViewById(R.id.status_text) != null;
            }
        }));
    }

    @Test
    public void chosenTabStaysWhenTheSynthesisReloads() throws Exception {
        final EnergyActivity energy = ScreensHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        // findViewById returns the first tabEnergyConso in the hierarchy; the same view is read
        // again after the reload.
        final TextView consumption = (TextView) energy.findViewById(R.id.tabEnergyConso);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return consumption.getText().length() > 0;
            }
        });
        // Baseline taken under the initial period, so a change in the text later shows that the
        // synthesis has reloaded.
        final String weekConsumption = consumption.getText().toString();
        // Index 1 is the water tab, by the tab order checked in
        // synthesisPerEnergyTypeThenTheMetersRibbon.
        final ButtonTabview water = find(energy.getWindow().getDecorView(), ButtonTabview.class).get(1);
        ScreensViews.tap(water);
        // today instead of the last 7 days: the synthesis loads again
        ScreensViews.tap(energy.findViewById(R.id.period_selector).findViewById(R.id.seven_days_ago));
        // Row 0 of the ZoomChoice list is the "today" choice, as the today period visible in
        // synthesisSwitchesToGatheringsAndZoomsOnThePeriod confirms.
        ScreensTestSupport.clickRow(fragment(energy, "ZoomChoice"), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !weekConsumption.equals(consumption.getText().toString());
            }
        });
        // After the reload, the water tab must still be the selected one.
        assertTrue(water.findViewById(R.id.buttonTab).isSelected());
    }

    @Test
    public void synthesisSwitchesToGatheringsAndZoomsOnThePeriod() throws Exception {
        final EnergyActivity energy = ScreensHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The switch is only tapped once it exists and the consumption is filled.
                return energy.findViewById(R.id.energy_display_mode_switch) != null
                        && ((TextView) energy.findViewById(R.id.tabEnergyConso)).getText().length() > 0;
            }
        }));
        final TextView consumption = (TextView) energy.findViewById(R.id.tabEnergyConso);
        final String weekConsumption = consumption.getText().toString();
        // usages first, then the gatherings of the house
        assertEquals(View.VISIBLE, energy.findViewById(R.id.energy_usage_pager).getVisibility());
        // The visibility checks right after the tap do not wait, so the switch must act
        // synchronously.
        ScreensViews.tap(energy.findViewById(R.id.energy_display_mode_switch));
        assertEquals(View.GONE, energy.findViewById(R.id.energy_usage_pager).getVisibility());
        assertEquals(View.VISIBLE, energy.findViewById(R.id.energy_group_part).getVisibility());

        // the period, the last 7 days at first: today holds less
        View period = energy.findViewById(R.id.period_selector);
        assertEquals(View.VISIBLE, period.findViewById(R.id.seven_days_ago).getVisibility());
        ScreensViews.tap(period.findViewById(R.id.seven_days_ago));
        // Row 0 of ZoomChoice, as in chosenTabStaysWhenTheSynthesisReloads.
        ScreensTestSupport.clickRow(fragment(energy, "ZoomChoice"), 0);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !weekConsumption.equals(consumption.getText().toString());
            }
        }));
        assertEquals(View.VISIBLE, period.findViewById(R.id.today).getVisibility());
        // the gatherings stay shown when the synthesis reloads
        assertEquals(View.VISIBLE, energy.findViewById(R.id.energy_group_part).getVisibility());
    }

    @Test
    public void groupSynthesisSwitchesEnergyTypeAndGatherings() throws Exception {
        // the devices of the technical room, where the meters are, from the dashboard's menu
        final DashboardActivity home = ScreensHarness.show(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.menu_device_button) != null;
            }
        });
        ScreensViews.tap(home.findViewById(R.id.menu_device_button));
        final Activity devices = ScreensHarness.follow(home);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(devices.getWindow().getDecorView(), "Technical room") != null;
            }
        });
        ScreensViews.press(devices.getWindow().getDecorView(), "Technical room");
        // Kept in the field so that fragment(screen, ...) finds the group command and synthesis
        // popups.
        screen = (FragmentActivity) ScreensHarness.follow(devices);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.group_part).getVisibility() == View.VISIBLE;
            }
        });
        // the group's commands, then its electricity synthesis
        ScreensViews.tap(screen.findViewById(R.id.group_part));
        // The synthesis opens under the fragment tag "tag".
        ScreensViews.tap(fragment(screen, "GroupCommand").findViewById(R.id.group_electric));
        final View synthesis = fragment(screen, "tag");
        assertEquals("Technical room", text(synthesis, R.id.group_name));
        final View usages = synthesis.findViewById(R.id.energy_type_selector_usages);
        final View gatherings = synthesis.findViewById(R.id.energy_type_selector_gatherings);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(usages, R.id.mEnergyPowerValue).endsWith("Wh");
            }
        });
        // gatherings instead of usages
        ScreensViews.tap(synthesis.findViewById(R.id.energy_display_mode_switch));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gatherings.getVisibility() == View.VISIBLE && usages.getVisibility() == View.GONE;
            }
        });
        // water instead of electricity
        ScreensViews.tap(gatherings);
        ListView types = ScreensTestSupport.findList(fragment(screen, "ZoomChoice"));
        // Robolectric builds no list rows without a layout pass, so populateItems creates them
        // before the loop reads getChildCount.
        shadowOf(types).populateItems();
        for (int i = 0; i < types.getChildCount(); i++) {
            // Every row whose consumption ends in " L" is tapped, so if several rows match, each
            // of them is tapped in turn.
            if (text(types.getChildAt(i), R.id.conso_text).endsWith(" L")) {
                ScreensViews.tap(types.getChildAt(i).findViewById(R.id.clickable_layout));
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(gatherings, R.id.mEnergyPowerValue).endsWith(" L");
            }
        });
    }

    @Test
    public void synthesisLoadsAgainWhenTheScreenComesBack() throws Exception {
        // Built with a controller, not show(), so the test can pause and resume the same instance.
        ActivityController<EnergyActivity> controller = Robolectric.buildActivity(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class)).setup();
        final EnergyActivity energy = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) energy.findViewById(R.id.tabEnergyConso)).getText().length() > 0;
            }
        });
        // away from the screen, today becomes the period of the house's group
        controller.pause();
        // The zoom mode is stored under the default group id while the screen is paused, so the
        // screen can only pick it up on resume.
        ZoomModeUtils.setMeasureZoomMode(energy, harness.manager.getBusinessService(SettingsService.class).getDefaultGroupId(), MeasureZoomMode.MEASURE_ZOOM_MODE_TODAY);
        controller.resume();
        final View period = energy.findViewById(R.id.period_selector);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return period.findViewById(R.id.today).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The screen that shows the popups of the test. */
    private FragmentActivity screen;

    /** The energy panel of a meter, opened from the meters ribbon as the synthesis screen leads there. */
    private View meter(final String name) throws Exception {
        // Each call opens a fresh energy screen and follows it to the ribbon.
        final EnergyActivity energy = ScreensHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return energy.findViewById(R.id.button) != null;
            }
        });
        ScreensViews.tap(energy.findViewById(R.id.button));
        // From here on, screen is the ribbon, which hosts the deviceDetail popup that page()
        // reads.
        screen = (FragmentActivity) ScreensHarness.follow(energy);
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(screen.getWindow().getDecorView(), name) != null;
            }
        }));
        // Pressing the named meter opens the detail popup on that meter.
        ScreensViews.press(screen.getWindow().getDecorView(), name);
        return page();
    }

    /** The meter's page that the detail popup shows, once its today's part is filled. */
    private View page() throws Exception {
        // A one-element array, because the anonymous Callable can only capture final locals but
        // has to hand the found view back.
        final View[] page = new View[1];
        assertTrue(ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment popup = screen.getSupportFragmentManager().findFragmentByTag("deviceDetail");
                if (popup == null || popup.getView() == null) {
                    return false;
                }
                // The page the ViewPager shows is the child whose user-visible hint is set; if
                // several children qualify, the later one in getFragments order is kept.
                for (Fragment f : popup.getChildFragmentManager().getFragments()) {
                    if (f != null && f.getView() != null && f.getUserVisibleHint()) {
                        page[0] = f.getView();
                    }
                }
                // The page only counts once its today value is filled, so callers never read an
                // empty panel.
                return page[0] != null && ((TextView) page[0].findViewById(R.id.energy_today_value)).getText().length() > 0;
            }
        }));
        return page[0];
    }

    /** Swipes the detail popup to the meter of that name. */
    private View swipeTo(String name) throws Exception {
        ViewPager pager = (ViewPager) screen.getSupportFragmentManager().findFragmentByTag("deviceDetail").getView().findViewById(R.id.viewpager);
        // Each check calls page(), which waits for the shown page, and the loop stops at the first
        // page with the wanted name or after the last index. Example: with two pages and the first
        // showing another meter, i=0 selects page 0, i=1 selects page 1, and i=2 ends the loop.
        for (int i = 0; i < pager.getAdapter().getCount() && !name.equals(text(page(), R.id.name)); i++) {
            pager.setCurrentItem(i, false);
        }
        // Fails here when no page carries the name.
        assertEquals(name, text(page(), R.id.name));
        return page();
    }

    /** The view of the fragment shown under this tag, once it is there. */
    private static View fragment(final Activity activity, final String tag) throws Exception {
        // The tag is the failure message, so a timeout names the missing fragment.
        assertTrue(tag, ScreensHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
                // Resumed as well as having a view, so taps on it reach a live fragment.
                return f != null && f.getView() != null && f.isResumed();
            }
        }));
        // Looked up again after the wait, because the Callable cannot return the fragment.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which is why the polling conditions
        // check for the view's presence first wherever it may not exist yet.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike the bare waitUntil calls in meter(), a timeout here fails the test.
        assertTrue(ScreensHarness.waitUntil(condition));
    }

    /** Types a value on the energy keypad shown under the tag "Keyboard" and sends it. */
    private void type(String digits) throws Exception {
        View keyboard = fragment(screen, "Keyboard");
        // Clearing first keeps an earlier value from being prefixed to the new digits.
        ScreensViews.tap(keyboard.findViewById(R.id.button_clear));
        for (char digit : digits.toCharArray()) {
            // Each character maps to the id "button_" plus the digit, or "button_point" for a dot;
            // "0.2105" taps button_0, button_point, button_2, button_1, button_0, button_5.
            ScreensViews.tap(keyboard.findViewById(screen.getResources().getIdentifier("button_" + (digit == '.' ? "point" : digit), "id", screen.getPackageName())));
        }
        ScreensViews.tap(keyboard.findViewById(R.id.validate_button));
    }

    @Test
    public void meterPanelShowsTodayTariffTrendAndTotal() throws Exception {
        // Taken before the panel opens, so the tariff check can accept the tariff at either end of
        // the wait.
        Date before = new Date();
        final View panel = meter("Main meter");
        // the meter counts in Wh: 8400 since midnight, for 1.43 EUR at the day's tariffs
        assertEquals("8.4 kWh", text(panel, R.id.energy_today_value));
        assertEquals("1.43 \u20ac", text(panel, R.id.energy_today_cost));
        // the tariff in force when the panel opened or now, from the subscription's changes: peak from 06:30 to 22:00
        String status = text(panel, R.id.status_text);
        List<String> tariffs = new ArrayList<String>();
        for (Date at : new Date[] { before, new Date() }) {
            String time = new SimpleDateFormat("HHmm", Locale.US).format(at);
            // Zero-padded HHmm strings compare in time order: "0629" is off-peak, "0630" and
            // "2159" are peak, and "2200" is off-peak again.
            tariffs.add(time.compareTo("0630") >= 0 && time.compareTo("2200") < 0 ? "Peak hours" : "Off-peak hours");
        }
        // The status is the assertion's message, so a failure shows what the panel said.
        assertTrue(status, tariffs.contains(status));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An optional minus, whole digits and a percent sign: "-12%" and "5%" pass, while
                // "+5%" and "5.2%" fail.
                return text(panel, R.id.energy_trend_value).matches("-?[0-9]+%");
            }
        });
        // the meter's total, per tariff
        ScreensViews.tap(panel.findViewById(R.id.energy_value));
        assertTrue(text(fragment(screen, "popup"), R.id.total_consumption_textview).endsWith(" 12346 kWh"));
    }

    @Test
    public void aMeterTotalShownWhenTheScreenIsBuiltAgainCloses() throws Exception {
        final EnergyActivity energy = ScreensHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return energy.findViewById(R.id.button) != null;
            }
        });
        ScreensViews.tap(energy.findViewById(R.id.button));
        // Built from the intent that the tap started, through a controller, so the test can later
        // call recreate() on the ribbon.
        ActivityController<EnergyDevicesActivity> ribbon = Robolectric.buildActivity(EnergyDevicesActivity.class,
                shadowOf(energy).getNextStartedActivity()).setup();
        screen = ribbon.get();
        ScreensViews.shows(screen, "Main meter");
        ScreensViews.press(screen.getWindow().getDecorView(), "Main meter");
        // page() works here because screen was set to the ribbon just before.
        ScreensViews.tap(page().findViewById(R.id.energy_value));
        fragment(screen, "popup");
        // the system builds the screen again (the panel turned, the app came back): the total closes, the ribbon stays
        ribbon.recreate();
        ScreensViews.shows(ribbon.get(), "Main meter");
        assertTrue(ScreensViews.text(ribbon.get().getWindow().getDecorView(), "Main meter") != null);
        assertEquals(null, ribbon.get().getSupportFragmentManager().findFragmentByTag("popup"));
    }

    @Test
    public void chartStepsBackShowsAPointComparesAndFiltersTariffs() throws Exception {
        final View panel = meter("Main meter");
        // Switches the panel to its chart.
        ScreensViews.tap(panel.findViewById(R.id.switch_measure));
        final ViewGroup frame = (ViewGroup) panel.findViewById(R.id.chart_frame_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the frame holds exactly one chart and the reference day is labelled.
                return frame.getChildCount() == 1 && text(panel, R.id.day2_text).length() > 0;
            }
        });
        // today against the reference period, the day before
        final String todayLabel = text(panel, R.id.day_text);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.reference_series).getVisibility());

        // previous day: a whole day of hourly bars
        final View todayChart = frame.getChildAt(0);
        ScreensViews.tap(panel.findViewById(R.id.go_prev_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the label and the chart view must change, because the chart view is
                // replaced on each load.
                return !todayLabel.equals(text(panel, R.id.day_text)) && frame.getChildAt(0) != todayChart;
            }
        });
        // the quarter-hourly refresh draws that day again, it does not go back to today
        final String dayLabel = text(panel, R.id.day_text);
        final View shownChart = frame.getChildAt(0);
        // Advances the main looper's clock by 15 minutes, which runs tasks delayed by up to that
        // long, such as the periodic refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame.getChildAt(0) != shownChart;
            }
        });
        assertEquals(dayLabel, text(panel, R.id.day_text));
        // Baseline of the whole day's energy before the tariff filter.
        final String wholeDay = text(panel.findViewById(R.id.main_series), R.id.energy_text);
        // the y-axis reaches over the whole reference line and the bars
        java.lang.reflect.Field drawn = GraphicalView.class.getDeclaredField("chart");
        drawn.setAccessible(true);
        XYChart chart = (XYChart) drawn.get(frame.getChildAt(0));
        for (XYSeries series : chart.getDataset().getSeries()) {
            for (int i = 0; i < series.getItemCount(); i++) {
                // A value equal to the axis maximum passes, and only one above it fails.
                assertFalse(series.getTitle(), series.getY(i) > chart.getRenderer().getYAxisMax());
            }
        }

        // a tap on the chart shows that hour's detail, next moves to the following hour
        ScreensViews.tap(frame.getChildAt(0));
        final View detail = panel.findViewById(R.id.chartDetailView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.getVisibility() == View.VISIBLE && text(detail, R.id.main_value).endsWith("Wh");
            }
        });
        // The hour label before stepping, so its change proves the step worked.
        final String hour = text(detail, R.id.day_text);
        // The tariff names end in "hours", as in "Peak hours".
        assertTrue(text(detail, R.id.tariff_names).endsWith("hours"));
        ScreensViews.tap(detail.findViewById(R.id.go_next_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !hour.equals(text(detail, R.id.day_text));
            }
        });

        // without the peak tariff: less energy on the day
        ScreensViews.tap(panel.findViewById(R.id.tariff_button));
        View tariffs = fragment(screen, "TariffsFragment");
        // Row 0 toggles the first tariff, and the change only takes effect on apply.
        ScreensTestSupport.clickRow(tariffs, 0);
        ScreensViews.tap(tariffs.findViewById(R.id.apply_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !wholeDay.equals(text(panel.findViewById(R.id.main_series), R.id.energy_text));
            }
        });

        // zoom out to the last 7 days, then into one of them from its detail
        final View zoom = panel.findViewById(R.id.measure_zoom);
        // Kept to see the chart replaced after the zoom change.
        final View dayChart = frame.getChildAt(0);
        ScreensViews.tap(zoom.findViewById(R.id.one_day));
        // Row 2 of ZoomChoice gives the last 7 days, as the wait for seven_days_ago confirms.
        ScreensTestSupport.clickRow(fragment(screen, "ZoomChoice"), 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return zoom.findViewById(R.id.seven_days_ago).getVisibility() == View.VISIBLE && frame.getChildAt(0) != dayChart;
            }
        });
        ScreensViews.tap(frame.getChildAt(0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only a day's detail shows the zoom button that leads into that day.
                return detail.getVisibility() == View.VISIBLE && detail.findViewById(R.id.zoom_button).getVisibility() == View.VISIBLE;
            }
        });
        ScreensViews.tap(detail.findViewById(R.id.zoom_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Zooming in brings back the one-day period.
                return zoom.findViewById(R.id.one_day).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartHoursShowWholeUnderItsAxis() throws Exception {
        final View panel = meter("Main meter");
        ScreensViews.tap(panel.findViewById(R.id.switch_measure));
        final ViewGroup frame = (ViewGroup) panel.findViewById(R.id.chart_frame_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A positive height is needed first, because Bitmap.createBitmap rejects a zero
                // dimension.
                return frame.getChildCount() == 1 && frame.getChildAt(0).getHeight() > 0;
            }
        });
        View chart = frame.getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        // the lowest white pixels are the hours' glyphs (rows of them, not the axis' one line), ending above the chart's foot
        int lowest = drawn.getHeight() - 1;
        // Scans upward from the bottom row to the lowest row holding any white pixel, stopping at
        // row 0.
        while (lowest > 0 && !whiteIn(drawn, lowest)) {
            lowest--;
        }
        // The bottom row itself must hold no white pixel.
        assertTrue(lowest < drawn.getHeight() - 1);
        // The five rows above it, lowest-5 to lowest-1, must all hold white; with lowest at 380,
        // rows 375 to 379 are checked.
        for (int row = lowest - 5; row < lowest; row++) {
            assertTrue(whiteIn(drawn, row));
        }
    }

    private static boolean whiteIn(Bitmap drawn, int row) {
        for (int x = 0; x < drawn.getWidth(); x++) {
            int pixel = drawn.getPixel(x, row);
            // All four channels must be strictly above 200: 0xFFE0E0E0 counts as white, while
            // 0xFFC8C8C8 or a transparent pixel does not.
            if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200 && Color.alpha(pixel) > 200) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsSetTheReferencePeriodMaxPowerAndAlertThresholds() throws Exception {
        final View panel = meter("Main meter");
        ScreensViews.tap(panel.findViewById(R.id.switch_settings));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(panel.findViewById(R.id.reference_mode_button), R.id.text_view).length() > 0;
            }
        });
        // reference period: a fixed date instead of the sliding one
        ScreensViews.tap(panel.findViewById(R.id.reference_mode_button));
        // Row 1 of the DisplayMode list is the fixed reference date.
        ScreensTestSupport.clickRow(fragment(screen, "DisplayMode"), 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the reference modes that HouseServer stores until they carry mode 1, so
                // the choice is known to have been sent.
                return HouseServer.getInstance().getMeasureReferenceModes(11).contains("<References mode=\"1\">");
            }
        });
        assertEquals(View.VISIBLE, panel.findViewById(R.id.fixed_date_button).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.sliding_date_button).getVisibility());

        // maximum power and the cost alert threshold, stored by the meter
        ScreensViews.tap(panel.findViewById(R.id.max_flow_button));
        // Typed through the keypad helper, which needs screen to be the ribbon that hosts the
        // "Keyboard" fragment.
        type("7500");
        ScreensViews.tap(panel.findViewById(R.id.money_threshold_button));
        type("3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                java.util.Map<String, String> metadata = HouseServer.getInstance().getDeviceProperties("urn:house:dev:meter-main", true).Metadata;
                // Both values are stored as strings in the meter's metadata, under its device URN.
                return "7500".equals(metadata.get("MaximumPowerValue")) && "3".equals(metadata.get("MaximumDevisePerDayValue"));
            }
        });
        // reported back to the panel
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the leading digit is checked, so the panel may add any formatting after it.
                return text(panel, R.id.max_flow_button).startsWith("7") && text(panel, R.id.money_threshold_button).startsWith("3");
            }
        });

        // the water meter: a leak alert after 3 minutes of flow
        final View water = swipeTo("Water meter");
        ScreensViews.tap(water.findViewById(R.id.switch_settings));
        ScreensViews.tap(water.findViewById(R.id.alert_threshold_leakage_button));
        // Row 3 of DisplayMode is the three-minute leak threshold, checked both as stored metadata
        // and as the button's text.
        ScreensTestSupport.clickRow(fragment(screen, "DisplayMode"), 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Alert0003Minutes".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:meter-water", true)
                        .Metadata.get("AlertThresholdLeakage")) && "3 minutes".equals(text(water, R.id.alert_threshold_leakage_button));
            }
        });
    }

    @Test
    public void tariffCostEntryChangesThePriceFromToday() throws Exception {
        final View panel = meter("Main meter");
        ScreensViews.tap(panel.findViewById(R.id.switch_settings));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.findViewById(R.id.tariff_line).getVisibility() == View.VISIBLE;
            }
        });
        // The tariff shown in the settings at first is the peak one.
        assertEquals("Peak hours", text(panel.findViewById(R.id.settings_view).findViewById(R.id.tariff_button), R.id.text_view));
        // the settings take today when they open
        final Date before = new Date();
        ScreensViews.tap(panel.findViewById(R.id.tariff_def_button));
        View settings = fragment(screen, "TariffSettingFragment");
        // Editing opens the "Keyboard" keypad that type() fills.
        ScreensViews.tap(settings.findViewById(R.id.edit_button));
        type("0.2105");
        // The cost shows the typed value before it is applied.
        assertTrue(text(settings, R.id.cost_text).startsWith("0.21"));
        // ScreensViews.text returns the view labelled "Apply", which is then tapped.
        ScreensViews.tap(ScreensViews.text(settings, "Apply"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String history = HouseServer.getInstance().getTariffHistoryData(1);
                SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // The entry is accepted under the day of either date, so a run that crosses
                // midnight still passes; the US locale keeps the date's digits ASCII.
                return history.contains("<D d=\"" + day.format(before) + "\">0|0.2105</D>")
                        || history.contains("<D d=\"" + day.format(new Date()) + "\">0|0.2105</D>");
            }
        });
        // the tariff row shows the new price right away
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The leading "0.21 " allows any unit after the price.
                return text(panel, R.id.tariff_def_button).startsWith("0.21 ");
            }
        });
    }

    @Test
    public void tariffCostKeypadOpenedInPersianSendsTheCostBack() throws Exception {
        final View panel = meter("Main meter");
        ScreensViews.tap(panel.findViewById(R.id.switch_settings));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.findViewById(R.id.tariff_line).getVisibility() == View.VISIBLE;
            }
        });
        ScreensViews.tap(panel.findViewById(R.id.tariff_def_button));
        View settings = fragment(screen, "TariffSettingFragment");
        // The cost before the keypad opens, which must come back unchanged.
        String cost = text(settings, R.id.cost_text);
        // the keypad opens while the panel speaks Persian, which writes numbers in its own digits
        Locale language = Locale.getDefault();
        // The locale change only covers the tap that opens the keypad, and finally restores it
        // even if the tap throws, so the rest of the test runs in the earlier locale.
        Locale.setDefault(new Locale("fa"));
        try {
            ScreensViews.tap(settings.findViewById(R.id.edit_button));
        } finally {
            Locale.setDefault(language);
        }
        // Validating without typing must send back the cost as it was.
        ScreensViews.tap(fragment(screen, "Keyboard").findViewById(R.id.validate_button));
        assertEquals(cost, text(settings, R.id.cost_text));
    }
}
