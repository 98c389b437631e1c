/*
 * Builds the views of a priority device by filling the state and command hooks of
 * BasicDataObjectViewBuilder. Both the small and the big state parts are delegated to a
 * PriorityViewBuilderHelper, which is built in the constructor from the services, listener, image
 * worker and resources the base class provides; only the boolean passed to it differs. The
 * commands are the helper's start and stop commands. The ribbon's first line shows stop and then
 * start. The detail view shows start and then stop, each as a single big button. The second ribbon
 * line and the extra detail part get no content.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;

/**
 * the viewBuilder for priority data object
 * 
 * 
 */
public class PriorityViewBuilder extends BasicDataObjectViewBuilder<Device> {

	// //////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////
	private static final String TAG = PriorityViewBuilder.class
			.getSimpleName();

	// //////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////

	private final PriorityViewBuilderHelper priorityViewBuilderHelper;

	// //////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////
	public PriorityViewBuilder(Device priority,
			ViewBuilderArgs viewBuilderArgs) {
		// The helper is created after the base constructor has run, so it receives the inherited
		// fields in their state at that point.
		super(priority, viewBuilderArgs);

		// init helper
		this.priorityViewBuilderHelper = new PriorityViewBuilderHelper(
				priority, this.commandService, this.statusService,
				this.statusListener, this.imageWorker, this.resources);
	}

	// //////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////

	@Override
	protected void prepareSmallStatePart(final View baseView,
			ViewStub statepartViewStub, boolean isCellOnly) {
		// The small state part passes false and ignores baseView and isCellOnly; the big state
		// part passes true.
		this.priorityViewBuilderHelper.prepareStatePartForCellView(
				statepartViewStub, false);
	}

	@Override
	protected void prepareBigStatePart(View baseView,
			ViewStub statepartViewStub) {
		this.priorityViewBuilderHelper.prepareStatePartForCellView(
				statepartViewStub, true);
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(final View baseView,
			ViewStub commandPartViewStub, View containerView,
			boolean isCellOnly) {

		// get the builder
		RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(
				this.dataObject, this.resources, this.context.getPackageName());

		// add button commands
		builder.addButtonCommand(this.priorityViewBuilderHelper
				.getStopCommand());
		// The order of addButtonCommand calls sets the button order in the ribbon: stop first,
		// then start.
		builder.addButtonCommand(this.priorityViewBuilderHelper
				.getStartCommand());

		// render
		builder.render(commandPartViewStub, containerView, true);
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(final View baseView,
			ViewStub commandPartViewStub, View containerView,
			boolean isCellOnly) {
		// nothing
	}

	@Override
	protected void prepareCommandForDetail(View baseView,
			ViewStub commandPartViewStub) {

		// get the builder
		DetailCommandViewBuilder builder = new DetailCommandViewBuilder(
				this.context, this.dataObject);

		// add the two buttons, start and stop
		builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
				this.priorityViewBuilderHelper.getStartCommand());
		// Start is added before stop here, the reverse of the ribbon order; each gets its own
		// line.
		builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
				this.priorityViewBuilderHelper.getStopCommand());

		// render
		builder.render(commandPartViewStub, true);
	}

	/**
	 * The detail view gets no second command part for this device.
	 */
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPartViewStub) {
		// nothing
	}
}
