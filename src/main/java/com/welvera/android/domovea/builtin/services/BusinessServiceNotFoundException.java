/*
 * Unchecked exception raised when the service registry holds no entry for a requested type; its
 * message names that type.
 */
package com.welvera.android.domovea.builtin.services;

public class BusinessServiceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 116706710668317353L;

	public BusinessServiceNotFoundException(String type) {
		super("BusinessService from type : " + type + " not found");
	}

}
