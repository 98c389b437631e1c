/*
 * Builds views for a generic device whose parts depend on the read/write mode stored in its
 * metadata under MetadataEnum.READ_WRITE_MODE. Readable modes get a cell state part and writable
 * or variable modes get a detail part. GenericDeviceViewBuilderHelper produces both parts, and a
 * part that is not wanted comes back as null. The close-detail callback passed to
 * prepareDetailView is kept in a field so that the helper receives it when the detail part is
 * built.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.ReadWriteModeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.GenericDeviceViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class GenericDeviceViewBuilder extends DeviceViewBuilder {

	private final GenericDeviceViewBuilderHelper lightViewBuilderHelper;

	public GenericDeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		lightViewBuilderHelper = new GenericDeviceViewBuilderHelper(dataObject, commandService, statusService, statusListener);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.GENERIC_DEVICE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return hasStatePart() ? lightViewBuilderHelper.prepareStatePartForCellView(statePartView) : null;
	}
	
	protected boolean hasDetailPart() {

		// Mode mapping: WRITE, READ_WRITE and VARIABLE give a detail part, READ does not, and any
		// value not listed falls through to false.
		String readWriteModeS = dataObject.metadata.get(MetadataEnum.READ_WRITE_MODE.id);
		ReadWriteModeEnum readWriteMode = ReadWriteModeEnum.getByName(readWriteModeS);

		switch (readWriteMode) {

		case READ:
			break;
		case WRITE:
		case READ_WRITE:
			return true;
		case VARIABLE:
			return true;

		}

		return false;
	}
	
	protected boolean hasStatePart() {

		String readWriteModeS = dataObject.metadata.get(MetadataEnum.READ_WRITE_MODE.id);
		ReadWriteModeEnum readWriteMode = ReadWriteModeEnum.getByName(readWriteModeS);

		// READ and READ_WRITE show a state part while WRITE and VARIABLE do not. Of the modes
		// listed, READ_WRITE is the only one that gets both parts.
		switch (readWriteMode) {
		case READ:
		case READ_WRITE:
			return true;
		case VARIABLE:
			break;
		case WRITE:
			break;
		}

		return false;
	}

	private Runnable closeDetail;
	
	@Override
	public View prepareDetailView(LayoutInflater layoutInflater, ViewStub detailPartViewStub, Runnable closeDetail) {
		// The callback is saved before delegating, so it is already set whenever
		// prepareDetailPartForDetailView reads it during or after this call.
		this.closeDetail = closeDetail;
		return super.prepareDetailView(layoutInflater, detailPartViewStub, closeDetail);
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater layoutInflater, final ViewStub detailPartViewStub) {
		return hasDetailPart() ? lightViewBuilderHelper.prepareDetailPartForDetailView(detailPartViewStub, closeDetail) : null;
	}
}
