package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.mobile.common.settings.CheckableAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureCompareDeviceListener;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.popover.PopoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class MeasureDeviceSelectedTextView.
 */
public class MeasureDeviceSelectedTextView extends FrameLayout {

    /** The selected device. */
    private DataObject selectedDevice;

    /** The device name. */
    private TextView deviceName;

    /** The devices measure data source. */
    private List<DataObject> devicesMeasureDataSource;

    /** The ctx. */
    private Context ctx;

    /** The root layout. */
    private RelativeLayout rootLayout;

    /** The items service. */
    private ItemsService itemsService;

    /** The parent measure device. */
    private DataObject parentMeasureDevice;

    /** The excluded measure device. */
    private DataObject excludedMeasureDevice;

    /** The measure history type. */
    private MeasureHistoryType measureHistoryType;

    /** The measure compare device listener. */
    private MeasureCompareDeviceListener measureCompareDeviceListener;

    /**
     * Instantiates a new measure device selected text view.
     *
     * @param context the context
     * @param attr    the attr
     */
    public MeasureDeviceSelectedTextView(Context context, AttributeSet attr) {
        super(context, attr);
        this.initView(context, attr);
    }

    /**
     * Instantiates a new measure device selected text view.
     *
     * @param context the context
     */
    public MeasureDeviceSelectedTextView(Context context) {
        super(context);
        this.initView(context, null);
    }

    /**
     * Instantiates a new measure device selected text view.
     *
     * @param context     the context
     * @param attr        the attr
     * @param defaultAttr the default attr
     */
    public MeasureDeviceSelectedTextView(Context context, AttributeSet attr, int defaultAttr) {
        super(context, attr, defaultAttr);
        this.initView(context, attr);
    }

    /**
     * Inits the view.
     *
     * @param context the context
     * @param attr    the attr
     */
    private void initView(Context context, AttributeSet attr) {

        // Builds only the label. Three calls must run before the first tap: init, which supplies
        // the device list, plus setRootLayout and setMeasureCompareDeviceListener, which the
        // popover needs.
        this.ctx = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mobile_tablet_measure_measuredeviceselectedtextview, null);

        this.deviceName = (TextView) view.findViewById(R.id.device_text);
        // Default listener. setSelectedDevice later replaces it or removes it.
        this.deviceName.setOnClickListener(this.getOnClickListener());

