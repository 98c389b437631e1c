/*
 * Drives the devices screen of a 10-inch landscape panel under Robolectric and checks each control
 * panel's commands by reading the device properties back from the HouseServer singleton. Each test
 * starts from the screen that ScreensViews.openDevices opens on the living room and ends with
 * ScreensTestSupport.stop. The helpers panel and houseDevice press a device, wait for the detail
 * popup tagged deviceDetail and store it in the popup field. page, swipe and the popup branch of
 * shown all read that field, so they must come after one of those two helpers. Work that finishes
 * later is awaited by passing a condition to ScreensTestSupport.waitUntil.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceList10Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.SelectedViewMode;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.ScrollListenerLinearLayout;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.PercentColorSeekBar;
import com.welvera.android.domovea.builtin.utils.achartengine.GraphicalView;
import com.welvera.open.client.standin.HouseServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The devices screen and the control panels of the devices on a 10" panel, reached from the
 * dashboard's menu: a group opened, a device tapped, its panel's commands sent to the stand-in
 * home server, which then reports the new state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class DevicesActivityTest {

    /**
     * Prefix of every device id on the server; tests append the device's own part, as in DEV +
     * "light-living".
     */
    private static final String DEV = "urn:house:dev:";

    /**
     * The devices screen opened before each test; group presses, string lookups and the fallback
     * in shown all use it.
     */
    private Activity devices;
    /**
     * Detail popup found by panel or houseDevice; it stays null until one of them runs, and page,
     * swipe and the popup-based waits dereference it.
     */
    private DeviceDetailPopupFragment popup;

    @Before
    public void openDevices() throws Exception {
        // JUnit makes a new instance for each test, so both fields start empty and the screen is
        // opened anew every time.
        devices = ScreensViews.openDevices("Living room");
    }

    @After
    public void stop() {
        // An @After method runs whether the test passed or failed, so the screens are always
        // stopped before the next test opens its own.
        ScreensTestSupport.stop();
    }

    /** Opens a group of the devices screen, then the detail popup of one of its devices. */
    private View panel(String group, String device) throws Exception {
        // Pressing a group starts a second activity that follow hands back; the device is pressed
        // there, so the popup must be looked up in that activity's fragment manager and not in
        // devices'.
        ScreensViews.press(devices.getWindow().getDecorView(), group);
        final Activity inGroup = ScreensViews.follow(devices);
        ScreensViews.shows(inGroup, device);
        ScreensViews.press(inGroup.getWindow().getDecorView(), device);
        // The fragment can be found by its tag before its view exists; page() reads the popup's
        // child fragments, so the wait holds out for the view as well.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                popup = (DeviceDetailPopupFragment) ((FragmentActivity) inGroup).getSupportFragmentManager()
                        .findFragmentByTag("deviceDetail");
                return popup != null && popup.getView() != null;
            }
        });
        return page();
    }

    /** Opens the detail popup of one of the house's own devices, which follow its rooms on the devices screen. */
    private View houseDevice(String device) throws Exception {
        // The house's own devices sit on the devices screen itself, so unlike panel no second
        // activity is followed and the popup lives in the fragment manager of devices.
        ScreensViews.press(devices.getWindow().getDecorView(), device);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                popup = (DeviceDetailPopupFragment) ((FragmentActivity) devices).getSupportFragmentManager()
                        .findFragmentByTag("deviceDetail");
                return popup != null && popup.getView() != null;
            }
        });
        return page();
    }

    /** The page of the popup that shows. */
    private View page() throws Exception {
        // A one-element array lets the anonymous Callable, which can only capture final locals,
        // hand the found view back out.
        final View[] page = new View[1];
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The popup's ViewPager keeps neighbouring pages alive as well; the user-visible
                // hint marks the current one. If several matched, the last in the list would win,
                // and the wait repeats until one has a view, which also covers the moment right
                // after a swipe when the new page has none yet.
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
        // Passing false jumps without the smooth-scroll animation, so the current item changes at
        // once; from item 0, swipe(2) lands on item 2. page() then waits for that page's view.
        // Each call counts from wherever the pager is now, not from the pressed device.
        ViewPager pager = (ViewPager) popup.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getCurrentItem() + places, false);
        return page();
    }

    private void press(View panel, int label) throws Exception {
        // Labels are string resources read through the devices activity, so the text searched for
        // is the one the panels show in the test's configuration.
        ScreensViews.press(panel, devices.getString(label));
    }

    @Test
    public void opensAGroupThenADeviceAndSwipesToTheNextOne() throws Exception {
        // the screen's pages have a height that shows the groups
        assertTrue(ScreensViews.text(devices.getWindow().getDecorView(), "Living room").getHeight() > 0);
        // The first page shown is the pressed device's own; the next device of the group is one
        // place further in the pager.
        assertNotNull(ScreensViews.text(panel("Living room", "Ceiling light"), "Ceiling light"));
        assertNotNull(ScreensViews.text(swipe(1), "Sofa lamp"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStatesOfAGroupsDevicesReadOnTheirCells() throws Exception {
        ScreensViews.press(devices.getWindow().getDecorView(), "Living room");
        Activity inGroup = ScreensViews.follow(devices);
        ScreensViews.shows(inGroup, "Living thermostat");
        View cell = ScreensViews.text(inGroup.getWindow().getDecorView(), "Living thermostat");
        // Climbs from the name's text view through its ancestors until one contains the status
        // text, which is the device's cell, so both views checked below belong to that same cell.
        while (cell.findViewById(R.id.temperature_status_text) == null) {
            cell = (View) cell.getParent();
        }
        assertTrue(ScreensViews.contrast((TextView) cell.findViewById(R.id.temperature_status_text)) >= 3);
        assertTrue(ScreensViews.contrast((TextView) cell.findViewById(R.id.description)) >= 3);
    }

    @Test
    public void viewModeTurnsTheRibbonsIntoAList() throws Exception {
        // The view-mode popup is shown directly, with the devices activity as its listener and the
        // current mode read from SelectedViewMode.
        new ViewModePopupFragment((ViewModePopupFragment.Listener) devices, SelectedViewMode.getViewMode())
                .show(((FragmentActivity) devices).getSupportFragmentManager(), "DisplayChoice");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment choice = ((FragmentActivity) devices).getSupportFragmentManager().findFragmentByTag("DisplayChoice");
                return choice != null && choice.getView() != null;
            }
        });
        // Tapping the list button reports the choice to the listener; the wait that follows is the
        // whole check and ends once a DeviceList10Fragment with a view is among the activity's
        // fragments.
        ScreensViews.tap(((FragmentActivity) devices).getSupportFragmentManager().findFragmentByTag("DisplayChoice").getView()
                .findViewById(R.id.list_button));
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
        // Each command is checked through ScreensViews.reports on the device's property, after the
        // press that should cause it.
        ScreensViews.reports(DEV + "light-living", "PowerState", "1");
        press(light, R.string.builtin_start_timer);
        ScreensViews.reports(DEV + "light-living", "TimerState", "1");
        // its timer's duration, from 10 minutes, one more
        pressImage(light, R.drawable.builtin_set_timer_style);
        View timer = shown("LightTimerPopup");
        // The plus button must already draw its image before it is tapped.
        assertNotNull(((ImageView) timer.findViewById(R.id.minute_plus_button)).getDrawable());
        ScreensViews.tap(timer.findViewById(R.id.minute_plus_button), 1, 1);
        press(timer, R.string.apply_key);
        // The light's 10 minutes plus one step give 11, sent as the ISO 8601 duration PT00H11M00S.
        ScreensViews.reports(DEV + "light-living", "TimerDuration", "PT00H11M00S");
        // swipe counts from the current page each time: the dimmer is one place after the light,
        // and swipe(2) then moves two places past the dimmer to the relative dimmer, three after
        // the light.
        press(swipe(1), R.string.builtin_action_light_off);
        ScreensViews.reports(DEV + "dimmer-living", "PowerState", "0");
        press(swipe(2), R.string.builtin_action_light_on);
        ScreensViews.reports(DEV + "reldimmer-living", "PowerState", "1");
    }

    @Test
    public void shutterPanelClosesThenOpens() throws Exception {
        View shutter = panel("Living room", "Living shutter");
        press(shutter, R.string.builtin_action_shutter_close);
        ScreensViews.reports(DEV + "shutter-living", "CurrentPosition", "100");
        press(shutter, R.string.builtin_action_shutter_open);
        ScreensViews.reports(DEV + "shutter-living", "CurrentPosition", "0");
    }

    @Test
    public void thermostatPanelSetsItsMode() throws Exception {
        View thermostat = panel("Living room", "Living thermostat");
        press(thermostat, R.string.builtin_action_thermostat_heating_mode_eco);
        // the server reports the eco mode as 3, the standby mode as 2
        ScreensViews.reports(DEV + "thermostat-living", "StatusHVACMode", "3");
        press(thermostat, R.string.builtin_action_thermostat_heating_mode_comfort);
        ScreensViews.reports(DEV + "thermostat-living", "StatusHVACMode", "1");
        // panel can be called again partway through a test: it presses another group on devices
        // and replaces popup with the new one.
        press(panel("Kitchen", "Kitchen heat pump"), R.string.label_thermostat_action_standby);
        ScreensViews.reports(DEV + "hcthermostat-kitchen", "StatusHVACMode", "2");
    }

    @Test
    public void audioAndOutputPanelsSwitch() throws Exception {
        View audio = panel("Living room", "Living audio");
        press(audio, R.string.builtin_action_audio_zone_on);
        ScreensViews.reports(DEV + "audio-living", "PowerState", "1");
        press(audio, R.string.builtin_action_audio_zone_source_up);
        ScreensViews.reports(DEV + "audio-living", "Source", "2");
        press(audio, R.string.builtin_action_audio_zone_muted);
        ScreensViews.reports(DEV + "audio-living", "Mute", "1");
        // The output device is two places after the audio zone.
        View output = swipe(2);
        press(output, R.string.builtin_action_output_off);
        ScreensViews.reports(DEV + "output-living", "PowerState", "0");
        // its timer popup, from the device's hour
        pressImage(output, R.drawable.builtin_set_timer_style);
        // No step is changed, so the duration applied is the one the popup opened with, one hour
        // as PT01H00M00S.
        ScreensViews.tap(shown("LightTimerPopup").findViewById(R.id.apply_button));
        ScreensViews.reports(DEV + "output-living", "TimerDuration", "PT01H00M00S");
    }

    @Test
    public void ventilationAndHeatingSystemPanelsSwitch() throws Exception {
        // The ventilation panel labels its off command with the light-off string.
        press(panel("Bedroom", "Bedroom ventilation"), R.string.builtin_action_light_off);
        ScreensViews.reports(DEV + "ventilation-bedroom", "PowerState", "0");
        View heating = panel("Technical room", "Heating system");
        // the zones that the house names, each with its temperature
        assertNotNull(ScreensViews.text(heating, "Kitchen"));
        showsText(heating, "20.5°C");
        press(heating, R.string.builtin_stop_heating);
        // The key must exist before its value is awaited, so a missing SystemState fails here with
        // an assertion rather than in the wait below.
        assertTrue(HouseServer.getInstance().getDeviceProperties(DEV + "gms-tech", false).Properties.containsKey("SystemState"));
        ScreensViews.reports(DEV + "gms-tech", "SystemState", "6");
    }

    @Test
    public void groupRibbonTurnsTheLightsOfTheGroupOff() throws Exception {
        // Climbs from the group's name to the ribbon that holds it, so the on and off labels are
        // searched only within the living room's ribbon and not in those of other groups.
        View livingRoom = ScreensViews.text(devices.getWindow().getDecorView(), "Living room");
        while (!(livingRoom instanceof ScrollListenerLinearLayout)) {
            livingRoom = (View) livingRoom.getParent();
        }
        ScreensViews.press(livingRoom, devices.getString(R.string.builtin_action_light_on));
        ScreensViews.reports(DEV + "light-living", "PowerState", "1");
        ScreensViews.press(livingRoom, devices.getString(R.string.builtin_action_light_off));
        ScreensViews.reports(DEV + "light-living", "PowerState", "0");
    }

    @Test
    public void sequencePanelLaunchesStopsAndSwitchesToManual() throws Exception {
        // The light is opened only to get a popup whose pager holds the room's pages, the sequence
        // among them.
        panel("Living room", "Ceiling light");
        // the sequence comes after the room's devices, on the screen's second page
        View sequence = swipe(10);
        assertNotNull(ScreensViews.text(sequence, "Good morning"));
        press(sequence, R.string.builtin_sequence_action_launch);
        sequenceReports(1, "SequenceStatus", "0");
        press(sequence, R.string.builtin_sequence_action_stop);
        sequenceReports(1, "SequenceStatus", "1");
        // once the panel shows it stopped, as a user sees before the next tap
        showsText(sequence, devices.getString(R.string.builtin_sequence_action_launch));
        ScreensViews.press(sequence, "Auto");
        sequenceReports(1, "SequenceMode", "1");
    }

    /**
     * Polls automation id's properties until property holds value; calling equals on value means a
     * property not yet present reads as null and just keeps the wait going.
     */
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
                // The confirmation is a fragment added to the popup's activity; the test ends once
                // it exists and never answers it.
                return popup.getActivity().getSupportFragmentManager()
                        .findFragmentByTag("confirmation_popup") != null;
            }
        });
    }

    @Test
    public void sensorPanelShowsItsValue() throws Exception {
        // The sensor's value is found by its formatted text, unit included; the next device, one
        // place on, shows a percentage.
        assertNotNull(ScreensViews.text(panel("Kitchen", "Kitchen temperature"), "21.3°C"));
        assertNotNull(ScreensViews.text(swipe(1), "45%"));
    }

    @Test
    public void weatherComfortPanelChoosesTheFrontsThatTrackTheSun() throws Exception {
        View weatherComfort = panel("Garden", "Sun protection");
        // The activation label is awaited first, since statuses reach the panel only after it
        // opens.
        showsText(weatherComfort, devices.getString(R.string.builtin_Weather_comfort_activate));
        press(weatherComfort, R.string.builtin_suntracking_partial_activation);
        // Kept in a final local so the callable can read it; the fronts list opens in the popup's
        // activity under the tag DisplayMode.
        final FragmentActivity activity = popup.getActivity();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment fronts = activity.getSupportFragmentManager().findFragmentByTag("DisplayMode");
                return fronts != null && fronts.getView() != null;
            }
        });
        View fronts = activity.getSupportFragmentManager().findFragmentByTag("DisplayMode").getView();
        // the server reports fronts 1 and 3 tracking (TFTX): front 2 is added
        ScreensTestSupport.clickRow(fronts, 1);
        ScreensViews.tap(fronts.findViewById(R.id.apply_button));
        ScreensViews.reports(DEV + "weathercomfort-garden", "SunTrackingState", "TTTX");
    }

    @Test
    public void alarmZonePanelSwitchesTheZone() throws Exception {
        press(houseDevice("Ground floor zone"), R.string.builtin_old_alarm_action_on);
        ScreensViews.reports(DEV + "alarm-zone", "AlarmState", "1");
    }

    @Test
    public void rgbWheelAndVentilationKnobSendTheChosenValues() throws Exception {
        View mood = panel("Living room", "Mood light");
        press(mood, R.string.builtin_action_light_on);
        ScreensViews.reports(DEV + "rgb-living", "LoadLevel", "100");
        // Tap coordinates are relative to the wheel's own view: half its width and nine tenths of
        // its height put the finger straight below the centre, on the ring.
        View wheel = mood.findViewById(R.id.color_wheelpicker);
        // below the centre, on the ring: a hue of 90 degrees, at the light's level
        ScreensViews.tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() * 0.9f);
        ScreensViews.reports(DEV + "rgb-living", "HueValue", "90");
        ScreensViews.reports(DEV + "rgb-living", "LoadLevel", "100");
        // the mode button turns the wheel into sliders: the red slider moves red alone
        ScreensViews.tap(mood.findViewById(R.id.color_mode_button));
        View red = mood.findViewById(R.id.red_seekbar);
        // A quarter of the way along the slider; the wait accepts any red value other than 50, and
        // the green check after it shows the other channels stayed as they were.
        ScreensViews.tap(red, red.getWidth() / 4f, red.getHeight() / 2f);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !"50".equals(HouseServer.getInstance().getDeviceProperties(DEV + "rgb-living", false).Properties.get("RedValue"));
            }
        });
        assertEquals("100", HouseServer.getInstance().getDeviceProperties(DEV + "rgb-living", false).Properties.get("GreenValue"));
        // panel replaces popup with the bedroom's; the knob is taken from the ventilation's first
        // page.
        View knob = panel("Bedroom", "Bedroom ventilation").findViewById(R.id.knobview);
        // the right end of the knob's sweep: the highest speed
        ScreensViews.tap(knob, knob.getWidth() * 0.75f, knob.getHeight() * 0.8f);
        ScreensViews.reports(DEV + "ventilation-bedroom", "VentilationSpeed", "3");
    }

    @Test
    public void pushAndDeadManButtonsCommandWhileHeld() throws Exception {
        // The extractor fan's push button is pressed by its label and reports on after a plain
        // press.
        press(panel("Kitchen", "Extractor fan"), R.string.builtin_p_b_custom_button_label_o_n);
        ScreensViews.reports(DEV + "push-kitchen", "PowerState", "1");
        View open = ScreensViews.text(panel("Garden", "Garage door"), devices.getString(R.string.builtin_action_open));
        // The label itself is not clickable; the button is its nearest clickable ancestor.
        while (!open.isClickable()) {
            open = (View) open.getParent();
        }
        // a finger held on its centre, through the window
        int[] at = new int[2];
        // Events sent to the root view use window coordinates, so the centre is the button's
        // window position plus half its size; at (100, 200) with a size of 80 by 40 the touch
        // lands at (140, 220).
        open.getLocationInWindow(at);
        float x = at[0] + open.getWidth() / 2f;
        float y = at[1] + open.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent first, and the state is checked while the finger is still down,
        // since the dead-man command lasts only as long as the press.
        open.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ScreensViews.reports(DEV + "deadman-gate", "State", "1");
        // The ACTION_UP keeps the same down time and comes 500 ms later, ending the gesture; the
        // gate then reports 0.
        open.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, y, 0));
        ScreensViews.reports(DEV + "deadman-gate", "State", "0");
    }

    /** Waits until the view shows the text (statuses reach the panels shortly after they open). */
    private static void showsText(final View root, final String text) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(root, text) != null;
            }
        });
    }

    /** The view of the fragment with this tag that the screen (the popup's, once open) shows. */
    private View shown(final String tag) throws Exception {
        // A one-element array carries the view out of the callable.
        final View[] view = new View[1];
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Uses the popup's activity once a popup is open, since timers and lists opened
                // from a panel are added there, and the devices activity before that; the choice
                // is made on every poll.
                FragmentActivity screen = (FragmentActivity) (popup == null ? devices : popup.getActivity());
                Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
                view[0] = f == null ? null : f.getView();
                return view[0] != null;
            }
        });
        return view[0];
    }

    @Test
    public void hotWaterAndPriorityPanelsSwitchTheirMode() throws Exception {
        View hotWater = panel("Technical room", "Hot water");
        press(hotWater, R.string.builtin_rethrow_mode);
        ScreensViews.reports(DEV + "ecs-tech", "ECSSystemState", "1");
        // The stop key changes PriorityState, not ECSSystemState.
        press(hotWater, R.string.gms_stop_key);
        ScreensViews.reports(DEV + "ecs-tech", "PriorityState", "1");
        press(hotWater, R.string.builtin_auto_mode);
        ScreensViews.reports(DEV + "ecs-tech", "PriorityState", "0");
        // The priority device is two places after the hot water.
        View priority = swipe(2);
        press(priority, R.string.builtin_state_priority_begin);
        ScreensViews.reports(DEV + "priority-tech", "PriorityState", "2");
        press(priority, R.string.builtin_state_priority_end);
        ScreensViews.reports(DEV + "priority-tech", "PriorityState", "0");
    }

    @Test
    public void genericDevicePanelWritesTheTypedValue() throws Exception {
        press(panel("Kitchen", "Oven setpoint"), R.string.builtin_action_send_value);
        View keyboard = shown("Keyboard");
        // above the 2-byte maximum: the value stops at 65535
        for (int digit : new int[] {R.id.button_7, R.id.button_0, R.id.button_0, R.id.button_0, R.id.button_0}) {
            ScreensViews.tap(keyboard.findViewById(digit));
        }
        ScreensViews.tap(keyboard.findViewById(R.id.button_send));
        ScreensViews.reports(DEV + "generic-kitchen", "ReadState", "65535");
    }

    @Test
    public void globalAlarmPanelArmsOneGroupWithTheCode() throws Exception {
        View alarm = houseDevice("Alarm");
        // final so the callable can read the list's adapter.
        final ListView zones = (ListView) alarm.findViewById(R.id.zonelistView);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all four groups to reach the adapter before any row is built.
                return zones.getAdapter().getCount() == 4;
            }
        });
        // Robolectric's ListView shadow builds the rows from the adapter, so getChildAt below
        // finds them; a list not yet laid out has no children.
        shadowOf(zones).populateItems();
        assertNotNull(ScreensViews.text(zones, "First floor"));
        // the second group's row opens on its off and on buttons
        ScreensViews.tap(zones.getChildAt(1));
        ScreensViews.tap(zones.getChildAt(1).findViewById(R.id.button_2));
        View pad = shown("CodeKeyboard");
        // The code 1234 is typed digit by digit, then validated.
        ScreensViews.tap(pad.findViewById(R.id.button_1));
        ScreensViews.tap(pad.findViewById(R.id.button_2));
        ScreensViews.tap(pad.findViewById(R.id.button_3));
        ScreensViews.tap(pad.findViewById(R.id.button_4));
        ScreensViews.tap(pad.findViewById(R.id.validate_button));
        ScreensViews.reports(DEV + "alarm-global", "StateG2", "1");
        // Arming one group leaves the global State at 2, and the panel then shows the partial
        // label.
        ScreensViews.reports(DEV + "alarm-global", "State", "2");
        showsText(alarm, devices.getString(R.string.builtin_partial));
    }

    @Test
    public void alarmControlAndBlindPanelsCommand() throws Exception {
        press(panel("Living room", "Bay window blind"), R.string.builtin_action_shutter_increase_inclination);
        ScreensViews.reports(DEV + "blind-living", "CurrentInclination", "60");
        // houseDevice replaces popup with the alarm control's, so the swipe below moves through
        // that popup's pager.
        press(houseDevice("Alarm control"), R.string.builtin_action_alarm_on);
        ScreensViews.reports(DEV + "alarm-control", "AlarmStatus", "1");
        // the motion sensor, two places further, shows its state
        showsText(swipe(2), devices.getString(R.string.builtin_state_alarm_off));
    }

    /** Taps the clickable view around the image drawn from this drawable (a button with no label). */
    private static void pressImage(View root, int drawable) throws Exception {
        // Fails with an assertion when no shown image uses the drawable, rather than with a
        // NullPointerException in the loop.
        View view = image(root, drawable);
        assertNotNull(view);
        // Climbs to the nearest clickable ancestor, since the image inside the button need not
        // handle clicks itself.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        ScreensViews.tap(view);
    }

    private static View image(View root, int drawable) {
        // Views that are not shown are skipped with their whole subtrees, so an image on a hidden
        // page or popup is never picked.
        if (!root.isShown()) {
            return null;
        }
        // Robolectric's drawable shadow keeps the resource id the drawable was loaded from, which
        // lets a button with no label be matched by its picture.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == drawable) {
            return root;
        }
        // Depth-first in child order: the first match wins, so of two shown buttons with the same
        // image the one earlier in the tree is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = image(((ViewGroup) root).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void dimmerPresetAndVentilationBoostTimer() throws Exception {
        View dimmer = panel("Living room", "Sofa lamp");
        // The 25 preset is found by its image and sets LoadLevel to 25.
        pressImage(dimmer, R.drawable.builtin_buttons_b_preset25);
        ScreensViews.reports(DEV + "dimmer-living", "LoadLevel", "25");
        pressImage(panel("Bedroom", "Bedroom ventilation"), R.drawable.builtin_set_timer_style);
        View timer = shown("VentilationTimerPopup");
        // from the device's 15 minutes, two more
        ScreensViews.tap(timer.findViewById(R.id.minute_plus_button), 1, 1);
        ScreensViews.tap(timer.findViewById(R.id.minute_plus_button), 1, 1);
        // at the second speed, set for the boost without starting it
        ScreensViews.tap(timer.findViewById(R.id.speed_selection_button));
        ScreensTestSupport.clickRow(shown("DisplayMode"), 1);
        press(timer, R.string.apply_key);
        // The device's 15 minutes plus two steps give 17, sent as PT00H17M00S.
        ScreensViews.reports(DEV + "ventilation-bedroom", "TimerDuration", "PT00H17M00S");
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The boost speed is read from the device's Metadata rather than its Properties.
                return "2".equals(HouseServer.getInstance().getDeviceProperties(DEV + "ventilation-bedroom", true).Metadata.get("BoostSpeed"));
            }
        });
        // BoostState stays 0: the boost was set but not started.
        ScreensViews.reports(DEV + "ventilation-bedroom", "BoostState", "0");
    }

    @Test
    public void dimmerSliderSetsTheLevelWhereTheFingerLifts() throws Exception {
        View dimmer = panel("Living room", "Sofa lamp");
        // the panel's lines are wide enough for a label on one line
        assertEquals(1, ScreensViews.text(dimmer, devices.getString(R.string.builtin_action_light_off)).getLineCount());
        SeekBar slider = (SeekBar) dimmer.findViewById(R.id.seek_bar);
        // The track is the width minus both paddings, and a quarter of it past the left padding is
        // the 25% point; with a width of 400 and paddings of 20, the track is 360 and the tap
        // lands at x = 20 + 90 = 110, giving LoadLevel 25.
        int track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        ScreensViews.tap(slider, slider.getPaddingLeft() + track / 4f, slider.getHeight() / 2f);
        ScreensViews.reports(DEV + "dimmer-living", "LoadLevel", "25");
    }

    @Test
    public void heatPumpCoolsAndAirConditioningStepsItsDefaultComfort() throws Exception {
        View heatPump = panel("Kitchen", "Kitchen heat pump");
        // heating and cooling are on the panel's second screen
        ScreensViews.tap(heatPump.findViewById(R.id.switch_second_screen));
        press(heatPump, R.string.builtin_action_cooling_mode_label);
        ScreensViews.reports(DEV + "hcthermostat-kitchen", "HeatingCoolingMode", "0");
        // The air conditioning's settings open from its temperature-parameter image, as the
        // fragment tagged DisplayMode.
        pressImage(panel("Bedroom", "Bedroom air conditioning"), R.drawable.builtin_b_temperatureparameter);
        View settings = shown("DisplayMode");
        ScreensViews.tap(settings.findViewById(R.id.bt_more_comfort));
        ScreensViews.reports(DEV + "atc-bedroom", "DefaultComfortSetpoint", "23");
    }

    @Test
    public void airConditioningSettingsStepTheEcoSetpointUnderTheCoolingProtectionLabel() throws Exception {
        pressImage(panel("Bedroom", "Bedroom air conditioning"), R.drawable.builtin_b_temperatureparameter);
        final View settings = shown("DisplayMode");
        // One step less economy; the wait only checks that the shown text starts with 25, so
        // whatever unit follows does not matter.
        ScreensViews.tap(settings.findViewById(R.id.bt_less_economy));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) settings.findViewById(R.id.status_economy)).getText().toString().startsWith("25");
            }
        });
        // the air conditioning cools: its protection is the cooling one
        assertEquals(devices.getString(R.string.builtin_action_thermostat_cooling_mode_building_protection),
                ((TextView) settings.findViewById(R.id.protection_label)).getText().toString());
    }

    @Test
    public void outdoorSensorsShowTheirValuesAndTodaysChart() throws Exception {
        View luminosity = panel("Garden", "Garden luminosity");
        showsText(luminosity, "1200 lux");
        // today's history, drawn once the panel shows
        final ViewGroup chart = (ViewGroup) luminosity.findViewById(R.id.sensor_chart_framelayout);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getChildCount() > 0 && chart.getChildAt(0) instanceof GraphicalView;
            }
        });
        // swipe counts from the current page: the rain sensor is one place after the luminosity,
        // and the station two places after the rain sensor.
        showsText(swipe(1), devices.getString(R.string.no_raining_key));
        View station = swipe(2);
        showsText(station, "8.5°C");
        showsText(station, "1200 lux");
    }

    @Test
    public void groupCommandsCloseTheShuttersAndLightTheLightsOfTheHouse() throws Exception {
        // group_part belongs to the devices activity and popup is still null here, so shown finds
        // GroupCommand in devices' fragment manager.
        ScreensViews.tap(devices.findViewById(R.id.group_part));
        View commands = shown("GroupCommand");
        ScreensViews.tap(commands.findViewById(R.id.shutter_close_button));
        ScreensViews.reports(DEV + "shutter-living", "CurrentPosition", "100");
        ScreensViews.tap(commands.findViewById(R.id.light_on_button));
        ScreensViews.reports(DEV + "light-bedroom", "PowerState", "1");
    }

    @Test
    public void categoryFilterKeepsOnlyTheLights() throws Exception {
        // The context button opens a submenu whose filter entry opens the category filter, each
        // awaited by its tag.
        ScreensViews.tap(devices.findViewById(R.id.context_button_view));
        ScreensViews.press(shown("SubMenu"), devices.getString(R.string.builtin_filter));
        View filter = shown("CategoryFilter");
        View lights = ScreensViews.text(filter, devices.getString(R.string.cat_lightning_key));
        // the category's button sits above its name
        ScreensViews.tap(((ViewGroup) ((ViewGroup) lights.getParent()).getChildAt(0)).getChildAt(0));
        ScreensViews.tap(filter.findViewById(R.id.ok_button));
        final View screen = devices.getWindow().getDecorView();
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The alarm zone is not a light, so its disappearance shows the filter applied,
                // while the living room, which has lights, stays.
                return ScreensViews.text(screen, "Ground floor zone") == null;
            }
        });
        assertNotNull(ScreensViews.text(screen, "Living room"));
    }

    @Test
    public void rgbPresetsPlayThenSaveTheCurrentColour() throws Exception {
        View rgb = panel("Living room", "Mood light");
        // Opens the presets row; the presets are then tapped near their top-left corner, at (1,
        // 1).
        ScreensViews.tap(rgb.findViewById(R.id.preset_button));
        // the third preset is blue
        ScreensViews.tap(rgb.findViewById(R.id.preset_3), 1, 1);
        ScreensViews.reports(DEV + "rgb-living", "BlueValue", "100");
        final PercentColorSeekBar red = (PercentColorSeekBar) rgb.findViewById(R.id.red_seekbar);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the red slider to reflect the blue preset before editing, so the
                // preset saved next takes the blue colour and not an earlier one.
                return red.getPercentageInt() == 0;
            }
        });
        // in editing mode a preset takes the colour that the sliders show
        ScreensViews.tap(rgb.findViewById(R.id.preset_edit_button));
        ScreensViews.tap(rgb.findViewById(R.id.preset_2), 1, 1);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // In editing mode, tapping preset 2 stores the sliders' colour in the device's
                // metadata as three semicolon-separated values, here 0;0;100 after the blue
                // preset.
                return "0;0;100".equals(HouseServer.getInstance().getDeviceProperties(DEV + "rgb-living", true)
                        .Metadata.get("RGBPreset2"));
            }
        });
    }
}
