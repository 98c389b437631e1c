package com.welvera.android.domovea.builtin.services.status.automation;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractStatusObject;

/**
 * Status for house objects.
 * @see ObjectHouse
 */
public class StatusHouse extends AbstractStatusObject {
	
	/** State of the current mode (see {@link HouseStatusEnum} modes).*/
	public HouseStatusEnum status;
	
	/**
	 * {@inheritDoc}
	 * @param identifier
	 */
	public StatusHouse(BaseIdentifier identifier) {
		// status starts null, so callers must handle a missing HouseStatusEnum until it is set.
		super(identifier);
	}


}