        this.addView(view);
    }

    /**
     * Gets the on click listener.
     *
     * @return the on click listener
     */
    private OnClickListener getOnClickListener() {
        return new OnClickListener() {

            @Override
            public void onClick(View paramView) {

                LayoutInflater inflater = (LayoutInflater) MeasureDeviceSelectedTextView.this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.mobile_tablet_measure_measuresettingscomparepopoverview, null);

                final PopoverView devicesPopover = new PopoverView(MeasureDeviceSelectedTextView.this.ctx, view);
                ListView measureDevicesListView = (ListView) view.findViewById(R.id.measure_devices_listview);

                final List<CheckableAdapter.CheckableViewModel> checkableViewModelList = new ArrayList<CheckableAdapter.CheckableViewModel>();

                for (DataObject measureDevice : MeasureDeviceSelectedTextView.this.devicesMeasureDataSource) {
                    // Matched by id, not by reference, against the currently selected device.
                    boolean isSelected = MeasureDeviceSelectedTextView.this.selectedDevice != null && MeasureDeviceSelectedTextView.this.selectedDevice.id == measureDevice.id;
                    checkableViewModelList.add(new CheckableAdapter.CheckableViewModel(measureDevice.id, measureDevice.objectName, isSelected));
                }

                final CheckableAdapter adapter = new CheckableAdapter(MeasureDeviceSelectedTextView.this.ctx, checkableViewModelList, false, false);
                measureDevicesListView.setAdapter(adapter);
                measureDevicesListView.setOnItemClickListener(adapter);

                // Show at most five rows in the popover
                measureDevicesListView.measure(0, 0);
                // Measuring with an unspecified height makes the ListView report the height of its
                // first row. That value is used as the row height. For example, 8 devices with
                // 48px rows give min(8, 5) * 48 = 240px, and an empty list gives a height of 0.
                int height = measureDevicesListView.getMeasuredHeight();
                devicesPopover.setContentSizeForViewInPopover(new Point(MeasureDeviceSelectedTextView.this.rootLayout.getWidth(), Math.min(checkableViewModelList.size(), 5) * height));

                Rect rect = PopoverView.getFrameForView(paramView);
                devicesPopover.showPopoverFromRectInViewGroup(MeasureDeviceSelectedTextView.this.rootLayout, rect, 4, true);

                // Registered after the popover is shown. The adapter notifies on item clicks. The
                // last checked row wins, and no checked row yields null, which is passed on as a
                // cleared selection. The popover closes after every change.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();

                        // Shadows the field. The setSelectedDevice call below stores it.
                        Device selectedDevice = null;
                        for (CheckableAdapter.CheckableViewModel viewModel : checkableViewModelList) {

                            if (viewModel.isChecked) {
                                selectedDevice = MeasureDeviceSelectedTextView.this.getMeasureDeviceWithId(viewModel.id);
                            }
                        }

                        MeasureDeviceSelectedTextView.this.setSelectedDevice(selectedDevice, true);
                        MeasureDeviceSelectedTextView.this.measureCompareDeviceListener.selectedMeasureDeviceDidChanged(selectedDevice, MeasureDeviceSelectedTextView.this);

                        devicesPopover.dissmissPopover(true);
                    }

                });
            }
        };
    }

    /**
     * Gets the measure device with id.
     *
     * @param deviceiId the device id
     * @return the measure device with id
     */
    private Device getMeasureDeviceWithId(int deviceiId) {
        // Every matching entry is cast to Device, so the list must hold only Device instances.
        // Returns null when no entry has the id.
        for (DataObject dataObject : this.devicesMeasureDataSource) {
            if (deviceiId == dataObject.id) {
                return (Device) dataObject;
            }
        }
        return null;
    }

    /**
     * Gets the device data source.
     *
     * @param measureHistoryType the measure history type
     * @return the device data source
     */
    private List<DataObject> getDeviceDataSource(MeasureHistoryType measureHistoryType) {

        // The parent device is dropped before sorting. A new parent takes effect only at the next
        // init or setExcludedMeasureDevice, since both rebuild this list.
        List<DataObject> allMeasureDevices = itemsService.getMeasureList(measureHistoryType);

        if (allMeasureDevices.contains(this.parentMeasureDevice)) {
            allMeasureDevices.remove(this.parentMeasureDevice);
        }

        DataObject.orderDataObjectList(allMeasureDevices);

        return allMeasureDevices;
    }

    /**
     * Sets the selected device.
     *
     * @param selectedDevice the selected device
     * @param clickEnabled   the click enabled
     */
    public void setSelectedDevice(DataObject selectedDevice, boolean clickEnabled) {

        this.selectedDevice = selectedDevice;

        if (this.selectedDevice != null) {
            this.deviceName.setTextColor(this.ctx.getResources().getColor(R.color.transparentBlack));
            this.deviceName.setText(this.selectedDevice.objectName);
        } else {
            this.deviceName.setTextColor(this.ctx.getResources().getColor(R.color.hintGrey));
            this.deviceName.setText(this.ctx.getResources().getString(R.string.measure_comparison_select));
        }

        // An empty list disables the label whatever clickEnabled says. A list not yet loaded by
        // init falls through to clickEnabled.
        if (this.devicesMeasureDataSource != null && this.devicesMeasureDataSource.size() == 0) {
            this.deviceName.setEnabled(false);
            this.deviceName.setClickable(false);
        } else {
            this.deviceName.setClickable(clickEnabled);
            this.deviceName.setEnabled(clickEnabled);
        }

        // A fresh listener is attached on each call. Passing false leaves the label without one.
        this.deviceName.setOnClickListener(clickEnabled ? getOnClickListener() : null);

    }

    /**
     * Gets the selected device.
     *
     * @return the selected device
     */
    public DataObject getSelectedDevice() {
        return this.selectedDevice;
    }

    /**
     * Inits the.
     *
     * @param itemsService       the items service
     * @param measureHistoryType the measure history type
     */
    public void init(ItemsService itemsService, MeasureHistoryType measureHistoryType) {
        this.itemsService = itemsService;
        this.measureHistoryType = measureHistoryType;
        // setParentMeasureDevice must run before this for the parent device to be left out.
        this.devicesMeasureDataSource = this.getDeviceDataSource(measureHistoryType);
    }

    /**
     * Sets the root layout.
     *
     * @param rootLayout the new root layout
     */
    public void setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * Sets the measure compare device listener.
     *
     * @param measureCompareDeviceListener the new measure compare device listener
     */
    public void setMeasureCompareDeviceListener(MeasureCompareDeviceListener measureCompareDeviceListener) {
        this.measureCompareDeviceListener = measureCompareDeviceListener;
    }

    /**
     * Sets the excluded measure device.
     *
     * @param dataObject the new excluded measure device
     */
    public void setExcludedMeasureDevice(DataObject dataObject) {

        this.excludedMeasureDevice = dataObject;

        // Rebuilds the list from the service on every call, which undoes any earlier exclusion. A
        // null argument leaves nothing excluded. Through the varargs overload, only the last
        // argument stays excluded.
        this.devicesMeasureDataSource = this.getDeviceDataSource(this.measureHistoryType);
        if (dataObject != null && this.devicesMeasureDataSource.contains(dataObject)) {
            this.devicesMeasureDataSource.remove(dataObject);

            // Only disables the label. Re-enabling happens through setSelectedDevice.
            if (this.devicesMeasureDataSource != null && this.devicesMeasureDataSource.size() == 0 && this.selectedDevice == null) {
                this.deviceName.setEnabled(false);
                this.deviceName.setClickable(false);
            }
        }
    }

    /**
     * Sets the excluded measure device.
     *
     * @param dataObjects the new excluded measure device
     */
    public void setExcludedMeasureDevice(DataObject... dataObjects) {

        for (DataObject obj : dataObjects) {
            this.setExcludedMeasureDevice(obj);
        }
    }

    /**
     * Sets the parent measure device.
     *
     * @param dataObject the new parent measure device
     */
    public void setParentMeasureDevice(DataObject dataObject) {
        this.parentMeasureDevice = dataObject;
    }
}
