package com.welvera.android.domovea.builtin.connector.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a request statuses on a set of identifiers.
 *
 */
public class RequestStatusesData {

	/** Map of type:List<BaseIdentifier> */
	public Map<String, List<BaseIdentifier>> identifiersByType = new HashMap<String, List<BaseIdentifier>>();

	/** Date of when to get status.*/
	public long timestamp;

}
