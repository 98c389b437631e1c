/*
 * Drives the good morning sequence's panel on a 10-inch landscape panel and checks each edit
 * against the HouseServer singleton's automations, sequence instances and schedule definitions.
 * Before each test the devices screen opens, the living room's group is pressed and the activity
 * that follows is kept in inGroup. openSequencePanel then opens the first device's popup there and
 * swipes ten places to the sequence, storing its page in the sequence field. Popups opened from
 * that panel live in inGroup's fragment manager, which fragmentView reads. changeTrigger writes to
 * the server before the panel opens, so the editor loads the changed trigger.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.open.client.standin.HouseServer;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Criteria;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetSchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinition;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SchedulationDefinitionOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The sequence's control panel on a 10" panel, reached from the dashboard's menu, the devices
 * screen and the living room's detail popup: pause, an occurrence edited, the trigger editor; and
 * the group commands of the devices screen. Each command is read back from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class SequencePanelTest {

    /**
     * Prefix of the device ids read back by the group-command test.
     */
    private static final String DEV = "urn:house:dev:";

    /**
     * The devices screen, kept for string lookups once the group has opened.
     */
    private FragmentActivity devices;
    /**
     * The activity that pressing the group starts; the popup and the editors' fragments are found
     * in its fragment manager.
     */
    private FragmentActivity inGroup;
    /**
     * The sequence's page in the popup, set by openSequencePanel and null until it runs.
     */
    private View sequence;

    @Before
    public void openLivingRoom() throws Exception {
        devices = (FragmentActivity) ScreensViews.openDevices("Living room");
        ScreensViews.press(devices.getWindow().getDecorView(), "Living room");
        inGroup = (FragmentActivity) ScreensViews.follow(devices);
        ScreensViews.shows(inGroup, "Ceiling light");
    }

    /** Opens the first device's detail popup and swipes to the sequence, after the room's devices. */
    private void openSequencePanel() throws Exception {
        // The device is pressed in inGroup, so the popup is looked up there.
        ScreensViews.press(inGroup.getWindow().getDecorView(), "Ceiling light");
        final DeviceDetailPopupFragment[] popup = new DeviceDetailPopupFragment[1];
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                popup[0] = (DeviceDetailPopupFragment) inGroup.getSupportFragmentManager().findFragmentByTag("deviceDetail");
                return popup[0] != null && popup[0].getView() != null;
            }
        });
        ViewPager pager = (ViewPager) popup[0].getView().findViewById(R.id.viewpager);
        // Jumps ten items without animation: the room's devices come first and the sequence after
        // them.
        pager.setCurrentItem(pager.getCurrentItem() + 10, false);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Keeps the visible page; the wait ends only once that page shows the sequence's
                // name, so a page still loading or not yet swapped in does not end it.
                for (Fragment f : popup[0].getChildFragmentManager().getFragments()) {
                    if (f != null && f.getView() != null && f.getUserVisibleHint()) {
                        sequence = f.getView();
                    }
                }
                return sequence != null && ScreensViews.text(sequence, "Good morning") != null;
            }
        });
    }

    @After
    public void stop() {
        ScreensTestSupport.stop();
    }

    /**
     * Always reads automation 1, the one the sequence panel drives in these tests; calling equals
     * on value means a property not yet reported reads as null and keeps the wait going.
     */
    private static void sequenceReports(final String property, final String value) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(HouseServer.getInstance().getAutomationsProperties(new int[] {1}, false)[0]
                        .Properties.get(property));
            }
        });
    }

    /** Waits until the fragment with this tag shows in the activity, and gives its view. */
    private View fragmentView(final String tag) throws Exception {
        // Waits for both the fragment and its view, then looks the fragment up again, since the
        // callable can only return a Boolean.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = inGroup.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return inGroup.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the view once the screen has drawn it (a row's click shows it, the next frame lays it out). */
    private static void tapOnceDrawn(final View view) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // isLayoutRequested stays true until the next layout pass; a tap before it could
                // land on a view with no size or position yet.
                return !view.isLayoutRequested();
            }
        });
        ScreensViews.tap(view);
    }

    /** The good morning sequence's schedules as the stand-in server holds them. */
    private static SchedulationDefinition[] schedules() {
        // The same request every time, criterion Id 1; each call reads the server's current list
        // anew, so the waits can poll it.
        return HouseServer.getInstance().getSchedulationDefinitions(new GetSchedulationDefinition[] {
                new GetSchedulationDefinition(2, new Criteria[] {new Criteria("Id", "1")})});
    }

    @Test
    public void launchedSequencePauses() throws Exception {
        openSequencePanel();
        ScreensViews.press(sequence, devices.getString(R.string.builtin_sequence_action_launch));
        sequenceReports("SequenceStatus", "0");
        // while it runs, the launch button pauses it
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ScreensViews.text(sequence, devices.getString(R.string.builtin_sequence_action_pause)) != null;
            }
        });
        ScreensViews.press(sequence, devices.getString(R.string.builtin_sequence_action_pause));
        sequenceReports("SequenceStatus", "2");
    }

    @Test
    public void occurrenceSkippedFromThePanel() throws Exception {
        openSequencePanel();
        // The first occurrence row becomes visible only once the sequence's instances have loaded,
        // hence the wait.
        final View occurrence = sequence.findViewById(R.id.occurence_1);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return occurrence.getVisibility() == View.VISIBLE;
            }
        });
        ScreensViews.tap(occurrence);
        // The edit popup opens in inGroup under the tag sequenceEdit.
        View edit = fragmentView("sequenceEdit");
        ScreensViews.tap(edit.findViewById(R.id.skip_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Any State other than 0 on the first instance ends the wait.
                return HouseServer.getInstance().getSequenceInstances(1, 1)[0].State != 0;
            }
        });
    }

    @Test
    public void sequenceRibbonEditsItsNextOccurrence() throws Exception {
        // the sequences screen in ribbons, as the menu opens it
        final SequencesActivity list = ScreensTestSupport.launch(SequencesActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), SequencesActivity.class).putExtra("ViewMode", ViewModeEnum.RIBBON.id));
        ScreensViews.shows(list, list.getString(R.string.builtin_edit_settings));
        ScreensViews.press(list.getWindow().getDecorView(), list.getString(R.string.builtin_edit_settings));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = list.getSupportFragmentManager().findFragmentByTag("sequenceEdit");
                return f != null && f.getView() != null;
            }
        });
        // The edit popup belongs to the sequences activity, not inGroup, so fragmentView cannot
        // find it.
        View edit = list.getSupportFragmentManager().findFragmentByTag("sequenceEdit").getView();
        assertNotNull(ScreensViews.text(edit, "Good morning"));
        ScreensViews.tap(edit.findViewById(R.id.skip_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return HouseServer.getInstance().getSequenceInstances(1, 1)[0].State != 0;
            }
        });
    }

    @Test
    public void triggerEditorMakesTheTriggerDaily() throws Exception {
        openSequencePanel();
        ScreensViews.tap(sequence.findViewById(R.id.button_shift_1));
        final View editor = sequence.findViewById(R.id.second_frame);
        // The editor frame is visible right after the tap, but its main layout only once the
        // triggers arrive, hence the wait.
        assertEquals(View.VISIBLE, editor.getVisibility());
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE;
            }
        });
        ScreensViews.tap(editor.findViewById(R.id.button_recursivity));
        // Row 1 of the recurrence list; the server must then hold Recursivity 5, and the editor
        // must show the daily label.
        ScreensTestSupport.clickRow(fragmentView("RecursivityFragment"), 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.apply_button).getVisibility());
        // apply_button shows while the edit is pending and is gone once the server's change has
        // reloaded the editor, which the second wait relies on.
        tapOnceDrawn(editor.findViewById(R.id.apply_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "5".equals(schedules()[0].Trigger.Properties.get("Recursivity"));
            }
        });
        // the server's change reloads the editor: the applied trigger is the one edited now
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.apply_button).getVisibility() == View.GONE
                        && ScreensViews.text(editor, devices.getString(R.string.builtin_recursivity_type___daily)) != null;
            }
        });
    }

    /** Opens the trigger editor of the panel and waits for the sequence's triggers. */
    private View openTriggerEditor() throws Exception {
        openSequencePanel();
        ScreensViews.tap(sequence.findViewById(R.id.button_shift_1));
        final View editor = sequence.findViewById(R.id.second_frame);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return editor.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE;
            }
        });
        return editor;
    }

    /** Changes the good morning trigger on the stand-in server, as another screen would have. */
    private static void changeTrigger(String... namesAndValues) {
        // Reads the first schedule, overwrites its trigger properties pair by pair and writes it
        // back; namesAndValues must hold an even count, names then values, or namesAndValues[i +
        // 1] runs past the end.
        SchedulationDefinition definition = schedules()[0];
        for (int i = 0; i < namesAndValues.length; i += 2) {
            definition.Trigger.Properties.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        HouseServer.getInstance().updateSchedulationDefinition(new SchedulationDefinitionOperation(definition, 2));
    }

    @Test
    public void newTriggerIsCreatedThenTheFirstOneDeleted() throws Exception {
        View editor = openTriggerEditor();
        // The id of the existing trigger, kept to show later that it is the one deleted.
        final String first = schedules()[0].Trigger.Id;
        ScreensViews.tap(editor.findViewById(R.id.button_select_trigger));
        // the list offers a new trigger first, then the existing one
        ScreensTestSupport.clickRow(fragmentView("TriggersFragment"), 0);
        tapOnceDrawn(editor.findViewById(R.id.apply_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two schedules once the new trigger is saved alongside the first.
                return schedules().length == 2;
            }
        });
        // once reloaded, the editor shows the first trigger again, which can be deleted
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Delete enabled and apply gone together mean the reload has finished with no edit
                // pending.
                return sequence.findViewById(R.id.button_delete_trigger).isEnabled()
                        && sequence.findViewById(R.id.apply_button).getVisibility() == View.GONE;
            }
        });
        // the family profile asks for no confirmation
        ScreensViews.tap(sequence.findViewById(R.id.button_delete_trigger));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return schedules().length == 1;
            }
        });
        // The schedule left is the new trigger's, with Recursivity 0.
        assertFalse(first.equals(schedules()[0].Trigger.Id));
        assertEquals("0", schedules()[0].Trigger.Properties.get("Recursivity"));
    }

    @Test
    public void customRecurrenceAddsSaturdayToTheWeekdays() throws Exception {
        View editor = openTriggerEditor();
        ScreensViews.tap(editor.findViewById(R.id.button_recursivity));
        // Row 5 of the recurrence list opens the days list under the tag recursivityFragment,
        // which differs from RecursivityFragment only in case.
        ScreensTestSupport.clickRow(fragmentView("RecursivityFragment"), 5);
        // the days list starts on Monday, with the trigger's weekdays ticked
        View days = fragmentView("recursivityFragment");
        // With Monday at row 0, row 5 is Saturday; the weekdays stay ticked, so the days stored
        // become 1;2;3;4;5;6 with Recursivity 4.
        ScreensTestSupport.clickRow(days, 5);
        ScreensViews.tap(days.findViewById(R.id.apply_button));
        // The days list's apply only closes it; the editor's apply sends the trigger to the
        // server.
        ScreensViews.tap(editor.findViewById(R.id.apply_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "4".equals(schedules()[0].Trigger.Properties.get("Recursivity"));
            }
        });
        assertEquals("1;2;3;4;5;6", schedules()[0].Trigger.Properties.get("DaysString"));
    }

    @Test
    public void sunriseOffsetUnderAnHourKeepsItsMinutes() throws Exception {
        // at sunrise (mode 0) plus half an hour
        changeTrigger("EphemerideMode", "0", "HourOffset", "0", "MinuteOffset", "30");
        View editor = openTriggerEditor();
        ScreensViews.tap(editor.findViewById(R.id.button_select_start_time));
        View time = fragmentView("triggerTime");
        // With no whole hour, the offset still shows with its minutes, as +00:30.
        assertNotNull(ScreensViews.text(time, "+00:30"));
    }

    @Test
    public void sunriseOffsetUnderAnHourBeforeKeepsItsSign() throws Exception {
        changeTrigger("EphemerideMode", "0", "HourOffset", "0", "MinuteOffset", "0");
        View editor = openTriggerEditor();
        ScreensViews.tap(editor.findViewById(R.id.button_select_start_time));
        // one minute before sunrise
        View time = fragmentView("triggerTime");
        // From an offset of zero, one minus step gives minus one minute.
        ScreensViews.tap(time.findViewById(R.id.minute_minus_button));
        ScreensViews.tap(time.findViewById(R.id.apply_button));
        // The description joins the at, sunrise and with-offset strings with single spaces and
        // ends with -0:01, keeping the sign although the hours are zero.
        assertNotNull(ScreensViews.text(editor, devices.getString(R.string.builtin_trigger_description_description_at_2) + " "
                + devices.getString(R.string.builtin_trigger_description_sunrise) + " "
                + devices.getString(R.string.builtin_trigger_description_description_with_offset) + " -0:01"));
        tapOnceDrawn(editor.findViewById(R.id.apply_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The server holds the sign on the minutes, MinuteOffset -1, with HourOffset 0.
                return "-1".equals(schedules()[0].Trigger.Properties.get("MinuteOffset"));
            }
        });
        assertEquals("0", schedules()[0].Trigger.Properties.get("HourOffset"));
    }

    @Test
    public void everyOtherWeekFromASundayKeepsSunday() throws Exception {
        // Starts from tomorrow and steps to the first Sunday, so a run on a Sunday uses the Sunday
        // a week later and never today.
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DAY_OF_MONTH, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Sets 9:00 on that day; the other time fields keep the values Calendar.getInstance gave.
        sunday.set(Calendar.HOUR_OF_DAY, 9);
        sunday.set(Calendar.MINUTE, 0);
        // Formatted as ISO 8601 with the zone offset, XXX giving a form such as +02:00; the
        // trigger is set to a step of 2 with DaysString 0, the Sunday.
        changeTrigger("BeginDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(sunday.getTime()),
                "EphemerideMode", "-1", "Recursivity", "1", "Step", "2", "DaysString", "0");
        View editor = openTriggerEditor();
        // every 3 weeks instead of 2
        ScreensViews.tap(editor.findViewById(R.id.button_recursivity));
        // Row 4 of the recurrence list opens the step editor, whose plus button raises the step
        // from 2 to 3.
        ScreensTestSupport.clickRow(fragmentView("RecursivityFragment"), 4);
        View step = fragmentView("stepFragment");
        ScreensViews.tap(step.findViewById(R.id.plus_button));
        ScreensViews.tap(step.findViewById(R.id.apply_button));
        ScreensViews.tap(editor.findViewById(R.id.apply_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "3".equals(schedules()[0].Trigger.Properties.get("Step"));
            }
        });
        // DaysString is still 0: changing the step keeps Sunday.
        assertEquals("0", schedules()[0].Trigger.Properties.get("DaysString"));
        // the server runs it on that Sunday
        Calendar next = Calendar.getInstance();
        // The server's next instance date is parsed with ISO8601Parser and must fall on a Sunday.
        next.setTime(com.welvera.open.client.utils.ISO8601Parser.parseDateTime(
                HouseServer.getInstance().getSequenceInstances(1, 1)[0].OriginalDate));
        assertTrue(next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    @Test
    public void groupCommandsSwitchTheLightsAndCloseTheShutters() throws Exception {
        // group_part on inGroup opens the room's group commands in inGroup, tagged GroupCommand.
        ScreensViews.tap(inGroup.findViewById(R.id.group_part));
        View commands = fragmentView("GroupCommand");
        ScreensViews.press(commands, inGroup.getString(R.string.builtin_global_command_lights_on));
        ScreensViews.reports(DEV + "light-living", "PowerState", "1");
        ScreensViews.press(commands, inGroup.getString(R.string.builtin_global_command_shutters_down));
        ScreensViews.reports(DEV + "shutter-living", "CurrentPosition", "100");
        ScreensViews.press(commands, inGroup.getString(R.string.builtin_global_command_lights_off));
        ScreensViews.reports(DEV + "light-living", "PowerState", "0");
    }
}
