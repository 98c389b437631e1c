/*
 * Tablet master-detail screen with a group hierarchy fragment as master and a device list fragment
 * swapped into R.id.frameLayout. It starts from either a "Group" extra or a "DataObjectList"
 * extra, the latter optionally with a "CommandGroup". onCreate reads the extras and any saved
 * state. onManagerReady and onRestartAndManagerReady then load the root group and show the
 * starting content. The fields currentGroup, categoriesFilter, commandGroup and
 * authorizedGroupList are shared by the controllers exposed to child fragments, the filter and
 * command buttons, and the two private show overloads that replace the list fragment. A group
 * outside authorizedGroupList can require a protection code before it is shown.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.tools.DataObjectAction;
import com.welvera.android.domovea.builtin.ui.common.support.tools.RectHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DeviceListFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.ProtectionCodeFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.support.activity.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends MenuActivity implements DevicesMasterDetailHandler,
        DataObjectAction.DataObjectActionInterceptor {

    private static final String TAG = DevicesActivity.class.getSimpleName();

    /**
     * Taken from the intent; onCreate throws unless at least one of these two fields is non-null.
     */
    private Group initGroup;
    private List<DataObject> initDataObjectList;
    /**
     * A null value means no category filter. It is reset when another group or a plain device list
     * is shown.
     */
    private List<CategoryEnum> categoriesFilter;
    private GroupHierarchyFragment groupListFragment;
    private Group rootGroup;
    /**
     * Null while a plain device list is shown.
     */
    private Group currentGroup;
    /**
     * Computed lazily on the first getSource call. Both rects are saved and restored, so they are
     * not recomputed after recreation.
     */
    private Rect leftButtonRect;
    private Rect rightButtonRect;
    /**
     * Set only from the intent and cleared by show(Group). While it is non-null, the filter and
     * command popups target it instead of currentGroup.
     */
    private Group commandGroup;
    /**
     * Ids of groups that open without the protection code. Null means no restriction, and it
     * becomes null once the correct code is typed.
     */
    private List<String> authorizedGroupList;

    private DevicesCategoriesFragmentController categorieController = new DevicesCategoriesFragmentController() {

        @Override
        public void onSelectedCategoriesChanged(List<CategoryEnum> selectedCategories) {
            categoriesFilter = selectedCategories;
            // currentGroup is unchanged, so show keeps the new filter. In list mode currentGroup
            // is null, so this switches to the root group.
            show(currentGroup, true);
        }

        @Override
        public List<CategoryEnum> getCategories() {
            return categoriesFilter;
        }

        @Override
        public Rect getSource() {
            if (leftButtonRect == null) {
                leftButtonRect = RectHelper.fromView(findViewById(R.id.left_button));
            }
            return leftButtonRect;
        }
    };

    private DevicesCommandController commandController = new DevicesCommandController() {

        @Override
        public Rect getSource() {
            if (rightButtonRect == null) {
                rightButtonRect = RectHelper.fromView(findViewById(R.id.right_text_button));
            }
            return rightButtonRect;
        }
    };

    private DevicesListFragmentController deviceListController = new DevicesListFragmentController() {

        @Override
        public void onDevicesListLoaded(List<DataObject> dataObjects) {
            // Enables the filter button only when the loaded list is non-empty.
            blockCategoriesButtonIfNeeded(dataObjects);
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Throws when neither key is present.
        if (b == null || (!b.containsKey("Group") && !b.containsKey("DataObjectList"))) {
            throw new IllegalStateException("DevicesActivity need an Intent with a Group or DataObjectList");
        }
        initGroup = b.getParcelable("Group");
        initDataObjectList = b.getParcelableArrayList("DataObjectList");
        // This check catches keys that are present but hold null values.
        if (initGroup == null && initDataObjectList == null) {
            throw new IllegalStateException("Group argument is null");
        }
        groupListFragment = (GroupHierarchyFragment) getSupportFragmentManager().findFragmentById(R.id.groups_list);
        // Group selections in the master fragment are routed back through show(Group, boolean).
        groupListFragment.setDevicesMasterDetailHandler(this);

        commandGroup = b.getParcelable("CommandGroup");

        if (savedInstanceState != null) {
            leftButtonRect = savedInstanceState.getParcelable("leftButtonRect");
            rightButtonRect = savedInstanceState.getParcelable("rightButtonRect");
            currentGroup = savedInstanceState.getParcelable("group");
            // Categories are saved as ordinals and converted back here.
            categoriesFilter = CategoryEnum
                    .fromOrdinalList(savedInstanceState.getIntegerArrayList("Categories"));
        }
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        authorizedGroupList = settingsService.getAuthorizeGroupList();

        try {
            rootGroup = itemsService.getRootGroup();
            // The master-detail button jumps to the root group with needAuthentication true, so no
            // code is asked.
            ButtonData masterDetailButtonData = new ButtonData(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(rootGroup, true);
                }
            }, rootGroup.objectName, false);
            enableMasterDetailPart(masterDetailButtonData);

            // On a fresh start the content comes from the intent, and a group takes precedence
            // over a list.
            if (savedInstanceState == null) {
                if (initGroup != null) {
                    show(initGroup, true);
                } else if (initDataObjectList != null) {
                    show(initDataObjectList);
                } else {
                    throw new IllegalStateException("unhandled case no initGroup and no initDataObjectList");
                }
            }
            // When state was restored and a restriction list exists, initGroup is shown again (the
            // root group if initGroup is null). Setting currentGroup first makes show treat this
            // as the same group, so the restored categoriesFilter is kept.
            if (savedInstanceState != null) {
                if (authorizedGroupList != null) {
                    currentGroup = initGroup;
                    show(initGroup, true);
                }
            }
        } catch (NotConnectedException ex) {
            // The screen is left without list content when not connected.
            Log.w(TAG, "NotConnected exception ignored", ex);
        }
    }

    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        authorizedGroupList = settingsService.getAuthorizeGroupList();

        try {
            rootGroup = itemsService.getRootGroup();
            ButtonData masterDetailButtonData = new ButtonData(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(rootGroup, true);
                }
            }, rootGroup.objectName, false);
            enableMasterDetailPart(masterDetailButtonData);

            if (savedInstanceState == null) {
                if (initGroup != null) {
                    show(initGroup, true);
                } else if (initDataObjectList != null) {
                    show(initDataObjectList);
                } else {
                    throw new IllegalStateException("unhandled case no initGroup and no initDataObjectList");
                }
            } else if (authorizedGroupList != null) {
                currentGroup = initGroup;
                show(initGroup, true);
            }
        } catch (NotConnectedException ex) {
            Log.w(TAG, "NotConnected exception ignored", ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("leftButtonRect", leftButtonRect);
        outState.putParcelable("rightButtonRect", rightButtonRect);
        outState.putParcelable("group", currentGroup);
        outState.putIntegerArrayList("Categories",
                (ArrayList<Integer>) CategoryEnum.toOrdinalList(this.categoriesFilter));
    }

    @Override
    protected void selectMenuItem() {
        menuBar.setDevicesSelected();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.mobile_tablet_devices_devicesactivity;
    }

    @Override
    public ButtonData getActionBarLeftButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicesCategoriesFragment popupFragment = DevicesCategoriesFragment
                        .newInstance(commandGroup != null ? commandGroup : currentGroup);
                popupFragment.show(getSupportFragmentManager(), "popupFragment");
            }
        };
        return new ButtonData(clickListener, getString(R.string.filter_by_category_key), false);
    }

    @Override
    public ButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean forceHideLightCommand = false;
                boolean forceHideShutterCommand = false;

                // In list mode, command visibility follows the list's contents. Otherwise it
                // follows the filter, and both commands stay visible when there is neither.
                // Example: a filter of only LIGHTNINGS hides the shutter commands.
                if (commandGroup != null) {
                    forceHideLightCommand = !DataObject.containsLights(initDataObjectList);
                    forceHideShutterCommand = !DataObject.containsShutter(initDataObjectList);
                } else if (categoriesFilter != null) {
                    forceHideLightCommand = !categoriesFilter.contains(CategoryEnum.LIGHTNINGS);
                    forceHideShutterCommand = !categoriesFilter.contains(CategoryEnum.SHUTTER);
                }

                DevicesCommandFragment devicesCommandFragment = DevicesCommandFragment.newInstance(
                        commandGroup != null ? commandGroup : currentGroup, forceHideLightCommand,
                        forceHideShutterCommand);
                devicesCommandFragment.show(getSupportFragmentManager(), "commandFragment");
            }
        };
        return new ButtonData(clickListener, getString(R.string.commands_key), false);
    }

    @Override
    public void show(Group group, boolean needAuthentication) {
        // A null group falls back to the root group.
        if (group == null) {
            group = rootGroup;
        }

        // The group is shown directly when needAuthentication is true, when there is no
        // restriction list, or when the group's id is in that list. Any other case opens the
        // protection code dialog.
        if (needAuthentication || authorizedGroupList == null
                || authorizedGroupList.contains(group.objectId)) {
            groupListFragment.setSelectedGroup(group);
            show(group);
        } else {
            final Group testGroup = group;
            final ProtectionCodeFragment protectionFragment = ProtectionCodeFragment.newInstance();
            protectionFragment.setController(new ProtectionCodeFragment.Controller() {
                @Override
                public void onPopupClosed() {
                }

                @Override
                public void onPopupShown() {
                }

                @Override
                public void onCorrectCodeTyped() {
                    // Clearing the list unlocks every group until it is reloaded in onManagerReady
                    // or onRestartAndManagerReady.
                    authorizedGroupList = null;
                    protectionFragment.dismiss();
                    groupListFragment.setSelectedGroup(testGroup);
                    show(testGroup);
                }
            });
            protectionFragment.show(getSupportFragmentManager(), "CodeFragment");
        }
    }

    /**
     * Shows a group without any code check, leaving list mode by clearing commandGroup. The filter
     * is kept only when the group equals the current one; for example, moving from group A to
     * group B drops A's filter.
     */
    private void show(Group group) {
        if (currentGroup != null && !group.equals(currentGroup)) {
            categoriesFilter = null;
        }
        currentGroup = group;
        commandGroup = null;
        blockCommandButtonIfNeeded(group);
        setMasterDetailButtonCheckState(group.equals(rootGroup));
        setTitle(group.objectName);
        groupListFragment.setSelectedGroup(group);
        DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(group,
                (ArrayList<Integer>) CategoryEnum.toOrdinalList(categoriesFilter),
                false, DeviceOrderType.DEVICE);
        // The fragment under the "deviceList" tag in frameLayout is replaced, and the new one is
        // built with the group, the filter and device ordering.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, deviceListFragment, "deviceList")
                .commit();
    }

    private void show(List<DataObject> dataObjectList) {
        // List mode: the filter and currentGroup are cleared, the root group is selected in the
        // master, and the list fragment gets commandGroup.
        categoriesFilter = null;
        currentGroup = null;
        // A null commandGroup disables the command button.
        blockCommandButtonIfNeeded(commandGroup);
        setMasterDetailButtonCheckState(true);
        setTitle(rootGroup.objectName);
        groupListFragment.setSelectedGroup(rootGroup);
        DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(dataObjectList, false, commandGroup);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, deviceListFragment, "deviceList")
                .commit();
    }

    private void blockCommandButtonIfNeeded(Group group) {
        if (categoriesFilter == null) {
            // With no filter, the button is enabled when the group has lights or shutters. With a
            // filter, a matching category must also be selected. Example: a group with only lights
            // and a filter of SHUTTER disables the button.
            setEnableActionBarRightButton(group == null ? false : (group.hasLight() || group.hasShutter()));
        } else {
            setEnableActionBarRightButton(
                    group == null ? false : ((group.hasLight() && categoriesFilter.contains(CategoryEnum.LIGHTNINGS)) || ((group
                            .hasShutter() && categoriesFilter.contains(CategoryEnum.SHUTTER)))));
        }
    }

    private void blockCategoriesButtonIfNeeded(List<DataObject> dataObjects) {
        setEnableActionBarLeftButton(dataObjects == null ? false : !dataObjects.isEmpty());
    }

    @Override
    public boolean interceptAction(DataObject dataObject) {
        // Opens a group in place through the private show, bypassing the protection check. It
        // returns true only for groups and false for any other object.
        if (dataObject instanceof Group) {
            show((Group) dataObject);
            return true;
        }
        return false;
    }

    /**
     * These accessors expose the shared controllers, which read and change this activity's fields.
     */
    public DevicesCategoriesFragmentController getCategorieController() {
        return categorieController;
    }

    public DevicesCommandController getCommandController() {
        return commandController;
    }

    public DevicesListFragmentController getDeviceListController() {
        return deviceListController;
    }
}
