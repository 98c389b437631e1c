/*
 * Builds the tablet cell and detail views for a generic device; its READ_WRITE_MODE metadata
 * decides which parts exist. READ and READ_WRITE devices get a state part, both in the cell and as
 * a detail top showing the status text and unit. READ_WRITE, WRITE and VARIABLE devices get the
 * detail middle part from the helper. prepareDetailView stores the close callback before
 * delegating, so the middle part can hand it to the helper.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.ReadWriteModeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.GenericDeviceViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;

public class GenericDeviceViewBuilder extends BasicDataObjectViewBuilder<DataObject> {

    /**
     * Helper that supplies the cell state part and the detail middle part; built once in the
     * constructor from the base class services.
     */
    private final GenericDeviceViewBuilderHelper lightViewBuilderHelper;
    /**
     * Null until prepareDetailView runs. The helper gets this value when the detail middle part is
     * built.
     */
    private Runnable closeDetail;

    public GenericDeviceViewBuilder(DataObject dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        lightViewBuilderHelper = new GenericDeviceViewBuilderHelper(dataObject, commandService, statusService, statusListener);
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.GENERIC_DEVICE_VIEWMODEL_TYPE;
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        // Returns null for modes without a state part (WRITE, VARIABLE), so no state view is
        // produced for them.
        return hasStatePart() ? lightViewBuilderHelper.prepareStatePartForCellView(statePart) : null;
    }


    @Override
    protected boolean hasSpecificDetailPart() {
        // The mode is read from device metadata on every call, not cached. READ_WRITE, WRITE and
        // VARIABLE enable the detail part; any other mode, such as READ, does not.
        String readWriteMode = ((Device)dataObject).metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        ReadWriteModeEnum readWriteModeEnum = ReadWriteModeEnum.getByName(readWriteMode);
        switch(readWriteModeEnum) {
            case READ_WRITE:
            case WRITE:
            case VARIABLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * State is shown only for readable modes: READ_WRITE and READ.
     */
    protected boolean hasStatePart() {
        String readWriteMode = ((Device)dataObject).metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        ReadWriteModeEnum readWriteModeEnum = ReadWriteModeEnum.getByName(readWriteMode);
        switch(readWriteModeEnum) {
            case READ_WRITE:
            case READ:
                return true;
            default:
                return false;
        }
    }

    @Override
    public View prepareDetailView(LayoutInflater inflater, ViewStub viewStub, Runnable runnable) {
        // Stored before the super call, so the value is already set when the detail middle part is
        // prepared during that call.
        this.closeDetail = runnable;
        return super.prepareDetailView(inflater, viewStub, runnable);
    }

    @Override
    protected View prepareDetailPartForDetailView(LayoutInflater inflater, ViewStub detailMiddlePart) {
        return lightViewBuilderHelper.prepareDetailPartForDetailView(detailMiddlePart, closeDetail);
    }

    @Override
    protected View prepareCommandAndStatePartForDetailView(ViewStub detailTopPart) {
        // Stays null when the mode has no state part, so no top view is inflated for write-only
        // devices.
        View res = null;
        if( hasStatePart() ) {
            detailTopPart.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_generic_device_detailcommandstatepart_viewmodel);
            res = detailTopPart.inflate();

            TextView statusUnitText = (TextView) res.findViewById(R.id.status_unit);
            // The unit comes straight from the device metadata and is set once; status updates
            // below change only the value text.
            statusUnitText.setText(((Device)dataObject).metadata.get(MetadataEnum.UNIT.id));

            final TextView statusText = (TextView) res.findViewById(R.id.status_text);
            // The holder type is Void because statusText is captured directly. "---" is shown on
            // recycling, on the default status and on a null or empty state, so a stale value is
            // never left on screen.
            StatusHandlerPattern<StatusGenericDevice, Void, BaseIdentifier> statusHandlerPattern = new StatusHandlerPattern<StatusGenericDevice, Void, BaseIdentifier>() {
                @Override
                protected void handleHolderRecycling(Void aVoid) {
                    statusText.setText("---");
                }

                @Override
                protected void handleStatus(Void aVoid, StatusGenericDevice status) {
                    if( status.state == null || status.state.isEmpty() ) {
                        statusText.setText("---");
                    } else {
                        statusText.setText(status.state);
                    }
                }

                @Override
                protected void handleDefaultStatus(Void aVoid) {
                    statusText.setText("---");
                }
            };
            // Subscribes to status updates for this device, keyed by its parsed identifier.
            statusHandlerPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject) );
        }
        return res;
    }

}
