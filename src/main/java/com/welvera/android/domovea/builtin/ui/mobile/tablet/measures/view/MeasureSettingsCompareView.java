package com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.MeasureConfiguration;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureCompareDeviceListener;

/**
 * The Class MeasureSettingsCompareView.
 */
public class MeasureSettingsCompareView extends MeasureSettingsContainer implements MeasureCompareDeviceListener {

    /** The first device title. */
    private TextView firstDeviceTitle;

    /** The second device title. */
    private TextView secondDeviceTitle;

    /** The first device button. */
    private MeasureDeviceSelectedTextView firstDeviceButton;

    /** The second device button. */
    private MeasureDeviceSelectedTextView secondDeviceButton;

    /** The root layout. */
    private RelativeLayout rootLayout;

    /** The items service. */
    private ItemsService itemsService;

    /** The measure history type. */
    private MeasureHistoryType measureHistoryType;

    /** The measure data object. */
    private Device measureDataObject;

    /**
     * Instantiates a new measure settings compare view.
     *
     * @param context the context
     */
    public MeasureSettingsCompareView(Context context) {
        super(context);

    }

    /**
     * Instantiates a new measure settings compare view.
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    public MeasureSettingsCompareView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Instantiates a new measure settings compare view.
     *
     * @param context the context
     * @param attributeSet the attribute set
     * @param defaultAttr the default attr
     */
    public MeasureSettingsCompareView(Context context, AttributeSet attributeSet, int defaultAttr) {
        super(context, attributeSet, defaultAttr);
    }

    /* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureSettingsContainer#getMeasureContainerTitleId()
	 */
    @Override
    protected int getMeasureContainerTitleId() {
        return R.string.measure_DisplayMode_Comparison;
    }

    /* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureSettingsContainer#prepareSettingsPart(android.view.View)
	 */
    @Override
    protected View prepareSettingsPart(View view) {


        ((ViewStub) view).setLayoutResource(R.layout.mobile_tablet_measure_measuresettingscompareview_settings);
        // Runs from the superclass constructor, before this class's field initializers. The fields
        // assigned here have no initializers. Adding one, such as = null, would wipe them once
        // super returns.
        View settingsView = ((ViewStub) view).inflate();

        this.firstDeviceTitle = (TextView) settingsView.findViewById(R.id.first_device_title);
        this.secondDeviceTitle = (TextView) settingsView.findViewById(R.id.second_device_title);

        this.firstDeviceButton = (MeasureDeviceSelectedTextView) settingsView.findViewById(R.id.first_compare_device);
        // The first picker starts usable. The second stays locked until the first holds a device.
        this.firstDeviceButton.setSelectedDevice(null, true);
        this.firstDeviceButton.setMeasureCompareDeviceListener(this);

        this.secondDeviceButton = (MeasureDeviceSelectedTextView) settingsView.findViewById(R.id.second_compare_device);
        this.secondDeviceButton.setSelectedDevice(null, false);
        this.secondDeviceButton.setMeasureCompareDeviceListener(this);

        return settingsView;
    }

    /* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureSettingsContainer#setEnabledSettings(boolean)
	 */
    @Override
    protected void setEnabledSettings(boolean activatedState) {
        this.firstDeviceTitle.setEnabled(activatedState);
        this.secondDeviceTitle.setEnabled(activatedState);
        this.firstDeviceButton.setEnabled(activatedState);
        this.secondDeviceButton.setEnabled(activatedState);
    }

    /**
     * Sets the root layout.
     *
     * @param rootLayout the new root layout
     */
    public void setRootLayout(RelativeLayout rootLayout) {
        // Call after construction and before either picker is tapped, because both popovers are
        // shown inside this layout.
        this.rootLayout = rootLayout;
        this.firstDeviceButton.setRootLayout(this.rootLayout);
        this.secondDeviceButton.setRootLayout(this.rootLayout);
    }

    /**
     * Inits the.
     *
     * @param itemsService the items service
     * @param measureHistoryType the measure history type
     */
    public void init(ItemsService itemsService, MeasureHistoryType measureHistoryType) {
        this.itemsService = itemsService;
        this.measureHistoryType = measureHistoryType;

        // Each picker loads its own list. setMeasureDataObject must run first for the parent
        // device to be left out.
        this.firstDeviceButton.init(itemsService, measureHistoryType);
        this.secondDeviceButton.init(itemsService, measureHistoryType);
    }

