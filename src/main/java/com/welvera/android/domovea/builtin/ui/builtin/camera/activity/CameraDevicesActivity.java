/*
 * Shows the camera list as paginated mosaic pages with a two-entry submenu, and turns the pager to
 * a requested camera once the manager is ready. That camera comes from the "Camera" parcel extra
 * or is looked up from the "CameraUrn" extra. Saving state records the page, plus the camera of an
 * open detail popup, and dismisses that popup. Restoring puts both back into fields that
 * refreshCamera reads on the next manager-ready or restart call. refreshCamera then clears those
 * fields, so each request moves the pager at most once.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.DevicesPaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraDevicesActivity extends DevicesPaginatedMenuActivity {

    private static final String TAG = CameraDevicesActivity.class.getSimpleName();

    private Camera camera;
    private String cameraUrn;

    /**
     * Integer.MAX_VALUE is the sentinel for "no restored page pending"; onRestoreInstanceState
     * also falls back to it when the bundle has no "lastIndex".
     */
    private int lastIndexSelected = Integer.MAX_VALUE;

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // subMenuModel is an inherited cache, so the list is built on the first call only and
        // later calls return the same two-entry list.
        if (subMenuModel == null) {
            // group model
            SubMenuFragment.Model groupModel = new SubMenuFragment.Model(
                    R.drawable.builtin_navigate_group_icon_style,
                    R.string.builtin_navigate_in_groups, new Runnable() {

                @Override
                public void run() {
                    GroupHierarchyFragment hierachyFragment = new GroupHierarchyFragment();
                    // The group hierarchy opens as a dialog fragment tagged "GroupHierarchy", on
                    // top of this activity rather than in a new one.
                    hierachyFragment.show(getSupportFragmentManager(), "GroupHierarchy");
                }
            });
            SubMenuFragment.Model archiveModel = new SubMenuFragment.Model(
                    R.drawable.builtin_archives_icon_style, R.string.archive_title_key,
                    new Runnable() {

                        @Override
                        public void run() {
                            IntentHelper intentHelper = new IntentHelper(CameraDevicesActivity.this, "");
                            // The archives screen is started with no extras, because the putExtra
                            // callback below is empty.
                            intentHelper.goToActivity(CameraArchivesActivity.class,
                                    new IntentHelper.IntentPutExtra() {
                                        @Override
                                        public void putExtra(Intent intent) {
                                        }
                                    });
                        }
                    });
            subMenuModel = new ArrayList<SubMenuFragment.Model>(2);
            subMenuModel.add(groupModel);
            subMenuModel.add(archiveModel);
        }
        return subMenuModel;
    }

    @Override
    protected void dataSourceHasChanged(List<DataObject> datas) {
        // nothing to do !
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean menuClickSelectedAuthorized() {
        // this activity is not concerned by the selected menu (camera part)
        return false;
    }

    @Override
    protected void selectMenuItem() {
        setCameraSelected();
    }

    @Override
    protected ViewModeEnum getViewMode() {
        return ViewModeEnum.MOSAIC;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_cameras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either extra may be absent; if both are null, refreshCamera moves nothing and only
        // clears the fields.
        camera = intent.getParcelableExtra("Camera");
        cameraUrn = intent.getStringExtra("CameraUrn");
    }

    @Override
    protected void onManagerReady() {
        // The URN lookup needs the manager's services, so the pager is positioned here rather than
        // in onCreate.
        super.onManagerReady();
        // refresh Camera
        refreshCamera();
    }

    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        // refresh Camera
        refreshCamera();
    }

    /**
     * A restored page index wins over any camera from the intent. It is reset once applied, so
     * later manager-ready or restart calls keep the page the user is on.
     */
    private void refreshCamera() {
        if (lastIndexSelected != Integer.MAX_VALUE) {
            viewPager.setCurrentItem(lastIndexSelected);
            lastIndexSelected = Integer.MAX_VALUE;
        } else {
            if (cameraUrn != null) {
                // resolve given urn
                ItemsServiceImpl service = (ItemsServiceImpl) manager.getBusinessService(ItemsService.class);
                // A URN replaces any parcelled camera, and a null result from the lookup leaves
                // the pager where it is.
                camera = service.getCameraByUrn(cameraUrn);
            }
            if (camera != null) {
                // indexOf relies on Camera equality with the loaded list; a camera not in the list
                // gives -1.
                int cindex = objectList.indexOf(camera);
                // Integer division maps a list position to a page: with 6 per page, position 13
                // gives page 2, and -1 gives 0, the first page.
                int index = cindex / getPaginationSize();
                viewPager.setCurrentItem(index);
            }
        }
        // clean urn
        cameraUrn = null;
        // Clearing both request fields stops later manager-ready or restart calls from jumping
        // back to this camera.
        camera = null;
    }

    @Override
    protected DeviceOrderType getDeviceOrderType() {
        return DeviceOrderType.CAMERA;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_h_s_watching;
    }

    @Override
    protected List<DataObject> refreshData() {
        // This activity lists cameras only; dataSourceHasChanged is a no-op here, so the list goes
        // to the base class unchanged.
        ItemsService service = manager.getBusinessService(ItemsService.class);
        List<DataObject> result = service.getCameraList();
        dataSourceHasChanged(result);
        return result;
    }

    /**
     * The single tracked popup, kept so its current camera can be saved and so it can be dismissed
     * when state is saved or a new popup opens.
     */
    private DetailPopupFragment detailPopupFragment = null;

    private int popupIndex = Integer.MAX_VALUE;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a popup that is still attached counts; its current index is read as a position in
        // objectList.
        if (detailPopupFragment != null && detailPopupFragment.isAdded()) {
            int lastIndex = detailPopupFragment.getCurrentIndex();
            DataObject camera = objectList.get(lastIndex);
            outState.putParcelable("popupCamera", camera);
            // close the dialog
            detailPopupFragment.dismiss();
        } else {
            // Removing the key keeps a stale popup camera from an earlier save out of the bundle.
            outState.remove("popupCamera");
        }
        // last selected device
        int lastIndex = viewPager.getCurrentItem();
        // The page is always written, so a restore always sets lastIndexSelected, and
        // refreshCamera then takes that branch.
        outState.putInt("lastIndex", lastIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("popupCamera")) {
            // The popup camera goes into the same field as the intent camera and is read by
            // refreshCamera.
            camera = savedInstanceState.getParcelable("popupCamera");
        }
        // restore last device index selected
        lastIndexSelected = savedInstanceState.getInt("lastIndex", Integer.MAX_VALUE);
    }

    @Override
    public void onDetailPopupOpened(DetailPopupFragment detailPopupFragment) {
        // At most one popup is tracked: any earlier one is dismissed before the new reference
        // replaces it.
        super.onDetailPopupOpened(detailPopupFragment);
        // keep a reference
        if (this.detailPopupFragment != null) {
            // close the previous one
            this.detailPopupFragment.dismiss();
        }
        this.detailPopupFragment = detailPopupFragment;
    }
}
