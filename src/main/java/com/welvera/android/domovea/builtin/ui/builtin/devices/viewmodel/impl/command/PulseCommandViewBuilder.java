/*
 * Builds the command areas for a device driven by a single pulse button, and shows no state part.
 * The constructor creates a PulseCommandViewBuilderHelper from the device and the inherited
 * command service and resources. The ribbon and detail methods each ask that helper for a new
 * pulse configuration. They pass it to a RibbonCommandLineViewBuilder or a
 * DetailCommandViewBuilder, which renders into the supplied stubs.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIEmptyCommandConf;

public class PulseCommandViewBuilder extends BasicDataObjectViewBuilder<Device> {


    private static final String TAG = PulseCommandViewBuilder.class.getSimpleName();

    private final PulseCommandViewBuilderHelper pulseCommandViewBuilderHelper;

    public PulseCommandViewBuilder(Device dataObject, ViewBuilderArgs builderArgs) {
        super(dataObject, builderArgs);

        // The helper stores the inherited commandService and resources as they are at this point,
        // so the superclass constructor must already have set them.
        this.pulseCommandViewBuilderHelper = new PulseCommandViewBuilderHelper(dataObject, commandService, resources);
    }

    /**
     * Empty, like prepareBigStatePart and prepareCommandSecondLineForRibbon, so no state view and
     * no second ribbon line are produced.
     */
    @Override
    protected void prepareSmallStatePart(final View convertView, final ViewStub stateStub,
                                         final boolean isInPager) {
    }

    @Override
    protected void prepareBigStatePart(final View convertView, ViewStub stateStub) {
    }

    @Override
    protected void prepareCommandFirstLineForRibbon(final View convertView, ViewStub primaryCommandParent, View secondaryCommandParent, boolean isInPager) {
        RibbonCommandLineViewBuilder ribbonCommandLineViewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName());
        // An empty configuration takes the first slot, so the pulse button is the second of two
        // entries in the line, as in the two-button ribbons.
        ribbonCommandLineViewBuilder.addButtonCommand(new UIEmptyCommandConf());
        ribbonCommandLineViewBuilder.addButtonCommand(pulseCommandViewBuilderHelper.getPulseCommand());
        ribbonCommandLineViewBuilder.render(primaryCommandParent,secondaryCommandParent,true);

    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View convertView, ViewStub primaryCommandParent, View secondaryCommandParent, boolean isInPager) {

    }

    @Override
    protected void prepareCommandForDetail(View commandParent, ViewStub primaryCommandParent) {
        DetailCommandViewBuilder detailCommandViewBuilder = new DetailCommandViewBuilder(context, dataObject);

        // The detail view holds only one line, the pulse button, with no placeholder.
        detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, pulseCommandViewBuilderHelper.getPulseCommand());

        detailCommandViewBuilder.render(primaryCommandParent, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub secondaryCommandParent) {
    }

}