    /* (non-Javadoc)
	 * @see com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.listener.MeasureCompareDeviceListener#selectedMeasureDeviceDidChanged(com.welvera.android.domovea.builtin.bo.DataObject, com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.view.MeasureDeviceSelectedTextView)
	 */
    @Override
    public void selectedMeasureDeviceDidChanged(DataObject measureDevice, MeasureDeviceSelectedTextView measureDeviceSelectedTextView) {
        // Keeps the two pickers from holding the same device, and keeps the second locked while
        // the first is empty.
        if (measureDeviceSelectedTextView == this.firstDeviceButton) {

            if (measureDevice != null) {
                //Clean & reset the selection of "secondDeviceButton" if needed
                this.secondDeviceButton.setSelectedDevice(this.secondDeviceButton.getSelectedDevice(), true);
                this.secondDeviceButton.setExcludedMeasureDevice(measureDevice);
            } else {

                // First picker cleared. If the second held a device, that device moves to the
                // first picker; the second is emptied but stays usable, and its list leaves out
                // the moved device. Otherwise the second is emptied and locked.
                DataObject secondselectedDevice = this.secondDeviceButton.getSelectedDevice();
                if (secondselectedDevice != null) {
                    // Null rebuilds the first list with nothing excluded, since the second picker
                    // is about to be empty.
                    this.firstDeviceButton.setExcludedMeasureDevice((DataObject) null);
                    this.firstDeviceButton.setSelectedDevice(secondselectedDevice, true);

                    this.secondDeviceButton.setSelectedDevice(null, true);
                    this.secondDeviceButton.setSelectedDevice(secondselectedDevice, true);
                    this.secondDeviceButton.setExcludedMeasureDevice(secondselectedDevice);
                }

                this.secondDeviceButton.setSelectedDevice(null, secondselectedDevice != null);
            }
        } else if (measureDeviceSelectedTextView == this.secondDeviceButton) {
            // The second picker's device is left out of the first list. Null clears that
            // exclusion.
            this.firstDeviceButton.setExcludedMeasureDevice(measureDevice);
        }
    }

    /**
     * Sets the measure data object.
     *
     * @param measureDataObject the new measure data object
     */
    public void setMeasureDataObject(Device measureDataObject) {
        // Only stores the parent on each picker. The lists pick it up at the next init or
        // exclusion change.
        this.measureDataObject = measureDataObject;
        if (this.firstDeviceButton != null) {
            this.firstDeviceButton.setParentMeasureDevice(this.measureDataObject);
        }
        if (this.secondDeviceButton != null) {
            this.secondDeviceButton.setParentMeasureDevice(this.measureDataObject);
        }
    }

    /**
     * Inits the selection.
     *
     * @param measureConfiguration the measure configuration
     */
    public void initSelection(MeasureConfiguration measureConfiguration) {

        // measureConfiguration must not be null. With the varargs overload only the last argument
        // stays excluded: device 2 from the first list, device 1 from the second. The second
        // picker is usable only when device 1 is set.
        if (this.firstDeviceButton != null) {
            this.firstDeviceButton.setSelectedDevice(measureConfiguration.comparisonDevice1, true);
            this.firstDeviceButton.setExcludedMeasureDevice(measureConfiguration.comparisonDevice1, measureConfiguration.comparisonDevice2);
        }

        if (this.secondDeviceButton != null) {
            this.secondDeviceButton.setSelectedDevice(measureConfiguration.comparisonDevice2, measureConfiguration.comparisonDevice1 != null);
            this.secondDeviceButton.setExcludedMeasureDevice(measureConfiguration.comparisonDevice2, measureConfiguration.comparisonDevice1);
        }
    }

    /**
     * Gets the comparison device1.
     *
     * @return the comparison device1
     */
    public DataObject getComparisonDevice1() {
        // Null when nothing has been picked.
        return this.firstDeviceButton.getSelectedDevice();
    }

    /**
     * Gets the comparison device2.
     *
     * @return the comparison device2
     */
    public DataObject getComparisonDevice2() {
        return this.secondDeviceButton.getSelectedDevice();
    }
}
