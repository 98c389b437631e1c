/*
 * A Result that also carries a parsed org.json JSONObject.
 */
package com.welvera.android.domovea.builtin.connector.common;

import org.json.JSONObject;

public class JSONResult extends Result {
	
	public JSONObject jsonObject;
	
}
