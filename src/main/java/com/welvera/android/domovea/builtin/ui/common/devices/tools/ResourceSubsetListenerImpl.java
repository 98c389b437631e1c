/*
 * Specializes AbstractStatusSubsetListener for BaseIdentifier keys and AbstractStatusObject
 * statuses, passing one identifier or a list of them, together with the StatusService, straight to
 * the superclass. Its sendAsyncDecicesStatus override is empty, so these subscriptions never send
 * an asynchronous status request to the service.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.List;

public class ResourceSubsetListenerImpl extends AbstractStatusSubsetListener<BaseIdentifier, AbstractStatusObject> {

	public ResourceSubsetListenerImpl(List<BaseIdentifier> dataObjectList, StatusService statusService) {
		super(dataObjectList, statusService);
	}

	public ResourceSubsetListenerImpl(BaseIdentifier dataObject, StatusService statusService) {
		super(dataObject, statusService);
	}

	@Override
	void sendAsyncDecicesStatus(StatusChangedBinder<BaseIdentifier, ? extends AbstractStatusObject> statusChangedBinder) {
		// Resources are not requested asynchronously
	}
}
