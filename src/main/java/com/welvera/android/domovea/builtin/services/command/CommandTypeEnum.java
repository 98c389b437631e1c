package com.welvera.android.domovea.builtin.services.command;

/**
 * Key used by CommandServiceImpl to pick a policy, so every value needs a registered policy.
 */
public enum CommandTypeEnum {

	SIP 	//sent to a door phone
	,SERVER //sent through the server connector
}
