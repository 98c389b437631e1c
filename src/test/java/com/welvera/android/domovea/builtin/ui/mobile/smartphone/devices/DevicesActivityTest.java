/*
 * Robolectric tests of the smartphone devices screens on a 360 by 640 dp portrait configuration,
 * driven through SmartphoneHarness against the HouseServer instance. Most tests start from the
 * menu of a freshly connected typed server and move on by taps. Others build DevicesActivity
 * directly from an intent whose "DataObject" extra carries a device, which opens that device's
 * detail. Device changes are checked on the server by URN and property name, and some properties
 * are preset on the server before connecting.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.common.support.view.colorPicker.ColorWheelPicker;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.NumberCodeKeyboardView;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.SmartphoneHarness;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.group.GroupViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites.AddFavoriteTabActivity;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.others.NavigateToGroupActivity;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The smartphone devices screen, opened from the menu: a group of the list opens that group, where
 * a light's unfolded row switches it on; the others menu adds favorites, filters by category and
 * navigates to a group, behind the code when the profile protects its groups. Every device of the
 * house opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DevicesActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own harness.
     */
    private final SmartphoneHarness harness = new SmartphoneHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Taps the others button and waits for its menu, then opens whatever activity the given button
     * starts. That button is looked up in the same activity's views.
     */
    private static Activity others(Activity devices, int button) throws Exception {
        SmartphoneHarness.tapOnScreen(devices.findViewById(R.id.others_button));
        SmartphoneHarness.idle(300);
        return SmartphoneHarness.open(devices, devices.findViewById(button));
    }

    @Test
    public void groupsOpenAndTheOthersMenuLeadsToItsScreens() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity devices = SmartphoneHarness.open(menu, menu.findViewById(R.id.device_button));
        ListView list = (ListView) devices.findViewById(R.id.dataobject_list);
        // The first row's item is a GroupViewBuilder, so tapping that row opens a group rather
        // than a device.
        assertEquals(GroupViewBuilder.class, list.getItemAtPosition(0).getClass());
        SmartphoneHarness.tap(list.getChildAt(0));
        Activity group = SmartphoneHarness.next(devices, 3000);
        // A group opens in another DevicesActivity, not in a separate activity class.
        assertEquals(DevicesActivity.class, group.getClass());

        // In the group, a tap unfolds a light's cell to its own commands, On switching it on; its
        // arrow opens the light's detail.
        ListView devicesOfGroup = (ListView) group.findViewById(R.id.dataobject_list);
        SmartphoneHarness.tap(devicesOfGroup.getChildAt(0));
        SmartphoneHarness.idle(1500);
        // The first device's unfolded cell carries no muteUnmute view.
        assertNull(devicesOfGroup.getChildAt(0).findViewById(R.id.muteUnmute));
        SmartphoneHarness.tapOnScreen(devicesOfGroup.getChildAt(0).findViewById(R.id.button_2));
        // Polls the server for up to 5000 ms until the living room light's PowerState reads "1".
        // The poll leaves the command time to reach the server, where a single read right after
        // the tap could come too early.
        assertTrue("light not on", SmartphoneHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(HouseServer.getInstance().getDeviceProperties("urn:house:dev:light-living", false).Properties.get("PowerState"));
            }
        }, 5000));
        // The arrow of the same row opens another DevicesActivity, which must hold a fragment
        // tagged deviceDetail.
        Activity detail = SmartphoneHarness.open(group, devicesOfGroup.getChildAt(0).findViewById(R.id.arrow_image));
        assertEquals(DevicesActivity.class, detail.getClass());
        assertNotNull(((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("deviceDetail"));

        // The first devices activity is still alive after the group and the detail opened, so its
        // others menu is used.
        assertEquals(AddFavoriteTabActivity.class, others(devices, R.id.add_to_favorites_button).getClass());
        // The category filter, over the group's screen: one category ticked, OK; back in the
        // group, only its devices.
        ActivityController<DevicesActivity> filteredGroup = Robolectric.buildActivity(DevicesActivity.class, group.getIntent()).setup();
        SmartphoneHarness.idle(300);
        // all is the unfiltered row count that the filtered count is compared with.
        int all = ((ListView) filteredGroup.get().findViewById(R.id.dataobject_list)).getCount();
        Activity categories = others(filteredGroup.get(), R.id.categories_button);
        assertEquals(DevicesCategoriesActivity.class, categories.getClass());
        ListView categoryList = (ListView) categories.findViewById(R.id.categoriesListView);
        // Row 1 is ticked. The test depends only on that category holding some, but not all, of
        // the group's devices.
        SmartphoneHarness.tapRow(categoryList, 1);
        SmartphoneHarness.idle(300);
        SmartphoneHarness.tapOnScreen(categories.findViewById(R.id.right_text_button));
        SmartphoneHarness.idle(300);
        // The result is delivered by hand. The group is paused, receives the categories screen's
        // result intent with RESULT_OK, and is then resumed, in the lifecycle order of an activity
        // getting a result.
        filteredGroup.pause();
        shadowOf(filteredGroup.get()).receiveResult(categories.getIntent(), Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        filteredGroup.resume();
        SmartphoneHarness.idle(500);
        int filtered = ((ListView) filteredGroup.get().findViewById(R.id.dataobject_list)).getCount();
        // Both bounds matter: a count of 0 means the filter hid everything, and a count equal to
        // all means it changed nothing.
        assertTrue(filtered > 0 && filtered < all);
        assertEquals(NavigateToGroupActivity.class, others(devices, R.id.navigate_to_group_button).getClass());

        // The "Guest" profile protects its groups: the code opens them.
        harness.manager.getBusinessService(SettingsService.class).chooseCurrentProfile(2);
        // The navigation screen is built after profile 2 is chosen, so it opens under that
        // profile's settings.
        FragmentActivity navigate = Robolectric.buildActivity(NavigateToGroupActivity.class).setup().get();
        SmartphoneHarness.idle(300);
        ExpandableListView groups = (ExpandableListView) navigate.findViewById(R.id.groupsListView);
        // Groups are listed under their first letters.
        for (int letter = 0; letter < groups.getExpandableListAdapter().getGroupCount(); letter++) {
            groups.expandGroup(letter);
        }
        SmartphoneHarness.idle(300);
        // The expanded list mixes letter headers with groups, so flat positions are walked until a
        // Group named Kitchen appears. The house must contain that group for the loop to end.
        int kitchen = 0;
        while (!(groups.getItemAtPosition(kitchen) instanceof Group)
                || !"Kitchen".equals(((Group) groups.getItemAtPosition(kitchen)).objectName)) {
            kitchen++;
        }
        SmartphoneHarness.tapRow(groups, kitchen);
        SmartphoneHarness.idle(300);
        // next returns null within its 300 ms limit, which shows that no screen opened before the
        // code was entered.
        assertNull("group opened without the code", SmartphoneHarness.next(navigate, 300));
        // After the tap, the code keyboard sits in a fragment tagged ProtectionCode over the
        // navigation screen.
        NumberCodeKeyboardView code = (NumberCodeKeyboardView) navigate.getSupportFragmentManager()
                .findFragmentByTag("ProtectionCode").getView().findViewById(R.id.code_view);
        SmartphoneHarness.tapDigits(code, "4321");
        SmartphoneHarness.tapOnScreen(code.getSendButton());
        SmartphoneHarness.idle(300);
        // Once the code is sent, the group should open within 3000 ms as a DevicesActivity.
        Activity opened = SmartphoneHarness.next(navigate, 3000);
        assertNotNull("group not opened with the code", opened);
        assertEquals(DevicesActivity.class, opened.getClass());
    }

    @Test
    public void aGroupsCommandsTurnItsLightsOffAtAFingersTap() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity devices = SmartphoneHarness.open(menu, menu.findViewById(R.id.device_button));
        Activity kitchen = SmartphoneHarness.open(devices, ScreensViews.text(devices.findViewById(R.id.dataobject_list), "Kitchen"));
        // command_button opens the group's commands, and the wait lets them show before button_1
        // is tapped.
        SmartphoneHarness.tapOnScreen(kitchen.findViewById(R.id.command_button));
        SmartphoneHarness.idle(300);
        // The kitchen has lights only: a finger turns them off, and no shutters' part shows.
        SmartphoneHarness.tapOnScreen(kitchen.findViewById(R.id.button_1));
        // The kitchen light is then expected to report PowerState "0", and ScreensViews.reports is
        // given the URN, the property and that value.
        ScreensViews.reports("urn:house:dev:light-kitchen", "PowerState", "0");
        // isShown is false whether the shutter part itself is hidden or one of its parents is.
        assertFalse(kitchen.findViewById(R.id.shutter_part).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerDraggingTheShuttersSliderMovesTheShutter() throws Exception {
        Activity menu = SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        Activity devices = SmartphoneHarness.open(menu, menu.findViewById(R.id.device_button));
        Activity bedroom = SmartphoneHarness.open(devices, ScreensViews.text(devices.findViewById(R.id.dataobject_list), "Bedroom"));
        ListView list = (ListView) bedroom.findViewById(R.id.dataobject_list);
        // Its row unfolds at a tap, showing the arrow to its detail.
        View shutter = ScreensViews.text(list, "Bedroom shutter");
        // The wait lets the row finish unfolding before its arrow is looked for.
        SmartphoneHarness.tap(shutter);
        SmartphoneHarness.idle(1500);
        // The text view is nested inside the row, so parents are walked up to the list's direct
        // child, and the arrow is looked up in that row.
        while (shutter.getParent() != list) {
            shutter = (View) shutter.getParent();
        }
        Activity detail = SmartphoneHarness.open(bedroom, shutter.findViewById(R.id.arrow_image));
        // The detail's top reads the shutter's name on what is drawn behind it.
        TextView name = (TextView) detail.findViewById(R.id.device_name);
        assertEquals("Bedroom shutter", name.getText().toString());
        // ScreensViews.contrast must give a ratio of at least 3 between the name and what is drawn
        // behind it.
        assertTrue(ScreensViews.contrast(name) >= 3);
        // The position slider spans most of the screen's width, between its step images.
        SeekBar slider = (SeekBar) detail.findViewById(R.id.slider);
        // The slider must be wider than half the decor view. At 360 dp on xhdpi the window is 720
        // px wide, so the slider must exceed 360 px.
        assertTrue(slider.getWidth() > detail.getWindow().getDecorView().getWidth() / 2);
        // After the swipe, a progress p means p percent closed, so the expected report is 100
        // minus p: a slider left at 30 expects CurrentPosition 70.
        SmartphoneHarness.swipe(slider);
        // The slider reads how far the shutter is closed; the shutter reports how far it is open.
        ScreensViews.reports("urn:house:dev:mixedshutter-bedroom", "CurrentPosition", Integer.toString(100 - slider.getProgress()));
    }

    /** The detail screen of the house's device of the given name. */
    private FragmentActivity detailOf(String name) throws Exception {
        // Connecting first fills the items service. The loop then scans all item types and returns
        // the first device whose objectName matches, so a duplicate name resolves to the earliest
        // in list order.
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        for (DataObject device : harness.manager.getBusinessService(ItemsService.class).getListByType(DeviceOrderType.NONE, ItemTypeEnum.values())) {
            if (name.equals(device.objectName)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class);
                // The device rides in the "DataObject" extra, which makes DevicesActivity open its
                // detail instead of a list.
                intent.putExtra("DataObject", device);
                FragmentActivity detail = Robolectric.buildActivity(DevicesActivity.class, intent).setup().get();
                SmartphoneHarness.idle(300);
                return detail;
            }
        }
        // An unknown name fails the test here instead of returning null.
        throw new AssertionError("no device " + name);
    }

    @Test
    public void aColourOfUndefinedHueShowsUnsaturated() throws Exception {
        // Both properties are set on the server before detailOf connects, so the detail sees them
        // when it first loads. With a hue of -1 the wheel must show saturation 0, whatever the
        // server's 60.
        HouseServer.getInstance().setDeviceProperty("urn:house:dev:rgb-living", "SaturationValue", "60");
        HouseServer.getInstance().setDeviceProperty("urn:house:dev:rgb-living", "HueValue", "-1");
        FragmentActivity detail = detailOf("Mood light");
        assertEquals(0, ((ColorWheelPicker) detail.findViewById(R.id.color_Wheel_part)).getSaturationValue());
    }

    @Test
    public void aBlindsTiltPlusButtonTiltsItMore() throws Exception {
        FragmentActivity detail = detailOf("Bay window blind");
        // The button is found by its label anywhere in the window, and after the press the blind
        // is expected to report inclination 60.
        ScreensViews.press(detail.getWindow().getDecorView(), "Tilt +");
        ScreensViews.reports("urn:house:dev:blind-living", "CurrentInclination", "60");
    }

    @Test
    public void everyDeviceOfTheHouseOpensItsDetail() throws Exception {
        SmartphoneHarness.connect(SmartphoneHarness.addTypedServer());
        // Every item type but groups, which list their children, and cameras and shortcuts, which
        // open other screens.
        List<ItemTypeEnum> types = new ArrayList<ItemTypeEnum>(Arrays.asList(ItemTypeEnum.values()));
        // Groups and shortcuts are dropped from the requested types. Cameras are dropped in the
        // loop by their class instead.
        types.removeAll(Arrays.asList(ItemTypeEnum.GROUP, ItemTypeEnum.SHORTCUT));
        List<DataObject> devices = harness.manager.getBusinessService(ItemsService.class)
                .getListByType(DeviceOrderType.NONE, types.toArray(new ItemTypeEnum[types.size()]));
        int shown = 0;
        for (DataObject device : devices) {
            if (!(device instanceof Camera)) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicesActivity.class);
                intent.putExtra("DataObject", device);
                FragmentActivity detail = Robolectric.buildActivity(DevicesActivity.class, intent).setup().get();
                SmartphoneHarness.idle(200);
                // getView is called on the fragment found by tag, so a missing fragment throws.
                // The device's name labels the failure when the view is null.
                assertNotNull(device.objectName, detail.getSupportFragmentManager().findFragmentByTag("deviceDetail").getView());
                shown++;
            }
        }
        // Requiring more than 30 details keeps a short or empty device list from passing the loop
        // with nothing checked.
        assertTrue(shown > 30);
    }
}
