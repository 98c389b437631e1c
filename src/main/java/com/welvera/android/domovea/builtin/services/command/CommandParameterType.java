/*
 * Names the kinds a command parameter can take, from none through bool, numbers, enum and strings
 * to sequence occurrence.
 */
package com.welvera.android.domovea.builtin.services.command;

public enum CommandParameterType {
	teCommandParameterType_NONE, teCommandParameterType_BOOL, teCommandParameterType_INT, teCommandParameterType_DOUBLE, teCommandParameterType_ENUM, teCommandParameterType_STRING, teCommandParameterType_STRING_ARRAY, teCommandParameterType_SEQUENCE_OCCURENCE
}
