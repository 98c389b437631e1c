/*
 * Process-wide singleton holding the current house, user and connector. The fields are volatile,
 * so a value written on one thread is seen by reads on others, and a null connector means not
 * connected.
 */
package com.welvera.android.domovea.builtin.services;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.ServerConnector;

public class ServicesContext {

	public volatile Server currentHouse;

	public volatile User currentUser;

	public volatile ServerConnector currentConnector;

	private static final ServicesContext instance = new ServicesContext();

	private ServicesContext() {
	}

	public static ServicesContext getInstance() {
		return instance;
	}
}
