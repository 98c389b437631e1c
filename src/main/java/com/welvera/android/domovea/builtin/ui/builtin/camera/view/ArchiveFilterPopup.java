/*
 * Lets the user choose which cameras and which time range the archive list shows, and hands that
 * choice to the hosting activity. The popup keeps its own set of selected cameras, changed by one
 * listener per camera check box. It also keeps a time filter, held in four mutually exclusive
 * check boxes whose onCheck works out the matching date. Camera boxes are set up in
 * createContentView and the time boxes in onViewCreated. Pressing ok sends the camera set, both
 * dates and the time filter to the activity's FilterListener and then closes the popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.ArchiveTimeFilterEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoCheckBox;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class ArchiveFilterPopup extends AbstractPopup implements DomoCheckBox.DomoCheckBoxListener {

    private DomoCheckBox todayBox;
    private DomoCheckBox tenDaysBox;
    private DomoCheckBox monthBox;
    private DomoCheckBox allBox;
    /**
     * Holds the four time boxes. onCheck takes the chosen box out and puts it back at the end, so
     * the order changes but the count stays at four.
     */
    private ArrayList<DomoCheckBox> checkBoxes;
    private List<Camera> cameraList = new ArrayList<>();
    /**
     * The selected cameras. As a set it holds a camera added twice only once, and membership is
     * decided by Camera's equals and hashCode.
     */
    private HashSet<Camera> cameraFilter;
    /**
     * Every branch of onCheck leaves this null; only endDate ever receives a date.
     */
    private Calendar beginDate;
    private Calendar endDate;
    ArchiveTimeFilterEnum timeFilter;

    /**
     * Every entry of both lists is cast to Camera, so any other DataObject raises
     * ClassCastException. The filter is copied into a new set, so ticking boxes does not change
     * the caller's list.
     */
    public ArchiveFilterPopup(List<DataObject> pCameraList, ArrayList<DataObject> cameraFilter, ArchiveTimeFilterEnum timeFilter) {
        for (DataObject o : pCameraList) {
            Camera cam = (Camera) o;
            cameraList.add(cam);
        }

        this.cameraFilter = new HashSet<>();
        for (DataObject o : cameraFilter) {
            this.cameraFilter.add((Camera) o);
        }
        this.timeFilter = timeFilter;
    }

    /**
     * For the system, which re-creates a shown popup (rotation, process restore) this way. The
     * cameras and the filter are not kept, so onCreate closes the popup.
     */
    public ArchiveFilterPopup() {
        this.cameraFilter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cameraFilter == null) {
            dismiss();
        }
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.builtin_camera_cameraarchives_filter_popup);
        View view = viewStub.inflate();

        // The layout must hold one box with the id cam_i for each camera index; with more cameras
        // than boxes, the lookup finds no view. Each box used is made visible, and boxes past the
        // camera count are not touched here.
        for (int i = 0; i < cameraList.size(); i++) {
            Camera camera = cameraList.get(i);
            CameraCheckBoxListener listener = new CameraCheckBoxListener(camera);

            // Check boxes are predefined in the layout as cam_0, cam_1, ...
            int cell_id = getResources().getIdentifier("cam_" + i, "id", getActivity().getPackageName());

            DomoCheckBox camCheckBox = ((DomoCheckBox) view.findViewById(cell_id));
            camCheckBox.setCheckedImage(getResources().getDrawable(R.drawable.builtin_camera_check));
            camCheckBox.setUncheckedImage(getResources().getDrawable(R.drawable.builtin_camera_uncheck));
            camCheckBox.setText(camera.objectName);
            camCheckBox.setListener(listener);
            camCheckBox.setVisibility(View.VISIBLE);

            // Cameras already in the filter start checked.
            if (cameraFilter.contains(camera)) {
                camCheckBox.setChecked(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DomoImageButton closeButton = (DomoImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        todayBox = (DomoCheckBox) view.findViewById(R.id.box_today);
        todayBox.setListener(this);
        // The initial checks come from timeFilter; the matching dates are set once all the boxes
        // are known.
        todayBox.setChecked(timeFilter == ArchiveTimeFilterEnum.TODAY);

        tenDaysBox = (DomoCheckBox) view.findViewById(R.id.box_tenDays);
        tenDaysBox.setListener(this);
        tenDaysBox.setChecked(timeFilter == ArchiveTimeFilterEnum.LAST_TEN_DAYS);

        monthBox = (DomoCheckBox) view.findViewById(R.id.box_month);
        monthBox.setListener(this);
        monthBox.setChecked(timeFilter == ArchiveTimeFilterEnum.LAST_MONTH);

        allBox = (DomoCheckBox) view.findViewById(R.id.box_all);
        allBox.setListener(this);
        allBox.setChecked(timeFilter == ArchiveTimeFilterEnum.ALL);

        DomoButton okButton = (DomoButton) view.findViewById(R.id.ok_button);
        // The hosting activity must implement FilterListener; it receives a new list copied from
        // the selected cameras.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FilterListener) getActivity()).filterChanged(new ArrayList<>(cameraFilter), beginDate, endDate, timeFilter);
                dismiss();
            }
        });

        // This list is built only after the four boxes have been looked up, because onCheck walks
        // it.
        checkBoxes = new ArrayList<DomoCheckBox>();
        checkBoxes.add(todayBox);
        checkBoxes.add(tenDaysBox);
        checkBoxes.add(monthBox);
        checkBoxes.add(allBox);

        // The dates are worked out by calling onCheck for the box that starts checked. ALL and
        // NONE need no call, since both dates are still null and timeFilter already holds that
        // value.
        if (timeFilter == ArchiveTimeFilterEnum.TODAY) {
            onCheck(todayBox, true);
        } else if (timeFilter == ArchiveTimeFilterEnum.LAST_TEN_DAYS) {
            onCheck(tenDaysBox, true);
        } else if (timeFilter == ArchiveTimeFilterEnum.LAST_MONTH) {
            onCheck(monthBox, true);
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_archive_filter_action;
    }

    @Override
    public void onCheck(DomoCheckBox domoCheckBox, boolean checked) {
        // The time filter boxes are exclusive: uncheck all the others
        checkBoxes.remove(domoCheckBox);
        for (DomoCheckBox checkbox : checkBoxes) {
            checkbox.setChecked(false);
        }
        checkBoxes.add(domoCheckBox);

        // The branches compare the box by identity with the four fields; a box that matches none
        // of them falls through to NONE.
        if (domoCheckBox == allBox) {
            beginDate = null;
            endDate = null;
            timeFilter = ArchiveTimeFilterEnum.ALL;
        } else if (domoCheckBox == todayBox) {
            // Worked example for a check at 14:30 on the 15th: today gives endDate the 15th at
            // 00:00:00, ten days gives the 5th at 00:00:00, and month gives the 15th of the
            // previous month at 00:00:00.
            endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            beginDate = null;
            timeFilter = ArchiveTimeFilterEnum.TODAY;
        } else if (domoCheckBox == monthBox) {
            endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            // Calendar.add rolls across the year boundary, so a check in January gives December of
            // the previous year.
            endDate.add(Calendar.MONTH, -1);
            beginDate = null;
            timeFilter = ArchiveTimeFilterEnum.LAST_MONTH;
        } else if (domoCheckBox == tenDaysBox) {
            endDate = Calendar.getInstance();
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            // Calendar.add carries into the previous month when needed; for example, 5 May gives
            // 25 April.
            endDate.add(Calendar.DAY_OF_MONTH, -10);
            beginDate = null;
            timeFilter = ArchiveTimeFilterEnum.LAST_TEN_DAYS;
        } else {
            beginDate = null;
            endDate = null;
            timeFilter = ArchiveTimeFilterEnum.NONE;
        }

        // Unchecking any box, including the one just set, clears both dates and sets NONE, so the
        // branch above only counts for a check.
        if (!checked) {
            beginDate = null;
            endDate = null;
            timeFilter = ArchiveTimeFilterEnum.NONE;
        }
    }

    /**
     * One listener per camera box, created with its camera. Ticking the box adds that camera to
     * the shared filter set, and unticking removes it.
     */
    private class CameraCheckBoxListener implements DomoCheckBox.DomoCheckBoxListener {

        private Camera camera;

        private CameraCheckBoxListener(Camera camera) {
            this.camera = camera;
        }

        @Override
        public void onCheck(DomoCheckBox domoCheckBox, boolean checked) {
            if (checked) {
                cameraFilter.add(camera);
            } else {
                cameraFilter.remove(camera);
            }
        }
    }

    /**
     * Implemented by the hosting activity. Both dates arrive as null for ALL and NONE.
     */
    public interface FilterListener {
        void filterChanged(List<Camera> cameraFilter, Calendar beginDate, Calendar endDate, ArchiveTimeFilterEnum archiveTimeFilterEnum);
    }

    /**
     * Builds camera check boxes in code instead of from the layout, each wired to its own
     * CameraCheckBoxListener and checked if its camera is in the filter. getItemId returns 0 for
     * every row, and a new box is made on each call without reusing the passed view.
     */
    private class CameraFilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cameraList.size();
        }

        @Override
        public Object getItem(int i) {
            return cameraList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Camera camera = cameraList.get(i);
            CameraCheckBoxListener listener = new CameraCheckBoxListener(camera);

            DomoCheckBox camCheckBox = new DomoCheckBox(viewGroup.getContext(), getResources().getDrawable(R.drawable.builtin_camera_check),
                    getResources().getDrawable(R.drawable.builtin_camera_uncheck), camera.objectName);
            camCheckBox.setListener(listener);

            if (cameraFilter.contains(camera)) {
                camCheckBox.setChecked(true);
            }

            return camCheckBox;
        }
    }

}
