/*
 * Builds the list-cell view for an output device, whose expandable part holds on/off command
 * buttons and is always present. The constructor wraps the device and the inherited services in an
 * OutputViewBuilderHelper, which supplies both the state part and the two commands.
 * prepareExpandablePartForCellView inflates the expandable layout on the first call only and keeps
 * the inflated button part in a holder set as the view's tag. On every call, first or recycled, it
 * then rebinds the commands through prepareOnOffPart.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.output;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.output.OutputViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class OutputViewBuilder extends DeviceViewBuilder {

    /**
     * One helper serves both the state part and the command part, so both work from the device and
     * services given at construction.
     */
    private final OutputViewBuilderHelper outputViewBuilderHelper;

    public OutputViewBuilder(Device dataObject,
                             ViewBuilderArgs viewBuilderArgs) {

        super(dataObject, viewBuilderArgs);
        // Built after super() because it reads fields inherited from DeviceViewBuilder, such as
        // commandService, statusService and imageWorker.
        outputViewBuilderHelper = new OutputViewBuilderHelper(dataObject, commandService, statusService,
                                                              statusListener, imageWorker, resources);
    }

    @Override
    protected boolean hasExpandablePart() {
        return true;
    }

    @Override
    protected View prepareExpandablePartForCellView(View expandablePart) {
        ExpandablePartViewHolder expandablePartViewHolder;
        // A ViewStub means this cell's part has not been inflated yet. inflate() swaps the stub
        // for the new view in its parent and returns that view, which is the one to tag and
        // return. Any other view must come from an earlier call, because the else branch casts its
        // tag to the holder.
        if (expandablePart instanceof ViewStub) {
            ((ViewStub) expandablePart).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_output_expandablepart_viewmodel);
            expandablePart = ((ViewStub) expandablePart).inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePart.findViewById(R.id.on_off_part), 2);
            expandablePart.setTag(expandablePartViewHolder);
        }
        else {
            expandablePartViewHolder = (ExpandablePartViewHolder) expandablePart.getTag();
        }
        // Runs in both branches, so a recycled view is rebound to this builder's device each time.
        prepareOnOffPart(expandablePartViewHolder.onOffPart);
        return expandablePart;
    }

    private void prepareOnOffPart(View onOffPartView) {

        // A new ButtonCommandViewBuilder is made on each call. Turn-off is added before turn-on,
        // and render is told whether the user holds command rights on this device.
        final ButtonCommandViewBuilder viewBuilder = new ButtonCommandViewBuilder(resources,
                                                                                  statusService,
                                                                                  resourceService,
                                                                                  statusListener, dataObject);
        viewBuilder.addCommand(outputViewBuilderHelper.getTurnOffCommand());
        viewBuilder.addCommand(outputViewBuilderHelper.getTurnOnCommand());
        viewBuilder.render(onOffPartView, RightsUtils.hasCommandRight(dataObject));
    }

    @Override
    protected View prepareStatePartForCellView(View statePart) {
        return outputViewBuilderHelper.prepareStatePartForCellView(statePart);
    }

    @Override
    public int getViewModelType() {

        return DataObjectViewBuilderTypeEnum.OUTPUT_VIEWMODEL_TYPE;
    }

    public static class ExpandablePartViewHolder {
        /**
         * Holds the view returned by ButtonCommandViewBuilder.inflate, so recycled cells skip the
         * findViewById lookup.
         */
        View onOffPart;
    }
}
