/*
 * Contract for status providers keyed by an identifier type. Listeners subscribe and unsubscribe,
 * and statuses can be requested asynchronously for a list of identifiers or synchronously for one.
 */
package com.welvera.android.domovea.builtin.services;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;

import java.util.List;

public interface SubsetListenerManager<IdentifierType , StatusType extends AbstractPropertyObject> {

	void subcribeToDeviceStatus(StatusSubsetListener<IdentifierType, StatusType> datachangeListener);

	void unsubscribeToDeviceStatus(StatusSubsetListener<IdentifierType, StatusType> datachangeListener);

	void getAsyncDevicesStatus(List<IdentifierType> houseAdnList);

	/**
	 * Returns the base property type rather than StatusType, so callers that need the specific
	 * type must cast.
	 */
	AbstractPropertyObject getSyncDeviceStatus(IdentifierType device);

}
