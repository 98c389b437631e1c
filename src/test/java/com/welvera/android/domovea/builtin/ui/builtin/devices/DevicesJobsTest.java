package com.welvera.android.domovea.builtin.ui.builtin.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensBViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.DashboardActivity;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceList10Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.SelectedViewMode;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListenerLinearLayout;
import com.welvera.android.domovea.builtin.ui.common.support.activity.DomoveaActivity;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The devices screen and the control panels of the devices on a 10" panel, reached from the
 * dashboard's menu: a group opened, a device tapped, its panel's commands sent to the stand-in
 * home server, which then reports the new state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class DevicesJobsTest {

    private static final String DEV = "urn:house:dev:";

    private Activity devices;
    private DeviceDetailPopupFragment popup;

    @Before
    public void openDevices() throws Exception {
        ScreensTestSupport.connect(ScreensTestSupport.startManager());
        final DashboardActivity home = ScreensTestSupport.launch(DashboardActivity.class,
                DomoveaActivity.getGotoHomeIntent(RuntimeEnvironment.getApplication(), false));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.findViewById(R.id.menu_device_button) != null;
            }
        });
        home.findViewById(R.id.menu_device_button).performClick();
        devices = ScreensBViews.follow(home);
        shows(devices, "Living room");
    }

    @After
    public void stop() {
        ScreensTestSupport.stop();
    }

    private static void shows(final Activity activity, final String text) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensBViews.text(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** Opens a group of the devices screen, then the detail popup of one of its devices. */
    private View panel(String group, String device) throws Exception {
        ScreensBViews.press(devices.getWindow().getDecorView(), group);
        final Activity inGroup = ScreensBViews.follow(devices);
        shows(inGroup, device);
        ScreensBViews.press(inGroup.getWindow().getDecorView(), device);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                popup = (DeviceDetailPopupFragment) ((FragmentActivity) inGroup).getSupportFragmentManager()
                        .findFragmentByTag("deviceDetail");
                return popup != null && popup.getView() != null;
            }
        });
        return page();
    }

    /** The page of the popup that shows. */
    private View page() throws Exception {
        final View[] page = new View[1];
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : popup.getChildFragmentManager().getFragments()) {
                    if (f != null && f.getView() != null && f.getUserVisibleHint()) {
                        page[0] = f.getView();
                    }
                }
                return page[0] != null;
            }
        });
        return page[0];
    }

    /** Swipes the popup to the device that many places further. */
    private View swipe(int places) throws Exception {
        ViewPager pager = (ViewPager) popup.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + places, false);
        return page();
    }

    private void press(View panel, int label) throws Exception {
        ScreensBViews.press(panel, devices.getString(label));
    }

    @Test
    public void opensAGroupThenADeviceAndSwipesToTheNextOne() throws Exception {
        assertNotNull(ScreensBViews.text(panel("Living room", "Ceiling light"), "Ceiling light"));
        assertNotNull(ScreensBViews.text(swipe(1), "Sofa lamp"));
    }

    @Test
    public void viewModeTurnsTheRibbonsIntoAList() throws Exception {
        new ViewModePopupFragment((ViewModePopupFragment.Listener) devices, SelectedViewMode.getViewMode())
                .show(((FragmentActivity) devices).getSupportFragmentManager(), "DisplayChoice");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment choice = ((FragmentActivity) devices).getSupportFragmentManager().findFragmentByTag("DisplayChoice");
                return choice != null && choice.getView() != null;
            }
        });
        ((FragmentActivity) devices).getSupportFragmentManager().findFragmentByTag("DisplayChoice").getView()
                .findViewById(R.id.list_button).performClick();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : ((FragmentActivity) devices).getSupportFragmentManager().getFragments()) {
                    if (f instanceof DeviceList10Fragment && f.getView() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void lightPanelsSwitchTimeAndDim() throws Exception {
        View light = panel("Living room", "Ceiling light");
        press(light, R.string.builtin_action_light_on);
        ScreensBViews.reports(DEV + "light-living", "PowerState", "1");
        press(light, R.string.builtin_start_timer);
        ScreensBViews.reports(DEV + "light-living", "TimerState", "1");
        press(swipe(1), R.string.builtin_action_light_off);
        ScreensBViews.reports(DEV + "dimmer-living", "PowerState", "0");
        press(swipe(2), R.string.builtin_action_light_on);
        ScreensBViews.reports(DEV + "reldimmer-living", "PowerState", "1");
    }

    @Test
    public void shutterPanelClosesThenOpens() throws Exception {
        View shutter = panel("Living room", "Living shutter");
        press(shutter, R.string.builtin_action_shutter_close);
        ScreensBViews.reports(DEV + "shutter-living", "CurrentPosition", "100");
        press(shutter, R.string.builtin_action_shutter_open);
        ScreensBViews.reports(DEV + "shutter-living", "CurrentPosition", "0");
    }

    @Test
    public void thermostatPanelSetsItsMode() throws Exception {
        View thermostat = panel("Living room", "Living thermostat");
        press(thermostat, R.string.builtin_action_thermostat_heating_mode_eco);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"1".equals(HouseServer.getInstance().getDeviceProperties(DEV + "thermostat-living", false)
                        .Properties.get("StatusHVACMode"));
            }
        });
        press(thermostat, R.string.builtin_action_thermostat_heating_mode_comfort);
        ScreensBViews.reports(DEV + "thermostat-living", "StatusHVACMode", "1");
    }

    @Test
    public void audioAndOutputPanelsSwitch() throws Exception {
        press(panel("Living room", "Living audio"), R.string.builtin_action_audio_zone_on);
        ScreensBViews.reports(DEV + "audio-living", "PowerState", "1");
        press(swipe(2), R.string.builtin_action_output_off);
        ScreensBViews.reports(DEV + "output-living", "PowerState", "0");
    }

    @Test
    public void ventilationAndHeatingSystemPanelsSwitch() throws Exception {
        press(panel("Bedroom", "Bedroom ventilation"), R.string.builtin_action_light_off);
        ScreensBViews.reports(DEV + "ventilation-bedroom", "PowerState", "0");
        press(panel("Technical room", "Heating system"), R.string.builtin_stop_heating);
        assertTrue(HouseServer.getInstance().getDeviceProperties(DEV + "gms-tech", false).Properties.containsKey("SystemState"));
        ScreensBViews.reports(DEV + "gms-tech", "SystemState", "6");
    }

    @Test
    public void groupRibbonTurnsTheLightsOfTheGroupOff() throws Exception {
        View livingRoom = ScreensBViews.text(devices.getWindow().getDecorView(), "Living room");
        while (!(livingRoom instanceof ScrollListenerLinearLayout)) {
            livingRoom = (View) livingRoom.getParent();
        }
        ScreensBViews.press(livingRoom, devices.getString(R.string.builtin_action_light_on));
        ScreensBViews.reports(DEV + "light-living", "PowerState", "1");
        ScreensBViews.press(livingRoom, devices.getString(R.string.builtin_action_light_off));
        ScreensBViews.reports(DEV + "light-living", "PowerState", "0");
    }

    @Test
    public void sequencePanelLaunchesStopsAndSwitchesToManual() throws Exception {
        panel("Living room", "Ceiling light");
        // the sequence comes after the room's devices, on the screen's second page
        View sequence = swipe(10);
        assertNotNull(ScreensBViews.text(sequence, "Good morning"));
        press(sequence, R.string.builtin_sequence_action_launch);
        sequenceReports(1, "SequenceStatus", "0");
        press(sequence, R.string.builtin_sequence_action_stop);
        sequenceReports(1, "SequenceStatus", "1");
        ScreensBViews.press(sequence, "Auto");
        sequenceReports(1, "SequenceMode", "1");
    }

    private static void sequenceReports(final int id, final String property, final String value) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(HouseServer.getInstance().getAutomationsProperties(new int[] {id}, false)[0]
                        .Properties.get(property));
            }
        });
    }

    @Test
    public void sceneLearningAsksForConfirmation() throws Exception {
        press(panel("Living room", "Cinema scene"), R.string.builtin_action_scene_learn);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((FragmentActivity) popup.getActivity()).getSupportFragmentManager()
                        .findFragmentByTag("confirmation_popup") != null;
            }
        });
    }

    @Test
    public void sensorPanelShowsItsValue() throws Exception {
        assertNotNull(ScreensBViews.text(panel("Kitchen", "Kitchen temperature"), "21.3°C"));
        assertNotNull(ScreensBViews.text(swipe(1), "45%"));
    }

    @Test
    public void weatherComfortPanelChoosesTheFrontsThatTrackTheSun() throws Exception {
        View weatherComfort = panel("Garden", "Sun protection");
        press(weatherComfort, R.string.builtin_suntracking_partial_activation);
        final FragmentActivity activity = (FragmentActivity) popup.getActivity();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment fronts = activity.getSupportFragmentManager().findFragmentByTag("DisplayMode");
                return fronts != null && fronts.getView() != null;
            }
        });
        View fronts = activity.getSupportFragmentManager().findFragmentByTag("DisplayMode").getView();
        // the server reports fronts 1 and 3 tracking (TFTX): front 2 is added
        ScreensTestSupport.clickRow(fronts, 1);
        fronts.findViewById(R.id.apply_button).performClick();
        ScreensBViews.reports(DEV + "weathercomfort-garden", "SunTrackingState", "TTTX");
    }

    @Test
    public void alarmZonePanelSwitchesTheZone() throws Exception {
        // the house's own devices follow its rooms on the devices screen
        ScreensBViews.press(devices.getWindow().getDecorView(), "Ground floor zone");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                popup = (DeviceDetailPopupFragment) ((FragmentActivity) devices).getSupportFragmentManager()
                        .findFragmentByTag("deviceDetail");
                return popup != null && popup.getView() != null;
            }
        });
        press(page(), R.string.builtin_old_alarm_action_on);
        ScreensBViews.reports(DEV + "alarm-zone", "AlarmState", "1");
    }

    /** A finger put down and lifted at this point of the view. */
    private static void touch(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rgbWheelAndVentilationKnobSendTheChosenValues() throws Exception {
        View wheel = panel("Living room", "Mood light").findViewById(R.id.color_wheelpicker);
        // below the centre, on the ring: a hue of 90 degrees
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() * 0.9f);
        ScreensBViews.reports(DEV + "rgb-living", "HueValue", "90");
        View knob = panel("Bedroom", "Bedroom ventilation").findViewById(R.id.knobview);
        // the right end of the knob's sweep: the highest speed
        touch(knob, knob.getWidth() * 0.75f, knob.getHeight() * 0.8f);
        ScreensBViews.reports(DEV + "ventilation-bedroom", "VentilationSpeed", "3");
    }

    @Test
    public void pushAndDeadManButtonsCommandWhileHeld() throws Exception {
        press(panel("Kitchen", "Extractor fan"), R.string.builtin_p_b_custom_button_label_o_n);
        ScreensBViews.reports(DEV + "push-kitchen", "PowerState", "1");
        View open = ScreensBViews.text(panel("Garden", "Garage door"), devices.getString(R.string.builtin_action_open));
        while (!open.isClickable()) {
            open = (View) open.getParent();
        }
        long now = android.os.SystemClock.uptimeMillis();
        open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ScreensBViews.reports(DEV + "deadman-gate", "State", "1");
        open.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        ScreensBViews.reports(DEV + "deadman-gate", "State", "0");
    }
}
