/*
 * Declares a one-method callback, valueChanged, that receives an int value.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.support.view.ventilation;

public interface KnobValueListener {
	public void valueChanged(int value);
}
