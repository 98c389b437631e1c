/*
 * Builds views for a priority device: a cell with a helper-supplied state part and an expandable
 * row that holds stop and start buttons. A PriorityViewBuilderHelper made in the constructor
 * provides those two commands and the state part. The expandable view is inflated from its stub
 * the first time and reused afterwards through a holder kept in its tag. The button row is rebuilt
 * with the device's current command right on every call.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other.PriorityViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class PriorityViewBuilder extends DeviceViewBuilder {

	public PriorityViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		priorityViewBuilderHelper = new PriorityViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker,
				resources);
	}

	private final PriorityViewBuilderHelper priorityViewBuilderHelper;

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		ExpandablePartViewHolder expandablePartViewHolder;
		// A ViewStub marks a fresh cell: the priority layout is inflated, the button row is
		// inflated inside it, and the holder is stored as the tag. A recycled cell reads that
		// holder back instead.
		if (expandablePartView instanceof ViewStub) {
			((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_priority_expandablepart_viewmodel);
			expandablePartView = ((ViewStub) expandablePartView).inflate();
			expandablePartViewHolder = new ExpandablePartViewHolder();
			expandablePartViewHolder.onOffPart = ButtonCommandViewBuilder.inflate(
					(ViewStub) expandablePartView.findViewById(R.id.on_off_part), 2);
			expandablePartView.setTag(expandablePartViewHolder);
		} else {
			expandablePartViewHolder = (ExpandablePartViewHolder) expandablePartView.getTag();
		}
		prepareOnOffPart(expandablePartViewHolder.onOffPart);

		return expandablePartView;
	}

	private void prepareOnOffPart(View commandPartView) {
		ButtonCommandViewBuilder buttonCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService,
				statusListener, dataObject);
		// Stop is added before start, and RightsUtils.hasCommandRight decides at render time
		// whether the buttons may be used.
		buttonCommandViewBuilder.addCommand(priorityViewBuilderHelper.getStopCommand());
		buttonCommandViewBuilder.addCommand(priorityViewBuilderHelper.getStartCommand());
		buttonCommandViewBuilder.render(commandPartView, RightsUtils.hasCommandRight(dataObject));
	}

	/**
	 * Holds the inflated on/off row, so that on recycled cells the tag lookup replaces a second
	 * findViewById.
	 */
	static public class ExpandablePartViewHolder {
		View onOffPart;
	}

	@Override
	protected View prepareStatePartForCellView(View statePartView) {
		return priorityViewBuilderHelper.prepareStatePartForCellView(statePartView);
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.PRIORITY_VIEWMODEL_TYPE;
	}

}
