package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sensor.abstr;

import android.widget.TextView;

public class TextSensorViewBuilderHelper {

    //Class storing views in order to avoid findViewById calls each time a new render is called (performance improvement)
    static public class TextStatusPartViewHolder
    {
        /**
         * Stays null until the inflating code assigns it; writers use it without a null check.
         */
        public TextView textStatus;
    }
}
