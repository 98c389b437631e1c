/*
 * Specializes AbstractStatusSubsetListener for BaseIdentifier and AbstractStatusObject, built from
 * a single identifier or a list of them plus the StatusService handed to the superclass.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.Collections;
import java.util.List;

public class StatusSubsetListenerImpl extends AbstractStatusSubsetListener<BaseIdentifier, AbstractStatusObject> {

	public StatusSubsetListenerImpl(List<BaseIdentifier> dataObjectList, StatusService statusService) {
		super(dataObjectList, statusService);
	}

	public StatusSubsetListenerImpl(BaseIdentifier dataObject, StatusService statusService) {
		super(dataObject, statusService);
	}

	/**
	 * Unlike the resource variant, this hook asks the inherited statusService for the asynchronous
	 * status of the one identifier carried by the given binder, wrapped in an immutable
	 * one-element list.
	 */
	@Override
	void sendAsyncDecicesStatus(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> statusChangedBinder) {
		statusService.getAsyncDevicesStatus( Collections.singletonList( statusChangedBinder.baseIdentifier ));
	}
}
