package com.welvera.android.domovea.builtin.ui.builtin.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoCheckBox2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The measure chart of a sensor, reached from its panel on the devices screen of a 10" panel: the
 * stand-in home server's last days of kitchen temperature, zoomed, paged and compared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class MeasureChartScreenTest {

    private FragmentActivity activity;
    private View chart;

    @After
    public void stop() {
        ScreensTestSupport.stop();
    }

    /** Waits until the chart has been drawn again (each load puts a new chart view in its frame). */
    private void redrawn(Runnable action) throws Exception {
        final ViewGroup frame = (ViewGroup) chart.findViewById(R.id.chart_frame_layout);
        final View old = frame.getChildAt(0);
        action.run();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return frame.getChildCount() > 0 && frame.getChildAt(0) != old;
            }
        });
    }

    /** Taps the row with this label in the right panel that the view opens. */
    private void choose(View opener, String tag, String label) throws Exception {
        ScreensViews.tap(opener);
        ScreensViews.press(ScreensTestSupport.shown(activity, tag, label), label);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the panel of this Kitchen sensor from the devices screen and returns its shown page. */
    private View openSensor(final String sensor) throws Exception {
        final Activity devices = ScreensViews.openDevices("Kitchen");
        ScreensViews.press(devices.getWindow().getDecorView(), "Kitchen");
        activity = (FragmentActivity) ScreensViews.follow(devices);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(activity.getWindow().getDecorView(), sensor) != null;
            }
        });
        ScreensViews.press(activity.getWindow().getDecorView(), sensor);
        final View[] page = new View[1];
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("deviceDetail");
                if (popup instanceof DeviceDetailPopupFragment && popup.getView() != null) {
                    for (Fragment f : popup.getChildFragmentManager().getFragments()) {
                        if (f != null && f.getView() != null && f.getUserVisibleHint()) {
                            page[0] = f.getView();
                        }
                    }
                }
                return page[0] != null;
            }
        });
        return page[0];
    }

    @Test
    public void zoomPageAndCompareTheKitchenTemperature() throws Exception {
        final View page = openSensor("Kitchen temperature");

        // today's chart, from the button at the panel's foot, its lowest and highest values beside it
        chart = page.findViewById(R.id.measure_view);
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(page.findViewById(R.id.switch_measure));
            }
        });
        View legend = chart.findViewById(R.id.main_series);
        // the stand-in's measures follow the clock: a whole value shows without ".0" (UnitUtils)
        assertTrue(text(legend, R.id.min).matches("\\d+(\\.\\d)?°C"));
        assertFalse(chart.findViewById(R.id.go_next_button).isEnabled());

        // yesterday, a whole day: a tap on a column in its middle details it over the chart, the arrow moves to the hour before
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(chart.findViewById(R.id.measure_date).findViewById(R.id.go_prev_button));
            }
        });
        final View detail = chart.findViewById(R.id.chartDetailView);
        final View dayChart = ((ViewGroup) chart.findViewById(R.id.chart_frame_layout)).getChildAt(0);
        ScreensViews.tap(dayChart, dayChart.getWidth() / 2f, dayChart.getHeight() * 0.75f);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isShown() && text(detail, R.id.main_avg).matches("Average \\d+(\\.\\d)?°C");
            }
        });
        final String hour = text(detail, R.id.day_text);
        ScreensViews.tap(detail.findViewById(R.id.go_prev_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !hour.equals(text(detail, R.id.day_text));
            }
        });

        // this week
        redrawn(new Runnable() {
            public void run() {
                try {
                    choose(chart.findViewById(R.id.one_day), "ZoomChoice", "Week");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertEquals(View.VISIBLE, chart.findViewById(R.id.one_week).getVisibility());
        assertTrue(text(legend, R.id.max).matches("\\d+(\\.\\d)?°C"));
        // a tap on a column of the drawn chart that holds measures (from the right end, where the
        // days with measures are) details its minimum, maximum and average
        View graph = ((ViewGroup) chart.findViewById(R.id.chart_frame_layout)).getChildAt(0);
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)));
        final String day = text(detail, R.id.day_text);
        for (int i = 13; i >= 0 && day.equals(text(detail, R.id.day_text)); i--) {
            ScreensViews.tap(graph, graph.getWidth() * (i + 0.5f) / 14, graph.getHeight() * 0.75f);
        }
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isShown() && text(chart, R.id.main_avg).matches("Average \\d+(\\.\\d)?°C");
            }
        });
        assertTrue(text(chart, R.id.main_min).startsWith("Min "));
        // its columns as bars
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(chart.findViewById(R.id.histo_button));
            }
        });
        // two weeks back, before the server's first measures
        for (int i = 0; i < 2; i++) {
            redrawn(new Runnable() {
                public void run() {
                    ScreensViews.tap(chart.findViewById(R.id.measure_date).findViewById(R.id.go_prev_button));
                }
            });
        }
        assertEquals("---°C", text(legend, R.id.max));
        assertTrue(chart.findViewById(R.id.measure_date).findViewById(R.id.go_next_button).isEnabled());

        // compared with the living room: the settings keep it on the home server, the chart draws it
        ScreensViews.tap(chart.findViewById(R.id.settings_button));
        final View settings = page.findViewById(R.id.settings_view);
        final String none = activity.getString(R.string.builtin_display_mode___none);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return none.equals(text(settings.findViewById(R.id.display_mode_button), R.id.text_view));
            }
        });
        // the display mode is named beside its button
        assertNotNull(ScreensViews.text(settings, activity.getString(R.string.builtin_display_mode)));
        choose(settings.findViewById(R.id.display_mode_button), "DisplayMode", activity.getString(R.string.builtin_display_mode___comparison));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.comparison_button).getVisibility() == View.VISIBLE;
            }
        });
        choose(settings.findViewById(R.id.comparison_button), "DisplayMode", "Living thermostat");
        ScreensViews.tap(ScreensViews.text(activity.getSupportFragmentManager().findFragmentByTag("DisplayMode").getView(), "Apply"));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(settings, R.id.comparison_button).startsWith("1 ");
            }
        });
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(settings.findViewById(R.id.charts_button));
            }
        });
        View compared = chart.findViewById(R.id.comparaison_series_1);
        assertEquals(View.VISIBLE, compared.getVisibility());
        assertEquals("Living thermostat", text(compared, R.id.name));

        // or with the week before: its dates under the week's own
        ScreensViews.tap(chart.findViewById(R.id.settings_button));
        choose(settings.findViewById(R.id.display_mode_button), "DisplayMode", activity.getString(R.string.builtin_display_mode___reference));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.reference_mode_button).getVisibility() == View.VISIBLE;
            }
        });
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(settings.findViewById(R.id.charts_button));
            }
        });
        assertEquals(View.VISIBLE, chart.findViewById(R.id.reference_series).getVisibility());
        assertEquals(View.GONE, compared.getVisibility());
        assertEquals(View.VISIBLE, chart.findViewById(R.id.day2_text).getVisibility());
    }

    @Test
    public void humidityBarsAndReferencePeriods() throws Exception {
        final View page = openSensor("Kitchen humidity");
        chart = page.findViewById(R.id.measure_view);
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(page.findViewById(R.id.switch_measure));
            }
        });
        // yesterday's hours, each a bar of its one value: a tap on one details it
        redrawn(new Runnable() {
            public void run() {
                ScreensViews.tap(chart.findViewById(R.id.measure_date).findViewById(R.id.go_prev_button));
            }
        });
        // the quarter-hourly refresh draws that day again, it does not go back to today
        final String yesterday = text(chart.findViewById(R.id.measure_date), R.id.day_text);
        redrawn(new Runnable() {
            public void run() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            }
        });
        assertEquals(yesterday, text(chart.findViewById(R.id.measure_date), R.id.day_text));
        View dayChart = ((ViewGroup) chart.findViewById(R.id.chart_frame_layout)).getChildAt(0);
        ScreensViews.tap(dayChart, dayChart.getWidth() / 2f, dayChart.getHeight() * 0.75f);
        final View detail = chart.findViewById(R.id.chartDetailView);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isShown() && text(detail, R.id.main_avg).matches("Average \\d+(\\.\\d)?%");
            }
        });

        // a sliding reference period of a month, then a fixed date a day back
        ScreensViews.tap(chart.findViewById(R.id.settings_button));
        final View settings = page.findViewById(R.id.settings_view);
        final String none = activity.getString(R.string.builtin_display_mode___none);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return none.equals(text(settings.findViewById(R.id.display_mode_button), R.id.text_view));
            }
        });
        choose(settings.findViewById(R.id.display_mode_button), "DisplayMode", activity.getString(R.string.builtin_display_mode___reference));
        choose(settings.findViewById(R.id.reference_mode_button), "DisplayMode", activity.getString(R.string.builtin_reference_period_mode___sliding));
        final TextView sliding = (TextView) settings.findViewById(R.id.sliding_date_button);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sliding.isShown();
            }
        });
        ScreensViews.tap(sliding);
        View panel = ScreensTestSupport.shown(activity, "SlindingDatePanel", "Week");
        choose(panel.findViewById(R.id.type_selector), "SlidingType", "Month");
        ScreensViews.press(panel, "Apply");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "28 days".equals(sliding.getText().toString());
            }
        });
        // a custom period unaligned: Week ticks the box for itself, back on Custom the box and the server keep the untick
        ScreensViews.tap(sliding);
        panel = ScreensTestSupport.shown(activity, "SlindingDatePanel", "Month");
        View selector = panel.findViewById(R.id.type_selector);
        // its type button as tall as the settings' own, for a finger (48dp)
        assertTrue(selector.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        choose(selector, "SlidingType", "Custom");
        DomoCheckBox2 align = (DomoCheckBox2) panel.findViewById(R.id.checkbox);
        ScreensViews.tap(align);
        choose(selector, "SlidingType", "Week");
        choose(selector, "SlidingType", "Custom");
        assertFalse(align.isChecked());
        ScreensViews.press(panel, "Apply");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the kitchen humidity's property (22) on the home server, read as the settings load it
                return ServicesContext.getInstance().currentConnector.getMeasureConfiguration(22).slidingDayType == SlidingDayTypeEnum.CUSTOM;
            }
        });
        assertFalse(ServicesContext.getInstance().currentConnector.getMeasureConfiguration(22).alignDays);
        choose(settings.findViewById(R.id.reference_mode_button), "DisplayMode", activity.getString(R.string.builtin_reference_period_mode___fixed));
        final TextView fixed = (TextView) settings.findViewById(R.id.fixed_date_button);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fixed.isShown();
            }
        });
        ScreensViews.tap(fixed);
        panel = ScreensTestSupport.shown(activity, "FixedDatePanel", "Apply");
        // its keys wide enough for a finger (48dp)
        assertTrue(panel.findViewById(R.id.day_minus_button).getWidth() >= 48 * activity.getResources().getDisplayMetrics().density);
        final String day = text(panel, R.id.date_text);
        ScreensViews.tap(panel.findViewById(R.id.day_minus_button));
        assertFalse(day.equals(text(panel, R.id.date_text)));
        ScreensViews.press(panel, "Apply");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return fixed.isShown() && !fixed.getText().toString().equals(activity.getString(R.string.builtin_none));
            }
        });
    }
}
