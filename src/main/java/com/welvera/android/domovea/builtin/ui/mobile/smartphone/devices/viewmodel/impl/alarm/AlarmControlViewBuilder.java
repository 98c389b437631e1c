/*
 * Builds the views for an alarm control device. The state part is delegated to an
 * AlarmControlViewBuilderHelper created in the constructor. The expandable part is a single-button
 * row. On the first call a ViewStub is inflated, and the holder is kept in the view's tag so that
 * recycled views reuse it. Each call then rebuilds the button row with the helper's activate
 * command.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.alarm;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.alarm.AlarmControlViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public class AlarmControlViewBuilder extends DeviceViewBuilder {

	private final AlarmControlViewBuilderHelper alarmControlViewBuilderHelper;

	public AlarmControlViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
		// The helper gets the same device and the builder's services. It supplies both the state
		// part and the activate command, so the two parts stay consistent.
		this.alarmControlViewBuilderHelper = new AlarmControlViewBuilderHelper(dataObject, commandService, statusService, statusListener, imageWorker, resources);

	}

	public static class ExpandablePartViewHolder {
		public View buttonsPart;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.ALARM_VIEWMODEL_TYPE;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		ExpandablePartViewHolder holder;
		// A ViewStub means first use. Any other view is a recycled one whose tag must hold an
		// ExpandablePartViewHolder.
		if (expandablePartView instanceof ViewStub) {
			((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_alarm_expandablepart_viewmodel);
			expandablePartView = ((ViewStub) expandablePartView).inflate();
			holder = new ExpandablePartViewHolder();
			// One button, matching the single command that prepareButtonsPart adds.
			holder.buttonsPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.button_part), 1);
			expandablePartView.setTag(holder);
		} else
			holder = (ExpandablePartViewHolder) expandablePartView.getTag();

		prepareButtonsPart(holder.buttonsPart);
		return expandablePartView;
	}

	@Override
	protected View prepareStatePartForCellView(View statusPartView) {
		return this.alarmControlViewBuilderHelper.prepareStatePartForCellView(statusPartView);
	}

	/**
	 * A new ButtonCommandViewBuilder is made on every call, so no command list carries over
	 * between recycled views. The render flag is the user's command right on this device.
	 */
	private void prepareButtonsPart(View buttonsPartView) {
		ButtonCommandViewBuilder builder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener, dataObject);
		builder.addCommand(alarmControlViewBuilderHelper.getActivateCommand());
		builder.render(buttonsPartView, (RightsUtils.hasCommandRight(dataObject)));
	}

}
