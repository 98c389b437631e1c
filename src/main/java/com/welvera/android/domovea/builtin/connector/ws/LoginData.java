package com.welvera.android.domovea.builtin.connector.ws;

import com.welvera.android.domovea.builtin.connector.common.Result;

/**
 *  All datas returned once connected.
 */
public class LoginData extends Result {

	/** Authentication token.  */
	public String token;
	
	/** Email address of the logged user.  */
	public String userEmail;
	
	/** Surname and firstname of the logged user.  */
	public String userName;
	
}
