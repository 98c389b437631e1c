/*
 * Builds the ribbon and detail command areas for a device whose two buttons each pair a movement
 * command with a stop command, and leaves both state parts empty. The constructor creates one
 * DeadManCommandViewBuilderHelper from the device and the inherited command service and resources.
 * The ribbon and detail methods then ask that helper for fresh button configurations and hand them
 * to a RibbonCommandLineViewBuilder or a DetailCommandViewBuilder, which renders into the given
 * stubs.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.command;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;

public class DeadManCommandViewBuilder extends BasicDataObjectViewBuilder<Device> {

    private static final String TAG = DeadManCommandViewBuilder.class.getSimpleName();


    private final DeadManCommandViewBuilderHelper viewBuilderHelper;

    public DeadManCommandViewBuilder(Device dataObject, ViewBuilderArgs builderArgs) {
        super(dataObject, builderArgs);

        // The helper keeps the commandService and resources references it gets here, so the
        // superclass constructor must already have set them.
        this.viewBuilderHelper = new DeadManCommandViewBuilderHelper(dataObject, commandService, resources);
    }

    /**
     * Left empty, as is prepareBigStatePart, so nothing is inflated into the state stub for this
     * device type.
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
        // The ribbon order is down then up, while the detail view uses the opposite order with up
        // first.
        ribbonCommandLineViewBuilder.addButtonCommand(viewBuilderHelper.getDownCommand());
        ribbonCommandLineViewBuilder.addButtonCommand(viewBuilderHelper.getUpCommand());
        ribbonCommandLineViewBuilder.render(primaryCommandParent,secondaryCommandParent,true);
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View convertView, ViewStub primaryCommandParent, View secondaryCommandParent, boolean isInPager) {
    }

    @Override
    protected void prepareCommandForDetail(View commandParent, ViewStub primaryCommandParent) {
        // Each call builds a new detail builder and new command configurations, so nothing is
        // shared with the ribbon buttons.
        DetailCommandViewBuilder detailCommandViewBuilder = new DetailCommandViewBuilder(context, dataObject);

        detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, viewBuilderHelper.getUpCommand());
        detailCommandViewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, viewBuilderHelper.getDownCommand());

        detailCommandViewBuilder.render(primaryCommandParent, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub secondaryCommandParent) {
    }
}
