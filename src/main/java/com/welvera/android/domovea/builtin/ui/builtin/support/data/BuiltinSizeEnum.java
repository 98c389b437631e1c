/*
 * Lists the three built-in screen sizes; PlatformInfo stores them by ordinal, so their order
 * matters.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.data;

public enum BuiltinSizeEnum {
	SEVEN, TEN, FIFTEEN;
}
