/*
 * Holds the holder type that carries a text state part's single TextView.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sensor;

import android.widget.TextView;

public abstract class TextSensorViewBuilderHelper {

	public static class TextStatusPartViewHolder {
		public TextView textStatus;
	}
}
