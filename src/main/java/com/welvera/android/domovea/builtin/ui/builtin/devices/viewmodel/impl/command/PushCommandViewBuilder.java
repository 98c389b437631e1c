/*
 * Builds the command areas for a device with separate start and stop buttons, and shows no state
 * part. The constructor creates one PushCommandViewBuilderHelper from the device and the inherited
 * command service and resources. The ribbon and detail methods ask that helper for new start and
 * stop configurations. They pass them to a RibbonCommandLineViewBuilder or a
 * DetailCommandViewBuilder, which renders into the given stubs.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;

public class PushCommandViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = PushCommandViewBuilder.class.getSimpleName();

    private final PushCommandViewBuilderHelper pushCommandViewBuilderHelper;

    public PushCommandViewBuilder(Device dataObject, ViewBuilderArgs builderArgs) {
        super(dataObject, builderArgs);

        // The helper keeps the commandService and resources references it receives here, so the
        // superclass constructor must have set them.
        this.pushCommandViewBuilderHelper = new PushCommandViewBuilderHelper(dataObject, commandService, resources);
    }

    /**
     * Empty, like prepareBigStatePart, so nothing is inflated into the state stub.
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
        // The ribbon puts stop before start, while the detail view lists start first, so changing
        // one order does not change the other.
        ribbonCommandLineViewBuilder.addButtonCommand(pushCommandViewBuilderHelper.getStopCommand());
        ribbonCommandLineViewBuilder.addButtonCommand(pushCommandViewBuilderHelper.getStartCommand());
        ribbonCommandLineViewBuilder.render(primaryCommandParent,secondaryCommandParent,true);
    }

    /**
     * No second ribbon line is built for this device.
     */
    @Override
    protected void prepareCommandSecondLineForRibbon(View convertView, ViewStub primaryCommandParent, View secondaryCommandParent, boolean isInPager) {

    }

    @Override
    protected void prepareCommandForDetail(View commandParent, ViewStub primaryCommandParent) {
        // Each call creates a new detail builder and new configurations, with one
        // SINGLE_BIG_BUTTON line per command.
        DetailCommandViewBuilder detailCommandViewBuilder = new DetailCommandViewBuilder(context, dataObject);

        detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, pushCommandViewBuilderHelper.getStartCommand());
        detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, pushCommandViewBuilderHelper.getStopCommand());

        detailCommandViewBuilder.render(primaryCommandParent, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub secondaryCommandParent) {
    }
}
