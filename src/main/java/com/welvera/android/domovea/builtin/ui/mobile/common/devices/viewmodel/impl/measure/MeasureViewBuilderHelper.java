/*
 * Builds a clickable button configuration that opens the measure history for a device in a dialog
 * fragment. The button has an empty label and an icon chosen by whether the history type is
 * temperature. A click creates a MeasureWrapperFragment for the stored device and type and shows
 * it through the stored fragment manager under the tag "MeasureView".
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.measure;

import android.support.v4.app.FragmentManager;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.MeasureWrapperFragment;

public class MeasureViewBuilderHelper {

    protected final Device dataObject;
    protected final FragmentManager fragmentManager;

    public MeasureViewBuilderHelper(Device dataObject, FragmentManager fragmentManager) {
        this.dataObject = dataObject;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Each click builds a new fragment instance from the captured device and history type.
     */
    public UIButtonCommandConf getMeasureCommand(final MeasureHistoryType measureHistoryType) {
        return new UIClickableButtonCommandConf(
                getMeasureHistoryImageRessourceFromType(measureHistoryType),
                "",
                new Runnable() {
                    @Override
                    public void run() {
                        MeasureWrapperFragment measureWrapperFragment = MeasureWrapperFragment.newInstance(dataObject, measureHistoryType);
                        measureWrapperFragment.show(fragmentManager, "MeasureView");
                    }
                });

    }

    /**
     * Temperature history gets the curves icon; every other type gets the bar icon.
     */
    private int getMeasureHistoryImageRessourceFromType(MeasureHistoryType measureHistoryType) {
        return (measureHistoryType.isTemperature()) ? R.drawable.buttons_b_tempcurves : R.drawable.buttons_b_tempbar;
    }

}
