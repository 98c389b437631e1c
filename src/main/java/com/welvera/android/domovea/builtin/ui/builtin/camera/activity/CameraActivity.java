/*
 * Displays the cameras returned by the items service as pages of a view pager, with a
 * resource-defined page size that picks one of four fixed-size page fragments, and adds submenu
 * entries for group navigation and the archives screen. When the user changes page, the
 * neighbouring pages are paused and the selected page is resumed. A camera taken from the intent
 * extra, looked up by URN, or restored from saved state makes refresh jump to the page that holds
 * it and open a detail popup for it. While that popup is open the current page stays paused. The
 * page index is kept across stop, restore and resume through a sentinel-guarded field.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.AbstractCameraFragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.Camera2Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.Camera4Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.Camera6Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.Camera8Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.PaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for camera management.
 * Cameras are displayed page by page; the camera given as intent extra (or by its URN) is opened in a detail popup.
 */
public class CameraActivity extends PaginatedMenuActivity {

    /**
     * Camera to be displayed as intent extra
     */
    private static final String KEY_CAMERA = "Camera";
    /**
     * Camera URN (identifier)
     */
    private static final String KEY_CAMERA_URN = "CameraUrn";

    /**
     * Page index to return to, or Integer.MAX_VALUE when none is pending; onStop and
     * onRestoreInstanceState set it, and onResume and refresh use it.
     */
    private int selectedIndex = Integer.MAX_VALUE;
    /**
     * Non-null only while a detail popup is open. It decides whether onSaveInstanceState stores
     * the popup's camera and whether refresh activates the current page.
     */
    private DetailPopupFragment popupFragment = null;
    private boolean detailAlreadyDisplayed;
    /**
     * Camera whose detail popup the next refresh opens. It comes from the intent, a URN lookup or
     * saved state, and is cleared once the popup opens.
     */
    private Camera camera;
    private String cameraUrn;
    private static final String KEY_INDEX = "index";
    private static final String KEY_CAMERA_POPUP = "popupCamera";

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // Built on the first call only; later calls return the same two-entry list.
        if (subMenuModel == null) {
            SubMenuFragment.Model groupSubMenuItem = new SubMenuFragment.Model(R.drawable.builtin_navigate_group_icon_style, R.string.builtin_navigate_in_groups, new Runnable() {
                @Override
                public void run() {
                    GroupHierarchyFragment groupHierarchyFragment = new GroupHierarchyFragment();
                    groupHierarchyFragment.show(getSupportFragmentManager(), "GroupHierarchy");
                }
            });
            SubMenuFragment.Model archivesSubMenuItem = new SubMenuFragment.Model(R.drawable.builtin_archives_icon_style, R.string.archive_title_key, new Runnable() {
                @Override
                public void run() {
                    IntentHelper intentHelper = new IntentHelper(CameraActivity.this, "");
                    // The archives activity is started with no extras.
                    intentHelper.goToActivity(CameraArchivesActivity.class, new IntentHelper.IntentPutExtra() {
                        @Override
                        public void putExtra(Intent intent) {
                        }
                    });
                }
            });
            subMenuModel = new ArrayList<SubMenuFragment.Model>(2);
            subMenuModel.add(groupSubMenuItem);
            subMenuModel.add(archivesSubMenuItem);
        }
        return subMenuModel;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_cameras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        camera = intent.getParcelableExtra(KEY_CAMERA);
        cameraUrn = intent.getStringExtra(KEY_CAMERA_URN);
    }

    @Override
    protected List<DataObject> refreshData() {
        // Fetches the IP and PTZ camera items using the CAMERA order type; the resulting list is
        // what the pages are cut from.
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        List<Integer> cameraClassList = new ArrayList<>();
        cameraClassList.add(5);
        return itemsService.getListByType(DeviceOrderType.CAMERA, ItemTypeEnum.IP_CAMERA, ItemTypeEnum.PTZ_CAMERA);
    }

    @Override
    protected int getPaginationSize() {
        return getResources().getInteger(R.integer.cameraPageSize);
    }

    @Override
    protected Fragment getPageFragment(ArrayList<DataObject> list) {
        AbstractCameraFragment abstractCameraFragment = null;
        // Each supported page size (2, 4, 6 or 8) selects its matching fragment. Any other value
        // leaves the fragment null.
        if (getPaginationSize() == 2) {
            abstractCameraFragment = Camera2Fragment.newInstance(list);
        } else if (getPaginationSize() == 8) {
            abstractCameraFragment = Camera8Fragment.newInstance(list);
        } else if (getPaginationSize() == 4) {
            abstractCameraFragment = Camera4Fragment.newInstance(list);
        } else if (getPaginationSize() == 6) {
            abstractCameraFragment = Camera6Fragment.newInstance(list);
        }
        // Only the page the pager currently shows is created active. Pages built ahead of time,
        // such as a neighbour, start inactive.
        int index = objectPaginationList.indexOf(list);
        if (abstractCameraFragment != null) {
            abstractCameraFragment.setActive(viewPager.getCurrentItem() == index);
        }
        return abstractCameraFragment;
    }

    @Override
    protected void selectMenuItem() {
        setCameraSelected();
    }

    @Override
    protected void refresh() {
        super.refresh();
        // The listener is set again after super.refresh on every refresh, replacing the previous
        // one.
        viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                handleNavigationButtons(index);
                FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                // instantiateItem returns the adapter's fragment for that position. Selecting page
                // 2 of 4, for example, pauses pages 1 and 3 and resumes page 2, and the bounds
                // checks skip neighbours that do not exist at either end.
                if (index - 1 >= 0) {
                    AbstractCameraFragment oldAbstractCameraFragemnt = (AbstractCameraFragment) adapter.instantiateItem(viewPager, index - 1);
                    oldAbstractCameraFragemnt.pauseAll();
                }
                if (index + 1 < adapter.getCount()) {
                    AbstractCameraFragment newAbstractCameraFragment = (AbstractCameraFragment) adapter.instantiateItem(viewPager, index + 1);
                    newAbstractCameraFragment.pauseAll();
                }
                AbstractCameraFragment abstractCameraFragment = (AbstractCameraFragment) adapter.instantiateItem(viewPager, index);
                abstractCameraFragment.resumeAll();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Unused
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Unused
            }
        });
        // A URN from the intent wins: it replaces any camera given as an extra. The cast is needed
        // because getCameraByUrn is on the implementation.
        if (cameraUrn != null) {
            ItemsServiceImpl itemsService = (ItemsServiceImpl) manager.getBusinessService(ItemsService.class);
            camera = itemsService.getCameraByUrn(cameraUrn);
        }
        if (camera != null) {
            // If no page contains the camera, the pager falls back to page 0.
            int index = 0;
            for (int i = 0; i < objectPaginationList.size(); i++) {
                if (objectPaginationList.get(i).contains(camera)) {
                    index = i;
                    break;
                }
            }
            viewPager.setCurrentItem(index);
            handleNavigationButtons(index);
            viewPagerIndicator.setCurrentItem(index);
            // The popup receives the whole camera list along with the chosen camera.
            final DeviceDetailPopupFragment fragment = DeviceDetailPopupFragment.newInstance(objectList, camera);
            // Defines close handler
            fragment.setCloseDetailRunnable(new Runnable() {

                @Override
                public void run() {
                    onDetailPopupClosed(fragment);
                }
            });
            fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Builtin_DialogFragmentTheme);
            fragment.show(getSupportFragmentManager(), "deviceDetail");
            // This clears camera and cameraUrn, so later refreshes do not open the popup again.
            onDetailPopupOpened(fragment);
        } else if (selectedIndex != Integer.MAX_VALUE) {
            viewPager.setCurrentItem(selectedIndex);
            handleNavigationButtons(selectedIndex);
            viewPagerIndicator.setCurrentItem(selectedIndex);
        }
        // Activate the current page fragment
        if (objectList.size() > 0) {
            // With an empty list there is no page fragment to activate. Once a page is found, it
            // is activated only when no popup is open, because the popup keeps it paused.
            FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
            AbstractCameraFragment abstractCameraFragment = (AbstractCameraFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (abstractCameraFragment != null && popupFragment == null) {
                abstractCameraFragment.setActive(true);
            }
        }
    }

    @Override
    public void onDetailPopupOpened(DetailPopupFragment detailPopupFragment) {
        // Prevent further intent
        cameraUrn = null;
        camera = null;
        // Both fields are cleared before the super call, so the intent's camera or URN is used
        // only once.
        super.onDetailPopupOpened(detailPopupFragment);
        // Pause
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // The visible page is paused while the popup covers it.
        AbstractCameraFragment oldAbstractCameraFragemnt = (AbstractCameraFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        oldAbstractCameraFragemnt.pauseAll();
        popupFragment = detailPopupFragment;
    }

    @Override
    public void onDetailPopupClosed(DetailPopupFragment detailPopupFragment) {
        super.onDetailPopupClosed(detailPopupFragment);
        // Resume
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // The page under the popup resumes, and popupFragment returns to null so the next refresh
        // activates the page again.
        AbstractCameraFragment oldAbstractCameraFragemnt = (AbstractCameraFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        oldAbstractCameraFragemnt.resumeAll();
        popupFragment = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_INDEX, viewPager.getCurrentItem());
        if (popupFragment != null) {
            // The camera currently shown in the popup is looked up by the popup's index.
            // onRestoreInstanceState turns it back into camera, so the next refresh reopens the
            // popup.
            outState.putParcelable(KEY_CAMERA_POPUP, objectList.get(popupFragment.getCurrentIndex()));
        } else {
            outState.remove(KEY_CAMERA_POPUP);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys are read only when present, so a bundle without them leaves the sentinel and camera
        // unchanged.
        if (savedInstanceState.containsKey(KEY_INDEX)) {
            selectedIndex = savedInstanceState.getInt(KEY_INDEX);
        }
        if (savedInstanceState.containsKey(KEY_CAMERA_POPUP)) {
            camera = savedInstanceState.getParcelable(KEY_CAMERA_POPUP);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Jumps back to the remembered page once, then resets the sentinel so a later resume does
        // not jump again.
        if (selectedIndex != Integer.MAX_VALUE) {
            viewPager.setCurrentItem(selectedIndex);
        }
        selectedIndex = Integer.MAX_VALUE;
    }

    @Override
    public void onStop() {
        // Records the visible page before stopping so that onResume can return to it.
        selectedIndex = viewPager.getCurrentItem();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
