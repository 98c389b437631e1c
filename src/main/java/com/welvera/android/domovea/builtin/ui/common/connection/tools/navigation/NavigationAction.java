package com.welvera.android.domovea.builtin.ui.common.connection.tools.navigation;

/**
 * Icon, action and state flag of a navigation item
 * 
 */
public class NavigationAction {
	/**
	 * Null when the item has no icon, as the connect and configure actions pass.
	 */
	public Integer iconRessource;
	public ServerAction action;
	public boolean needState;

	public NavigationAction(Integer iconRessource, ServerAction action, boolean needState) {
		this.iconRessource = iconRessource;
		this.action = action;
		this.needState = needState;
	}
}
