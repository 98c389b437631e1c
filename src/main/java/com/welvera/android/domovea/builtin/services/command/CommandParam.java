/*
 * Pairs one untyped parameter value with its declared CommandParameterType.
 */
package com.welvera.android.domovea.builtin.services.command;

public class CommandParam {

	public CommandParameterType teCommandParameterType;

	public Object commandParameterValue;

}
