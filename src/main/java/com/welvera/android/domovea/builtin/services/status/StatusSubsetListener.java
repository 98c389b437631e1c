package com.welvera.android.domovea.builtin.services.status;

import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;

import java.util.List;

/**
 * a listener for devices that listen their own devices only
 *
 */
public interface StatusSubsetListener<IdentifierType, StatusType extends AbstractPropertyObject> {

    /**
	 *
	 * status change callback.
	 * @param pStatus status to be set in device
	 *
	 */
	void statusChanged(final StatusType pStatus);

	/**
	 *
	 * @return device identifier to listen
	 */
	List<IdentifierType> getListenedBaseIdentifierList();

    /**
     * prepare property to StatusBinder
     * @param pDataProvider object acting as data source
     * @param pIsOrdered ordering flag
     */
    void addStatusChangedBinder(final StatusChangedBinder<IdentifierType, ? extends StatusType> pDataProvider, final boolean pIsOrdered);
}
